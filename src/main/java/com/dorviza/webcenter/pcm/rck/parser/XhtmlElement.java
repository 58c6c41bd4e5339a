/*
 * Holds one entry of XhtmlHandler's parents stack, which is a block container, a style range, both
 * together, or a line break. Which fields are non-null decides how the handler uses the entry: the
 * container serves as a parent for new content, and the style range supplies styles to every
 * character inside it.
 */
package com.dorviza.webcenter.pcm.rck.parser;

import com.dorviza.webcenter.pcm.rck.data.RichContent;
import com.dorviza.webcenter.pcm.rck.data.RichContentContainer;
import com.dorviza.webcenter.pcm.rck.data.StyleType;
import com.dorviza.webcenter.pcm.rck.parser.data.LineBreak;
import com.dorviza.webcenter.pcm.rck.parser.data.StyleRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for parsing XHTML.
 */
public class XhtmlElement {

    /**
     * At most these three are set by the constructors; a line-break entry leaves the other two
     * null.
     */
    private RichContentContainer<? extends RichContent> richContentContainer;
    private StyleRange styleRange;
    private LineBreak lineBreak;

    public XhtmlElement(RichContentContainer<? extends RichContent> richContentContainer) {
        this.richContentContainer = richContentContainer;
    }

    public XhtmlElement(StyleRange styleRange) {
        this.styleRange = styleRange;
    }

    /**
     * Used for a container whose style attribute parsed to at least one style, so its text
     * inherits those styles.
     */
    public XhtmlElement(RichContentContainer<? extends RichContent> richContentContainer, StyleRange styleRange) {
        this.richContentContainer = richContentContainer;
        this.styleRange = styleRange;
    }

    /**
     * Carries no container or styles, so parent and styling lookups pass over it; it exists to be
     * popped by the br end tag.
     */
    public XhtmlElement(LineBreak lineBreak) {
        this.lineBreak = lineBreak;
    }

    public RichContentContainer<? extends RichContent> getRichContentContainer() {
        return richContentContainer;
    }

    public void setRichContentContainer(RichContentContainer<RichContent> richContentContainer) {
        this.richContentContainer = richContentContainer;
    }

    public StyleRange getStyleRange() {
        return styleRange;
    }

    public void setStyleRange(StyleRange styleRange) {
        this.styleRange = styleRange;
    }

    public LineBreak getLineBreak() {
        return lineBreak;
    }

    public void setLineBreak(LineBreak lineBreak) {
        this.lineBreak = lineBreak;
    }

    /**
     * Returns a fresh empty list when there is no style range, so callers can addAll without a
     * null check.
     */
    public List<StyleType> getCharacterStyleTypes() {
        if (styleRange != null) {
            return styleRange.getCharacterStyleTypes();
        }

        return new ArrayList<>();
    }
}
