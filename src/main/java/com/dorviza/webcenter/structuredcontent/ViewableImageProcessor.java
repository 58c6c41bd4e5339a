/*
 * Turns a viewable graphic of a document version into a PNG or JPEG temporary file through the
 * View Server. It reads the image's width and height from the XML view file, requests a preview of
 * the whole area at 96 dpi expressed in dots per millimetre, drops a two-byte prefix and picks the
 * file extension by checking the image's leading bytes. Failures are logged and recorded by doc
 * version ID while null is returned, so one instance can process many images and report every
 * failure afterwards.
 */
package com.dorviza.webcenter.structuredcontent;

import com.dorviza.viewserver.ejb.interfaces.ImageTM;
import com.dorviza.viewserver.ejb.interfaces.ViewServerJndiLookup;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.filestore.ViewFile;
import com.dorviza.webcenter.filestore.ViewFilePredicates;
import com.dorviza.webcenter.filestore.ViewerReference;
import com.dorviza.webcenter.filestore.ViewsAPI;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.pagelist.PageListJDFUtils;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.viewer.ViewServerTMBean;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;
import javax.naming.NamingException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Each instance keeps its own failure map, so it is meant to be reused across the images of one
 * job.
 */
public class ViewableImageProcessor {

    private final AppContext ctx;
    private final ViewServerTMBean viewServerTMBean;
    private final ImageTM imageTM;

    /**
     * Filled by processImage and handed out directly by getFailedImageMap; a later failure for the
     * same ID overwrites the earlier message.
     */
    private final Map<String, String> failedImageMap = new HashMap<>();
    /**
     * Sizes stay strings because they are pasted straight into the request string.
     */
    private record ImageSize(String hSize, String vSize) {};

    private static final double INCHES_IN_MM = 25.4;
    private static final long RES_DPI = 96L;
    /**
     * 96 / 25.4 is about 3.7795 dots per millimetre, the unit the request's res parameter gets.
     */
    private static final String RES_DPMM = Double.toString( RES_DPI / INCHES_IN_MM );

    private static final Logger log = LogMgr.getLogger(ViewableImageProcessor.class);

    public ViewableImageProcessor(AppContext ctx, ViewServerTMBean viewServerTMBean) throws NamingException {
        this.ctx = ctx;
        this.viewServerTMBean = viewServerTMBean;
        // The JNDI lookup runs once per instance, and its NamingException propagates out of the
        // constructor.
        this.imageTM = ViewServerJndiLookup.getInstance().getViewServerBean();
    }

    @Nullable
    public TempFile processImage(DocVersion docVersion) {
        // Lower-casing makes the support check case-insensitive, so Logo.PNG yields .png.
        String fileExt = "." + FilenameUtils.getExtension(docVersion.getOrigFileName()).toLowerCase();

        if (StructuredContentMgr.isSupportedViewableInDITA(fileExt)) {
            try {
                // Throws when the sizes are missing or not numeric, which the catch below turns
                // into a recorded failure.
                ImageSize viewSize = getImageSizeFromROMD(docVersion);

                ViewerReference viewFilePath = viewServerTMBean.getSingleRelativeViewDataURL(docVersion.getObjectID());

                // Requests the full area from origin to width and height, for example x2=800 and
                // y2=600 for an 800 by 600 image.
                String requestString = "dv1="
                        + docVersion.getObjectID()
                        + "&file=" + viewFilePath.getRelativePath()
                        + "&x1=0&x2=" + viewSize.hSize
                        + "&y1=0&y2=" + viewSize.vSize
                        + "&res=" + RES_DPMM;

                byte[] imageRaw = imageTM.GetPreviewData(requestString);

                // Requires more than six bytes, so at least five remain after the prefix is
                // dropped.
                if (imageRaw == null || imageRaw.length <= 6) {
                    throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Received empty image data from View Server");
                }

                // skip the first 2 bytes of the View Server response
                byte[] imageData = new byte[imageRaw.length - 2];
                System.arraycopy(imageRaw, 2, imageData, 0, imageData.length);

                // The temp file is named by the doc version ID plus the detected extension; an
                // unrecognised format throws and is recorded as a failure.
                TempFile imageFile = this.ctx
                    .fileAPI()
                    .views(docVersion)
                    .createTempFile(docVersion.getObjectID() + detectImageFormat(imageData)
                        .orElseThrow( () -> new WebCenterRemoteException( GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to detect image format" ) ) );

                // try-with-resources closes the stream before the file is returned.
                try (OutputStream imageOutputStream = imageFile.openOutputStream()){
                    IOUtils.write(imageData, imageOutputStream);
                    return imageFile;
                }
            }
            catch (Exception e) {
                String errorMessagePrefix =  "Exception while processing viewable graphic file ";
                log.log(Level.SEVERE, errorMessagePrefix, e);

                // Messages from WebCenterRemoteException pass through unchanged; other exceptions
                // record only the prefix plus the class name, such as "...file
                // NullPointerException".
                String message = (e instanceof WebCenterRemoteException) ? e.getMessage()
                        : errorMessagePrefix + e.getClass().getSimpleName();

                this.failedImageMap.put(docVersion.getObjectID(), message);
                return null;
            }
        }
        else {
            //Unsupported Graphic format
            return null;
        }
    }

    public Map<String, String> getFailedImageMap() {
        return failedImageMap;
    }

    private ImageSize getImageSizeFromROMD(DocVersion docVersion) {
        ViewsAPI viewsAPI = ctx.fileAPI().views(docVersion);
        // The XML view file read here supplies the sizes.
        Optional<ViewFile> viewFileWithXmlExtension = viewsAPI.getDefaultFile(ViewFilePredicates.xmlExtension);

        // Empty defaults make a missing XML file fail the number check below, and so does a null
        // property.
        String vSize = "";
        String hSize = "";
        if (viewFileWithXmlExtension.isPresent()) {
            // Properties are read from page 1 only.
            Properties romdProp = PageListJDFUtils.parseROMDXML(viewFileWithXmlExtension.get(), 1);

            // height of image (vSize)
            vSize = romdProp.getProperty("vsize");
            // width of image (hSize)
            hSize = romdProp.getProperty("hsize");
        }

        //Validate that both sizes are numbers
        if (NumberUtils.isNumber(vSize) && NumberUtils.isNumber(hSize)) {
            return new ImageSize(hSize, vSize);
        }
        throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "ROMD height/width is invalid");
    }

    /**
     * An 8-byte PNG signature maps to .png and a 2-byte JPEG start marker maps to .jpg; anything
     * else gives an empty result.
     */
    private Optional<String> detectImageFormat(byte[] imageData) {
        // check for null
        if (imageData == null) return Optional.empty();

        // check for PNG magic bytes
        if (imageData.length >= 8 &&
            (imageData[0] & 0xFF) == 0x89 &&
            (imageData[1] & 0xFF) == 0x50 &&
            (imageData[2] & 0xFF) == 0x4E &&
            (imageData[3] & 0xFF) == 0x47 &&
            (imageData[4] & 0xFF) == 0x0D &&
            (imageData[5] & 0xFF) == 0x0A &&
            (imageData[6] & 0xFF) == 0x1A &&
            (imageData[7] & 0xFF) == 0x0A) return Optional.of(".png");

        // check for JPG magic bytes
        if (imageData.length >= 2 &&
            (imageData[0] & 0xFF) == 0xFF &&
            (imageData[1] & 0xFF) == 0xD8) return Optional.of(".jpg");

        return Optional.empty();
    }
}
