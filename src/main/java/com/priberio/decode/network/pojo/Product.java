/*
 * Serializable record of one scanned code and its check outcome. Its enums supply the string codes
 * used for check results and scan types. NetWorkManager.queryErpIp sends it and compares
 * counterfeit against CheckResult.FAIL.value, so these fields carry the code strings, not enum
 * names.
 */
package com.priberio.decode.network.pojo;

import com.priberio.decode.decode.constant.CodeModel;

import java.io.Serializable;

public class Product implements Serializable {

    public enum CheckResult {

        SUCCESS_0("0"),
        FAIL("1"),
        TOOBIG("2"),
        SUCCESS_6("6"),
        CODECOPY("9"),
        MODELERROR_01("10"),
        MODELERROR_02("11"),;

        /**
         * value is the string that gets compared and sent. The codes are not consecutive: for
         * example, CODECOPY is "9" and MODELERROR_01 is "10".
         */
        public String value;

        CheckResult(String value) {
            this.value = value;
        }
    }

    public enum ScanType {
        /**
         * NULL maps to the empty string, which matches the default value of the scanType field
         * below.
         */
        NULL(""),
        SCAN("0"),
        CHECK_1("1"),
        CHECK_2("2"),
        CHECK_3("3"),
        CHECK_4("4"),;

        public String value;

        ScanType(String value) {
            this.value = value;
        }
    }

    /**
     * ResultType carries no string value, so its constants are identified only by name or ordinal.
     */
    public enum ResultType {
        Normal, BlackList, NoItem,Abnormal,ReadFail,NoInfo
    }

    public int scanMode;
    public String location_x;
    public String location_y;
    public String location_adr;
    public String spacing;// 像素间距


    public String codeTime;
    public String scanType = "";
    public String checkResult = "";
    public String quality = "";


    /**
     * codeModel starts as CodeModel.NORMAL's value and codeCount as 0. scanType, checkResult and
     * quality start as empty strings, and the other Strings start as null.
     */
    public String codeModel = CodeModel.NORMAL.value;
    public int codeCount = 0;

    public String codetype;
    public String vid;
    public String cid;
    public String tid;
    public String code;
    public String counterfeit;
    public String id;
    public String date;
    public String name;
    public String unit;
    public String suntechkey;
    public String result;

    public String scan_integral;
    public String content;

}
