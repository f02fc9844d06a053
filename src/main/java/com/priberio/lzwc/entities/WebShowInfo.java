/*
 * Holds a single WebType value, read and replaced through a getter and setter.
 */
package com.priberio.lzwc.entities;

import com.priberio.lzwc.utils.WebType;

public class WebShowInfo {
    private WebType webType;

    public WebType getWebType() {
        return webType;
    }

    public void setWebType(WebType webType) {
        this.webType = webType;
    }
}
