/*
 * Document sub-version attribute value that adds an author ID to the inherited DocVerAttrValue
 * state, kept in step by clear, copy and clone and flagged through the shared modified marker.
 */
package com.dorviza.webcenter.src.root;

public class DocSubVersionAttrValue  extends DocVerAttrValue
        implements Cloneable {

    protected String _authorID;

    public DocSubVersionAttrValue()
    {
        super();
        _authorID = "";
    }

    public void clear()
    {
        super.clear();
        _authorID = "";
    }

    public void copy(DocSubVersionAttrValue base)
    {
        setSubversionAuthorID(base.getSubversionAuthorID());
        super.copy(base);
    }

    /**
     * Builds a fresh object and fills it through copy instead of Object.clone.
     */
    public DocSubVersionAttrValue clone()
    {
        DocSubVersionAttrValue newObject = new DocSubVersionAttrValue();
        newObject.copy(this);
        return newObject;
    }

    public String getSubversionAuthorID()
    {
        return _authorID;
    }

    /**
     * A null ID is ignored, and the modified flag is set only when the value actually changes.
     */
    public void setSubversionAuthorID(String newID)
    {
        if (null != newID)
        {
            if (0 != newID.compareTo(_authorID))
            {
                _authorID = newID;
                _Modified = true;
            }
        }
    }

    public int getAttrValueType() {
        return 3;
    }

}
