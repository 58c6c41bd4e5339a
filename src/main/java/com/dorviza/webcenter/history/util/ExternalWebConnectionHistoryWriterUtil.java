/*
 * Maps a connection type code to a label: 0 gives "HTML", 1 gives "XML", and any other code, e.g.
 * 7, gives "7".
 */
package com.dorviza.webcenter.history.util;

public class ExternalWebConnectionHistoryWriterUtil
{

    public static String getExternalConnectionType(int code)
    {
        switch (code)
        {
            case 0:
                return "HTML";
            case 1:
                return "XML";
            default:
                return code + "";
        }
    }
}
