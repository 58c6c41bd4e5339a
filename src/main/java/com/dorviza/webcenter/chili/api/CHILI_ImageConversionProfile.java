package com.dorviza.webcenter.chili.api;

import com.dorviza.webcenter.chili.CHILIXmlUtil;

import java.io.Serializable;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Settings of one image conversion profile, preset to a 200 x 200 PNG profile named WCRThumb.
 * getXmlString writes every setting as an attribute of a single item element.
 */
public class CHILI_ImageConversionProfile implements Serializable
{
    /**
     * Instances serialized under this value only deserialize into a class with the same value.
     * Changing it makes earlier serialized profiles unreadable.
     */
    private static final long	serialVersionUID	= 277792421680490376L;

    public static final String DEFAULT_THUMBNAIL_PROFILE = "WCRThumb";
    /**
     * These constants are the element and attribute names that getXmlString writes. Renaming one
     * changes the XML produced.
     */
    public static final String XMLITEMTAG            = "item";
    public static final String XMLNAMETAG            = "name";
    public static final String XMLIDTAG              = "id";
    public static final String XMLRELPATHTAG         = "relativePath";
    public static final String XMLBCKGCOLORTAG       = "backgroundColor";
    public static final String XMLERRIMGTAG          = "errorImage";
    public static final String XMLHEIGHTTAG          = "height";
    public static final String XMLWIDTHTAG           = "width";
    public static final String XMLPROCIMGTAG         = "processingImage";
    public static final String XMLOUTFILETYPETAG     = "outputFileType";
    public static final String XMLJPEGQUALITYTAG     = "jpegQuality";
    public static final String XMLRESAMPLETAG        = "resampleImage";
    public static final String XMLCOLORPROFILETAG    = "colorProfile";
    public static final String XMLSCALINGTAG         = "scaling";
    public static final String XMLOUTRESOLUTIONTAG   = "outputResolution";
    public static final String XMLCOLORSPACETAG      = "colorSpace";


    private String  _name            = DEFAULT_THUMBNAIL_PROFILE;
    private String  _id              = "";
    private String  _relativePath    = "";
    private String  _backgroundColor = "transparent";
    private String  _errorImage      = "";
    /**
     * Height, width, jpegQuality, resampleImage and outputResolution must not be null, since
     * getXmlString calls toString on each of them.
     */
    private Integer _height          = 200;
    private Integer _width           = 200;
    private String  _processingImage = "";
    private String  _outputFileType = "png";
    private Integer _jpegQuality    = 92;
    private Boolean _resampleImage  = Boolean.FALSE;
    private String  _colorProfile    = "sRGB.icm";
    private String  _scaling         = "exact";
    private Integer _outputResolution = 96;
    private String  _colorSpace       = "RGB";


    /**
     * @return Returns the name.
     */
    public String getName()
    {
        return _name;
    }


    /**
     * @param name The name to set.
     */
    public void setName(String name)
    {
        _name = name;
    }


    /**
     * @return Returns the id.
     */
    public String getId()
    {
        return _id;
    }


    /**
     * @param id The id to set.
     */
    public void setId(String id)
    {
        _id = id;
    }


    /**
     * @return Returns the relativePath.
     */
    public String getRelativePath()
    {
        return _relativePath;
    }


    /**
     * @param relativePath The relativePath to set.
     */
    public void setRelativePath(String relativePath)
    {
        _relativePath = relativePath;
    }


    /**
     * @return Returns the backgroundColor.
     */
    public String getBackgroundColor()
    {
        return _backgroundColor;
    }


    /**
     * @param backgroundColor The backgroundColor to set.
     */
    public void setBackgroundColor(String backgroundColor)
    {
        _backgroundColor = backgroundColor;
    }


    /**
     * @return Returns the errorImage.
     */
    public String getErrorImage()
    {
        return _errorImage;
    }


    /**
     * @param errorImage The errorImage to set.
     */
    public void setErrorImage(String errorImage)
    {
        _errorImage = errorImage;
    }


    /**
     * @return Returns the height.
     */
    public Integer getHeight()
    {
        return _height;
    }


    /**
     * @param height The height to set.
     */
    public void setHeight(Integer height)
    {
        _height = height;
    }


    /**
     * @return Returns the width.
     */
    public Integer getWidth()
    {
        return _width;
    }


    /**
     * @param width The width to set.
     */
    public void setWidth(Integer width)
    {
        _width = width;
    }


    /**
     * @return Returns the processingImage.
     */
    public String getProcessingImage()
    {
        return _processingImage;
    }


    /**
     * @param processingImage The processingImage to set.
     */
    public void setProcessingImage(String processingImage)
    {
        _processingImage = processingImage;
    }


    /**
     * @return Returns the outputFileType.
     */
    public String getOutputFileType()
    {
        return _outputFileType;
    }


    /**
     * @param outputFileType The outputFileType to set.
     */
    public void setOutputFileType(String outputFileType)
    {
        _outputFileType = outputFileType;
    }


    /**
     * @return Returns the jpegQuality.
     */
    public Integer getJpegQuality()
    {
        return _jpegQuality;
    }


    /**
     * @param jpegQuality The jpegQuality to set.
     */
    public void setJpegQuality(Integer jpegQuality)
    {
        _jpegQuality = jpegQuality;
    }


    /**
     * @return Returns the resampleImage.
     */
    public Boolean getResampleImage()
    {
        return _resampleImage;
    }


    /**
     * @param resampleImage The resampleImage to set.
     */
    public void setResampleImage(Boolean resampleImage)
    {
        _resampleImage = resampleImage;
    }


    /**
     * @return Returns the colorProfile.
     */
    public String getColorProfile()
    {
        return _colorProfile;
    }


    /**
     * @param colorProfile The colorProfile to set.
     */
    public void setColorProfile(String colorProfile)
    {
        _colorProfile = colorProfile;
    }


    /**
     * @return Returns the scaling.
     */
    public String getScaling()
    {
        return _scaling;
    }


    /**
     * @param scaling The scaling to set.
     */
    public void setScaling(String scaling)
    {
        _scaling = scaling;
    }


    /**
     * @return Returns the outputResolution.
     */
    public Integer getOutputResolution()
    {
        return _outputResolution;
    }


    /**
     * @param outputResolution The outputResolution to set.
     */
    public void setOutputResolution(Integer outputResolution)
    {
        _outputResolution = outputResolution;
    }


    /**
     * @return Returns the colorSpace.
     */
    public String getColorSpace()
    {
        return _colorSpace;
    }


    /**
     * @param colorSpace The colorSpace to set.
     */
    public void setColorSpace(String colorSpace)
    {
        _colorSpace = colorSpace;
    }


    /**
     * @return the profile as a single XML item element with all settings as attributes.
     */
    public String getXmlString()
    {
        // A fresh document is built on every call, so no XML state is kept between calls.
        Document doc = new DocumentImpl();
        Element root = doc.createElement(XMLITEMTAG);
        root.setAttribute(XMLNAMETAG, _name);
        root.setAttribute(XMLIDTAG, _id);
        root.setAttribute(XMLRELPATHTAG, _relativePath);
        root.setAttribute(XMLBCKGCOLORTAG, _backgroundColor);
        root.setAttribute(XMLERRIMGTAG, _errorImage);
        // Numbers and the boolean are written as their decimal or word text. With the defaults
        // this gives height="200", jpegQuality="92" and resampleImage="false".
        root.setAttribute(XMLHEIGHTTAG, _height.toString());
        root.setAttribute(XMLWIDTHTAG, _width.toString());
        root.setAttribute(XMLPROCIMGTAG, _processingImage);
        root.setAttribute(XMLOUTFILETYPETAG, _outputFileType);
        root.setAttribute(XMLJPEGQUALITYTAG, _jpegQuality.toString());
        root.setAttribute(XMLRESAMPLETAG, _resampleImage.toString());
        root.setAttribute(XMLCOLORPROFILETAG, _colorProfile);
        root.setAttribute(XMLSCALINGTAG, _scaling);
        root.setAttribute(XMLOUTRESOLUTIONTAG, _outputResolution.toString());
        root.setAttribute(XMLCOLORSPACETAG, _colorSpace);
        // The item element becomes the document root, with no enclosing list element.
        doc.appendChild(root);
        return CHILIXmlUtil.writeDomDocument(doc);
    }

}
