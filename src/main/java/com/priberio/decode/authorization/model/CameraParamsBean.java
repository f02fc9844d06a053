/*
 * Holds three camera settings as strings: the camera type, the zoom and the scan service URL. It
 * is a serializable bean with plain getters and setters, no validation and no defaults, so each
 * field stays null until it is set.
 */
package com.priberio.decode.authorization.model;

import java.io.Serializable;

public class CameraParamsBean implements Serializable {

    private String cameraType;
    private String cameraZoom;
    private String scanServiceUrl;

    public String getCameraType() {
        return cameraType;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }

    public String getCameraZoom() {
        return cameraZoom;
    }

    public void setCameraZoom(String cameraZoom) {
        this.cameraZoom = cameraZoom;
    }

    public String getScanServiceUrl() {
        return scanServiceUrl;
    }

    public void setScanServiceUrl(String scanServiceUrl) {
        this.scanServiceUrl = scanServiceUrl;
    }
}
