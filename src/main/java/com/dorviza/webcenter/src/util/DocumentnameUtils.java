/*
 * Extracts the extension and the base name from a document name that may carry a path with either
 * / or \ separators. Both results rely on the position of the last separator so that dots in
 * folder names are ignored.
 */
package com.dorviza.webcenter.src.util;

public class DocumentnameUtils {
    private static final String EMPTY_STRING = "";
    private static final int NOT_FOUND = -1;
    private static final char EXTENSION_SEPARATOR = '.';
    private static final char UNIX_NAME_SEPARATOR = '/';
    private static final char WINDOWS_NAME_SEPARATOR = '\\';

    private DocumentnameUtils() {
    }

    public static String getExtension(String documentName) {
        if (documentName == null) {
            return null;
        }
        // Example: in "a.b/readme" the last dot comes before the last separator, so there is no
        // extension and the result is "". "archive.tar.gz" gives "gz", and "x." gives "".
        int index = indexOfExtension(documentName);
        if (index == NOT_FOUND) {
            return EMPTY_STRING;
        } else {
            return documentName.substring(index + 1);
        }
    }

    private static int indexOfExtension(String documentName) {
        if (documentName == null) {
            return NOT_FOUND;
        }
        int extensionPos = documentName.lastIndexOf(EXTENSION_SEPARATOR);
        int lastSeparator = indexOfLastSeparator(documentName);
        // A dot counts only if no path separator follows it. With neither character present, both
        // positions are -1 and -1 is returned.
        return lastSeparator > extensionPos ? NOT_FOUND : extensionPos;
    }

    private static int indexOfLastSeparator(String documentName) {
        if (documentName == null) {
            return NOT_FOUND;
        }
        int lastUnixPos = documentName.lastIndexOf(UNIX_NAME_SEPARATOR);
        int lastWindowsPos = documentName.lastIndexOf(WINDOWS_NAME_SEPARATOR);
        // Whichever separator kind comes last wins, so mixed names such as "C:\docs/a.txt" are
        // handled; the result is -1 when neither occurs.
        return Math.max(lastUnixPos, lastWindowsPos);
    }

    public static String getBaseName(String documentName) {
        // Example: "C:\docs\report.v2.pdf" first gives the name "report.v2.pdf" and then the base
        // "report.v2". ".bashrc" gives "" because its only dot is at index 0. null gives null.
        return removeExtension(getName(documentName));
    }

    private static String removeExtension(String documentName) {
        if (documentName == null) {
            return null;
        }
        requireNonNullChars(documentName);

        int index = indexOfExtension(documentName);
        if (index == NOT_FOUND) {
            return documentName;
        } else {
            return documentName.substring(0, index);
        }
    }

    private static String requireNonNullChars(String path) {
        // indexOf(0) looks for the NUL character, code point 0. getBaseName rejects such names,
        // while getExtension does not check them.
        if (path.indexOf(0) >= 0) {
            throw new IllegalArgumentException(
                    "Null character present in file/path name. There are no "
                            + "known legitimate use cases for such data, but several injection attacks "
                            + "may use it");
        }
        return path;
    }

    private static String getName(String documentName) {
        if (documentName == null) {
            return null;
        }
        return requireNonNullChars(documentName).substring(indexOfLastSeparator(documentName) + 1);
    }

}
