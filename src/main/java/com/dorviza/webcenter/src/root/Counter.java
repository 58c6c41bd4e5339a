/*
 * Holds a named counter with a non-negative integer value. The setters mark the object modified,
 * and clear resets the name to empty and the value to 0.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

public class Counter extends BaseObject implements Serializable
{
   protected String _Name = "";
   protected int _Value = 0;

   public Counter()
   {
   }
   public void clear()
   {
      super.clear();
      _Name = "";
      _Value = 0;
   }
   public String getName()
   {
      return _Name;
   }
   public void setName( String newName )
   {
      // A null name is ignored, and an equal name does not mark the object modified.
      if( null == newName )
         return;
      if( 0 != newName.compareTo( _Name ) ) {
         _Name = newName;
         _Modified = true;
      }
   }
   public int getValue()
   {
      return _Value;
   }
   /**
    * Negative values are dropped. For example, setValue(-1) leaves the value as it was. Any value
    * of 0 or more marks the object modified, even when it equals the current value.
    */
   public void setValue( int value )
   {
      if( value >= 0 ) {
         _Value = value;
         _Modified = true;
      }
   }
}
