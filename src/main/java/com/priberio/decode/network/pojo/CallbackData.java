/*
 * Holds the fields of the JSON reply to a code submission. queryErpIp treats code 0 as success and
 * then reads erpip, or reads msg on failure.
 */
package com.priberio.decode.network.pojo;

import java.io.Serializable;

public class CallbackData implements Serializable{
    public int code;
    public String msg;
    public String erpip;
    public String point;
}
