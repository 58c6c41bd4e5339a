package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * That an attribute belongs to a category, at a place in the category's display order (a row of Attribute_Category_Map). A document reference attribute may restrict the properties of its references to one attribute.
 */
public class AttributeCategory extends BaseObject implements Serializable
{
   private static final long serialVersionUID = 1L;

   protected String _AttributeID = "";
   protected String _CategoryID = "";
   protected int _DisplayOrder = 0;
   protected String _ReferencePropRestrictedAttrId = "";

   @Override
   public void clear()
   {
      super.clear();
      _AttributeID = "";
      _CategoryID = "";
      _DisplayOrder = 0;
      _ReferencePropRestrictedAttrId = "";
   }

   public String getAttributeID()
   {
      return _AttributeID;
   }

   public void setAttributeID(String value)
   {
      _AttributeID = value;
      _Modified = true;
   }

   public String getCategoryID()
   {
      return _CategoryID;
   }

   public void setCategoryID(String value)
   {
      _CategoryID = value;
      _Modified = true;
   }

   public int getDisplayOrder()
   {
      return _DisplayOrder;
   }

   public void setDisplayOrder(int value)
   {
      _DisplayOrder = value;
      _Modified = true;
   }

   public String getReferencePropRestrictedAttrId()
   {
      return _ReferencePropRestrictedAttrId;
   }

   public void setReferencePropRestrictedAttrId(String value)
   {
      _ReferencePropRestrictedAttrId = value;
      _Modified = true;
   }
}
