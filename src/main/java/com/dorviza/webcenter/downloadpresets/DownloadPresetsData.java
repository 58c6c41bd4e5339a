package com.dorviza.webcenter.downloadpresets;

import com.dorviza.webcenter.src.root.BaseObject;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.Serializable;
import java.util.Objects;

/**
 * This class implements the available Download_Presets.
 */
public class DownloadPresetsData extends BaseObject implements Serializable
{

    /**
     * Changing this value stops previously serialized instances from deserializing.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Starts as null, unlike the other string fields, which start empty.
     */
    private String name;

    // 0 - disabled - Download as Graphic is not allowed.
    // 1 - SystemWide.
    // 2 - GroupOrUserSpecific.
    private short graphic = 0;

    /**
     * Uses the same 0/1/2 access codes as graphic, as returned by getAccessModel.
     */
    private short image = 0;

    /**
     * Uses the same 0/1/2 access codes as graphic.
     */
    private short other = 0;

    private String graphicExtensions = "";

    private String imageExtensions = "";

    private String otherExtensions = "";

    /**
     * Numeric fields default to 0 and string fields other than name default to empty, so a new
     * preset has no access and no extensions.
     */
    private String format = "";

    private int scale = 0;

    private String dimension = "";

    private int factor = 0;

    private String unit = "";

    /**
     * Gets the name.
     * 
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Sets the name.
     * 
     * @param name
     *        the name to set
     */
    public void setName(String name)
    {
        // _Modified is set only on an actual change. Objects.equals handles null, so setting null
        // twice leaves the flag alone.
        if (!Objects.equals(name, this.name))
        {
            this.name = name;
            _Modified = true;
        }
    }

    /**
     * @return the graphic
     */
    public short getGraphic()
    {
        return graphic;
    }

    /**
     * @param graphic
     *        the graphic to set
     */
    public void setGraphic(short graphic)
    {
        // The flag is set only when the new value differs from the current one.
        if (this.graphic != graphic)
        {
            this.graphic = graphic;
            _Modified = true;
        }
    }

    /**
     * @return the image
     */
    public short getImage()
    {
        return image;
    }

    /**
     * @param image
     *        the image to set
     */
    public void setImage(short image)
    {
        if (this.image != image)
        {
            this.image = image;
            _Modified = true;
        }
    }

    /**
     * @return the other
     */
    public short getOther()
    {
        return other;
    }

    /**
     * @param other
     *        the other to set
     */
    public void setOther(short other)
    {
        if (this.other != other)
        {
            this.other = other;
            _Modified = true;
        }
    }

    /**
     * Gets the graphic extensions.
     * 
     * @return the graphicExtensions
     */
    public String getGraphicExtensions()
    {
        return graphicExtensions;
    }

    /**
     * Sets the graphic extensions.
     * 
     * @param graphicExtensions
     *        the graphicExtensions to set
     */
    public void setGraphicExtensions(String graphicExtensions)
    {
        if (!Objects.equals(graphicExtensions, this.graphicExtensions))
        {
            this.graphicExtensions = graphicExtensions;
            _Modified = true;
        }
    }

    /**
     * Gets the image extensions.
     * 
     * @return the imageExtensions
     */
    public String getImageExtensions()
    {
        return imageExtensions;
    }

    /**
     * Sets the image extensions.
     * 
     * @param imageExtensions
     *        the imageExtensions to set
     */
    public void setImageExtensions(String imageExtensions)
    {
        if (!Objects.equals(imageExtensions, this.imageExtensions))
        {
            this.imageExtensions = imageExtensions;
            _Modified = true;
        }
    }

    /**
     * Gets the other extensions.
     * 
     * @return the otherExtensions
     */
    public String getOtherExtensions()
    {
        return otherExtensions;
    }

    /**
     * Sets the other extensions.
     * 
     * @param otherExtensions
     *        the otherExtensions to set
     */
    public void setOtherExtensions(String otherExtensions)
    {
        if (!Objects.equals(otherExtensions, this.otherExtensions))
        {
            this.otherExtensions = otherExtensions;
            _Modified = true;
        }
    }

    /**
     * Gets the extensions.
     * 
     * @param docTypeId
     *        the doc type id
     * @return the extensions
     */
    public String getExtensions(String docTypeId)
    {
        // A null docTypeId throws NullPointerException from the String switch. Any id other than
        // the three listed throws WebCenterRemoteException. Keep these cases in step with
        // getAccessModel.
        switch (docTypeId)
        {
        case "00001_0000000009":
            return getGraphicExtensions();
        case "00001_0000000012":
            return getImageExtensions();
        case "00001_0000000005":
            return getOtherExtensions();
        default:
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                    "Unsupported doc type id: " + docTypeId);
        }
    }

    /**
     * Gets the access model.
     * 
     * @param docTypeId
     *        the doc type id
     * @return the access model
     */
    public short getAccessModel(String docTypeId)
    {
        // Uses the same three ids as getExtensions, mapped in the same order to the graphic, image
        // and other access codes.
        switch (docTypeId)
        {
        case "00001_0000000009":
            return getGraphic();
        case "00001_0000000012":
            return getImage();
        case "00001_0000000005":
            return getOther();
        default:
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                    "Unsupported doc type id: " + docTypeId);
        }
    }

    /**
     * @return the format
     */
    public String getFormat()
    {
        return format;
    }

    /**
     * @param format
     *        the format to set
     */
    public void setFormat(String format)
    {
        if (!Objects.equals(format, this.format))
        {
            this.format = format;
            _Modified = true;
        }
    }

    /**
     * @return the scale
     */
    public int getScale()
    {
        return scale;
    }

    /**
     * @param scale
     *        the scale to set
     */
    public void setScale(int scale)
    {
        if (this.scale != scale)
        {
            this.scale = scale;
            _Modified = true;
        }
    }

    /**
     * @return the dimension
     */
    public String getDimension()
    {
        return dimension;
    }

    /**
     * @param dimension
     *        the dimension to set
     */
    public void setDimension(String dimension)
    {
        if (!Objects.equals(dimension, this.dimension))
        {
            this.dimension = dimension;
            _Modified = true;
        }
    }

    /**
     * @return the factor
     */
    public int getFactor()
    {
        return factor;
    }

    /**
     * @param factor
     *        the factor to set
     */
    public void setFactor(int factor)
    {
        if (this.factor != factor)
        {
            this.factor = factor;
            _Modified = true;
        }
    }

    /**
     * @return the unit
     */
    public String getUnit()
    {
        return unit;
    }

    /**
     * @param unit
     *        the unit to set
     */
    public void setUnit(String unit)
    {
        if (!Objects.equals(unit, this.unit))
        {
            this.unit = unit;
            _Modified = true;
        }
    }
}
