/*
 * Bean with getters and setters for an SMS send outcome; ForgotPassWordActivity treats a
 * statusCode of "000000" as success and anything else as failure.
 */
package com.priberio.lzwc.login.pojo;

public class SendSmsResult {
    private String statusCode;
    private String templateSMS;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getTemplateSMS() {
        return templateSMS;
    }

    public void setTemplateSMS(String templateSMS) {
        this.templateSMS = templateSMS;
    }

}
