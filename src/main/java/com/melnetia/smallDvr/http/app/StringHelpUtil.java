/*
 * String helpers that accept null: one cuts a string to a prefix, and the others replace null,
 * empty or the text "null" with a fixed default.
 */
package com.melnetia.smallDvr.http.app;

/**
 * String帮助类
 */
public class StringHelpUtil {

    private static final int DEFAULT_END_LEN = 5;

    /**
     * 根据需求截取字符串
     */
    public static String getReadyString(String strBuf, int iEndLen)
    {
        String str = strBuf;
        if(str == null || str.length() == 0)
            return str;

        // Cuts only when iEndLen is non-zero and shorter than the string, e.g. ("abcdefgh", 5)
        // gives "abcde", while ("abc", 5) and ("abcdefgh", 0) return the input unchanged.
        if(str != null && iEndLen != 0 && iEndLen < str.length())
        {
            str = str.substring(0, iEndLen);
        }

        return str;
    }

    /**
     * 默认截取5个
     */
    public static String getReadyString(String strBuf)
    {
        return getReadyString(strBuf, DEFAULT_END_LEN);
    }

    /**
     * 整形Strng的空值处理
     */
    public static String getIntString(String strBuf)
    {
        if(strBuf == null)
            return "0";

        // Both "" and "null" become "0", just as getDoubleString maps them to "0.00".
        if("".equals(strBuf) || "null".equals(strBuf))
            return "0";

        return strBuf;
    }

    /**
     * 获取双精度
     */
    public static String getDoubleString(String strBuf)
    {
        if(strBuf == null)
            return "0.00";

        if("".equals(strBuf) || "null".equals(strBuf))
            return "0.00";

        return strBuf;
    }

    /**
     * 获取字符串值
     */
    public static String getFormatString(String strBuf)
    {
        // Unlike the two helpers above, an empty input is returned as it is, since it already
        // equals the default.
        if(strBuf == null || "null".equals(strBuf))
            return "";

        return strBuf;
    }
}
