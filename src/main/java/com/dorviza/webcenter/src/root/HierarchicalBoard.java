package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A node of the board tree: a board (BoardID) or a folder (FolderID). The full path is the IDs of its ancestors joined, or "0" on the top level.
 */
public class HierarchicalBoard extends BaseObject implements Serializable
{
   private static final long serialVersionUID = 1L;

   protected String _BoardID = "";
   protected String _FolderID = "";
   protected String _FullPath = "";

   @Override
   public void clear()
   {
      super.clear();
      _BoardID = "";
      _FolderID = "";
      _FullPath = "";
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

   public String getFolderID()
   {
      return _FolderID;
   }

   public void setFolderID(String value)
   {
      _FolderID = value;
      _Modified = true;
   }

   public String getFullPath()
   {
      return _FullPath;
   }

   public void setFullPath(String value)
   {
      _FullPath = value;
      _Modified = true;
   }
}
