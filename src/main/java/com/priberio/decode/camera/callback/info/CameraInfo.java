/*
 * Wraps frame data from either camera API for the decoder. The Camera1 callback sets only oneInfo
 * and the Camera2 listener sets only camera2Info, so the other stays null.
 */
package com.priberio.decode.camera.callback.info;

public class CameraInfo {

    private CameraOneInfo oneInfo;

    private Camera2Info camera2Info;

    public CameraOneInfo getOneInfo() {
        return oneInfo;
    }

    public void setOneInfo(CameraOneInfo oneInfo) {
        this.oneInfo = oneInfo;
    }

    public Camera2Info getCamera2Info() {
        return camera2Info;
    }

    public void setCamera2Info(Camera2Info camera2Info) {
        this.camera2Info = camera2Info;
    }
}
