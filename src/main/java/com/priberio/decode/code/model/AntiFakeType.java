/*
 * Anti-fake types, each carrying its string code; NULL carries an empty string.
 */
package com.priberio.decode.code.model;

public enum AntiFakeType {
    NULL(""),
    SCAN("0"),
    CHECK_1("1"),
    CHECK_2("2"),
    CHECK_3("3"),
    CHECK_4("4");

    public String value;

    AntiFakeType(String value) {
        this.value = value;
    }
}
