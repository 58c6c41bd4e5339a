/*
 * Builds reusable predicates over ViewFile by applying string tests to the file name through
 * StringPredicates.test, and exposes ready-made constants for common extensions and one exact file
 * name.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.functional.StringPredicates;
import com.dorviza.webcenter.src.root.DocVersionViewMgr;

import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Predicates related to ViewFile instances
 */
public class ViewFilePredicates {

    private ViewFilePredicates() {
    }

    public static Predicate<ViewFile> hasName(Pattern pattern) {
        return StringPredicates.test(ViewFile::getFileName, StringPredicates.matches(pattern));
    }

    public static Predicate<ViewFile> hasCaseInsensitiveName(final String name) {
        return StringPredicates.test(ViewFile::getFileName, StringPredicates.equalsIgnoreCase(name));
    }

    /**
     * A null extension array yields a predicate that rejects every file, instead of passing null
     * on to the string test.
     */
    public static Predicate<ViewFile> hasExtension(String... extension) {

        if (extension == null) {
            return p -> false;
        }

        return StringPredicates.test(ViewFile::getFileName, StringPredicates.endsWithIgnoreCase(extension));
    }

    /**
     * Lists both spellings, so a file ending in either one passes.
     */
    public static final Predicate<ViewFile> jpgExtension = hasExtension(".jpg", ".jpeg");
    public static final Predicate<ViewFile> xmlExtension = hasExtension(".xml");
    public static final Predicate<ViewFile> annotationFileExtension = hasExtension(".xfdf");
    public static final Predicate<ViewFile> textScraperFileExtension = hasExtension(".tsvg");
    public static final Predicate<ViewFile> svgExtension = hasExtension(".svg");
    /**
     * Compares the entire file name against esvg.xml rather than only its ending.
     */
    public static final Predicate<ViewFile> esvgFile = hasCaseInsensitiveName("esvg.xml");
    public static final Predicate<ViewFile> mp4Extension = hasExtension(".mp4");
    public static final Predicate<ViewFile> webmExtension = hasExtension(".webm");

    /**
     * Adapts DocVersionViewMgr.hasViewFileExtension as a method reference, so the decision lies
     * entirely in that method.
     */
    public static final Predicate<ViewFile> hasViewFileExtension = DocVersionViewMgr::hasViewFileExtension;
}
