/*
 * Mutable holder for a single WebType, null until setWebType is called.
 */
package com.priberio.lzwc.wed.model;

public class WebShowInfo {
    private WebType webType;


    public WebType getWebType() {
        return webType;
    }

    public void setWebType(WebType webType) {
        this.webType = webType;
    }
}
