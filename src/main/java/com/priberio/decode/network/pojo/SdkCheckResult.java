/*
 * Serializable reply to the SDK check, holding a status code and message plus camera type, picture
 * quality and minimum and maximum distance.
 */
package com.priberio.decode.network.pojo;

import com.priberio.decode.annotation.NotProguard;

import java.io.Serializable;

@NotProguard
public class SdkCheckResult implements Serializable {

    public int code;
    public String msg;
    public int cameraType;
    public int minDistance;
    public int picQuality;
    public int maxDistance;
}
