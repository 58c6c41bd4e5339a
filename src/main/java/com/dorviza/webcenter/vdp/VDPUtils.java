/*
 * Groups attribute names, labels, a font archive name and file-name predicates behind static
 * members only. The three attribute checks share one rule. The attribute must be non-null, its
 * name must equal the constant ignoring case, and it must report a doc-reference type. The file
 * predicates are chained with Predicate.or, so the broad isVDPAssetFile accepts any name that the
 * fonts, CSV, image or placed-art test accepts.
 */
package com.dorviza.webcenter.vdp;

import com.dorviza.webcenter.functional.StringPredicates;
import com.dorviza.webcenter.src.root.Attribute;

import java.util.function.Predicate;

public class VDPUtils {
  public static final String VDP_DATASET_REFERENCE = "VDP_DATASET_REFERENCE";

  public static final String VDP_PREFLIGHT_REPORT = "VDP_PREFLIGHT_REPORT";

  public static final String VDP_ASSETS = "VDP_ASSETS";

  public static final String DATASET_LABEL = "DATASET";

  public static final String ARTWORK_LABEL = "ARTWORK";

  public static final String IMAGE_LABEL = "IMAGE";

  public static final String PLACED_ART_LABEL = "PLACED_ART";

  public static final String FONTS_LABEL = "FONTS";

  public static final String FONTS_FILE = "fonts.zip";

  public static final String JWT_PREFLIGHT_TOPIC = "vdp.preflight";

  public static final Predicate<String> isCsvFile =
      StringPredicates.endsWithIgnoreCase(".csv");

  public static final Predicate<String> isFontsFile =
      StringPredicates.equalsIgnoreCase(FONTS_FILE);

  public static final Predicate<String> isImageFile =
      StringPredicates.endsWithIgnoreCase(".jpg", ".jpeg", ".psd", ".tiff", ".tif");

  public static final Predicate<String> isPlacedArtFile =
      StringPredicates.endsWithIgnoreCase(".pdf");

  /**
   * Predicate.or short-circuits, so the placed-art test runs only for names the image test
   * rejects.
   */
  public static final Predicate<String> isGraphicsFile =
      isImageFile.or(isPlacedArtFile);

  /**
   * A name that passes isPlacedArtFile therefore also passes isGraphicsFile and this predicate;
   * the fonts test is tried first.
   */
  public static final Predicate<String> isVDPAssetFile =
      isFontsFile.or(isCsvFile).or(isGraphicsFile);

  /* ---- Public methods ---- */

  /**
   * Returns true if the attribute is a VDP DatasetReference (Doc) attribute.
   *
   */
  public static boolean isVDPDatasetReferenceAttribute(Attribute attribute) {
    if (attribute == null) {
      return false;
    }
    // The constant is the receiver, so a null attribute name yields false instead of a
    // NullPointerException, and && then skips isDocReferenceType.
    return VDP_DATASET_REFERENCE.equalsIgnoreCase(attribute.getName()) && attribute.isDocReferenceType();
  }

  /**
   * Returns true if the attribute is a VDP PreflightReport (Doc) attribute.
   *
   */
  public static boolean isVDPPreflightReportAttribute(Attribute attribute) {
    if (attribute == null) {
      return false;
    }
    return VDP_PREFLIGHT_REPORT.equalsIgnoreCase(attribute.getName()) && attribute.isDocReferenceType();
  }

  /**
   * Returns true if the attribute is a VDP Assets (Doc) attribute.
   *
   */
  public static boolean isVDPAssetsAttribute(Attribute attribute) {
    if (attribute == null) {
      return false;
    }
    return VDP_ASSETS.equalsIgnoreCase(attribute.getName()) && attribute.isDocReferenceType();
  }

  private VDPUtils() {
    // prevent instantiation
  }
}
