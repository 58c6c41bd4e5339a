/*
 * Binds each CadXJNIInterface method to a native library through JNI. Every interface method here
 * is declared native with no Java body, so a call passes its arguments directly to the library
 * that the static initializer loads. That initializer runs once, on first use of the class. If
 * loading throws an Exception, it is only logged and the class still initializes, but the native
 * methods then have nothing to bind to and throw UnsatisfiedLinkError when called. Four long
 * constants give numeric document-type codes.
 */
package com.dorviza.webcenter.cadxserver;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.util.NativeLibUtil;

import java.io.File;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CadXJNIImpl implements CadXJNIInterface {

	  /**
	   * The logger must be declared above the static block, because static initializers run in
	   * textual order. If they were swapped, the block would see a null logger and throw
	   * NullPointerException.
	   */
	  private static final Logger logger = LogMgr
	            .getLogger(CadXJNIImpl.class);

    static {
        // Only Exception is caught. An Error raised while loading escapes the initializer, the
        // class fails to initialize, and it cannot be used afterwards.
        try {
            logger.log(Level.INFO, "Will load dll...");

            // load the cadxwrapper native library from the class path, using folder lib
            NativeLibUtil.loadFromClassPath(CadXJNIImpl.class,
                    "esko/wcr/cadx/", "cadxwrapper.dll", new File("lib"), true);

            logger.log(Level.INFO, "Dll loaded...");
        } catch (final Exception e) {
            logger.log(Level.SEVERE, "CadXJNIImpl failed to load cadxwrapper...", e);
        }
    }

    /**
     * The JVM binds this and each following native method to a library function by name and
     * signature. Changing a method's name, its parameter or return types, this class's name or its
     * package therefore breaks the binding, and the call throws UnsatisfiedLinkError.
     */
    @Override
    public native String[] GetOutputsTypeList(short shownInType);

    @Override
    public native void SetInteractiveMode(short bool);

    @Override
    public native short OpenDesign(String designName, short mode);

    @Override
    public native short SetOverlayClass(int overlayClass, short value);

    @Override
    public native void SetPrintSide(short side);

    @Override
    public native void SetGrainDirection(short direction);

    @Override
    public native short SaveAs3DVRML(String fileName);

    @Override
    public native short SaveAsESVG(String fileName);

    /**
     * width and height are Java shorts, which limits them to 32767. A width of 40000 cannot be
     * passed here, whereas the dimensioned thumbnail methods below take int.
     */
    @Override
    public native short SaveAsBitmap(short option, String fileName, short width, short height);

    @Override
    public native short SaveAsThumbnail(short option, String fileName, short width, short height);

    @Override
    public native short CloseDesign();

    @Override
    public native String ReturnTextVariable(String variableName);

    @Override
    public native double ReturnNumericVariable(String variableName);

    @Override
    public native double ReturnNumericCode4Param(String code);

    @Override
    public native String ReturnErrorString();

    @Override
    public native String GetOutputDefExt(String perspectiveName, short option);

    @Override
    public native short OutputDesign(String outputName, short option, String perspectiveName);

    @Override
    public native short SaveDesign(String string, short option, String string1);

    /**
     * The long result is a 64-bit value, mapped to jlong on the native side.
     */
    @Override
    public native long InitCadXInstance(String obfDuk, String cadxStartOptions,
            String optionsFilePath);

    @Override
    public native void ExitCadXInstance();

    @Override
    public native long InitDefaultsInstance(String obfDuk, String dllURLparams,
            String optionsFilePath);

    @Override
    public native void ExitDefaultsInstance();

    @Override
    public native short GetUnit();

    @Override
    public native String ReturnTextCode4Param(String code);

    @Override
    public native String EvalTextExpression(String expression);

    @Override
    public native double EvalNumericExpression(String expression);

    @Override
    public native short GenerateDefaultJPEGThumbnail(String thumbnailFileName);

    @Override
    public native short A3DGenerateDefaultJPEGThumbnail(String designFileName, String thumbnailFileName);

    @Override
    public native short A3DGenerate3DVRML(String designFileName, String vrmlFileName);

    /**
     * code is a 64-bit long and value a Java boolean, which the native side receives as jboolean.
     */
    @Override
    public native short SetCodeForPrintitem(long code, boolean value);

    @Override
    public native short SetCodeForEmbDesign(long code, boolean value);

    @Override
    public native short SetCodeForManufacturing();

    @Override
    public native short GenerateDefaultDimensionedJPEGThumbnail(String thumbnailFileName, int width, int height);

    @Override
    public native short A3DGenerateDefaultDimensionedJPEGThumbnail(String designFileName, String thumbnailFileName, int width, int height);

    @Override
    public native short DisableRebuild(boolean disable);

    @Override
    public native long InitCadXStandardInstance(String obfDuk, String dllURLparams,
            String optionsFilePath);

    @Override
    public native void ExitCadXStandardInstance();

    @Override
    public native short CadXSTDGetIQMenuXML(String xmlFileName, short menus, short plots,
            short width, short height);

    @Override
    public native short CadXSTDOpenStandard(String standardFileName, short searchBy, short units,
            String boardId, String parameterSetName);

    /**
     * The Hashtable is a raw type, so the compiler checks none of its key or value types. The
     * native side receives the object reference and must read the entries itself.
     */
    @Override
    public native short CadXSTDRunStandardWithVars(Hashtable params);

    @Override
    public native short CadXSTDSave(String fileName);

    @Override
    public native String CadXSTDGetError();

    @Override
    public native long ReturnDesignType(String designName);

    @Override
    public native short A3DGenerate3DCollada(String designFileName, String colladaFileName, short exportOuter,
            short ignoreInternal, short spacing);

    @Override
    public native short SaveAs3DCollada(String colladaFileName, short exportOuter, short ignoreInternal,
            short spacing, short mapping);

    /**
     * x0 and y0 are 64-bit longs, while the three margins are passed as doubles.
     */
    @Override
    public native short RegisterBitmap(   String bitmapName,
                                    String filepath, long x0, long y0, double ProcessMargin,
                                    double ProcessMarginBottom, double ProcessMarginTop);

    @Override
    public native short RegisterBitmapSide( String bitmapName,
                                    String filepath,
                                    long x0, long y0, double ProcessMargin,
                                    double ProcessMarginBottom, double ProcessMarginTop,
                                    long side, long OnTopRefering,
                                    boolean TopPictureAvailable, boolean BottomPictureAvailable);

    @Override
    public native String GetDocROMDXml();

    @Override
    public native short RefreshCache( short only_styles);

    @Override
    public native short Refreshdefaults(short only_cpc);

    @Override
    public native short GetBoardTableXml(short table, String fileName);

    /**
     * These codes have the same long type that ReturnDesignType returns, so they can be compared
     * with its result directly.
     */
    public static final long UNKNOWN_DOCTYPE = 0;
    public static final long SINGLEDESIGN_DOCTYPE = 1;
    public static final long THREE_D_DOCTYPE = 2;
    public static final long MANUFACTURING_DOCTYPE = 3;

}
