/*
 * Holds one raw code string together with the two parts CrudeCodeDispose.getCrudeCode cuts from
 * it: the first 108 characters and the remainder. The setters do not check that the parts match
 * the whole.
 */
package com.priberio.decode.code.model;

public class CrudeCode
{
    private String crudeCode; // 原始码值：encryptionCode + markingString
    private String encryptionCode; // 密文，前108位
    private String markingString; // 打标码值，如0.1.1.0000.0000.00000.1.0100.112

    public CrudeCode()
    {
    }

    public String getCrudeCode() {
        return crudeCode;
    }

    public void setCrudeCode(String crudeCode) {
        this.crudeCode = crudeCode;
    }

    public String getEncryptionCode()
    {
        return encryptionCode;
    }

    public void setEncryptionCode(String encryptionCode)
    {
        this.encryptionCode = encryptionCode;
    }

    public String getMarkingString()
    {
        return markingString;
    }

    public void setMarkingString(String markingString)
    {
        this.markingString = markingString;
    }

    /**
     * Prints all three strings in full, including the encrypted part.
     */
    @Override
    public String toString() {
        return "CrudeCode{" +
                "CrudeCode='" + crudeCode + '\'' +
                ", encryptionCode='" + encryptionCode + '\'' +
                ", markingString='" + markingString + '\'' +
                '}';
    }
}
