package com.aspose.pdf;

/** Stand-in for the commercial PDF library's text font state (see TextStamp). */
public class TextState {

    private Font font;
    private float fontSize;

    public void setFont(Font font) {
        this.font = font;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }
}
