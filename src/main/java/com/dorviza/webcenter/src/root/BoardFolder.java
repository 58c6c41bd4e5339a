/*
 * Holds one folder name of the board tree on top of the shared BaseObject state; the setter flags
 * the object modified and clear resets the name to empty.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A folder of the board tree.
 */
public class BoardFolder extends BaseObject implements Serializable
{
   private static final long serialVersionUID = 1L;

   protected String _FolderName = "";

   @Override
   public void clear()
   {
      super.clear();
      _FolderName = "";
   }

   public String getFolderName()
   {
      return _FolderName;
   }

   public void setFolderName(String value)
   {
      _FolderName = value;
      _Modified = true;
   }
}
