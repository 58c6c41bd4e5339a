/*
 * Immutable, serializable pair of a color id and its hex value, with value equality on both
 * fields. The nested ID class holds the id keys for specific colors; all but one are numeric
 * strings, and one is a named key.
 */
package com.dorviza.webcenter.customization;

import java.io.Serializable;
import java.util.Objects;

public class Color implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final class ID {
        public static final String SELECTED_FOLDER_COLOR = "8";
        public static final String MENU_COLOR = "13";
        public static final String FOOTER_COLOR = "15";
        public static final String LOGIN_FOOTER_COLOR = "16";
        public static final String PRIMARY_BUTTON_COLOR = "18";
        public static final String DEFAULT_BUTTON_COLOR = "19";
        public static final String LINK_COLOR = "20";
        public static final String LINK_HOVER_COLOR = "21";
        public static final String ACTIVE_MENU_COLOR = "22";

        public static final String PAGEBUILDER_MENU_COLOR = "pageBuilderMenuColor";
    }

    /**
     * Equality and hashing both use id and hexVal, so two colors with the same id but different
     * hex values are distinct entries in a hash-based set.
     */
    private final String id;
    private final String hexVal;

    public Color(String id, String hexVal) {
        this.id = id;
        this.hexVal = hexVal;
    }

    public String getID() {
        return id;
    }

    public String getHexVal() {
        return hexVal;
    }

    @Override
    public boolean equals(Object obj) {
        // Subclass instances pass the instanceof test and are compared by the same two fields.
        if (obj == null || !(obj instanceof Color)) {
            return false;
        }
        Color other = (Color) obj;
        return Objects.equals(this.id, other.id) &&
               Objects.equals(this.hexVal, other.hexVal);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, hexVal);
    }
}
