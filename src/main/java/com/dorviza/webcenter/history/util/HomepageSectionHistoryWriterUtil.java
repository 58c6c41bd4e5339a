/*
 * Maps a scope code to an audience label: codes 0 to 2 are named, and any other value, e.g. 5, is
 * returned as "5".
 */
package com.dorviza.webcenter.history.util;

public class HomepageSectionHistoryWriterUtil
{

    public static String getScopeString(short scope)
    {
        switch(scope)
        {
            case 0:
                return "All Users";
            case 1:
                return "Administrators";
            case 2:
                return "Project Managers";
            default:
                return scope + "";
        }
    }
}
