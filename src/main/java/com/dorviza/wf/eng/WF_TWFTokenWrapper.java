/*
 * Holds one token's stored fields as plain get and set pairs, for moving a token to and from
 * storage. The only logic is in setTag, which cuts a tag to the length given to setMaxLenTag. That
 * length is static, so it holds for every wrapper at once, and it must be set before tags are
 * assigned: tags set earlier keep their full length.
 */
package com.dorviza.wf.eng;

/**
 * A token as it is stored. The tag is cut to the length of its column.
 */
public class WF_TWFTokenWrapper {
    /**
     * Shared by all instances and starts at 0, which means no tag is cut until setMaxLenTag is
     * called with a positive length.
     */
    private static int sMaxLenTag = 0;

    private String iID;
    private String iWFID;
    private String iPlaceID;
    private String iState;
    private String iTag;
    private String iMark;
    private int iFlags;
    private String iParentID;
    private String iCloneID;
    private String iDataProducer;
    private String iDataChars;

    /** A length of 0 or less leaves tags whole. */
    public static void setMaxLenTag(int len) {
        sMaxLenTag = len;
    }

    public String getID() {
        return iID;
    }

    public void setID(String id) {
        iID = id;
    }

    public String getWFID() {
        return iWFID;
    }

    public void setWFID(String wfId) {
        iWFID = wfId;
    }

    public String getPlaceID() {
        return iPlaceID;
    }

    public void setPlaceID(String placeId) {
        iPlaceID = placeId;
    }

    public String getState() {
        return iState;
    }

    public void setState(String state) {
        iState = state;
    }

    public String getTag() {
        return iTag;
    }

    public void setTag(String tag) {
        // Example: with sMaxLenTag 8, a 12-character tag keeps only its first 8 characters. A null
        // tag, or one of 8 characters or fewer, is stored as given.
        iTag = (tag != null && sMaxLenTag > 0 && tag.length() > sMaxLenTag) ? tag.substring(0, sMaxLenTag) : tag;
    }

    public String getMark() {
        return iMark;
    }

    public void setMark(String mark) {
        iMark = mark;
    }

    public int getFlags() {
        return iFlags;
    }

    public void setFlags(int flags) {
        iFlags = flags;
    }

    public String getParentID() {
        return iParentID;
    }

    public void setParentID(String id) {
        iParentID = id;
    }

    public String getCloneID() {
        return iCloneID;
    }

    public void setCloneID(String id) {
        iCloneID = id;
    }

    public String getDataProducer() {
        return iDataProducer;
    }

    public void setDataProducer(String p) {
        iDataProducer = p;
    }

    public String getDataChars() {
        return iDataChars;
    }

    public void setDataChars(String s) {
        iDataChars = s;
    }
}
