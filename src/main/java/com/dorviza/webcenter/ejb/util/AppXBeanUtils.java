package com.dorviza.webcenter.ejb.util;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.filestore.ViewFile;
import com.dorviza.webcenter.filestore.ViewsAPI;
import com.dorviza.webcenter.functional.StringPredicates;
import com.dorviza.webcenter.ndl.TextScraperUtil;
import com.dorviza.webcenter.src.root.DocVersionViewMgr;
import com.dorviza.webcenter.src.util.AnnotationUtils;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.util.function.Predicate;

import org.apache.commons.io.FilenameUtils;

/**
 * App-specific utils for the Webcenter EJB bean layer
 *
 */
public class AppXBeanUtils {

    // File names of old view resources that get deleted when view files are moved
    public static final Predicate<String> isOldResource = StringPredicates.endsWithIgnoreCase(new String[]{".xml", ".jpg", ".jpeg"});

    private AppXBeanUtils() {
        // UTILITY CLASS
    }

    /**
     * The name is lowercased, so extension checks ignore case. Checks run in order (.xfdf,
     * text-scraper file, old resource), and any other file is left untouched.
     */
    public static void moveViewFile(ViewsAPI viewsAPI, ViewFile viewFile, String baseName) {
        String fn = viewFile.getFileName().toLowerCase();
        if (fn.endsWith(".xfdf")) {
            renameAnnotationFile(viewFile, baseName);
        } else if (fn.endsWith(TextScraperUtil.TSfileExtension)) {
            renameTSFile(viewFile, baseName);
        } else if (isOldResource.test(fn)) {
            deleteOldResource(viewsAPI, viewFile);
        }
    }

    private static void renameAnnotationFile(ViewFile file, String baseName) {
        // This prefix check is case-sensitive. For example, with base "page", the file
        // "page_1.xfdf" is left unrenamed.
        if (!file.getFileName().startsWith(baseName)) {
            // keep the annotation suffix of the old file name
            String fileName = FilenameUtils.removeExtension(file.getFileName());
            String suffix = AnnotationUtils.getSuffix(fileName);

            // A null suffix gives baseName + ".xfdf"; otherwise the suffix is kept, e.g. "new" +
            // suffix + ".xfdf".
            String newName = baseName;
            if (suffix != null) {
                newName = newName + suffix;
            }

            newName = newName + ".xfdf";
            try {
                file.renameTo(newName);
            } catch (WebCenterRemoteException e) {
                // The original exception is not chained; only the tag and message reach the
                // caller.
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, String.format("Failed to move file %s to %s", file, newName));
            }
        }
    }

    private static void renameTSFile(ViewFile file, String baseName) {
        if (!file.getFileName().startsWith(baseName)) {
            String newName = baseName + TextScraperUtil.TSfileExtension;
            try {
                file.renameTo(newName);
            } catch (WebCenterRemoteException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, String.format("Failed to move file %s to %s", file, newName));
            }
        }
    }

    private static void deleteOldResource(ViewsAPI viewsAPI, ViewFile file) {
        try {
            viewsAPI.deleteViewFile(file);
        } catch (WebCenterRemoteException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, String.format("Failed to delete old resource: %s", file));
        }
    }

    private static final Predicate<File> HAS_VIEW_EXTENSION = f -> DocVersionViewMgr.hasViewFileExtension(f.getName());

    /**
     * Find a reasonable base name from the given list of files. Try to skip unwanted files (files without a view extension).
     * 
     * @param files                                             files uploaded. Can either be directories or files directly.
     * @return A possible base name (i.e. name without extension) of the uploaded file, or NULL if no valid base name is found
     */
    public static String findBaseName(File[] files) {
        // Returns the first usable name in array order. A directory is searched one level deep, in
        // its listing order. An empty array gives null, and a null array throws.
        for (File file : files) {
            if (file.isDirectory()) {
                // we need to look into the directory
                File[] pageFiles = file.listFiles();
                if (pageFiles != null) {
                    for (File pageFile : pageFiles) {
                        if (HAS_VIEW_EXTENSION.test(pageFile)) {
                            // Valid basename and pick first view in the directory
                            String shortName = FileUtils.getFileShortName(pageFile.getPath());
                            // A short name that fails this check is skipped, and the search
                            // continues.
                            if (StringUtils.checkForValue(shortName)) {
                                return shortName;
                            }
                        }
                    }
                }
            } else if (HAS_VIEW_EXTENSION.test(file)) {
                // Valid basename and pick first view file
                String shortName = FileUtils.getFileShortName(file.getPath());
                if (StringUtils.checkForValue(shortName)) {
                    return shortName;
                }
            }
        }
        return null;
    }
}
