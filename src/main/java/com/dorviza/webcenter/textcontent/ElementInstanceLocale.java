/*
 * Holds one dynamic text element's type and instance id, together with a map from a String key to
 * lists of CopyElementLocation values. It is Serializable, and callers fill it through the setters
 * and then read the live map back through its getter.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.doctypes.xmp.dynamicart.CopyElementLocation;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to hold relation between dynamic text elements and the locales
 * where they appear.
 */
public class ElementInstanceLocale implements Serializable
{
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable as long as the field
     * set stays compatible.
     */
    private static final long serialVersionUID = -41086144784052369L;

    private String elementType;

    private String instanceId;

    /**
     * The map starts as an empty HashMap, so the getter returns null only after
     * setLocaleLocationList(null). The getter hands out this same map, so callers that add entries
     * change this object directly.
     */
    private Map<String, List<CopyElementLocation>> localeLocationList = new HashMap<String, List<CopyElementLocation>>();

    public Map<String, List<CopyElementLocation>> getLocaleLocationList()
    {
        return localeLocationList;
    }

    public void setLocaleLocationList(
            Map<String, List<CopyElementLocation>> localeLocationList)
    {
        this.localeLocationList = localeLocationList;
    }

    public String getElementType()
    {
        return elementType;
    }

    public void setElementType(String elementType)
    {
        this.elementType = elementType;
    }

    public String getInstanceId()
    {
        return instanceId;
    }

    public void setInstanceId(String instanceId)
    {
        this.instanceId = instanceId;
    }

    @Override
    public String toString()
    {
        // The concatenation uses the map's own toString, so every key and its location list appear
        // in the output. Any null field prints as the word null.
        return ("ElementType:" + this.elementType + "; InstanceId:"
                + this.instanceId + "; localeLocationList:" + this.localeLocationList);

    }

}
