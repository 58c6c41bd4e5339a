/*
 * Adds a document version ID to the perspective storage state. The setter flags a change only when
 * the ID differs.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

public class DocVersionStorage extends PerspectiveStorage implements Serializable
{
   protected String _docVersionID = "";

   public void clear()
   {
      super.clear();
      _docVersionID = "";
   }
   public String getDocVersionID()
   {
      return _docVersionID;
   }
   public void setDocVersionID( String docid )
   {
      // A null ID or one equal to the current value (case-sensitive) returns early without marking
      // the object modified.
      if( null == docid || 0 == docid.compareTo( _docVersionID ) )
         return;
      _docVersionID = docid;
      _Modified = true;
   }
}
