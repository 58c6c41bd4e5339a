/*
 * Records that one board is visible by default at one location, as a pair of IDs on top of
 * BaseObject state; each setter flags the object modified and clear resets both IDs to empty.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * That a board is visible by default at a location.
 */
public class BoardLocationVisibility extends BaseObject implements Serializable
{
   private static final long serialVersionUID = 1L;

   protected String _BoardID = "";
   protected String _LocationID = "";

   @Override
   public void clear()
   {
      super.clear();
      _BoardID = "";
      _LocationID = "";
   }

   public String getBoardID()
   {
      return _BoardID;
   }

   public void setBoardID(String value)
   {
      _BoardID = value;
      _Modified = true;
   }

   public String getLocationID()
   {
      return _LocationID;
   }

   public void setLocationID(String value)
   {
      _LocationID = value;
      _Modified = true;
   }
}
