package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * The outcome of moving one document of a project to its latest version: the version (and its
 * counter) it was on and the one it is on now.
 */
public class UpdateResult implements Serializable
{
   private static final long serialVersionUID = 1L;

   protected String _ProjectId = "";
   protected String _DocId = "";
   protected String _FromVersionId = "";
   protected int _FromIndex = 0;
   protected String _ToVersionId = "";
   protected int _ToIndex = 0;

   public String getProjectId()
   {
      return _ProjectId;
   }

   public void setProjectId(String value)
   {
      _ProjectId = value;
   }

   public String getDocId()
   {
      return _DocId;
   }

   public void setDocId(String value)
   {
      _DocId = value;
   }

   public String getFromVersionId()
   {
      return _FromVersionId;
   }

   public void setFromVersionId(String value)
   {
      _FromVersionId = value;
   }

   public int getFromIndex()
   {
      return _FromIndex;
   }

   public void setFromIndex(int value)
   {
      _FromIndex = value;
   }

   public String getToVersionId()
   {
      return _ToVersionId;
   }

   public void setToVersionId(String value)
   {
      _ToVersionId = value;
   }

   public int getToIndex()
   {
      return _ToIndex;
   }

   public void setToIndex(int value)
   {
      _ToIndex = value;
   }
}
