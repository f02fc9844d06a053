/*
 * Pairs each check outcome with its string code, held in a public, non-final value field.
 */
package com.priberio.decode.decode.constant;

public enum CheckResult {

    //0-成功,1-失败,2-太大,6-成功,9-复制码
    SUCCESS_0("0"),
    FAIL("1"),
    TOOBIG("2"),
    SUCCESS_6("6"),
    CODECOPY("9"),
    MODELERROR_01("10"),
    MODELERROR_02("11");

    public String value;
    CheckResult(String value) {
        this.value = value;
    }
}
