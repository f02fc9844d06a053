/*
 * Gives each code type a string code; NULL carries the empty string.
 */
package com.priberio.decode.decode.constant;

public enum CodeType {

    NULL(""),
    SCAN("0"),
    CHECK_1("1"),
    CHECK_2("2"),
    CHECK_3("3"),
    CHECK_4("4");

    public String value;

    CodeType(String value) {
        this.value = value;
    }
}
