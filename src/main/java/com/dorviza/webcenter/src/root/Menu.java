/*
 * Holds one menu record, made of a name, a description and the menu definition as raw bytes, on
 * top of the id, deleted flag, loaded flag and timestamp kept by BaseObject.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public class Menu extends BaseObject implements Serializable
{

    private static final long serialVersionUID = 1L;

    
    // set all fields to their default value
    @Override
    public void clear()
    {
        // Empties the menu definition to a zero-length array rather than null; getMenuXMLString
        // treats both as absent.
        super.clear();
        _MenuName = "";
        _MenuDescription ="";
        _MenuXML = new byte[0];
    }
    
    /**
     * Shallow copy: the new menu shares the same byte array, so writing into the bytes of one
     * changes the other.
     */
    public static Menu clone(Menu menu)
    {
        Menu clonedMenu = new Menu();
        
        clonedMenu.setObjectID(menu.getObjectID());
        clonedMenu.setLoaded(menu.isLoaded());
        clonedMenu.setDeleted(menu.isDeleted());
        clonedMenu.setModTimeStamp(menu.getModTimeStamp());
        
        clonedMenu._MenuName = menu._MenuName;
        clonedMenu._MenuDescription = menu._MenuDescription;
        clonedMenu._MenuXML = menu._MenuXML;
        
        
        return clonedMenu;
    }

    public byte[] getMenuXML()
    {
        return _MenuXML;
    }
    
    public String getMenuXMLString()
    {
        if (_MenuXML != null && _MenuXML.length != 0)
            return new String(_MenuXML, StandardCharsets.UTF_8);
        else
            return null;
    }
    public void setMenuXML(byte[] MenuXML)
    {
        _MenuXML = MenuXML;
    }
    
    public void setMenuXML(String MenuXML)
    {
        // Encodes as UTF-8, matching getMenuXMLString; a null string throws NullPointerException.
        _MenuXML = MenuXML.getBytes(StandardCharsets.UTF_8);
        
    }
    
    public String getMenuName()
    {
        return _MenuName;
    }
    public void setMenuName(String MenuName)
    {
        _MenuName = MenuName;
    }
    public String getMenuDescription()
    {
        return _MenuDescription;
    }
    public void setMenuDescription(String MenuDescription)
    {
        _MenuDescription = MenuDescription;
    }
    protected String _MenuName = "";
    protected String _MenuDescription = "";
    /**
     * Null until a setter or clear runs, unlike the two string fields, which start empty.
     */
    protected byte[] _MenuXML;
    
}
