/*
 * Holds where a copy element sits as six doubles for origin, size, rotation and orientation, each
 * starting at zero. It can write them as a Location XML block or as a debug string, and clone
 * gives an independent copy.
 */
package com.dorviza.webcenter.doctypes.xmp.dynamicart;

import com.dorviza.webcenter.src.util.Xml;

import java.io.Serializable;

/**
 * This class represents the Location of a Copyelement
 */
public class CopyElementLocation implements Serializable, Cloneable {
    private static final long serialVersionUID = -2621023316467856933L;
    private double orgx = 0.0;
    private double orgy = 0.0;
    private double sizex = 0.0;
    private double sizey = 0.0;
    private double rotation = 0.0;
    private double orientation = 0.0;

    public double getOrgx() {
        return orgx;
    }

    /**
     * Setters take a boxed Double, so a null input keeps the current value instead of failing on
     * unboxing. Every setter below follows the same rule.
     */
    public void setOrgx(Double orgx) {
        if (orgx != null) {
            this.orgx = orgx;
        }
    }

    public double getOrgy() {
        return orgy;
    }

    public void setOrgy(Double orgy) {
        if (orgy != null) {
            this.orgy = orgy;
        }
    }

    public double getSizex() {
        return sizex;
    }

    public void setSizex(Double sizex) {
        if (sizex != null) {
            this.sizex = sizex;
        }
    }

    public double getSizey() {
        return sizey;
    }

    public void setSizey(Double sizey) {
        if (sizey != null) {
            this.sizey = sizey;
        }
    }

    public double getRotation() {
        return rotation;
    }

    public void setRotation(Double rotation) {
        if (rotation != null) {
            this.rotation = rotation;
        }
    }

    public double getOrientation() {
        return orientation;
    }

    public void setOrientation(Double orientation) {
        if (orientation != null) {
            this.orientation = orientation;
        }
    }

    @Override
    public String toString() {
        // Fields appear in the same order as in toXml, but some labels differ in case, such as
        // OrgY here against Orgy in the XML.
        return "[Orgx:" + this.orgx + ", OrgY:" + this.orgy + ", SizeX:" + this.sizex + ", SizeY:" + this.sizey + ", Rotation:" + this.rotation + ", Orientation:" + this.orientation + "]";
    }

    /**
     * Converts the location object to the xml representation in the ESPX file
     * @return the location object as ESPX file
     */
    public String toXml() {
        StringBuilder strBuilder = new StringBuilder();
        // Six child elements go inside one Location wrapper in a fixed order. The names SizeX and
        // SizeY are capitalised, unlike Orgx and Orgy.
        strBuilder.append(Xml.getBeginTag("Location"));
        strBuilder.append(Xml.getFieldXml("Orgx", this.orgx));
        strBuilder.append(Xml.getFieldXml("Orgy", this.orgy));
        strBuilder.append(Xml.getFieldXml("SizeX", this.sizex));
        strBuilder.append(Xml.getFieldXml("SizeY", this.sizey));
        strBuilder.append(Xml.getFieldXml("Rotation", this.rotation));
        strBuilder.append(Xml.getFieldXml("Orientation", this.orientation));
        strBuilder.append(Xml.getEndTag("Location"));
        return strBuilder.toString();
    }

    @Override
    public CopyElementLocation clone() {
        try {
            // Object.clone copies the fields one by one, which is a full copy here because every
            // field is a primitive.
            return (CopyElementLocation) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable. Wrapping it in an
            // unchecked exception lets clone declare no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
