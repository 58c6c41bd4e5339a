/*
 * Holds one flute profile's code and its three measures as doubles; each setter raises the
 * modified flag, and clear puts them back to empty and zero after the base reset.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A flute profile of corrugated board: its code, height, pitch and take-up factor.
 */
public class Flute extends BaseObject implements Serializable
{
   /**
    * A fixed serial version keeps serialized flutes readable for as long as the fields stay
    * compatible.
    */
   private static final long serialVersionUID = 1L;

   protected String _FluteCode = "";
   protected double _FluteHeight = 0;
   protected double _FlutePitch = 0;
   protected double _TakeupFactor = 0;

   @Override
   public void clear()
   {
      super.clear();
      // Zero stands for an unset measure here, the same value a new Flute starts with.
      _FluteCode = "";
      _FluteHeight = 0;
      _FlutePitch = 0;
      _TakeupFactor = 0;
   }

   public String getFluteCode()
   {
      return _FluteCode;
   }

   public void setFluteCode(String value)
   {
      _FluteCode = value;
      _Modified = true;
   }

   public double getFluteHeight()
   {
      return _FluteHeight;
   }

   public void setFluteHeight(double value)
   {
      _FluteHeight = value;
      _Modified = true;
   }

   public double getFlutePitch()
   {
      return _FlutePitch;
   }

   public void setFlutePitch(double value)
   {
      _FlutePitch = value;
      _Modified = true;
   }

   public double getTakeupFactor()
   {
      return _TakeupFactor;
   }

   public void setTakeupFactor(double value)
   {
      _TakeupFactor = value;
      _Modified = true;
   }
}
