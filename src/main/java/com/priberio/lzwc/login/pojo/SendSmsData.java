/*
 * Holds the recipient, the application id, the template id and the template's fill-in values, and
 * each one is null until it is set.
 */
package com.priberio.lzwc.login.pojo;

/**
 * Body of the SMS template request: the code and its minutes go in datas.
 */
public class SendSmsData {
    private String to;
    private String appId;
    private String templateId;
    /**
     * Template values in template order. The array is stored and returned as the same reference,
     * so later changes by the caller show through.
     */
    private String[] datas;

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String[] getDatas() {
        return datas;
    }

    public void setDatas(String[] datas) {
        this.datas = datas;
    }
}
