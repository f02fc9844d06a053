/*
 * Gives each code model state a string code, "0" through "4", in a public field.
 */
package com.priberio.decode.decode.constant;

public enum CodeModel {

    NORMAL("0"),//正常
    SEARECH_DISCERN_ERROR("1"),
    DISCERN_SEARECH_ERROR("2"),
    CODECOPY_ERROR("3"),
    FAIL("4");

    public String value;

    CodeModel(String value) {
        this.value = value;
    }
}
