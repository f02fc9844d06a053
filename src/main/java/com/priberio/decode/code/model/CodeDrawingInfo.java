/*
 * A mutable holder for the fields parsed from one raw code. These are the encrypted part, the
 * marking string, type, state, spacing, size and quality, all kept as strings, plus a nested Code
 * with vid and cid.
 */
package com.priberio.decode.code.model;

public class CodeDrawingInfo {
    private String encryptionCode; // 密文
    private String markingString; // 打标码值，如0.1.1.0000.0000.00000.1.0100.112
    private String antiFakeType; // 防伪类型：0扫码，1-4验证

//    解析状态：
//    0 成功
//    1 解析失败(异常)
//    2 超出视野外
//    6 正常成功无校验
//    9 码值重复
//    10 模型判别异常(1)
//    11 模型判别异常(2)
    private String decodeState; // 解析状态，如1

    private String dotSpacing; // 磨点间距：4位，如0000
    private String dotSize; // 磨点大小
    private String codeDrawingQuality; // 打码质量
    private Code code; // 码值：vid和cid

    /**
     * Instances start empty and are filled through setters, so any field a parse path leaves unset
     * reads back as null.
     */
    public CodeDrawingInfo() {
    }

    public String getMarkingString() {
        return markingString;
    }

    public void setMarkingString(String markingString) {
        this.markingString = markingString;
    }

    public String getCodeDrawingQuality() {
        return codeDrawingQuality;
    }

    public void setCodeDrawingQuality(String codeDrawingQuality) {
        this.codeDrawingQuality = codeDrawingQuality;
    }

    public String getDotSpacing() {
        return dotSpacing;
    }

    public void setDotSpacing(String dotSpacing) {
        this.dotSpacing = dotSpacing;
    }

    public String getDecodeState() {
        return decodeState;
    }

    public void setDecodeState(String decodeState) {
        this.decodeState = decodeState;
    }

    public String getAntiFakeType() {
        return antiFakeType;
    }

    public void setAntiFakeType(String antiFakeType) {
        this.antiFakeType = antiFakeType;
    }

    public Code getCode() {
        return code;
    }

    /**
     * Stores the given reference, so later changes to that Code object show through getCode.
     */
    public void setCode(Code code) {
        this.code = code;
    }

    public String getEncryptionCode() {
        return encryptionCode;
    }

    public void setEncryptionCode(String encryptionCode) {
        this.encryptionCode = encryptionCode;
    }

    public String getDotSize() {
        return dotSize;
    }

    public void setDotSize(String dotSize) {
        this.dotSize = dotSize;
    }
}
