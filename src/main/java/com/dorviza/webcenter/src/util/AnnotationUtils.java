package com.dorviza.webcenter.src.util;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Annotation (XFDF) files of the view data: a page's annotations lie in
 * {@code <viewer data location>/<doc version ID>/<page number>}, the user's own file as
 * {@code <base>.xfdf}, copies of it with a numbered suffix, e.g. {@code user1-5.xfdf}.
 */
public class AnnotationUtils {

    private static final String ANNOTATION_EXTENSION = ".xfdf";
    private static final Pattern SUFFIX = Pattern.compile("-\\d+$");
    private static final Pattern USER_IN_TITLE = Pattern.compile("\\(([^()]*)\\)\\s*$");

    private AnnotationUtils() {
    }

    /**
     * The suffix of an annotation file name without extension ("-5" of "user1-5"), or null when
     * the file is no copy and has none.
     */
    public static String getSuffix(String fileName) {
        if (fileName == null) {
            return null;
        }
        Matcher matcher = SUFFIX.matcher(fileName);
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * The user name in an annotation's title "Last, First (username)"; a title without one, such
     * as the e-mail address of a user who is not registered, is the user name itself.
     */
    public static String getUserNameFromTitle(String title) {
        if (title == null) {
            return "";
        }
        Matcher matcher = USER_IN_TITLE.matcher(title);
        return matcher.find() ? matcher.group(1).trim() : title.trim();
    }

    /**
     * The path of the annotation file of page pageNr (1 to n) of the document version, or null
     * when the page has none.
     */
    public static String getAnnotationFileSpecBackendOnly(String docVersionID, int pageNr) {
        return getAnnotationFileSpec(AppConfig.getInstance().getViewerDataLocation(docVersionID), docVersionID, pageNr);
    }

    public static String getAnnotationFileSpecBackendOnly(AppContext ctx, String docVersionID, int pageNr) {
        return getAnnotationFileSpec(ctx.getViewerDataLocation(docVersionID), docVersionID, pageNr);
    }

    public static boolean hasAnnotationsBackendOnly(String docVersionID, int pageNr) {
        return getAnnotationFileSpecBackendOnly(docVersionID, pageNr) != null;
    }

    private static String getAnnotationFileSpec(String viewerDataLocation, String docVersionID, int pageNr) {
        if (viewerDataLocation == null || docVersionID == null) {
            return null;
        }
        File pageDir = new File(new File(viewerDataLocation, docVersionID), String.valueOf(pageNr));
        File[] files = pageDir.listFiles((dir, name) -> name.toLowerCase().endsWith(ANNOTATION_EXTENSION)
                && getSuffix(name.substring(0, name.length() - ANNOTATION_EXTENSION.length())) == null);
        return (files == null || files.length == 0) ? null : files[0].getPath();
    }
}
