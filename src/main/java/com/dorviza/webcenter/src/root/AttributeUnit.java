package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Set;
import java.util.Vector;

/**
 * The unit type of an attribute (text, number, a measurement, a date, rich text, a document
 * reference). A measurement unit names its imperial and metric conversions and carries the list
 * of its conversions.
 */
public class AttributeUnit extends BaseObject implements Serializable
{
   private static final long serialVersionUID = 1L;

   /** The values of the Type column. */
   public static final short TYPE_TEXT = 0;
   public static final short TYPE_INTEGER = 1;
   public static final short TYPE_FLOAT = 2;
   public static final short TYPE_MEASUREMENT = 3;
   public static final short TYPE_DATETIME = 4;
   public static final short TYPE_RICHTEXT = 5;
   public static final short TYPE_DOCREFERENCE = 6;

   /** The measurement units (Distance, Area, Volume, Weight and their variants) the schema sets up. */
   private static final Set<String> MEASUREMENT_UNIT_IDS = Set.of("00001_0000000004", "00001_0000000005",
         "00001_0000000006", "00001_0000000007", "00001_0000000008", "00001_0000000009", "00001_0000000010",
         "00001_0000000011", "00001_0000000012", "00001_0000000013");

   protected String _Name = "";
   protected String _ImperialConversionId = "";
   protected String _MetricConversionId = "";
   protected short _Type = TYPE_TEXT;
   protected Vector<Conversion> _ConversionList = new Vector<Conversion>();

   /** True when unitID names one of the measurement units. */
   public static boolean isMeasurementType(String unitID)
   {
      return null != unitID && MEASUREMENT_UNIT_IDS.contains(unitID);
   }

   @Override
   public void clear()
   {
      super.clear();
      _Name = "";
      _ImperialConversionId = "";
      _MetricConversionId = "";
      _Type = TYPE_TEXT;
      _ConversionList = new Vector<Conversion>();
   }

   public String getName()
   {
      return _Name;
   }

   public void setName(String name)
   {
      _Name = name;
      _Modified = true;
   }

   public String getImperialConversionId()
   {
      return _ImperialConversionId;
   }

   public void setImperialConversionId(String id)
   {
      _ImperialConversionId = id;
      _Modified = true;
   }

   public String getMetricConversionId()
   {
      return _MetricConversionId;
   }

   public void setMetricConversionId(String id)
   {
      _MetricConversionId = id;
      _Modified = true;
   }

   public short getType()
   {
      return _Type;
   }

   public void setType(short type)
   {
      _Type = type;
      _Modified = true;
   }

   public Vector<Conversion> getConversionList()
   {
      return _ConversionList;
   }

   /** True for the unit types whose values may have decimals: floats and measurements. */
   public boolean supportDecimalPoint()
   {
      return TYPE_FLOAT == _Type || TYPE_MEASUREMENT == _Type;
   }
}
