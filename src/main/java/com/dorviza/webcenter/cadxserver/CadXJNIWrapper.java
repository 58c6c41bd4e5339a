/*
 * Wraps a CadXJNIImpl so that each CadXJNIInterface call is traced in the log. Each interface
 * method first writes a FINE "Started:" line with the method name and its arguments, with
 * passwords replaced by a mask. It then forwards the same arguments to the single delegate and
 * returns the delegate's result unchanged. If the delegate throws an Exception or an
 * UnsatisfiedLinkError, the method logs it at SEVERE with the same name-and-arguments text and
 * rethrows that same object. A finally block then writes a FINE "Finished:" line whether the call
 * returned or threw. The wrapper holds no state besides the delegate, so any required call order
 * is whatever the delegate imposes.
 */
package com.dorviza.webcenter.cadxserver;

import com.dorviza.webcenter.log.LogMgr;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CadXJNIWrapper implements CadXJNIInterface {
    /**
     * One logger for the class, obtained through LogMgr. Start and finish lines go out at FINE and
     * failures at SEVERE, so with the level set above FINE only failed calls appear in the log.
     */
    private static final Logger logger = LogMgr.getLogger(CadXJNIWrapper.class);
    /**
     * The single delegate, created in the constructor. It is final, so every call on this wrapper
     * reaches the same impl object for the wrapper's whole lifetime.
     */
    private final CadXJNIImpl impl;

    /**
     * Creates its own CadXJNIImpl and takes nothing injected, so each wrapper instance owns a
     * separate delegate.
     */
    public CadXJNIWrapper() {
        impl = new CadXJNIImpl();
    }

    /**
     * Builds the text name(arg1,arg2,...) used in both the start line and the SEVERE line. Each
     * argument goes through StringBuilder.append(Object), so primitives arrive boxed and print as
     * decimal or true/false text, and a null prints as null. For example, ("OpenDesign",
     * "box.dat", (short) 2) gives OpenDesign(box.dat,2), and a call with no arguments gives
     * CloseDesign().
     */
    private String generateMethodDetails(String methodName, Object... args) {
        StringBuilder details = new StringBuilder().append(methodName).append("(");
        // The first argument is appended before the loop, so commas go only between arguments and
        // never before the first or after the last. An argument whose own text contains commas is
        // not quoted, so the result cannot always be split back into arguments.
        if (args.length > 0) {
            details.append(args[0]);
            for (int i = 1; i < args.length; i++) {
                details.append(",").append(args[i]);
            }
        }
        details.append(")");
        return details.toString();
    }

    /**
     * Passes its args array straight on as the varargs of generateMethodDetails, so the same array
     * is used rather than being wrapped in another. The message is concatenated before Logger.log
     * compares the level, so the text is built on each call even when FINE is off.
     */
    private void logStart(String methodName, Object... args) {
        logger.log(Level.FINE, "Started: " + generateMethodDetails(methodName, args));
    }

    /**
     * Logs only the name, not the arguments. It is called from finally blocks, so it runs on both
     * normal return and rethrow, and after the SEVERE line when the call failed.
     */
    private void logFinish(String methodName) {
        logger.log(Level.FINE, "Finished: " + methodName);
    }

    /**
     * Follows the pattern shared by all methods below: start line, delegate call inside try,
     * SEVERE log and rethrow on failure, finish line in finally. The array from impl is returned
     * as is, with no copy made here.
     */
    @Override
    public String[] GetOutputsTypeList(short outputSrcInput) {
        logStart("GetOutputsTypeList", outputSrcInput);
        try {
            return impl.GetOutputsTypeList(outputSrcInput);
        } catch (Exception | UnsatisfiedLinkError e) {
            // Rebuilds the same details text as the start line, so the SEVERE entry can be matched
            // to its call; the throwable is handed to the logger so its stack trace is recorded.
            // Errors other than UnsatisfiedLinkError are not caught and leave without a SEVERE
            // line, though finally still logs the finish.
            logger.log(Level.SEVERE, generateMethodDetails("GetOutputsTypeList", outputSrcInput), e);
            // Rethrows the caught object itself. Because a multi-catch parameter is effectively
            // final, Java rethrows it with only the types the try block can throw, so no broader
            // throws clause is needed.
            throw e;
        } finally {
            // Runs after the return value has been computed, so the finish line is written before
            // the caller receives the array.
            logFinish("GetOutputsTypeList");
        }
    }

    /**
     * The delegate call returns nothing, so the only signs of its outcome are the log lines and
     * any rethrown throwable.
     */
    @Override
    public void SetInteractiveMode(short interactiveMode) {
        logStart("SetInteractiveMode", interactiveMode);
        try {
            impl.SetInteractiveMode(interactiveMode);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("SetInteractiveMode", interactiveMode), e);
            throw e;
        } finally {
            logFinish("SetInteractiveMode");
        }
    }

    /**
     * Both the design path and the mode short are part of the logged details, so the file that
     * failed appears in the SEVERE line. The short result is passed back without being read or
     * logged.
     */
    @Override
    public short OpenDesign(String designFile, short iqModeIfIQDesign) {
        logStart("OpenDesign", designFile, iqModeIfIQDesign);
        try {
            return impl.OpenDesign(designFile, iqModeIfIQDesign);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("OpenDesign", designFile, iqModeIfIQDesign), e);
            throw e;
        } finally {
            logFinish("OpenDesign");
        }
    }

    /**
     * The int and short print as plain numbers in the details, e.g. SetOverlayClass(5,1).
     */
    @Override
    public short SetOverlayClass(int overlayClass, short onOff) {
        logStart("SetOverlayClass", overlayClass, onOff);
        try {
            return impl.SetOverlayClass(overlayClass, onOff);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("SetOverlayClass", overlayClass, onOff), e);
            throw e;
        } finally {
            logFinish("SetOverlayClass");
        }
    }

    /**
     * Forwards the short unchanged. No range check is made here, so any short value reaches the
     * delegate.
     */
    @Override
    public void SetPrintSide(short printSide) {
        logStart("SetPrintSide", printSide);
        try {
            impl.SetPrintSide(printSide);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("SetPrintSide", printSide), e);
            throw e;
        } finally {
            logFinish("SetPrintSide");
        }
    }

    /**
     * As with SetPrintSide, the value is neither validated nor transformed before it reaches the
     * delegate.
     */
    @Override
    public void SetGrainDirection(short grainDirection) {
        logStart("SetGrainDirection", grainDirection);
        try {
            impl.SetGrainDirection(grainDirection);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("SetGrainDirection", grainDirection), e);
            throw e;
        } finally {
            logFinish("SetGrainDirection");
        }
    }

    /**
     * The target path is logged as given, so a null path shows as null in the start line instead
     * of failing inside the wrapper.
     */
    @Override
    public short SaveAs3DVRML(String designWithVRML) {
        logStart("SaveAs3DVRML", designWithVRML);
        try {
            return impl.SaveAs3DVRML(designWithVRML);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("SaveAs3DVRML", designWithVRML), e);
            throw e;
        } finally {
            logFinish("SaveAs3DVRML");
        }
    }

    /**
     * Logs the container file name before the call, so a failure inside the delegate can be traced
     * to the path it was given.
     */
    @Override
    public short SaveAsESVG(java.lang.String a_inContainerFileName) {
        logStart("SaveAsESVG", a_inContainerFileName);
        try {
            return impl.SaveAsESVG(a_inContainerFileName);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("SaveAsESVG", a_inContainerFileName), e);
            throw e;
        } finally {
            logFinish("SaveAsESVG");
        }
    }

    /**
     * All four arguments are logged in parameter order, e.g. SaveAsBitmap(8,out.bmp,1,80). The
     * short result is returned without inspection.
     */
    @Override
    public short SaveAsBitmap(short colors, String fileName, short impSize, short efficiency) {
        logStart("SaveAsBitmap", colors, fileName, impSize, efficiency);
        try {
            return impl.SaveAsBitmap(colors, fileName, impSize, efficiency);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("SaveAsBitmap", colors, fileName, impSize, efficiency), e);
            throw e;
        } finally {
            logFinish("SaveAsBitmap");
        }
    }

    /**
     * Has the same argument shape as SaveAsBitmap and is logged the same way, under its own method
     * name so the two calls can be told apart in the log.
     */
    @Override
    public short SaveAsThumbnail(short colors, String fileName, short impSize, short efficiency) {
        logStart("SaveAsThumbnail", colors, fileName, impSize, efficiency);
        try {
            return impl.SaveAsThumbnail(colors, fileName, impSize, efficiency);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("SaveAsThumbnail", colors, fileName, impSize, efficiency), e);
            throw e;
        } finally {
            logFinish("SaveAsThumbnail");
        }
    }

    /**
     * Takes no arguments, so both its start line and its SEVERE line read CloseDesign().
     */
    @Override
    public short CloseDesign() {
        logStart("CloseDesign");
        try {
            return impl.CloseDesign();
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("CloseDesign"), e);
            throw e;
        } finally {
            logFinish("CloseDesign");
        }
    }

    /**
     * Logs the variable name but not the returned text, so the value never appears in this
     * wrapper's log.
     */
    @Override
    public String ReturnTextVariable(String variable) {
        logStart("ReturnTextVariable", variable);
        try {
            return impl.ReturnTextVariable(variable);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("ReturnTextVariable", variable), e);
            throw e;
        } finally {
            logFinish("ReturnTextVariable");
        }
    }

    /**
     * The double comes back from impl by value. The wrapper adds no error value of its own, so a
     * failure reaches the caller only as the rethrown throwable.
     */
    @Override
    public double ReturnNumericVariable(String variable) {
        logStart("ReturnNumericVariable", variable);
        try {
            return impl.ReturnNumericVariable(variable);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("ReturnNumericVariable", variable), e);
            throw e;
        } finally {
            logFinish("ReturnNumericVariable");
        }
    }

    /**
     * The parameter name is logged; the numeric result is not written to the log.
     */
    @Override
    public double ReturnNumericCode4Param(String param) {
        logStart("ReturnNumericCode4Param", param);
        try {
            return impl.ReturnNumericCode4Param(param);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("ReturnNumericCode4Param", param), e);
            throw e;
        } finally {
            logFinish("ReturnNumericCode4Param");
        }
    }

    /**
     * Traced like any other call. The returned text itself is not logged, so it appears in the log
     * only if the caller writes it.
     */
    @Override
    public String ReturnErrorString() {
        logStart("ReturnErrorString");
        try {
            return impl.ReturnErrorString();
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("ReturnErrorString"), e);
            throw e;
        } finally {
            logFinish("ReturnErrorString");
        }
    }

    /**
     * Both the output name and the short flag go into the logged details; the returned string
     * passes through unlogged.
     */
    @Override
    public String GetOutputDefExt(String outData, short bFileExtension) {
        logStart("GetOutputDefExt", outData, bFileExtension);
        try {
            return impl.GetOutputDefExt(outData, bFileExtension);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("GetOutputDefExt", outData, bFileExtension), e);
            throw e;
        } finally {
            logFinish("GetOutputDefExt");
        }
    }

    /**
     * Logs the two file names and the short between them in call order, e.g.
     * OutputDesign(out.dat,0,def.xml).
     */
    @Override
    public short OutputDesign(String filename, short bCADXMLDef, String definitionFilename) {
        logStart("OutputDesign", filename, bCADXMLDef, definitionFilename);
        try {
            return impl.OutputDesign(filename, bCADXMLDef, definitionFilename);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("OutputDesign", filename, bCADXMLDef, definitionFilename), e);
            throw e;
        } finally {
            logFinish("OutputDesign");
        }
    }

    /**
     * The comment argument is logged verbatim, so a comment containing commas makes the details
     * text ambiguous when split on commas.
     */
    @Override
    public short SaveDesign(String fileName, short bFinal, String comment) {
        logStart("SaveDesign", fileName, bFinal, comment);
        try {
            return impl.SaveDesign(fileName, bFinal, comment);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("SaveDesign", fileName, bFinal, comment), e);
            throw e;
        } finally {
            logFinish("SaveDesign");
        }
    }

    /**
     * The real password is used only in the impl call, and the mask takes its place in both log
     * calls, so neither the FINE nor the SEVERE line carries it. The url and user name are logged
     * in clear text, and the long result is returned unread.
     */
    @Override
    public long InitCadXInstance(String url, String userName, String password) {
        // the password is masked in the log output
        logStart("InitCadXInstance", url, userName, "****");
        try {
            return impl.InitCadXInstance(url, userName, password);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("InitCadXInstance", url, userName, "****"), e);
            throw e;
        } finally {
            logFinish("InitCadXInstance");
        }
    }

    /**
     * Has no arguments and no result; the finish line is written even if the delegate throws.
     */
    @Override
    public void ExitCadXInstance() {
        logStart("ExitCadXInstance");
        try {
            impl.ExitCadXInstance();
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("ExitCadXInstance"), e);
            throw e;
        } finally {
            logFinish("ExitCadXInstance");
        }
    }

    /**
     * Masks the password the same way as InitCadXInstance: the password parameter appears only in
     * the impl call, and the long result is returned unread.
     */
    @Override
     public long InitDefaultsInstance(String url, String userName, String password) {
        // the password is masked in the log output
        logStart("InitDefaultsInstance", url, userName, "****");
        try {
            return impl.InitDefaultsInstance(url, userName, password);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("InitDefaultsInstance", url, userName, "****"), e);
            throw e;
        } finally {
            logFinish("InitDefaultsInstance");
        }
    }

    /**
     * Traced like ExitCadXInstance, with its own name in the log lines.
     */
    @Override
    public void ExitDefaultsInstance() {
        logStart("ExitDefaultsInstance");
        try {
            impl.ExitDefaultsInstance();
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("ExitDefaultsInstance"), e);
            throw e;
        } finally {
            logFinish("ExitDefaultsInstance");
        }
    }

    /**
     * Returns the delegate's short unchanged; the value itself is not logged.
     */
    @Override
    public short GetUnit() {
        logStart("GetUnit");
        try {
            return impl.GetUnit();
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("GetUnit"), e);
            throw e;
        } finally {
            logFinish("GetUnit");
        }
    }

    /**
     * The text counterpart of ReturnNumericCode4Param: it logs the parameter name and returns the
     * string unlogged.
     */
    @Override
    public String ReturnTextCode4Param(String param) {
        logStart("ReturnTextCode4Param", param);
        try {
            return impl.ReturnTextCode4Param(param);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("ReturnTextCode4Param", param), e);
            throw e;
        } finally {
            logFinish("ReturnTextCode4Param");
        }
    }

    /**
     * The whole expression is logged as the single argument, so any commas inside it appear
     * unquoted among the details.
     */
    @Override
    public String EvalTextExpression(String expression) {
        logStart("EvalTextExpression", expression);
        try {
            return impl.EvalTextExpression(expression);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("EvalTextExpression", expression), e);
            throw e;
        } finally {
            logFinish("EvalTextExpression");
        }
    }

    /**
     * Logs the same way as EvalTextExpression; the double result is passed back without being
     * logged or checked.
     */
    @Override
    public double EvalNumericExpression(String expression) {
        logStart("EvalNumericExpression", expression);
        try {
            return impl.EvalNumericExpression(expression);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("EvalNumericExpression", expression), e);
            throw e;
        } finally {
            logFinish("EvalNumericExpression");
        }
    }

    /**
     * Only the output path is passed and logged.
     */
    @Override
    public short GenerateDefaultJPEGThumbnail(String outfilename) {
        logStart("GenerateDefaultJPEGThumbnail", outfilename);
        try {
            return impl.GenerateDefaultJPEGThumbnail(outfilename);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("GenerateDefaultJPEGThumbnail", outfilename), e);
            throw e;
        } finally {
            logFinish("GenerateDefaultJPEGThumbnail");
        }
    }

    /**
     * Unlike GenerateDefaultJPEGThumbnail, this also takes a source file name, which is logged
     * before the output name.
     */
    @Override
    public short A3DGenerateDefaultJPEGThumbnail(String filename, String outfilename) {
        logStart("A3DGenerateDefaultJPEGThumbnail", filename, outfilename);
        try {
            return impl.A3DGenerateDefaultJPEGThumbnail(filename, outfilename);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("A3DGenerateDefaultJPEGThumbnail", filename, outfilename), e);
            throw e;
        } finally {
            logFinish("A3DGenerateDefaultJPEGThumbnail");
        }
    }

    /**
     * The source and output names are logged in that order and passed to the delegate in that same
     * order.
     */
    @Override
    public short A3DGenerate3DVRML(String filename, String outfilename) {
        logStart("A3DGenerate3DVRML", filename, outfilename);
        try {
            return impl.A3DGenerate3DVRML(filename, outfilename);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("A3DGenerate3DVRML", filename, outfilename), e);
            throw e;
        } finally {
            logFinish("A3DGenerate3DVRML");
        }
    }

    /**
     * The long and the boolean print as a decimal number and as true/false, e.g.
     * SetCodeForPrintitem(42,true).
     */
    @Override
    public short SetCodeForPrintitem(long Printitemnum, boolean IncludeAllParameters) {
        logStart("SetCodeForPrintitem", Printitemnum, IncludeAllParameters);
        try {
            return impl.SetCodeForPrintitem(Printitemnum, IncludeAllParameters);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("SetCodeForPrintitem", Printitemnum, IncludeAllParameters), e);
            throw e;
        } finally {
            logFinish("SetCodeForPrintitem");
        }
    }

    /**
     * Has the same argument shape and logging as SetCodeForPrintitem, under its own name.
     */
    @Override
    public short SetCodeForEmbDesign(long Designnum, boolean IncludeAllParameters) {
        logStart("SetCodeForEmbDesign", Designnum, IncludeAllParameters);
        try {
            return impl.SetCodeForEmbDesign(Designnum, IncludeAllParameters);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("SetCodeForEmbDesign", Designnum, IncludeAllParameters), e);
            throw e;
        } finally {
            logFinish("SetCodeForEmbDesign");
        }
    }

    /**
     * Takes no arguments, so its details read SetCodeForManufacturing().
     */
    @Override
    public short SetCodeForManufacturing() {
        logStart("SetCodeForManufacturing");
        try {
            return impl.SetCodeForManufacturing();
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("SetCodeForManufacturing"), e);
            throw e;
        } finally {
            logFinish("SetCodeForManufacturing");
        }
    }

    /**
     * Width and height are logged after the path, e.g.
     * GenerateDefaultDimensionedJPEGThumbnail(t.jpg,200,150). Their sign and size are not checked
     * here.
     */
    @Override
    public  short GenerateDefaultDimensionedJPEGThumbnail(String outfilename, int width, int height) {
        logStart("GenerateDefaultDimensionedJPEGThumbnail", outfilename, width, height);
        try {
            return impl.GenerateDefaultDimensionedJPEGThumbnail(outfilename, width, height);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("GenerateDefaultDimensionedJPEGThumbnail", outfilename, width, height), e);
            throw e;
        } finally {
            logFinish("GenerateDefaultDimensionedJPEGThumbnail");
        }
    }

    /**
     * Adds a source name in front of the arguments of GenerateDefaultDimensionedJPEGThumbnail; all
     * four are logged and passed in order.
     */
    @Override
    public short A3DGenerateDefaultDimensionedJPEGThumbnail(String filename, String outfilename, int width, int height) {
        logStart("A3DGenerateDefaultDimensionedJPEGThumbnail", filename, outfilename, width, height);
        try {
            return impl.A3DGenerateDefaultDimensionedJPEGThumbnail(filename, outfilename, width, height);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("A3DGenerateDefaultDimensionedJPEGThumbnail", filename, outfilename, width, height), e);
            throw e;
        } finally {
            logFinish("A3DGenerateDefaultDimensionedJPEGThumbnail");
        }
    }

    /**
     * The boolean is forwarded unchanged and logged as true or false.
     */
    @Override
    public short DisableRebuild(boolean Bstripmenus) {
        logStart("DisableRebuild", Bstripmenus);
        try {
            return impl.DisableRebuild(Bstripmenus);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("DisableRebuild", Bstripmenus), e);
            throw e;
        } finally {
            logFinish("DisableRebuild");
        }
    }

    /**
     * Masks the password in both log lines, as in the other Init methods; only the impl call
     * receives the real value.
     */
    @Override
    public long InitCadXStandardInstance(String url, String userName, String password) {
        // the password is masked in the log output
        logStart("InitCadXStandardInstance", url, userName, "****");
        try {
            return impl.InitCadXStandardInstance(url, userName, password);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("InitCadXStandardInstance", url, userName, "****"), e);
            throw e;
        } finally {
            logFinish("InitCadXStandardInstance");
        }
    }

    /**
     * Has no arguments and no result; it is traced like the other Exit methods.
     */
    @Override
    public void ExitCadXStandardInstance() {
        logStart("ExitCadXStandardInstance");
        try {
            impl.ExitCadXStandardInstance();
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("ExitCadXStandardInstance"), e);
            throw e;
        } finally {
            logFinish("ExitCadXStandardInstance");
        }
    }

    /**
     * All five arguments, the string first, are written to the log in order, and the delegate's
     * short is passed back as is.
     */
    @Override
    public short CadXSTDGetIQMenuXML(String fullResult, short nResultSize1, short nResultSize2, short nResultSize3, short nResultSize4) {
        logStart("CadXSTDGetIQMenuXML", fullResult, nResultSize1, nResultSize2, nResultSize3, nResultSize4);
        try {
            return impl.CadXSTDGetIQMenuXML(fullResult, nResultSize1, nResultSize2, nResultSize3, nResultSize4);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("CadXSTDGetIQMenuXML", fullResult, nResultSize1, nResultSize2, nResultSize3, nResultSize4), e);
            throw e;
        } finally {
            logFinish("CadXSTDGetIQMenuXML");
        }
    }

    /**
     * Its five arguments mix strings and shorts and are logged in declaration order, e.g.
     * CadXSTDOpenStandard(std.xml,1,0,insp.xml,set1).
     */
    @Override
    public short CadXSTDOpenStandard(String StandardFileName, short bUseSIInches, short UnitSelect, String InspectionFile, String ParamSetName) {
        logStart("CadXSTDOpenStandard", StandardFileName, bUseSIInches, UnitSelect, InspectionFile, ParamSetName);
        try {
            return impl.CadXSTDOpenStandard(StandardFileName, bUseSIInches, UnitSelect, InspectionFile, ParamSetName);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("CadXSTDOpenStandard", StandardFileName, bUseSIInches, UnitSelect, InspectionFile, ParamSetName), e);
            throw e;
        } finally {
            logFinish("CadXSTDOpenStandard");
        }
    }

    /**
     * Builds its details by hand rather than through logStart, rendering each entry of the table.
     * It keeps that one details string and reuses it for the SEVERE line instead of rebuilding it.
     */
    @Override
    public short CadXSTDRunStandardWithVars(Hashtable vars) {
        // lists the variables as key:value pairs, dropping the trailing separator
        StringBuilder standardVarsDetails = new StringBuilder("Hashtable(");
        // A null vars throws NullPointerException here, before the try, so that failure gets
        // neither a SEVERE line nor a finish line. Entries appear in whatever order the Hashtable
        // key set yields.
        for (Object key:vars.keySet()) {
            standardVarsDetails.append(key).append(":").append(vars.get(key)).append(",");
        }
        // Drops the last character. With entries, that is the trailing comma; with an empty table
        // it is the opening parenthesis, so the details become
        // CadXSTDRunStandardWithVars(Hashtable).
        String secondPart = standardVarsDetails.substring(0,standardVarsDetails.length()-1);
        // The rendered table is passed as one argument, so generateMethodDetails adds no commas of
        // its own here.
        String details = generateMethodDetails("CadXSTDRunStandardWithVars", secondPart);
        logger.log(Level.FINE, "Started: " + details);
        try {
            // The delegate receives the original table, not the rendered text.
            return impl.CadXSTDRunStandardWithVars(vars);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, details, e);
            throw e;
        } finally {
            logFinish("CadXSTDRunStandardWithVars");
        }
    }

    /**
     * The report name is logged as the single argument, and the short result is returned unread.
     */
    @Override
    public short CadXSTDSave(String detailed_report) {
        logStart("CadXSTDSave", detailed_report);
        try {
            return impl.CadXSTDSave(detailed_report);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("CadXSTDSave", detailed_report), e);
            throw e;
        } finally {
            logFinish("CadXSTDSave");
        }
    }

    /**
     * As with ReturnErrorString, the returned text is not logged here.
     */
    @Override
    public String CadXSTDGetError() {
        logStart("CadXSTDGetError");
        try {
            return impl.CadXSTDGetError();
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("CadXSTDGetError"), e);
            throw e;
        } finally {
            logFinish("CadXSTDGetError");
        }
    }

    /**
     * Only the path is logged; the long result is returned without being read.
     */
    @Override
    public long ReturnDesignType(String designfile) {
        logStart("ReturnDesignType", designfile);
        try {
            return impl.ReturnDesignType(designfile);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("ReturnDesignType", designfile), e);
            throw e;
        } finally {
            logFinish("ReturnDesignType");
        }
    }

    /**
     * The two names and three shorts are logged in order and passed on unchanged.
     */
    @Override
    public short A3DGenerate3DCollada(String vrmlFileName, String daeFolder, short VisualizationResolution, short BitmapType, short BitmapQuality) {
        logStart("A3DGenerate3DCollada", vrmlFileName, daeFolder, VisualizationResolution, BitmapType, BitmapQuality);
        try {
            return impl.A3DGenerate3DCollada(vrmlFileName, daeFolder, VisualizationResolution, BitmapType, BitmapQuality);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("A3DGenerate3DCollada", vrmlFileName, daeFolder, VisualizationResolution, BitmapType, BitmapQuality), e);
            throw e;
        } finally{
            logFinish("A3DGenerate3DCollada");
        }
    }

    /**
     * Logs the container name followed by its four shorts, in the same order as they are passed to
     * impl.
     */
    @Override
    public short SaveAs3DCollada(java.lang.String a_inContainerFileName, short a_inTextures, short a_inVisualizationResolution,
                                  short a_inBitmapType, short a_inBitmapQuality) {
        logStart("SaveAs3DCollada", a_inContainerFileName, a_inTextures, a_inVisualizationResolution, a_inBitmapType, a_inBitmapQuality);
        try {
            return impl.SaveAs3DCollada(a_inContainerFileName,  a_inTextures, a_inVisualizationResolution,  a_inBitmapType,  a_inBitmapQuality);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("SaveAs3DCollada", a_inContainerFileName, a_inTextures, a_inVisualizationResolution, a_inBitmapType, a_inBitmapQuality), e);
            throw e;
        } finally{
            logFinish("SaveAs3DCollada");
        }
    }

    /**
     * The long and double arguments print in Java's default text form, so a double such as 10.0
     * appears as 10.0, and very large or very small values appear in exponent form.
     */
    @Override
    public short RegisterBitmap(String a_strGraphicsFileName, String a_strPlacement, long a_eCornerType, long a_eOrientation,
                                 double a_dLeft, double a_dTop, double a_dRes){
        logStart("RegisterBitmap", a_strGraphicsFileName, a_strPlacement, a_eCornerType, a_eOrientation, a_dLeft, a_dTop, a_dRes);
        try {
            return impl.RegisterBitmap(a_strGraphicsFileName,  a_strPlacement,  a_eCornerType,  a_eOrientation,
                    a_dLeft,  a_dTop, a_dRes);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("RegisterBitmap", a_strGraphicsFileName, a_strPlacement, a_eCornerType, a_eOrientation, a_dLeft, a_dTop, a_dRes), e);
            throw e;
        } finally{
            logFinish("RegisterBitmap");
        }
    }

    /**
     * Extends RegisterBitmap's arguments with a placement side, a scale option and two booleans.
     * All eleven are logged in order, so this start line can become long.
     */
    @Override
    public short RegisterBitmapSide(String a_strGraphicsFileName, String a_strPlacement, long a_eCornerType, long a_eOrientation,
                                     double a_dLeft, double a_dTop, double a_dRes, long a_ePlacementSide, long a_eScaleOption,
                                     boolean a_bClipContour, boolean a_bMonochrome){
        logStart("RegisterBitmapSide", a_strGraphicsFileName, a_strPlacement, a_eCornerType, a_eOrientation, a_dLeft, a_dTop, a_dRes, a_ePlacementSide, a_eScaleOption, a_bClipContour, a_bMonochrome);
        try {
            return impl.RegisterBitmapSide(a_strGraphicsFileName,  a_strPlacement,  a_eCornerType,  a_eOrientation,
                    a_dLeft,  a_dTop, a_dRes, a_ePlacementSide,a_eScaleOption, a_bClipContour, a_bMonochrome);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("RegisterBitmapSide", a_strGraphicsFileName, a_strPlacement, a_eCornerType, a_eOrientation, a_dLeft, a_dTop, a_dRes, a_ePlacementSide, a_eScaleOption, a_bClipContour, a_bMonochrome), e);
            throw e;
        } finally{
            logFinish("RegisterBitmapSide");
        }
    }

    /**
     * Returns the delegate's XML text without logging it; only the call and its completion are
     * traced.
     */
    @Override
    public String GetDocROMDXml() {
        logStart("GetDocROMDXml");
        try {
            return impl.GetDocROMDXml();
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("GetDocROMDXml"), e);
            throw e;
        } finally{
            logFinish("GetDocROMDXml");
        }
    }

    /**
     * The short flag is logged and forwarded unchanged, and the short result is returned unread.
     */
    @Override
    public short RefreshCache(short a_bRefreshRemote) {
        logStart("RefreshCache", a_bRefreshRemote);
        try {
            return impl.RefreshCache(a_bRefreshRemote);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("RefreshCache", a_bRefreshRemote), e);
            throw e;
        } finally{
            logFinish("RefreshCache");
        }
    }

    /**
     * Has the same shape as RefreshCache: one short is logged and forwarded, and one short is
     * returned.
     */
    @Override
    public short Refreshdefaults(short a_bLoadHOTFolder) {
        logStart("Refreshdefaults", a_bLoadHOTFolder);
        try {
            return impl.Refreshdefaults(a_bLoadHOTFolder);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("Refreshdefaults", a_bLoadHOTFolder), e);
            throw e;
        } finally{
            logFinish("Refreshdefaults");
        }
    }

    /**
     * Logs the table short and then the file name, and passes them to the delegate in that order.
     */
    @Override
    public short GetBoardTableXml(short table, String fileName) {
        logStart("GetBoardTableXml", table, fileName);
        try {
            return impl.GetBoardTableXml(table, fileName);
        } catch (Exception | UnsatisfiedLinkError e) {
            logger.log(Level.SEVERE, generateMethodDetails("GetBoardTableXml", table, fileName), e);
            throw e;
        } finally{
            logFinish("GetBoardTableXml");
        }
    }
}
