/*
 * Declares the Java-side entry points of a native CAD library: lifecycle calls for three kinds of
 * instance, opening and closing designs, exporting them to images, VRML, SVG and Collada, reading
 * and evaluating variables, running standards, and refreshing cached data. Most operations return
 * a short, and several return a String or a double. Nothing in the interface itself enforces any
 * order of calls.
 */
package com.dorviza.webcenter.cadxserver;

import java.util.Hashtable;

/*
 *  This interface describes all methods which are implemented in native code and can be used
 *  by JNI-filter to invoke specific functions in shared library.
 */

public interface CadXJNIInterface {

  public String[] GetOutputsTypeList(short bas3d);
  public void SetInteractiveMode(short mode);
  /**
   * Takes a file name and load flags but returns no handle, so the calls that follow take no
   * design argument.
   */
  public short OpenDesign(String convertFileName, short loadFlags);
  public short SetOverlayClass(int overClass, short overSide);
  public void SetPrintSide(short printSide);
  public void SetGrainDirection(short grainDir);
  public short SaveAs3DVRML(String fileName);
  public short SaveAsESVG(String fileName);
  public short SaveAsBitmap(short sideIndex, String FileName, short width, short height);
  public short SaveAsThumbnail(short sideIndex, String FileName, short width, short height);
  public short CloseDesign();
  public String ReturnTextVariable(String tvarName);
  public double ReturnNumericVariable(String nvarName);
  public double ReturnNumericCode4Param(String locationId);
  public String ReturnErrorString();
  public String GetOutputDefExt(String _param, short vValue);
  public short OutputDesign(String outputType, short vCode, String fileName);
  public short SaveDesign(String msStage, short stage, String fileName);
  /**
   * The three Init methods share the same (Instance, toolDir, toolFamily) parameters, and each has
   * a matching no-argument Exit method.
   */
  public long InitCadXInstance(String Instance, String toolDir, String toolFamily);
  public void ExitCadXInstance();
  public long InitDefaultsInstance(String Instance, String toolDir, String toolFamily);
  public void ExitDefaultsInstance();
  public short GetUnit();
  public String ReturnTextCode4Param(String locationId);
  public String EvalTextExpression(String expression);
  public double EvalNumericExpression(String expression);
  public short GenerateDefaultJPEGThumbnail(String thumbnailFilename);
  /**
   * Unlike GenerateDefaultJPEGThumbnail, the A3D-prefixed variants take an explicit design file
   * name as their first argument.
   */
  public short A3DGenerateDefaultJPEGThumbnail(String designFilename, String thumbnailFilename);
  public short A3DGenerate3DVRML(String designFilename, String VRMLFilename);
  /**
   * Takes the code as a long plus an unnamed boolean flag, as does SetCodeForEmbDesign.
   */
  public short SetCodeForPrintitem(long pcode, boolean b);
  public short SetCodeForEmbDesign(long tcode, boolean b);
  public short SetCodeForManufacturing();
  public short GenerateDefaultDimensionedJPEGThumbnail(String thumbnailFilename, int pictureWidth, int pictureHeight);
  public short A3DGenerateDefaultDimensionedJPEGThumbnail(String designFilename, String thumbnailFilename, int pictureWidth, int pictureHeight);
  public short DisableRebuild(boolean disabled);

  public long InitCadXStandardInstance(String Instance, String toolDir, String toolFamily);
  public void ExitCadXStandardInstance();
  public short CadXSTDGetIQMenuXML(String fileName, short filter, short filter_skip, short nsamples, short orientation);
  public short CadXSTDOpenStandard(String fileName, short preview, short orientation, String timestamp, String transactionId);
  /**
   * The raw Hashtable carries no type parameters, so the compiler checks neither key nor value
   * types.
   */
  public short CadXSTDRunStandardWithVars(Hashtable vars);
  public short CadXSTDSave(String m_fileName);
  /**
   * CadXSTD methods report through this accessor, while the other methods have ReturnErrorString.
   */
  public String CadXSTDGetError();

  public long ReturnDesignType(String locationID);
  public short A3DGenerate3DCollada(String designFilename, String colladaFilename, short aa, short mol, short pack);
  /**
   * Compared with A3DGenerate3DCollada, it drops the design file name and adds a textured flag.
   */
  public short SaveAs3DCollada(String m_colladaFilename, short aa, short mol, short pack, short textured);

  public short RegisterBitmap(String key, String path, long width,   long height, double llx, double lly, double resolution);
  /**
   * Extends RegisterBitmap with x and y units and top and bottom flags.
   */
  public short RegisterBitmapSide(String key, String path, long width,   long height, double llx, double lly, double resolution, long xUnits, long yUnits, boolean bTop, boolean bBottom);
  public String GetDocROMDXml();

  public short RefreshCache(short resetForcedLicenses);
  public short Refreshdefaults(short _default);
  public short GetBoardTableXml(short table, String fileName);
}
