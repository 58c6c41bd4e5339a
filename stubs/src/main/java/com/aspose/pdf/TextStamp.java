package com.aspose.pdf;

/** Stand-in for the commercial PDF library's text stamp (see Document): its text, font state and wrapping. */
public class TextStamp extends Stamp {

    private final String text;
    private final TextState textState = new TextState();
    private boolean wordWrap;

    public TextStamp(String text) {
        this.text = text;
    }

    public TextState getTextState() {
        return textState;
    }

    public void setWordWrap(boolean wordWrap) {
        this.wordWrap = wordWrap;
    }
}
