package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * One item of a cart: a project or a document version.
 */
public class CartItem extends BaseObject implements Serializable
{
   private static final long serialVersionUID = 1L;

   protected String _CartID = "";
   protected String _ProjectID = "";
   protected String _DocVersionID = "";

   @Override
   public void clear()
   {
      super.clear();
      _CartID = "";
      _ProjectID = "";
      _DocVersionID = "";
   }

   public String getCartID()
   {
      return _CartID;
   }

   public void setCartID(String cartID)
   {
      _CartID = cartID;
      _Modified = true;
   }

   public String getProjectID()
   {
      return _ProjectID;
   }

   public void setProjectID(String projectID)
   {
      _ProjectID = projectID;
      _Modified = true;
   }

   public String getDocVersionID()
   {
      return _DocVersionID;
   }

   public void setDocVersionID(String docVersionID)
   {
      _DocVersionID = docVersionID;
      _Modified = true;
   }

   /** The project ID for the nullable column: null when the item is no project. */
   public String getProjectIDForDB()
   {
      return forDB(_ProjectID);
   }

   /** The version ID for the nullable column: null when the item is no document version. */
   public String getDocVersionIDForDB()
   {
      return forDB(_DocVersionID);
   }

   private static String forDB(String id)
   {
      return null == id || 0 == id.trim().length() ? null : id;
   }
}
