/*
 * Wraps one mutable map from string keys to lists of CopyElementLocation and exposes it directly
 * through its accessors.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.doctypes.xmp.dynamicart.CopyElementLocation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynContentLocation implements Serializable {

    private static final long serialVersionUID = -561246432229446764L;

    /**
     * Starts as an empty HashMap, so the getter returns null only after null is passed to the
     * setter.
     */
    protected Map<String, List<CopyElementLocation>> localeLocationList = new HashMap<String, List<CopyElementLocation>>();

    /**
     * Returns the live map, so changes a caller makes through it alter this object.
     */
    public Map<String, List<CopyElementLocation>> getLocaleLocationList() {
        return localeLocationList;
    }

    /**
     * Keeps the given reference without copying it, so the caller's later changes to that map show
     * up here.
     */
    public void setLocaleLocationList(Map<String, List<CopyElementLocation>> localeLocationList) {
        this.localeLocationList = localeLocationList;
    }

    public String toString() {
        // An empty map prints as " localeLocationList:{}" and a null map as "
        // localeLocationList:null".
        return " localeLocationList:" + localeLocationList;
    }

}
