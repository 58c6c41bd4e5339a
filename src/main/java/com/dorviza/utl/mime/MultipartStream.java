package com.dorviza.utl.mime;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Reads a MIME multipart body part by part: commons-fileupload finds the boundaries, this class
 * reads and parses each part's header fields.
 */
public class MultipartStream extends org.apache.commons.fileupload.MultipartStream {

    @SuppressWarnings("deprecation")
    public MultipartStream(InputStream input, byte[] boundary) {
        super(input, boundary);
    }

    /**
     * The header lines of the current part, without the empty line that ends them.
     */
    public String[] ReadHeaderFields() throws IOException {
        return readHeaders().lines().filter(line -> !line.isEmpty()).toArray(String[]::new);
    }

    /**
     * Maps each field's lower-case name to a table of its parts: the field's value is a key (with
     * an empty value), each parameter "key=value" maps its lower-case key to the unquoted value.
     * A line starting with a blank continues the field before it.
     */
    public static Hashtable<String, Hashtable<String, String>> ParseHeaderFields(String[] fields) {
        List<String> unfolded = new ArrayList<>();
        for (String line : fields) {
            if (!unfolded.isEmpty() && (line.startsWith(" ") || line.startsWith("\t"))) {
                unfolded.set(unfolded.size() - 1, unfolded.getLast() + " " + line.trim());
            } else {
                unfolded.add(line);
            }
        }
        Hashtable<String, Hashtable<String, String>> header = new Hashtable<>();
        for (String field : unfolded) {
            int colon = field.indexOf(':');
            if (colon < 0) {
                continue;
            }
            Hashtable<String, String> parts = new Hashtable<>();
            for (String part : splitParameters(field.substring(colon + 1))) {
                int eq = part.indexOf('=');
                if (eq < 0) {
                    parts.put(part, "");
                } else {
                    parts.put(part.substring(0, eq).trim().toLowerCase(Locale.ROOT),
                            SkipOuterChar(part.substring(eq + 1).trim(), '"', '"'));
                }
            }
            header.put(field.substring(0, colon).trim().toLowerCase(Locale.ROOT), parts);
        }
        return header;
    }

    /**
     * The value without the given first and last characters when it has both, else unchanged.
     */
    public static String SkipOuterChar(String value, char first, char last) {
        if (value != null && value.length() >= 2 && value.charAt(0) == first && value.charAt(value.length() - 1) == last) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    private static List<String> splitParameters(String value) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        boolean quoted = false;
        for (char ch : value.toCharArray()) {
            if (ch == '"') {
                quoted = !quoted;
            }
            if (ch == ';' && !quoted) {
                addPart(parts, part);
            } else {
                part.append(ch);
            }
        }
        addPart(parts, part);
        return parts;
    }

    private static void addPart(List<String> parts, StringBuilder part) {
        String trimmed = part.toString().trim();
        if (!trimmed.isEmpty()) {
            parts.add(trimmed);
        }
        part.setLength(0);
    }
}
