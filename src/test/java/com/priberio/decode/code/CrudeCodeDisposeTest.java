/*
 * Checks that a scanned code string splits into a 108-character cipher and a dotted marking
 * string, and how the marking's fields are cut out.
 */
package com.priberio.decode.code;

import static org.junit.Assert.assertEquals;

import com.priberio.decode.code.model.CodeDrawingInfo;
import com.priberio.decode.code.model.CrudeCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrudeCodeDisposeTest {

    /**
     * new char[108] is all zero chars; replace makes them K.
     */
    private static final String CIPHER = new String(new char[108]).replace('\0', 'K');

    @Test
    public void splitsCipherAndReadsMarkingFields() {
        // Cipher plus marking, expecting the split right after the 108th character.
        CrudeCode crude = CrudeCodeDispose.getCrudeCode(CIPHER + ".1.0.00850040.73.1.0006");
        assertEquals(CIPHER, crude.getEncryptionCode());
        assertEquals(".1.0.00850040.73.1.0006", crude.getMarkingString());

        CodeDrawingInfo info = CrudeCodeDispose.getCodeDrawingInfoForMarking(crude.getMarkingString());
        // Fields in order: anti-fake type, decode state, four spacing chars, four quality chars,
        // cid, vid, dot size.
        assertEquals("1", info.getAntiFakeType());
        assertEquals("0", info.getDecodeState());
        assertEquals("0085", info.getDotSpacing());
        assertEquals("0040", info.getCodeDrawingQuality());
        assertEquals("73", info.getCode().getCid());
        assertEquals("1", info.getCode().getVid());
        assertEquals("0006", info.getDotSize());

        // a dot inside the four spacing characters ends the spacing there
        info = CrudeCodeDispose.getCodeDrawingInfoForMarking(".0.1.850.0040.107.3.0005");
        assertEquals("850", info.getDotSpacing());
        // Quality is still read as 0040, from after the dot that ended the spacing.
        assertEquals("0040", info.getCodeDrawingQuality());
        assertEquals("107", info.getCode().getCid());
        assertEquals("3", info.getCode().getVid());
    }
}
