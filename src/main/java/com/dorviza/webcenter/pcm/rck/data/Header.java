/*
 * Represents a heading of level one to six that holds a single SimpleTextFragment. Styled text
 * fragments appended to it are merged into that fragment, and any other child is passed on to the
 * parent container. XHTML output wraps the fragment in the level's tag. IDD XML output writes a
 * paragraph whose style is the level's style name plus any output classes.
 */
package com.dorviza.webcenter.pcm.rck.data;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.pcm.rck.parser.IddXmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlUtil;

import java.util.ArrayList;
import java.util.List;

public class Header extends RichContentContainer<SimpleTextFragment> {

    /**
     * Each level pairs its XHTML tag with the paragraph style name that toIddXml writes.
     */
    public enum Type {
        H1("h1", "Header1"), H2("h2", "Header2"), H3("h3", "Header3"), H4("h4", "Header4"), H5("h5", "Header5"), H6("h6", "Header6");

        private final String xhtmlTag;
        private final String styleName;

        private Type(String xhtmlTag, String styleName) {
            this.xhtmlTag = xhtmlTag;
            this.styleName = styleName;
        }

    }

    private SimpleTextFragment simpleFragment = new SimpleTextFragment();
    private final Type type;

    public Header(Type type) {
        this.type = type;
    }

    public Type getHeaderType() {
        return type;
    }

    @Override
    public void append(RichContent child) {
        if (child instanceof StyledTextFragment) {
            StyledTextFragment fragment = (StyledTextFragment) child;
            if(simpleFragment != null) {
                simpleFragment.append(fragment);
            } else {
                simpleFragment = new SimpleTextFragment(fragment);
                simpleFragment.setParent(this);
            }
        } else {
            // A heading holds only text, so other content such as a paragraph goes up to the
            // enclosing container; this needs a parent to be set.
            getParent().append(child);
        }

    }

    @Override
    public String toXhtml(XhtmlExportProfile profile, int lvl) {
        StringBuilder str = new StringBuilder();
        if (profile.isPrettyPrint()) {
            str.append("\n");
            str.append(XhtmlUtil.prettyIndent(profile, lvl));
        }
        str.append("<");
        str.append(getXhtmlTag());
        str.append(">");

        // The fragment is rendered at the heading's own level, not one deeper.
        str.append(simpleFragment.toXhtml(profile, lvl));
        str.append("</");
        str.append(getXhtmlTag());
        str.append(">");
        return str.toString();
    }

    @Override
    public String toIddXml(IddXmlExportProfile profile) {
        StringBuilder str = new StringBuilder();
        String pStyle = "pstyle";
        if(profile.useAdobeNs()) {
            pStyle = "aid:pstyle";
        }
        // Example: an H2 with output classes "intro wide" gets pstyle="Header2 intro wide".
        String pStyleValue = type.styleName;
        if(StringUtils.checkForValue(getOutputclasses())) {
            pStyleValue += " " + getOutputclasses();
        }
        str.append("<p " + pStyle + "=\"" + pStyleValue + "\">");
        // The heading text comes from the fragment's toString, not from a profile-driven export.
        str.append(simpleFragment.toString());
        str.append("</p>");
        return str.toString();
    }

    @Override
    public String getXhtmlTag() {
        return type.xhtmlTag;
    }

    @Override
    public List<SimpleTextFragment> getChildren() {
        // A new one-element list is built on each call, so adding to the returned list does not
        // change the heading.
        List<SimpleTextFragment> children = new ArrayList<>();
        children.add(simpleFragment);
        return children;
    }

}
