/*
 * Holds a company type's name and description, both starting as empty strings. The setters raise
 * the inherited modified flag only when a value actually changes. clear resets both fields after
 * the base state.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

public class CompanyType extends BaseObject implements Serializable
{
   protected String _Name = "";
   protected String _Description = "";

   public CompanyType()
   {
   }
   public void clear()
   {
      super.clear();
      _Name = "";
      _Description = "";
   }
   public String getDescription()
   {
      return _Description;
   }
   public void setDescription( String newDescription )
   {
      // A null value is ignored, so the description is never null.
      if( null == newDescription )
         return;
      // compareTo is case-sensitive, so going from "abc" to "ABC" counts as a change and marks the
      // object modified. Setting the same text again does not.
      if( 0 != newDescription.compareTo( _Description ) ) {
         _Description = newDescription;
         _Modified = true;
      }
   }
   public String getName()
   {
      return _Name;
   }
   public void setName( String newName )
   {
      // Null names are skipped, which keeps _Name non-null for the comparison below.
      if( null == newName )
         return;
      if( 0 != newName.compareTo( _Name ) ) {
         _Name = newName;
         _Modified = true;
      }
   }
}
