package com.aspose.pdf;

/** Stand-in for the commercial PDF library's font (see FontRepository): its name. */
public class Font {

    private final String fontName;

    Font(String fontName) {
        this.fontName = fontName;
    }
}
