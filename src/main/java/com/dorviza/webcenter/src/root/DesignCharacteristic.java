package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A node of the design characteristic tree: a code with a description. The full path is built of four-character keys from the top down, so its level is the number of keys less one.
 */
public class DesignCharacteristic extends BaseObject implements Serializable
{
   private static final long serialVersionUID = 1L;

   protected String _Code = "";
   protected String _Description = "";
   protected String _FullPath = "";
   protected short _Level = 0;

   @Override
   public void clear()
   {
      super.clear();
      _Code = "";
      _Description = "";
      _FullPath = "";
      _Level = 0;
   }

   public String getCode()
   {
      return _Code;
   }

   public void setCode(String value)
   {
      _Code = value;
      _Modified = true;
   }

   public String getDescription()
   {
      return _Description;
   }

   public void setDescription(String value)
   {
      _Description = value;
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

   public short getLevel()
   {
      return _Level;
   }

   public void setLevel(short value)
   {
      _Level = value;
      _Modified = true;
   }

   /** Takes the fields of other; the object ID is kept. */
   public void copy(DesignCharacteristic other)
   {
      setCode(other.getCode());
      setDescription(other.getDescription());
      setFullPath(other.getFullPath());
      setLevel(other.getLevel());
   }
}
