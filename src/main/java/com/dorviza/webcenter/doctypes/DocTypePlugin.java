/*
 * Declares the contract a document-type plugin implements to list, generate and buffer
 * perspectives for document versions and to supply calculated attributes, along with shared name
 * constants. Perspective holds the perspective name strings and ThreeDPerspective, which
 * classifies 3D perspective names and adds matching SQL criteria. is3DPerspective checks a name
 * against every ThreeDPerspective constant. Several methods have defaults that keep the name
 * unchanged, compute no attributes or keep the original file name, so a plugin overrides only what
 * it changes.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.filestore.WCRFile;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Vector;

/**
 * DocTypePlugin interface is to be implemented by doc-type plugins that need to
 * get a hand in the way perspectives are generated.
 */
public interface DocTypePlugin {
  String ARTIOSCAD_ARD_PLUGINNAME = "ArtiosCAD ARD plugin";
  String ARTIOSCAD_MFG_PLUGINNAME = "ArtiosCAD MFG plugin";
  String ARTIOSCAD_A3D_PLUGINNAME = "ArtiosCAD A3D plugin";
  String ZIPPED_COLLADA_PLUGINNAME =  "Zipped Collada plugin";
  String COLLADA_PLUGINNAME =  "Collada plugin";
  String TRANSFORM_PLUGINNAME =  "Transform plugin";
  String NATIVE_PLUGINNAME =  "Native";
  String CHILI_PLUGINNAME =  "Chili plugin";
  String CAPE_PLUGINNAME =  "Cape plugin";
  String TEXTCONTENT_PLUGINNAME = "Text Content plugin";
  String SC_PLUGINNAME = "Structured Content plugin";

  /** name of the default perspective */
  String ROMD = "ROMD";
  /** file name for esvg files */
  String ESVGFILENAME = "esvg.xml";

  int MINDIM=20;
  int MAXSCALE=3;

  /**
   * Perspective name strings; the 3D ones are also grouped in ThreeDPerspective for matching.
   */
  class Perspective {
    public static final String LUCENE = "Lucene_20.0";
    public static final String THUMBNAIL = "THUMBNAIL";
    public static final String THUMBNAIL_50 = "THUMBNAIL_50";
    public static final String THUMBNAIL_100 = "THUMBNAIL_100";
    public static final String THUMBNAIL_200 = "THUMBNAIL_200";
    public static final String THUMBNAIL_500 = "THUMBNAIL_500";
    public static final String MAXHEIGHT_50 = "MAXHEIGHT_50";
    public static final String MAXHEIGHT_100 = "MAXHEIGHT_100";
    public static final String MAXHEIGHT_200 = "MAXHEIGHT_200";
    public static final String MAXHEIGHT_500 = "MAXHEIGHT_500";
    public static final String MAXDIM_50 = "MAXDIM_50";
    public static final String MAXDIM_100 = "MAXDIM_100";
    public static final String MAXDIM_200 = "MAXDIM_200";
    public static final String MAXDIM_500 = "MAXDIM_500";
    public static final String PREVIEW = "PREVIEW";
    public static final String VIEW3DCOLLADA = "3DVIEWCOLLADA";
    /**
     * Evaluates to "3DVIEWCOLLADA_CBOR".
     */
    public static final String VIEW3DCOLLADA_ZIPPED_JSON = VIEW3DCOLLADA + "_CBOR";
    /** This perspective actually is a predefined pattern - all perspectives that start with this pattern are 3d textures */
    public static final String VIEW3D_TEXTURES_ZIPPED_JSON = "3DVIEW_TEXTURES_";
    public static final String XMP_RAW = "XMP_RAW";
    public static final String CE_JSON = "CE_JSON";
    public static final String ARTWORK_TEMPLATE_ELEMENTS = "ARTWORK_TEMPLATE_ELEMENTS";
    public static final String INDESIGN_DOC_XML = "INDESIGN_DOC_XML";
    public static final String INDESIGN_DOC_ROMD = "INDESIGN_DOC_ROMD";
    public static final String TEXT_IN_DOCUMENT = "TEXT_IN_DOCUMENT";


    /** special 3D perspectives */
    public enum ThreeDPerspective {
      /**
       * Exact name match, with an exact string criterion on the given column.
       */
      COLLADA(VIEW3DCOLLADA) {
        @Override
        public boolean checkName(String perspectiveName) {
          return Objects.equals(this.perspectiveName, perspectiveName);
        }

        @Override
        public void addCriteria(SqlSelectFormatter formatter, String column, int nextFieldConnector) {
          formatter.addStringWhereField(perspectiveName, column, (short) 1, (short) -1, nextFieldConnector, (short) 0);
        }
      },
      COLLADA_ZIPPED_JSON(VIEW3DCOLLADA_ZIPPED_JSON) {
        @Override
          public boolean checkName(String perspectiveName) {
          return Objects.equals(this.perspectiveName, perspectiveName);
        }

        @Override
        public void addCriteria(SqlSelectFormatter formatter, String column, int nextFieldConnector) {
          formatter.addStringWhereField(perspectiveName, column, (short) 1, (short) -1, nextFieldConnector, (short) 0);
        }
      },
      /**
       * Matches any name that begins with "3DVIEW_TEXTURES_", such as "3DVIEW_TEXTURES_front"; its
       * SQL criterion passes 2 where the exact-match constants pass 1.
       */
      TEXTURES_ZIPPED_JSON(VIEW3D_TEXTURES_ZIPPED_JSON) {
        @Override
        public boolean checkName(String perspectiveName) {
          // startsWith throws NullPointerException on null, which is3DPerspective avoids by
          // checking for null first.
          return perspectiveName.startsWith(VIEW3D_TEXTURES_ZIPPED_JSON);
        }

        @Override
        public void addCriteria(SqlSelectFormatter formatter, String column, int nextFieldConnector) {
          formatter.addStringWhereField(perspectiveName, column, (short) 2, (short) -1, nextFieldConnector, (short) 0);
        }
      };

      /**
       * The exact name or the prefix each constant matches; protected so that the constant bodies
       * can read it.
       */
      protected final String perspectiveName;
      ThreeDPerspective(String perspectiveName) {
        this.perspectiveName = perspectiveName;
      }
      /**
       * Each constant decides how a name matches: equality for COLLADA and COLLADA_ZIPPED_JSON,
       * prefix for TEXTURES_ZIPPED_JSON.
       */
      public abstract boolean checkName(String perspectiveName);
      /**
       * Adds a where-field for this constant's name on column, passing nextFieldConnector through
       * to the formatter.
       */
      public abstract void addCriteria(SqlSelectFormatter formatter, String column, int nextFieldConnector);
    }

    /**
     * Null returns false; otherwise each constant is tried in declaration order until one matches.
     * "3DVIEWCOLLADA_CBOR" matches only the second constant, because the first requires exactly
     * "3DVIEWCOLLADA".
     */
    public static boolean is3DPerspective(String perspectiveName) {
      if (perspectiveName == null) {
        return false;
      }
      for (ThreeDPerspective threeDPerspective : ThreeDPerspective.values()) {
        if (threeDPerspective.checkName(perspectiveName)) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Returns nothing; implementations report through the supplied Vector.
   */
  public void getPerspectiveList(Vector<PerspectiveName> perspectiveNames) throws IllegalArgumentException, Exception;

  public String getPluginName();

  /**
   * The Optional lets an implementation report that it produced no Lucene file for the input.
   */
  public Optional<TempFile> generateLuceneFile(WCRFile inputFile, File outputDir) throws IllegalArgumentException, Exception;

  /**
   * Returns the generated perspective as a TempFile; the broad throws clause lets an
   * implementation pass any failure to the caller.
   */
  public TempFile generatePerspective(AppContext applicationContext, String perspectiveName, DocVersion docVersion, String file, TempFile inputFile, String fileName, Map<String, RemoteFile> ehInfoFileMap, Map<String, Object> metaData) throws IOException, FileNotFoundException, IllegalArgumentException, Exception;

  /**
   * the DocTypePlugin wants the managed path to be set in the parameters of the generatePerspective call
   */
  public boolean isManagedPathNeeded(String perspectiveName);

  /**
   * whether a working environment is needed for the managed path
   */
  public boolean isWorkingEnvironmentNeeded(String perspectiveName);

  /**
   * Declares SQLException, so an implementation may query the database to decide whether the
   * perspective can be buffered.
   */
  public boolean canPerspectiveBeBuffered(AppContext applicationContext, String perspective, String doctypeID) throws SQLException, Exception;

  /**
   * maps the requested perspective name to a name defined by the docTypePlugin;
   * by default the name is returned unchanged
   */
  default String mapPerspectiveName(AppContext applicationContext, String perspectiveName, String doctypeID) {
    return perspectiveName;
  }

  /**
   * calculates attributes for the given managed path; by default none (null)
   */
  default AttrValuesContainer evaluateCalculatedAttributesByManagedPath(AppContext applicationContext, String managedPath, DocVersion docVersion, Category category) throws Exception {
    return null;
  }

  /**
   * calculates attributes for the given input file; by default none (null)
   */
  default AttrValuesContainer evaluateCalculatedAttributes(AppContext applicationContext, TempFile inputFile, DocVersion docVersion, Category category) throws Exception {
    return null;
  }

  /**
   * Whether the original file name is used for the given perspective.
   * By default it is.
   */
  default boolean copyFileWithOriginalFilename(String perspectiveName) {
    return true;
  }
}
