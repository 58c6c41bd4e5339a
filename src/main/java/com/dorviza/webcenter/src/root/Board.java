/*
 * Holds the data of one board grade as plain fields, each with a getter and a setter. Every setter
 * except setMediumList also sets the inherited _Modified flag without comparing old and new
 * values, so writing the same value again still marks the board as changed. clear() lets the base
 * class reset its own state, then returns each field here to its default of an empty string, zero
 * or false and gives the board a new, empty medium list. BoardDB copies these fields from and to
 * the Board table column for column, while the medium list lives only in memory.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A board grade: its code, caliper, flute, test values, the liners and mediums it is made of
 * (L1..L5 and M1..M4 hold the IDs of its layers; M1..M4 are mediums), its basis weight and cost,
 * its colours and textures for rendering, and its adhesive.
 */
public class Board extends BaseObject implements Serializable
{
   private static final long serialVersionUID = 1L;

   /**
    * Text fields start as empty strings rather than null, so a new or cleared board has no null
    * text until a caller passes null to a setter.
    */
   protected String _BoardCode = "";
   protected String _Description = "";
   /**
    * Numeric fields start at zero, and BoardDB reads them with ResultSet getters that also give
    * zero for a NULL column, so a zero here can mean either unset or stored as zero.
    */
   protected double _BoardCaliper = 0;
   protected String _BoardFlute = "";
   /**
    * Only setValidated and clear change this flag; BoardDB stores and reads it as a boolean
    * column.
    */
   protected boolean _Validated = false;
   protected String _TestCode = "";
   protected double _TestValue = 0;
   protected double _InsideLoss = 0;
   protected double _OutsideGain = 0;
   protected double _RoundingValue = 0;
   /**
    * Liner1 to Liner3 and Medium1, Medium2 are free text that BoardDB reads and writes as strings,
    * unlike the ID fields L1 to L5 and M1 to M4 below; nothing in this class keeps the two sets in
    * step.
    */
   protected String _Liner1 = "";
   protected String _Medium1 = "";
   protected String _Liner2 = "";
   protected String _Medium2 = "";
   protected String _Liner3 = "";
   protected double _BasisWeight = 0;
   protected double _BasisCost = 0;
   /**
    * BoardDB's dependency query matches a board ID against L1, L2, L3A, L3B, L4 and L5 and matches
    * medium IDs against M1 to M4, so one board counts as built with another only through these
    * fields.
    */
   protected String _L1 = "";
   protected String _M1 = "";
   protected String _L2 = "";
   protected String _M2 = "";
   /**
    * The third liner position has two slots, L3A and L3B, and the dependency query checks both.
    */
   protected String _L3A = "";
   protected String _L3B = "";
   protected String _M3 = "";
   protected String _L4 = "";
   protected String _M4 = "";
   protected String _L5 = "";
   /**
    * Transparency is a double while the six colours below are ints, each kept in its own integer
    * column.
    */
   protected double _Transparency = 0;
   protected int _OutsideDiffuseColor = 0;
   protected int _OutsideAmbientColor = 0;
   protected int _OutsideSpecularColor = 0;
   protected int _InsideDiffuseColor = 0;
   protected int _InsideAmbientColor = 0;
   protected int _InsideSpecularColor = 0;
   /**
    * The texture image fields keep the lower-case "image" of their column names, and the texture
    * heights are doubles while the widths are ints; the BoardDB column constants use the same
    * spelling, so the database columns must keep it.
    */
   protected String _OutsideTextureimage = "";
   protected double _OutsideTextureHeight = 0;
   protected int _OutsideTextureWidth = 0;
   protected String _InsideTextureimage = "";
   protected double _InsideTextureHeight = 0;
   protected int _InsideTextureWidth = 0;
   protected String _FluteTextureimage = "";
   /**
    * Spelled with a lower-case w here, in its accessors and in its column name fluteTexturewidth,
    * unlike the other texture widths.
    */
   protected int _FluteTexturewidth = 0;
   protected int _FluteTextureOption = 0;
   /**
    * Adhesive weight and cost are kept beside the basis weight and cost; this class does not
    * combine them.
    */
   protected double _AdhesiveWeight = 0;
   protected double _AdhesiveCost = 0;

   /**
    * Must be extended whenever a field is added, or the new field keeps its old value across a
    * clear; the resets below follow the field declarations one for one.
    */
   @Override
   public void clear()
   {
      super.clear();
      _BoardCode = "";
      _Description = "";
      _BoardCaliper = 0;
      _BoardFlute = "";
      _Validated = false;
      _TestCode = "";
      _TestValue = 0;
      _InsideLoss = 0;
      _OutsideGain = 0;
      _RoundingValue = 0;
      _Liner1 = "";
      _Medium1 = "";
      _Liner2 = "";
      _Medium2 = "";
      _Liner3 = "";
      _BasisWeight = 0;
      _BasisCost = 0;
      _L1 = "";
      _M1 = "";
      _L2 = "";
      _M2 = "";
      _L3A = "";
      _L3B = "";
      _M3 = "";
      _L4 = "";
      _M4 = "";
      _L5 = "";
      _Transparency = 0;
      _OutsideDiffuseColor = 0;
      _OutsideAmbientColor = 0;
      _OutsideSpecularColor = 0;
      _InsideDiffuseColor = 0;
      _InsideAmbientColor = 0;
      _InsideSpecularColor = 0;
      _OutsideTextureimage = "";
      _OutsideTextureHeight = 0;
      _OutsideTextureWidth = 0;
      _InsideTextureimage = "";
      _InsideTextureHeight = 0;
      _InsideTextureWidth = 0;
      _FluteTextureimage = "";
      _FluteTexturewidth = 0;
      _FluteTextureOption = 0;
      _AdhesiveWeight = 0;
      _AdhesiveCost = 0;
      // A new vector is assigned instead of clearing the old one, so a vector obtained earlier
      // from getMediumList keeps its mediums and is no longer linked to this board.
      _MediumList = new java.util.Vector<Medium>();
   }

   public String getBoardCode()
   {
      return _BoardCode;
   }

   public void setBoardCode(String value)
   {
      _BoardCode = value;
      // Set on every call, even when value equals the current code; every setter below does the
      // same.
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

   public double getBoardCaliper()
   {
      return _BoardCaliper;
   }

   public void setBoardCaliper(double value)
   {
      _BoardCaliper = value;
      _Modified = true;
   }

   public String getBoardFlute()
   {
      return _BoardFlute;
   }

   public void setBoardFlute(String value)
   {
      _BoardFlute = value;
      _Modified = true;
   }

   /**
    * isValidated, not a getValidated, is the reader BoardDB uses when it writes the validated
    * column.
    */
   public boolean isValidated()
   {
      return _Validated;
   }

   public void setValidated(boolean value)
   {
      _Validated = value;
      _Modified = true;
   }

   public String getTestCode()
   {
      return _TestCode;
   }

   public void setTestCode(String value)
   {
      _TestCode = value;
      _Modified = true;
   }

   public double getTestValue()
   {
      return _TestValue;
   }

   public void setTestValue(double value)
   {
      _TestValue = value;
      _Modified = true;
   }

   public double getInsideLoss()
   {
      return _InsideLoss;
   }

   public void setInsideLoss(double value)
   {
      _InsideLoss = value;
      _Modified = true;
   }

   public double getOutsideGain()
   {
      return _OutsideGain;
   }

   public void setOutsideGain(double value)
   {
      _OutsideGain = value;
      _Modified = true;
   }

   public double getRoundingValue()
   {
      return _RoundingValue;
   }

   public void setRoundingValue(double value)
   {
      _RoundingValue = value;
      _Modified = true;
   }

   public String getLiner1()
   {
      return _Liner1;
   }

   public void setLiner1(String value)
   {
      _Liner1 = value;
      _Modified = true;
   }

   public String getMedium1()
   {
      return _Medium1;
   }

   public void setMedium1(String value)
   {
      _Medium1 = value;
      _Modified = true;
   }

   public String getLiner2()
   {
      return _Liner2;
   }

   public void setLiner2(String value)
   {
      _Liner2 = value;
      _Modified = true;
   }

   public String getMedium2()
   {
      return _Medium2;
   }

   public void setMedium2(String value)
   {
      _Medium2 = value;
      _Modified = true;
   }

   public String getLiner3()
   {
      return _Liner3;
   }

   public void setLiner3(String value)
   {
      _Liner3 = value;
      _Modified = true;
   }

   public double getBasisWeight()
   {
      return _BasisWeight;
   }

   public void setBasisWeight(double value)
   {
      _BasisWeight = value;
      _Modified = true;
   }

   public double getBasisCost()
   {
      return _BasisCost;
   }

   public void setBasisCost(double value)
   {
      _BasisCost = value;
      _Modified = true;
   }

   /**
    * L1 holds an ID; BoardDB reads it with getID and writes it with addIdField, unlike getLiner1,
    * which goes through string handling.
    */
   public String getL1()
   {
      return _L1;
   }

   public void setL1(String value)
   {
      _L1 = value;
      _Modified = true;
   }

   public String getM1()
   {
      return _M1;
   }

   public void setM1(String value)
   {
      _M1 = value;
      _Modified = true;
   }

   public String getL2()
   {
      return _L2;
   }

   public void setL2(String value)
   {
      _L2 = value;
      _Modified = true;
   }

   public String getM2()
   {
      return _M2;
   }

   public void setM2(String value)
   {
      _M2 = value;
      _Modified = true;
   }

   public String getL3A()
   {
      return _L3A;
   }

   public void setL3A(String value)
   {
      _L3A = value;
      _Modified = true;
   }

   public String getL3B()
   {
      return _L3B;
   }

   public void setL3B(String value)
   {
      _L3B = value;
      _Modified = true;
   }

   public String getM3()
   {
      return _M3;
   }

   public void setM3(String value)
   {
      _M3 = value;
      _Modified = true;
   }

   public String getL4()
   {
      return _L4;
   }

   public void setL4(String value)
   {
      _L4 = value;
      _Modified = true;
   }

   public String getM4()
   {
      return _M4;
   }

   public void setM4(String value)
   {
      _M4 = value;
      _Modified = true;
   }

   public String getL5()
   {
      return _L5;
   }

   public void setL5(String value)
   {
      _L5 = value;
      _Modified = true;
   }

   public double getTransparency()
   {
      return _Transparency;
   }

   public void setTransparency(double value)
   {
      _Transparency = value;
      _Modified = true;
   }

   public int getOutsideDiffuseColor()
   {
      return _OutsideDiffuseColor;
   }

   public void setOutsideDiffuseColor(int value)
   {
      _OutsideDiffuseColor = value;
      _Modified = true;
   }

   public int getOutsideAmbientColor()
   {
      return _OutsideAmbientColor;
   }

   public void setOutsideAmbientColor(int value)
   {
      _OutsideAmbientColor = value;
      _Modified = true;
   }

   public int getOutsideSpecularColor()
   {
      return _OutsideSpecularColor;
   }

   public void setOutsideSpecularColor(int value)
   {
      _OutsideSpecularColor = value;
      _Modified = true;
   }

   public int getInsideDiffuseColor()
   {
      return _InsideDiffuseColor;
   }

   public void setInsideDiffuseColor(int value)
   {
      _InsideDiffuseColor = value;
      _Modified = true;
   }

   public int getInsideAmbientColor()
   {
      return _InsideAmbientColor;
   }

   public void setInsideAmbientColor(int value)
   {
      _InsideAmbientColor = value;
      _Modified = true;
   }

   public int getInsideSpecularColor()
   {
      return _InsideSpecularColor;
   }

   public void setInsideSpecularColor(int value)
   {
      _InsideSpecularColor = value;
      _Modified = true;
   }

   public String getOutsideTextureimage()
   {
      return _OutsideTextureimage;
   }

   public void setOutsideTextureimage(String value)
   {
      _OutsideTextureimage = value;
      _Modified = true;
   }

   public double getOutsideTextureHeight()
   {
      return _OutsideTextureHeight;
   }

   public void setOutsideTextureHeight(double value)
   {
      _OutsideTextureHeight = value;
      _Modified = true;
   }

   public int getOutsideTextureWidth()
   {
      return _OutsideTextureWidth;
   }

   public void setOutsideTextureWidth(int value)
   {
      _OutsideTextureWidth = value;
      _Modified = true;
   }

   public String getInsideTextureimage()
   {
      return _InsideTextureimage;
   }

   public void setInsideTextureimage(String value)
   {
      _InsideTextureimage = value;
      _Modified = true;
   }

   public double getInsideTextureHeight()
   {
      return _InsideTextureHeight;
   }

   public void setInsideTextureHeight(double value)
   {
      _InsideTextureHeight = value;
      _Modified = true;
   }

   public int getInsideTextureWidth()
   {
      return _InsideTextureWidth;
   }

   public void setInsideTextureWidth(int value)
   {
      _InsideTextureWidth = value;
      _Modified = true;
   }

   public String getFluteTextureimage()
   {
      return _FluteTextureimage;
   }

   public void setFluteTextureimage(String value)
   {
      _FluteTextureimage = value;
      _Modified = true;
   }

   public int getFluteTexturewidth()
   {
      return _FluteTexturewidth;
   }

   public void setFluteTexturewidth(int value)
   {
      _FluteTexturewidth = value;
      _Modified = true;
   }

   public int getFluteTextureOption()
   {
      return _FluteTextureOption;
   }

   public void setFluteTextureOption(int value)
   {
      _FluteTextureOption = value;
      _Modified = true;
   }

   public double getAdhesiveWeight()
   {
      return _AdhesiveWeight;
   }

   public void setAdhesiveWeight(double value)
   {
      _AdhesiveWeight = value;
      _Modified = true;
   }

   public double getAdhesiveCost()
   {
      return _AdhesiveCost;
   }

   public void setAdhesiveCost(double value)
   {
      _AdhesiveCost = value;
      _Modified = true;
   }

   /**
    * Not part of the Board table: BoardDB's loadFields and setupData neither read nor write it, so
    * its contents come only from setMediumList or from changes made to the vector itself.
    */
   protected java.util.Vector<Medium> _MediumList = new java.util.Vector<Medium>();

   /** The mediums of the board, in the order of the slots M1 to M4. */
   public java.util.Vector<Medium> getMediumList()
   {
      // Returns the board's own vector, so adding or removing mediums through it changes this
      // board directly and does not set _Modified.
      return _MediumList;
   }

   /**
    * Keeps the given reference without copying and, unlike the other setters, leaves _Modified
    * unchanged; passing null leaves the board with a null list until the next clear.
    */
   public void setMediumList(java.util.Vector<Medium> mediumList)
   {
      _MediumList = mediumList;
   }
}
