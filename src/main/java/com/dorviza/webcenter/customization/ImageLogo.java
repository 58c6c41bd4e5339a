/*
 * Immutable, serializable logo description that pairs a relative image path with the link it
 * opens, compared by value on both fields; getDefaultImageLogo supplies the built-in default for
 * each image key.
 */
package com.dorviza.webcenter.customization;

import java.io.Serializable;
import java.util.Objects;

public class ImageLogo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String relPath;
    private final String href;

    public ImageLogo(String relPath, String href) {
        this.relPath = relPath;
        this.href = href;
    }

    public String getRelPath() {
        return relPath;
    }

    public String getHRef() {
        return href;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof ImageLogo)) {
            return false;
        }
        ImageLogo other = (ImageLogo) obj;
        // Both fields take part, so the same image with a different link counts as a different
        // logo.
        return Objects.equals(this.relPath, other.relPath) &&
               Objects.equals(this.href, other.href);
    }

    @Override
    public int hashCode() {
        return Objects.hash(relPath, href);
    }

    /**
     * Returns a fresh default instance for each handled CustomizationImageKey, with
     * ProductLineLogo getting an empty path and link. Any key not matched by a case falls through
     * to the IllegalArgumentException, and a null key makes the switch throw NullPointerException.
     */
    public static ImageLogo getDefaultImageLogo(CustomizationImageKey customizationImageKey) {
        switch (customizationImageKey) {
            case ApplicationLogo:
                return new ImageLogo("images/DEFAULT_WebCenter-banner.png", "homepage.jsp");
            case CompanyLogo:
                return new ImageLogo("images/DEFAULT_logo_esko.png", "https://www.vendor.example");
            case ProductLineLogo:
                return new ImageLogo("", "");
        }
        throw new IllegalArgumentException("no default image logo found for " + customizationImageKey);
    }

}
