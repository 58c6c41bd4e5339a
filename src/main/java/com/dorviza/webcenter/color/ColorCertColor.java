/*
 * Builds an XML string describing a job's colors: one Substrate element, an optional Primaries
 * section and an optional SpotColors section. The SpotColors section holds both colors to append
 * and colors to remove. getColorDetailsXml chooses the substrate form, then passes each color
 * document version ID to colorXML. colorXML looks up that ID's properties and hands them to the
 * builder for a local, PantoneLIVE or Esko color. The three builders share addCommonColorPart,
 * which writes fixed action, priority and substrate method fields, plus dot gain and curve fields
 * when dot gain settings are passed. All methods are static and assemble text with the Xml tag
 * helpers.
 */
package com.dorviza.webcenter.color;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;

public class ColorCertColor {
  private static final Logger _logger = LogMgr.getLogger(ColorCertColor.class.getName());

  // tags
  private static final String COLORS = "Colors";
  private static final String COLOR = "Color";
  private static final String PRIMARIES = "Primaries";
  private static final String SPOTCOLOR = "SpotColors";
  private static final String SUBSTRATE = "Substrate";
  private static final String SUBSTRATE_PLIVE_PALETTE = "PantoneLIVEPaletteName";
  private static final String SUBSTRATE_PLIVE_COLOR = "PantoneLIVEColorName";
  private static final String NAME = "Name";
  private static final String FILE = "File";
  private static final String FILE_NONE = "None";
  private static final String ACTION = "Action";
  private static final String ACTION_APPEND = "Append";
  private static final String ACTION_REMOVE = "Remove";
  private static final String BUILD_DETAILS = "BuildDetails";
  /**
   * Written only for the fallback substrate, used when there is neither a PantoneLIVE substrate
   * nor a substrate file.
   */
  private static final String BUILD_DETAILS_DEFAULT = "0;0;0;0";
  /**
   * These public names serve twice: as keys read from dotGainProps and as the element names
   * written to the XML.
   */
  public static final String DOT_GAIN_METHOD = "DGMethod";
  public static final String MIN_DOT_VALUE = "MinDotValue";
  public static final String HIGHLIGHT_VALUE = "HighlightValue";
  public static final String MIDTONE_VALUE = "MidToneValue";
  public static final String SHADOW_VALUE = "ShadowValue";
  public static final String MIN_DOT_NOMINAL = "MinDotNominal";
  public static final String HIGHLIGHT_NOMINAL = "HighlightNominal";
  public static final String MIDTONE_NOMINAL = "MidToneNominal";
  public static final String SHADOW_NOMINAL = "ShadowNominal";

  // more tags for pantone live colors
  private static final String COLOR_CLASSIFICATION = "Classification";
  private static final String COLOR_CLASSIFICATION_SPOT = "Spot";
  private static final String COLOR_CLASSIFICATION_OTHER_PRIMARY = "Other Primary";
  private static final String COLOR_PRIORITY = "Priority";
  private static final String COLOR_PRIORITY_H = "H";
  private static final String COLOR_SUBTRATE_METHOD = "SubstrateAdaptionMethod";
  private static final String COLOR_SUBTRATE_METHOD_KEEPSOLID = "keepsolid";

  // others
  private static final String ESKOCOLORGUID = "EskoColorGuid"; // reference another color document

  private static final String PLIVECOLORGUID = "PantoneLIVEColorGUID";
  private static final String PLIVEPALETTEGUID = "PantoneLIVEPaletteGUID";
  private static final String SPECVAL = "spec";
  private static final String WAVELENGTH = "wl";
  /**
   * Prefix of the File value written for Esko colors, placed before the wavelength text.
   */
  private static final String SPC = "SPC";

  /**
   * colorProps is keyed by color document version ID, matching the IDs in primaryColors and
   * spotColors. When colorProps is null or empty, only the Colors wrapper and the Substrate are
   * emitted, and all three color lists are ignored.
   */
  public static String getColorDetailsXml(
      DocVersion substrateFile,
      Collection<String> primaryColors,
      Collection<String> spotColors,
      Map<String, Properties> colorProps,
      Properties substrateProps,
      List<String> removeColors,
      Properties dotGainProps) {
    StringBuffer contextXML = new StringBuffer();

    contextXML.append(Xml.getBeginTag(COLORS));

    // Substrate precedence: PantoneLIVE substrate properties first, then an uploaded substrate
    // file, then a default substrate named Substrate with default build details.
    if (isPLIVEColor(substrateProps)) {
      // get substrate details
      String colorGUID = substrateProps.getProperty("#COLOR GUID");
      String colorName = substrateProps.getProperty("#COLOR NAME");
      String bookName = BaseAttrValue.returnSingleValue(substrateProps.getProperty("#COLOR BOOK GUID"));
      contextXML.append(Xml.getBeginTag(SUBSTRATE));
      contextXML.append(Xml.getFieldXml(NAME, colorGUID));
      contextXML.append(Xml.getFieldXml(SUBSTRATE_PLIVE_PALETTE, bookName));
      contextXML.append(Xml.getFieldXml(SUBSTRATE_PLIVE_COLOR, colorName));
      contextXML.append(Xml.getEndTag(SUBSTRATE));

    } else if (substrateFile != null) {
      String filename = substrateFile.getOrigFileName();
      // get substrate details
      contextXML.append(Xml.getBeginTag(SUBSTRATE));
      // getBaseName drops the directory and extension, so a file named white.cxf gives Name white
      // while File keeps white.cxf.
      contextXML.append(Xml.getFieldXml(NAME, FilenameUtils.getBaseName(filename)));
      contextXML.append(Xml.getFieldXml(FILE, filename));
      contextXML.append(Xml.getEndTag(SUBSTRATE));

    } else {
      // get substrate details
      contextXML.append(Xml.getBeginTag(SUBSTRATE));
      contextXML.append(Xml.getFieldXml(NAME, "Substrate"));
      contextXML.append(Xml.getFieldXml(BUILD_DETAILS, BUILD_DETAILS_DEFAULT));
      contextXML.append(Xml.getEndTag(SUBSTRATE));
    }

    if (CollectionUtils.checkForValue(colorProps)) {
      // add primary colors information
      if (CollectionUtils.checkForValue(primaryColors)) {
        contextXML.append(Xml.getBeginTag(PRIMARIES));
        primaryColors.forEach(
            colorDocVerID ->
                contextXML.append(colorXML(colorProps, PRIMARIES, colorDocVerID, dotGainProps)));
        contextXML.append(Xml.getEndTag(PRIMARIES));
      } else if (!dotGainProps.isEmpty()) {
        _logger.log(
            Level.WARNING,
            "ColorCloud: Dot Gain method and Custom Curves values will not be applied as there are no primary colors specified in the job.");
      }

      // add spot colors and remove colors information
      if (CollectionUtils.checkForValue(spotColors) || CollectionUtils.checkForValue(removeColors)) {
        contextXML.append(Xml.getBeginTag(SPOTCOLOR));

        if (CollectionUtils.checkForValue(spotColors))
          spotColors.forEach(
              colorDocVerID ->
                  contextXML.append(colorXML(colorProps, SPOTCOLOR, colorDocVerID, null)));

        if (CollectionUtils.checkForValue(removeColors))
          removeColors.forEach(colorName -> contextXML.append(removeColor(colorName)));

        contextXML.append(Xml.getEndTag(SPOTCOLOR));
      }
    }

    contextXML.append(Xml.getEndTag(COLORS));

    return contextXML.toString();
  }

  private static String colorXML(
      Map<String, Properties> properties,
      String section,
      String colorDocVerID,
      Properties dotGainProps) {
    // find color Document properties;
    Properties colorProperties = properties.get(colorDocVerID);

    // A missing property set, or one without #COLOR NAME, is treated as a placeholder: it is
    // logged at INFO and contributes nothing.
    if (colorProperties != null && colorProperties.containsKey("#COLOR NAME")) {
      // The local check runs first, so a color without a #COLOR GUID value counts as local even if
      // its company is PantoneLIVE.
      if (isLocalColor(colorProperties)) {
        return LocalColorXML(colorProperties, section, colorDocVerID, dotGainProps);

      } else if (isPLIVEColor(colorProperties)) {
        return PLIVEColorXML(colorProperties, section, colorDocVerID, dotGainProps);

      } else {
        return ESKOColorXML(colorProperties, section, colorDocVerID, dotGainProps);
      }

    } else {
      _logger.log(
          Level.INFO,
          "ColorCloud: Detected color placeholder docVerId " + colorDocVerID + " in section " + section);
    }

    return "";
  }

  /**
   * A removal entry carries only the name, the Remove action and File None, with none of the
   * common color fields.
   */
  private static String removeColor(String colorName) {
    String content = "";
    content += Xml.getBeginTag(COLOR);
    content += Xml.getFieldXml(NAME, colorName);
    content += Xml.getFieldXml(ACTION, ACTION_REMOVE);
    content += Xml.getFieldXml(FILE, FILE_NONE);
    content += Xml.getEndTag(COLOR);
    return content;
  }

  /**
   * check if a color is a pantone live color or not
   */
  public static boolean isPLIVEColor(Properties colorProperties) {
    // check for pantone live color
    if (colorProperties != null) {
      String companyID = colorProperties.getProperty("#COLOR COMPANY GUID");
      // The company comparison ignores case, and null properties never count as PantoneLIVE.
      return companyID != null && companyID.equalsIgnoreCase("PantoneLIVE");
    }

    return false;
  }

  private static boolean isLocalColor(Properties colorProperties) {
    String colorID = colorProperties.getProperty("#COLOR GUID");
    // A color is local when its #COLOR GUID is absent or has no value.
    return !StringUtils.checkForValue(colorID);
  }

  private static String LocalColorXML(
      Properties colorProperties, String section, String colorDocVerID, Properties dotGainProps) {
    String colorName = colorProperties.getProperty("#COLOR NAME");

    // check for mandatory parms
    if (!StringUtils.checkForValue(colorName)) throw new InvalidParameterException("Invalid Color Document: " + colorDocVerID);

    // generate color content
    String content = "";
    content += Xml.getBeginTag(COLOR);
    content += Xml.getFieldXml(NAME, colorName);
    content += addCommonColorPart(dotGainProps);
    // A local color in Primaries gets no Classification; anywhere else it is classified as Spot.
    if (!Objects.equals(section, PRIMARIES)) content += Xml.getFieldXml(COLOR_CLASSIFICATION, COLOR_CLASSIFICATION_SPOT);
    content += Xml.getEndTag(COLOR);

    return content;
  }

  private static String ESKOColorXML(
      Properties colorProperties, String section, String colorDocVerID, Properties dotGainProps) {
    String colorName = colorProperties.getProperty("#COLOR NAME");
    String colorID = colorProperties.getProperty("#COLOR GUID");
    String colorSpec = colorProperties.getProperty("spec");
    String wl = colorProperties.getProperty("wl");

    // check for mandatory parms
    if (!StringUtils.checkForValue(colorName)
        || !StringUtils.checkForValue(wl)
        || !StringUtils.checkForValue(colorSpec)) {
      _logger.log(Level.WARNING, "ColorCloud: Skipping invalid Esko Color Document: " + colorDocVerID);
      return "";
    }

    // generate color content
    String content = "";
    content += Xml.getBeginTag(COLOR);
    content += Xml.getFieldXml(NAME, colorName);
    content += Xml.getFieldXml(ESKOCOLORGUID, colorID);
    // For example, wl 380 and spec "0.1 0.2 0.3" give File SPC3800.1,0.2,0.3.
    content += Xml.getFieldXml(FILE, SPC + wl + fixUpSpec(colorSpec));
    content += addCommonColorPart(dotGainProps);
    if (!Objects.equals(section, PRIMARIES)) content += Xml.getFieldXml(COLOR_CLASSIFICATION, COLOR_CLASSIFICATION_SPOT);
    content += Xml.getEndTag(COLOR);
    return content;
  }

  private static String PLIVEColorXML(
      Properties colorProperties, String section, String colorDocVerID, Properties dotGainProps) {
    String colorName = colorProperties.getProperty("#COLOR NAME");
    String colorID = colorProperties.getProperty("#COLOR GUID");
    String bookID = BaseAttrValue.returnSingleValue(colorProperties.getProperty("#COLOR BOOK GUID"));

    // check for mandatory parms
    if (!StringUtils.checkForValue(colorName)
        || !StringUtils.checkForValue(bookID)) {
      _logger.log(Level.WARNING, "ColorCloud: Skipping invalid PLIVE Color Document: " + colorDocVerID);
      return "";
    }

    // generate color content
    String content = "";
    content += Xml.getBeginTag(COLOR);
    content += Xml.getFieldXml(NAME, colorName);
    content += Xml.getFieldXml(PLIVECOLORGUID, colorID);
    content += Xml.getFieldXml(PLIVEPALETTEGUID, bookID);
    content += addCommonColorPart(dotGainProps);
    // add additional info for PLIVE color - in spotcolor: it's spot color, in
    // primaries: it's Other Primary
    if (Objects.equals(section, PRIMARIES)) {
      content += Xml.getFieldXml(COLOR_CLASSIFICATION, COLOR_CLASSIFICATION_OTHER_PRIMARY);
    } else {
      content += Xml.getFieldXml(COLOR_CLASSIFICATION, COLOR_CLASSIFICATION_SPOT);
    }

    content += Xml.getEndTag(COLOR);
    return content;
  }

  /**
   * Every appended color gets the same three fixed fields; dot gain fields follow only when
   * dotGainProps is non-null, which is only the case for primaries.
   */
  private static String addCommonColorPart(Properties dotGainProps) {
    String content = "";
    // add actions
    content += Xml.getFieldXml(ACTION, ACTION_APPEND); // Default action = "Append"
    content += Xml.getFieldXml(COLOR_PRIORITY, COLOR_PRIORITY_H); // Priority Default = "H"

    content += Xml.getFieldXml(COLOR_SUBTRATE_METHOD, COLOR_SUBTRATE_METHOD_KEEPSOLID);

    if (dotGainProps != null) {
      // Add dot gain method
      if (dotGainProps.containsKey(DOT_GAIN_METHOD)) {
        content += Xml.getFieldXml(DOT_GAIN_METHOD, dotGainProps.getProperty(DOT_GAIN_METHOD));
      }
      // Add custom curves Values
      content += customCurvesValue(dotGainProps, MIN_DOT_NOMINAL, MIN_DOT_VALUE);
      content += customCurvesValue(dotGainProps, HIGHLIGHT_NOMINAL, HIGHLIGHT_VALUE);
      content += customCurvesValue(dotGainProps, MIDTONE_NOMINAL, MIDTONE_VALUE);
      content += customCurvesValue(dotGainProps, SHADOW_NOMINAL, SHADOW_VALUE);
    }
    return content;
  }

  /**
   * A curve point is written only when its value key exists; its nominal is written first if
   * present. For example, MidToneValue set without MidToneNominal writes just the MidToneValue
   * element and logs a warning.
   */
  private static String customCurvesValue(Properties dotGainProps, String nominalKey, String valueKey) {

    String content = "";
    if (dotGainProps.containsKey(valueKey)) {
      if (dotGainProps.containsKey(nominalKey)) {
        content += Xml.getFieldXml(nominalKey, dotGainProps.getProperty(nominalKey));
      } else {
        _logger.log(Level.WARNING, "ColorCloud: " + nominalKey + " value not set.");
      }
      content += Xml.getFieldXml(valueKey, dotGainProps.getProperty(valueKey));
    }
    return content;
  }

  private static String fixUpSpec(String colorSpec) {
    String result = "";

    // Splitting on single spaces turns each space into a comma, so "a  b" becomes "a,,b", while a
    // spec with no spaces is returned unchanged.
    String[] colorSpecs = colorSpec.split(" ");
    for (int i = 0; i < colorSpecs.length; i++) {
      result += colorSpecs[i];
      if (i < colorSpecs.length - 1) result += ",";
    }

    return result;
  }
}
