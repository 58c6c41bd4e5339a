/*
 * Pairs a source tag with its ordered content items; both parsers key their maps by this same tag.
 */
package com.dorviza.webcenter.src.root.indesign.compare;

import java.util.List;

/**
 * Utility class to represent tagged content from ICXML/INDD.
 */
public class TaggedContent {
    private final String tag;
    private final List<DiffContent> contents;

    /**
     * Keeps the given list itself rather than a copy.
     */
    public TaggedContent(String tag, List<DiffContent> contents) {
        this.tag = tag;
        this.contents = contents;
    }

    public String getTag() {
        return tag;
    }

    public List<DiffContent> getContents() {
        return contents;
    }
}
