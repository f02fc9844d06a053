/*
 * An interface with no members, so implementing it requires nothing.
 */
package com.priberio.decode.camera;

public interface CameraSettingAgent {
}
