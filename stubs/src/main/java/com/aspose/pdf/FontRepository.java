package com.aspose.pdf;

/** Stand-in for the commercial PDF library's font lookup (see Document): a font of the name asked for. */
public final class FontRepository {

    private FontRepository() {
    }

    public static Font findFont(String fontName) {
        return new Font(fontName);
    }
}
