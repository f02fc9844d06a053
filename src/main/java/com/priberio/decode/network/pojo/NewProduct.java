/*
 * Serializable request record that holds every value as a String, including coordinates and
 * timestamp, except the int scantype. osversion, ostype and packgename start as empty strings
 * rather than null.
 */
package com.priberio.decode.network.pojo;

import java.io.Serializable;

public class NewProduct implements Serializable {

    public String counterfeit;
    public String code;
    public String imei;
    public String userid;
    public String type;
    public String lang;
    public String lat;
    public String lon;
    public String timestamp;
    public String addr;
    public String osversion = "";
    public String ostype = "";
    public String model;
    public String brand;
    public String packgename = "";
    public String suntechkey;
    public int scantype;

}
