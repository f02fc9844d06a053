package com.priberio.decode.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5UtilTest {
    @Test
    public void md5KeepsLeadingZeros() {
        // md5("jk8ssl") starts with a zero byte: the hex stays 32 characters long
        assertEquals("0000000018e6137ac2caab16074784a6", MD5Util.md5("jk8ssl"));
        // "abc" checks the ordinary case against the well-known MD5 test vector.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.md5("abc"));
    }
}
