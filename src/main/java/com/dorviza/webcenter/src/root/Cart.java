/*
 * A user's named cart together with its items. The name and user ID setters flag the cart
 * modified, while addCartItem only appends to the list and sets no flag. clear replaces the list
 * with a new empty one, so a list obtained earlier from getCartItems keeps its items. getCartItems
 * returns the live list, so changes made to it change the cart.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named cart of one user, holding the project and document version items put into it.
 */
public class Cart extends BaseObject implements Serializable
{
   private static final long serialVersionUID = 1L;

   protected String _Name = "";
   protected String _UserID = "";
   protected List<CartItem> _CartItems = new ArrayList<CartItem>();

   @Override
   public void clear()
   {
      super.clear();
      _Name = "";
      _UserID = "";
      _CartItems = new ArrayList<CartItem>();
   }

   public String getName()
   {
      return _Name;
   }

   public void setName(String name)
   {
      _Name = name;
      _Modified = true;
   }

   public String getUserID()
   {
      return _UserID;
   }

   public void setUserID(String userID)
   {
      _UserID = userID;
      _Modified = true;
   }

   public List<CartItem> getCartItems()
   {
      return _CartItems;
   }

   public void addCartItem(CartItem item)
   {
      _CartItems.add(item);
   }
}
