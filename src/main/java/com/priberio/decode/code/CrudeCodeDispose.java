/*
 * Splits a raw code string into two parts: its first 108 characters are the encrypted part, and
 * the rest is a dot-separated marking string. getCodeDrawingInfoForMarking reads a marking string
 * from the front, using split and fixed 4-character windows. getCodeDrawingInfo takes the whole
 * raw string and reads its marking part from the back, using lastIndexOf and fixed widths. Both
 * return a new CodeDrawingInfo holding a new Code with vid and cid. Malformed input is not checked
 * and surfaces as index exceptions.
 */
package com.priberio.decode.code;

import com.priberio.decode.annotation.NotProguard;
import com.priberio.decode.code.model.Code;
import com.priberio.decode.code.model.CodeDrawingInfo;
import com.priberio.decode.code.model.CrudeCode;

/**
 * 第一阶段，生成CrudeCode实例，用来处理原始码值，如下所示：
 * crudeCode
 *   encryptionCode
 *   markingString
 * 第二阶段，生成CodeDrawingInfo实例，用来处理打标码值，如下所示：
 * codeDrawingInfo
 *  markingStr
 *  antiFakeTypeEnum
 *  decodeStateEnum
 *  dotSize
 *  dotSpacing
 *  codeDrawingQuality
 *  code
 * @see com.priberio.decode.code.model.CodeDrawingInfo
 * @see com.priberio.decode.code.model.CrudeCode
 * 第三阶段，生成Code实例，用来处理VID和CID，如下所示：
 * code
 *  vid cid
 * @see com.priberio.decode.code.model.Code
 */

@NotProguard
public class CrudeCodeDispose
{
    private static final String TAG = "CrudeCodeDispose";

    public static CrudeCode getCrudeCode (String crudeCodeString)
    {
        CrudeCode crudeCode = null;


        // Input shorter than 108 characters throws StringIndexOutOfBoundsException; input of
        // exactly 108 gives an empty marking string.
        String  encryptionCode = crudeCodeString.substring(0, 108);
        crudeCode = new CrudeCode();
        crudeCode.setCrudeCode(crudeCodeString);
        crudeCode.setEncryptionCode(encryptionCode);
        crudeCode.setMarkingString(crudeCodeString.substring(108, crudeCodeString.length()));

        return crudeCode;
    }

    public static CodeDrawingInfo getCodeDrawingInfoForMarking (String markingStr) {

        CodeDrawingInfo codeDrawingInfo = null;

        String marking[] = markingStr.split("\\.");
        // Index 0 is skipped; fewer than three split fields throws ArrayIndexOutOfBoundsException.
        String antiFakeType = marking[1];
        String decodeState = marking[2];

        // The start offset is 1 + type length + 1 + state length + 1, which lands on the spacing
        // field when the string starts with one separator. For ".1.1.0000.0000" the offset is 5,
        // giving "0000".
        String dotSpacing = markingStr.substring((1 + antiFakeType.length() + 1 + decodeState.length() + 1), (1 + antiFakeType.length() + 1 + decodeState.length() + 1 + 4));
        if (dotSpacing.contains("."))
            dotSpacing = dotSpacing.split("\\.")[0];

        String codeDrawingQuality = markingStr.substring((1 + antiFakeType.length() + 1 + decodeState.length() + 1 + 4), (1 + antiFakeType.length() + 1 + decodeState.length() + 1 + 8));
        if (codeDrawingQuality.contains(".")) {
            codeDrawingQuality = codeDrawingQuality.split("\\.")[0];
        }

        // Everything after the two 4-character windows is split again. Fields 1, 2 and 3 of that
        // remainder are cid, vid and dot size, and field 0 is whatever precedes its first dot.
        String fixedPartStr = markingStr.substring((1 + antiFakeType.length() + 1 + decodeState.length() + 1 + 4 + 4), markingStr.length());

        String fixedPartFields[] = fixedPartStr.split("\\.");
        String cid = fixedPartFields[1];
        String vid = fixedPartFields[2];
        String dotSize = fixedPartFields[3];


        Code code = new Code();
        code.setCid(cid);
        code.setVid(vid);

        codeDrawingInfo = new CodeDrawingInfo();
        codeDrawingInfo.setMarkingString(markingStr);
        codeDrawingInfo.setAntiFakeType(antiFakeType);
        codeDrawingInfo.setCode(code);
        codeDrawingInfo.setCodeDrawingQuality(codeDrawingQuality);
        codeDrawingInfo.setDecodeState(decodeState);
        codeDrawingInfo.setDotSpacing(dotSpacing);
        codeDrawingInfo.setDotSize(dotSize);

        return codeDrawingInfo;
    }

    //合并上面两个函数
    private static String regex = "\\.";
    /**
     * Used as a literal by lastIndexOf and replace, whereas split takes a regular expression and
     * so needs the escaped pattern.
     */
    private static String separator = ".";
    public static CodeDrawingInfo getCodeDrawingInfo (String crudeCodeString)
    {
        CodeDrawingInfo codeDrawingInfo = null;

        CrudeCode crudeCode = CrudeCodeDispose.getCrudeCode(crudeCodeString);

        String encryptionCode = crudeCode.getEncryptionCode();
        String markingString = crudeCode.getMarkingString();
        // The segment after the last dot is split off first and left out of the parsed fields. A
        // marking string with no dot gives -1 here, and substring then throws.
        int lastIndex = markingString.lastIndexOf(separator);//获取"."的索引
        String markingStr = markingString.substring(0, lastIndex);
        String versionFlagStr = markingString.substring(lastIndex, markingString.length());

        int index = markingStr.lastIndexOf(separator);//获取"."的索引
        // Peeled from the end: for a tail ".7.42.3" the flag is ".3", cid is "42" and vid is "7";
        // replace drops the leading dot each cut keeps.
        String cid = markingStr.substring(index, markingStr.length()).replace(separator, "");
        markingStr = markingStr.substring(0, index);
        int index2 = markingStr.lastIndexOf(separator);//获取"."的索引
        String vid = markingStr.substring(index2, markingStr.length()).replace(separator, "");
        markingStr = markingStr.substring(0, index2);

        Code code = new Code();
        code.setVid(vid);
        code.setCid(cid);

        // Quality is taken as the last 5 characters with any dots removed. Spacing is the 4
        // characters before it, and whatever remains is type and state, split at their last dot.
        String codeDrawingQuality = markingStr.substring(markingStr.length() - 5, markingStr.length()).replace(separator, "");
        markingStr = markingStr.substring(0, markingStr.length() - 5);

        String typeAndState = markingStr.substring(0, markingStr.length() - 4);
        String dotSpacing = markingStr.substring(markingStr.length() - 4, markingStr.length());
        if (dotSpacing.contains(separator))
            dotSpacing = dotSpacing.replace(separator, "");

        index2 = typeAndState.lastIndexOf(separator);//获取"."的索引
        String decodeState = typeAndState.substring(index2, typeAndState.length()).replace(separator, "");
        String antiFakeType = typeAndState.substring(0, index2).replace(separator, "");

        codeDrawingInfo = new CodeDrawingInfo();
        codeDrawingInfo.setEncryptionCode(encryptionCode);
        // The full marking string is stored here, including the trailing segment cut off above.
        codeDrawingInfo.setMarkingString(markingString);
        codeDrawingInfo.setAntiFakeType(antiFakeType);
        codeDrawingInfo.setCode(code);
        codeDrawingInfo.setCodeDrawingQuality(codeDrawingQuality);
        codeDrawingInfo.setDecodeState(decodeState);
        codeDrawingInfo.setDotSpacing(dotSpacing);

        return codeDrawingInfo ;
    }
}
