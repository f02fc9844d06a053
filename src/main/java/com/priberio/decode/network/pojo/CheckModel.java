package com.priberio.decode.network.pojo;

import java.io.Serializable;

/**
 * The reply of the phone-model compatibility check (ncompatibleModel/check). Code "1" means the
 * model is supported and "40001" that it is not.
 */
public class CheckModel implements Serializable {

    /**
     * The code is text. Compare it with equals against "1" and "40001". Any other value is neither
     * of these.
     */
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
