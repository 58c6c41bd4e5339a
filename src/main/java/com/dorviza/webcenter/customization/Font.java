/*
 * Immutable, serializable font description holding a name, an id and a pixel value string,
 * compared by value on all three fields; ID holds the key of the application font.
 */
package com.dorviza.webcenter.customization;

import java.io.Serializable;
import java.util.Objects;

public class Font implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final class ID {
        public static final String APPLICATION = "3";
    }

    private final String name;
    private final String id;
    private final String pxVal;

    public Font(String name, String id, String pxVal) {
        this.name = name;
        this.id = id;
        this.pxVal = pxVal;
    }

    public String getName() {
        return name;
    }

    public String getID() {
        return id;
    }

    public String getPXVal() {
        return pxVal;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Font)) {
            return false;
        }
        Font other = (Font) obj;
        // Objects.equals treats two null fields as equal, and hashCode hashes the same three
        // fields, which keeps it consistent with equals.
        return Objects.equals(this.name, other.name) &&
               Objects.equals(this.id, other.id) &&
               Objects.equals(this.pxVal, other.pxVal);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, id, pxVal);
    }
}
