package com.dorviza.webcenter.icons;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.WcStatusesIconsGalleryCacheHelpBean;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IconsUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import org.apache.commons.codec.binary.Base64;

/**
 * This is the worker Bean class that handles the icon files in the
 * statuses folder.
 */
@Stateless
@LocalBean
@TransactionManagement(value = TransactionManagementType.BEAN)
public class IconWorkerBean {

    /** The Constant _logger. */
    private static final Logger _logger = LogMgr.getLogger(IconWorkerBean.class);


    /** The icon cache bean. */
    @EJB
    private WcStatusesIconsGalleryCacheHelpBean iconCacheBean;

    
    /**
     * Open.
     *
     * @param fileName the file name
     * @param beanNameOnError the bean name on error
     * @return the file
     */
    public File open(String fileName, String beanNameOnError) {
        // Side effect: a missing icon with an allowed name is created as an empty file, even if
        // the caller only wants to read it.
        return openLocal(fileName, beanNameOnError);
    }

    /**
     * A new, empty icon file asset of the file store for an icon file of this name; empty when the
     * name's extension is not one of an icon.
     */
    public Optional<RemoteFile> open(String fileName) {
        if (!StringUtils.checkForValue(fileName)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid image file name parameter");
        }
        if (!IconsUtils.isIconExtAllowed(fileName)) {
            return Optional.empty();
        }
        return EjbSetup.withContext(ctx -> Optional.of(ctx.fileAPI().createBlankIcon(fileName)));
    }

    /**
     * Open local.
     *
     * @param fileName the file name
     * @param beanNameOnError the bean name on error
     * @return the file
     */
    private File openLocal(String fileName, String beanNameOnError) {
        // An empty name raises an exception. A disallowed extension or a path outside the statuses
        // folder only yields null.
        if (!StringUtils.checkForValue(fileName)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid image file name parameter");
        }

        // Verify extension
        if (!IconsUtils.isIconExtAllowed(fileName)) {
            return null;
        }

        String thumbnailFileName = fileName;
        File file = null;

        try {
            // Try to open the file
            File folder = new File(AppConfig.getInstance().getWcstatusesDir());

            // The statuses folder is created on demand, so the first icon can be stored in a
            // folder that does not exist yet.
            if (!folder.exists()) {
                folder.mkdirs();
            }

            file = new File(folder + File.separator
                    + thumbnailFileName);

            // Checked before createNewFile, so a name such as "../x" cannot create a file outside
            // the statuses folder.
            if (!isInsideFolder(folder, file)) {
                return null;
            }

            if (!file.exists()) {
                // Creates an empty placeholder. writeBase64EncodedImage then overwrites it with
                // the decoded bytes.
                file.createNewFile();
            }

        } catch (IllegalArgumentException ex) {
            // Kept apart from the generic handler, so these map to their own error tag and are not
            // logged as severe.
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
        } catch (Exception e) {
            _logger.log(Level.SEVERE, beanNameOnError + "open", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
        return file;
    }


    /**
     * Write base64 encoded icon to the statuses folder.
     *
     * @param base64Image
     *            the base 64 image
     * @param iconId
     *            the icon id
     * @return the string
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public String writeBase64EncodedImage(String base64Image, String iconId) throws IOException {
        // decode base64 encoded icon and write it to the statuses folder
        File file = openLocal(iconId, IconWorkerBean.class.getSimpleName());

        // Files.write truncates an existing icon. When openLocal returns null, nothing is written,
        // yet the cache timestamp is still renewed and iconId returned.
        if (file != null) {
            Files.write(file.toPath(), Base64.decodeBase64(base64Image
                    .getBytes("UTF-8")));
        }
        iconCacheBean.setNewTimestamp();
        return iconId;
    }

    /**
     * Checks if is the icon with the following name already exists.
     *
     * @param appContext
     *            the app context
     * @param iconName
     *            the icon name
     * @return true, if successful
     */
    public boolean iconExists(AppContext appContext, String iconName) {

        File folder = new File(appContext.getWcstatusesDir());
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File iconFile = new File(folder + File.separator
                + iconName);

        try {
            // A name that resolves outside the folder is reported as not existing rather than
            // raising an error.
            if (!isInsideFolder(folder, iconFile)) {
                return false;
            }
        } catch (IOException e) {
            _logger.log(Level.SEVERE, "IconWorkerBean:iconExists", e);
            return false;
        }

        return iconFile.exists();
    }

    /**
     * Checks whether the file lies within the given folder.
     *
     * @param folder the folder
     * @param file the file
     * @return true, if the file is located below the folder
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        Path base = folder.getCanonicalFile().toPath();
        Path target = file.getCanonicalFile().toPath();
        // Canonical paths resolve "..", "." and symbolic links before the prefix test. The
        // equality test rejects names resolving to the folder itself, such as "" or ".".
        return target.startsWith(base) && !target.equals(base);
    }

    /**
     * Check if icon is equal to the icon stored on the server
     *
     * @param appContext
     *            the app context
     * @param iconName
     *            the icon name
     * @param base64Icon
     *            the base 64 icon
     * @return true, if successful
     */
    public boolean checkIfIconIsEqual(AppContext appContext, String iconName, String base64Icon) {

        File dir = new File(appContext.getWcstatusesDir());
        if (!dir.exists()) {
            dir.mkdir();
        }
        
        try {
            File statusesFolder = new File(dir + File.separator + iconName);

            // Outside the folder counts as missing. Below, the comparison is against the encoding
            // commons-codec produces, so the same bytes encoded differently (e.g. with line
            // breaks) compare unequal.
            if (!isInsideFolder(dir, statusesFolder) || !statusesFolder.exists()) {
                // Icon does not exists
                return false;
            }

            // Load the binary data
            
            byte[] data = Files.readAllBytes(statusesFolder.toPath());

            // We encode it back in base 64 and compare it to the provide binary encoding
            // to see if the icon was updated
            return Objects.equals(base64Icon,
                    new String(Base64.encodeBase64(data), "UTF-8"));
        } catch (IOException e) {
            _logger.log(Level.SEVERE, "IconWorkerBean:checkIfIconIsEqual", e);
            // Read failures are logged and rethrown, unlike iconExists, which answers false on an
            // IOException.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }
}
