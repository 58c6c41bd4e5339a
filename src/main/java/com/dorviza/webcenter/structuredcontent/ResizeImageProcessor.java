/*
 * Produces a downscaled JPG copy of a graphic document so that its longer side matches a
 * configured pixel length, and records failures per document. resizeImage checks the file type,
 * reads width and height in millimetres from the XML view and converts them to pixels. Only when
 * an edge exceeds the limit does it compute proportional target dimensions and run a native
 * executable on the document's .0 view. Any failure inside resizeImage is caught, logged and
 * stored in failedImageMap under the document's object ID, and this map keeps growing over calls
 * on the same instance.
 */
package com.dorviza.webcenter.structuredcontent;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.external.process.ProcessExecutionResult;
import com.dorviza.webcenter.external.process.StableProcessWrapper;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.filestore.ViewFile;
import com.dorviza.webcenter.filestore.ViewFilePredicates;
import com.dorviza.webcenter.filestore.ViewsAPI;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.pagelist.PageListJDFUtils;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.math.NumberUtils;

public class ResizeImageProcessor {
    
    private final static double TARGET_DPI = 96.0;
    private final static double MM_TO_INCHES = 0.0393701;
    // pixels per millimetre at TARGET_DPI
    private final static double DPI_TO_DPM = 3.7795296;
    private final static long TIME_OUT_VALUE = 30000L;
    private static final Logger log = LogMgr.getLogger(ResizeImageProcessor.class);
    private final long longestEdgeInPixels;
    private final AppContext ctx;
    /**
     * Maps object ID to failure message. A later failure for the same ID overwrites the earlier
     * message, and getFailedImageMap returns this same map.
     */
    private final Map<String, String> failedImageMap = new HashMap<>();
    
    public ResizeImageProcessor(int longestEdgeInPixels, AppContext ctx) {
        this.longestEdgeInPixels = longestEdgeInPixels;
        this.ctx = ctx;

        // A zero or negative limit makes construction fail with an invalid-parameter error.
        if (longestEdgeInPixels <= 0) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Longest Edge should be greater than zero.");
        }
    }
    /**
     * Resizes a graphic document so that its longest edge equals longestEdgeInPixels.
     * The dimensions are read from the ROMD view and converted to pixels.
     * If either dimension is greater than longestEdgeInPixels, ImageList.exe is called to resize the image.
     * @param docVersion the object for performing this operation.
     * @return the resized image, or null if no resize was needed or it failed (failures are kept in the failed image map)
     **/

    public TempFile resizeImage(DocVersion docVersion) {
        try {
            // A document whose extension is not a graphic type returns null and is not recorded as
            // a failure.
            if (StructuredContentMgr.DocumentTypeEnum.GRAPHIC != StructuredContentMgr.getTypeFromExtension(ctx, docVersion.getOrigFileName())) {
                return null;
            }

            Pair<Float, Float> imageInMM = getWidthAndHeightPropertiesFromROMD(docVersion);
            Pair<Long, Long> imageInPixels = convertDimensionsInMMtoPixels(imageInMM);

            if (!shouldResize(imageInPixels)) {
                return null;
            }

            Pair<Long, Long> resizableImageDimensionsInPixels = getResizedImageDimensionsInPixels(imageInPixels);
            return createResizedImage(docVersion, resizableImageDimensionsInPixels);
        } catch (Exception e) {
            String errorMessagePrefix = "Exception while Image Resizing ";
            log.log(Level.SEVERE, errorMessagePrefix, e);

            // A WebCenterRemoteException keeps its own message, such as the ROMD or exit-code
            // text. Any other exception is recorded as the prefix plus its simple class name, e.g.
            // "Exception while Image Resizing NullPointerException".
            String message = (e instanceof WebCenterRemoteException) ?
                    e.getMessage() :
                    errorMessagePrefix + e.getClass().getSimpleName();
            failedImageMap.put(docVersion.getObjectID(), message);

            return null;
        }
    }

    public Map<String, String> getFailedImageMap() {
        return failedImageMap;
    }

    /**
     * Scales the longer edge to longestEdgeInPixels and the other edge by the same ratio, rounded.
     * Example with a limit of 500: 2000 x 1000 gives ratio 0.25 and 500 x 250. 800 x 1200 takes
     * the height branch with ratio about 0.4167, giving 333 x 500. Equal sides also use the height
     * branch.
     */
    private Pair<Long, Long> getResizedImageDimensionsInPixels(Pair<Long, Long> imageInPixels) {
        float widthInPixels = imageInPixels.getLeft();
        float heightInPixels = imageInPixels.getRight();

        if (widthInPixels > heightInPixels) {
            float reductionPercentage = longestEdgeInPixels / widthInPixels;
            return new Pair<>(longestEdgeInPixels, (long) Math.round(heightInPixels * reductionPercentage));
        }

        float reductionPercentage = longestEdgeInPixels / heightInPixels;
        return new Pair<>((long) Math.round( widthInPixels * reductionPercentage), longestEdgeInPixels);
    }

    /**
     * @return [Float Width in mm, Float Height in mm] pair
     */
    private Pair<Float,Float> getWidthAndHeightPropertiesFromROMD(DocVersion docVersion) {
        ViewsAPI viewsAPI = ctx.fileAPI().views(docVersion);
        Optional<ViewFile> viewFileWithXmlExtension = viewsAPI.getDefaultFile(ViewFilePredicates.xmlExtension);
        String vSize = "";
        String hSize = "";
        if (viewFileWithXmlExtension.isPresent()) {
            Properties romdProp = PageListJDFUtils.parseROMDXML(viewFileWithXmlExtension.get(), 1);
            vSize = romdProp.getProperty("vsize");
            hSize = romdProp.getProperty("hsize");
        }

        if (NumberUtils.isNumber(vSize) && NumberUtils.isNumber(hSize)) {
            Float vSizeFloat = Float.valueOf(vSize);
            Float hSizeFloat = Float.valueOf(hSize);
            return new Pair<>(hSizeFloat, vSizeFloat);
        }

        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "ROMD height/width is invalid");
    }

    private Pair<Long,Long> convertDimensionsInMMtoPixels(Pair<Float, Float> dimensionsInMM) {
        // Multiplies millimetres by pixels per millimetre and rounds. For example, 150 mm x 100 mm
        // becomes 566.93 x 377.95, so 567 x 378 px.
        Long widthInPixels = Math.round(DPI_TO_DPM * dimensionsInMM.getLeft());
        Long heightInPixels = Math.round(DPI_TO_DPM * dimensionsInMM.getRight());
        return new Pair<>(widthInPixels, heightInPixels);
    }

    private boolean shouldResize(Pair<Long, Long> dimensionInPixels) {
        // The comparison is strict, so an edge exactly equal to the limit does not trigger a
        // resize.
        return dimensionInPixels.getLeft() > longestEdgeInPixels || dimensionInPixels.getRight() > longestEdgeInPixels;
    }

    private TempFile createResizedImage(DocVersion docVersion, Pair<Long, Long> resizableImageDimensionsInPixels) throws IOException, FileDoesNotExistException {
        TempFile outputFile = null;
        ViewsAPI viewsAPI = ctx.fileAPI().views(docVersion);
        Optional<ViewFile> optViewFile = viewsAPI.getDefaultFile(ViewFilePredicates.hasExtension(".0"));
        // Without a .0 view there is no source to resize, so this is reported as a failure.
        if (!optViewFile.isPresent()) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Default view not found.");
        }

        ViewFile viewFile = optViewFile.get();
        // The view is pulled to a local file so the native program can read it by absolute path.
        String inputFilePath = viewsAPI.pullToNTFS(viewFile).getAbsolutePath();
        // This path resolves against the process's working directory.
        String executable = new File("native", "ImageList.exe").getCanonicalPath();

        String outputFileName = FileUtils.safeExtensionConCat(docVersion.getObjectID(), "JPG");
        // The output temp file is named from the object ID with a JPG extension. It is created
        // before the program runs and is the file returned.
        outputFile = viewsAPI.createTempFile(outputFileName);

        List<String> commandList = new ArrayList<>();
        commandList.add(executable);
        commandList.add(inputFilePath);
        commandList.add(outputFile.getAbsolutePath());
        // The arguments are input path, output path, then target width and height in pixels as
        // decimal strings.
        commandList.add("" + resizableImageDimensionsInPixels.getLeft());
        commandList.add("" + resizableImageDimensionsInPixels.getRight());
        runExecutable(commandList);
        return outputFile;
    }

    private void runExecutable(List<String> commandList) throws IOException {
        // The handlers throw WebCenterRemoteException on a non-zero exit code or on time-out;
        // TIME_OUT_VALUE (30000) is passed as the limit.
        StableProcessWrapper imageListProcess = new StableProcessWrapper(commandList, TIME_OUT_VALUE, handleSuccessfulExecutionResult(), handleExecutionTimeout());
        imageListProcess.start();
    }

    private StableProcessWrapper.SuccessHandler handleSuccessfulExecutionResult() {
        // start is captured when runExecutable builds this handler, just before the process is
        // started, so the logged duration covers the whole run.
        long start = System.currentTimeMillis();
        return (result -> {
            long stop = System.currentTimeMillis();
            long duration = stop - start;
            log.info(() -> "Image Resizing took: " + duration + " ms.");

            int exitState = result.getExitCode();
            String errMsg = null;
            // Exit code zero is success. Codes -1 to -4 get specific messages, and any other
            // non-zero code is reported as unknown, with the code included in the exception text.
            if (exitState != 0) {
                switch (exitState) {
                    case -4:
                        errMsg = "Image Resizing failed";
                        break;
                    case -3:
                        errMsg = "Dimension out of range";
                        break;
                    case -2:
                        errMsg = "Input file not found";
                        break;
                    case -1:
                        errMsg = "Illegal command line syntax";
                        break;
                    default:
                        errMsg = "Unknown error code.";
                }
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "exitState: " + exitState + " " + errMsg);
            }
        });
    }

    private StableProcessWrapper.TimeoutHandler handleExecutionTimeout() {
        return result -> {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Resize image process timed out");
        };
    }
}
