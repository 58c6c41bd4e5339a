package com.dorviza.util;

import com.dorviza.webcenter.src.root.BaseObject;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;

/**
 * Helpers for the Vector based lists of IDs and objects the older code passes around.
 */
public final class VectorUtils {

    private VectorUtils() {
    }

    /**
     * True when the list is null or empty.
     */
    public static boolean isEmptyOrNull(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * The strings of the array as a vector; an empty vector for null.
     */
    public static Vector<String> createStringVector(String[] values) {
        Vector<String> out = new Vector<>();
        if (values != null) {
            for (String value : values) {
                out.add(value);
            }
        }
        return out;
    }

    /**
     * The first element whose ID is objectID: a string equal to it, or an object whose object ID
     * it is; null when there is none.
     */
    public static Object findObjectInList(List<?> list, String objectID) {
        if (list == null || objectID == null) {
            return null;
        }
        for (Object item : list) {
            if (item instanceof BaseObject object) {
                if (objectID.equals(object.getObjectID())) {
                    return item;
                }
            } else if (objectID.equals(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * A new vector with the elements of the list in their first-seen order, each once.
     */
    public static <T> Vector<T> removeDuplicates(Vector<T> list) {
        if (list == null) {
            return null;
        }
        return new Vector<>(new LinkedHashSet<>(list));
    }

    /**
     * Cuts the vector, in place, to at most maxCount elements and returns its size before the cut.
     */
    public static int clipVector(Vector<?> list, int maxCount) {
        if (list == null) {
            return 0;
        }
        int fullCount = list.size();
        if (fullCount > maxCount) {
            list.setSize(Math.max(maxCount, 0));
        }
        return fullCount;
    }

    /**
     * The elements in order, in vectors of at most chunkSize elements.
     */
    public static <T> Vector<Vector<T>> splitVectorIntoSmallerChunks(Vector<T> list, int chunkSize) {
        if (chunkSize < 1) {
            throw new IllegalArgumentException("chunk size must be positive: " + chunkSize);
        }
        Vector<Vector<T>> chunks = new Vector<>();
        if (list == null) {
            return chunks;
        }
        for (int start = 0; start < list.size(); start += chunkSize) {
            chunks.add(new Vector<>(list.subList(start, Math.min(start + chunkSize, list.size()))));
        }
        return chunks;
    }

    /**
     * Adds the ID to the list unless the list holds it already.
     */
    public static void addIDToList(Vector<String> list, String id) {
        if (!list.contains(id)) {
            list.add(id);
        }
    }

    /**
     * A new vector with each ID behind the prefix.
     */
    public static Vector<String> prefixIDsList(Vector<String> ids, String prefix) {
        Vector<String> out = new Vector<>();
        if (ids != null) {
            for (String id : ids) {
                out.add(prefix + id);
            }
        }
        return out;
    }

    /**
     * A new vector with the strings of the first list, then those of the second it lacks.
     */
    public static Vector<String> mergeStringListsNoDuplicates(Vector<String> first, Vector<String> second) {
        LinkedHashSet<String> merged = new LinkedHashSet<>();
        if (first != null) {
            merged.addAll(first);
        }
        if (second != null) {
            merged.addAll(second);
        }
        return new Vector<>(merged);
    }

    /**
     * The trimmed, non-blank parts of the value between the delimiters.
     */
    public static Vector<String> extractStringVector(String value, String delimiter) {
        Vector<String> out = new Vector<>();
        if (value == null) {
            return out;
        }
        int last = 0;
        while (true) {
            int pos = value.indexOf(delimiter, last);
            String part = (pos < 0 ? value.substring(last) : value.substring(last, pos)).trim();
            if (!part.isEmpty()) {
                out.add(part);
            }
            if (pos < 0) {
                return out;
            }
            last = pos + delimiter.length();
        }
    }

    /**
     * The parts of {@link #extractStringVector(String, String)} as integers; a part that is no
     * number throws NumberFormatException.
     */
    public static Vector<Integer> extractIntegerVector(String value, String delimiter) {
        Vector<Integer> out = new Vector<>();
        for (String part : extractStringVector(value, delimiter)) {
            out.add(Integer.valueOf(part));
        }
        return out;
    }
}
