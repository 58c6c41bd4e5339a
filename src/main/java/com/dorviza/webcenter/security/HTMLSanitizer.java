/*
 * Sanitizes user-supplied HTML with OWASP html-sanitizer policies for several contexts: discussion
 * messages, history details, rich-text attributes, plain text and notifications. Each entry point
 * builds an HtmlPolicyBuilder and turns it into a PolicyFactory. Some entry points join that
 * factory with link, image, CSS-class or table factories through PolicyFactory.and, and then call
 * sanitize once. Preprocessors are HtmlStreamEventReceiverWrapper subclasses that sit between the
 * lexer and the policy and inject extra text into the event stream. AddSpacingToTags adds spacing
 * at block boundaries, and QuotesToPlainText marks quoted-message sections.
 */
package com.dorviza.webcenter.security;

import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.lang.StringEscapeUtils;
import org.owasp.html.AttributePolicy;
import org.owasp.html.CssSchema;
import org.owasp.html.ElementPolicy;
import org.owasp.html.HtmlPolicyBuilder;
import org.owasp.html.HtmlStreamEventProcessor;
import org.owasp.html.HtmlStreamEventReceiver;
import org.owasp.html.HtmlStreamEventReceiverWrapper;
import org.owasp.html.PolicyFactory;
import org.owasp.html.Sanitizers;

public class HTMLSanitizer {

    /**
     * Base CSS properties allowed in style attributes on every HTML path; the "rgb()" and "rgba()"
     * entries are CssSchema function names, which let those color functions appear in values.
     */
    static final ImmutableSet<String> CSS_WHITELIST = ImmutableSet.of(
            "background-color",
            "color",
            "font-size",
            "font-weight",
            "list-style",
            "list-style-image",
            "list-style-position",
            "list-style-type",
            "rgb()",
            "rgba()",
            "vertical-align",
            "direction");

    /**
    * White listed CSS properties for sanitizing html for rich text attributes
    */
    static final ImmutableSet<String> CSS_WHITELIST_EXTENSIONS = ImmutableSet
            .<String>builder()
            .add("text-decoration")
            .add("text-align")
            .add("font-family")
            .add("width")
            .add("height")
            .add("min-width")
            .add("max-width")
            .add("min-height")
            .add("max-height")
            .add("margin")
            .add("margin-top")
            .add("margin-bottom")
            .add("margin-left")
            .add("margin-right")
            .add("padding")
            .add("padding-top")
            .add("padding-right")
            .add("padding-bottom")
            .add("padding-left")
            .add("border-collapse")
            .add("border-spacing")
            .add("border-color")
            .add("border-style")
            .add("border-width")
            .add("border")
            .add("border-top")
            .add("border-right")
            .add("border-bottom")
            .add("border-left")
            .add("border-top-width")
            .add("border-right-width")
            .add("border-bottom-width")
            .add("border-left-width")
            .add("border-top-style")
            .add("border-right-style")
            .add("border-bottom-style")
            .add("border-left-style")
            .add("border-top-color")
            .add("border-right-color")
            .add("border-bottom-color")
            .add("border-left-color")
            .add("border-radius")
            .add("border-top-left-radius")
            .add("border-top-right-radius")
            .add("border-bottom-right-radius")
            .add("border-bottom-left-radius")
            .add("display")
            .add("overflow")
            .add("line-height")
            .add("opacity")
            .add("float")
            .add("clear")
            .add("white-space")
            .build();

    /**
     * Block-level tags, which get the spacing character appended when they are
     * closed.
     */
    static final ImmutableSet<String> BLOCK_LEVEL_ELEMENTS = ImmutableSet.of("p", "div", "h1", "h2", "h3", "h4", "h5",
            "h6", "ul", "ol", "li", "blockquote");

    /**
     * HTML tags which get the spacing character inserted upon <em>opening</em>.
     */
    static final ImmutableSet<String> DIRECTLY_CLOSED_BLOCK_LEVEL_ELEMENTS = ImmutableSet.of("br");

    /**
     * Only these class names survive allowCSSClasses, so any other class on discussion HTML is
     * stripped.
     */
    public static final ImmutableSet<String> ALLOWED_CSS_CLASSES = ImmutableSet.of("quotedMessage", "quotedHeader", "quotedContent",
            "message-timestamp", "mention");


    /**
     * Sanitize html content for discussion messages
     */
    public static String sanitizeHTMLForDiscussions(String unsafeHTML) {
        // Uses the base policy plus the standard link and image sanitizers, class filtering and
        // table rewriting, with no preprocessors.
        return sanitizeHTML(unsafeHTML);
    }

    public static String sanitizeHTMLForDetails(String unsafeHTML) {
        // Much stricter than the discussion path: only common block and inline formatting
        // elements, with no styling, links, images or extra attributes.
        return sanitizeHTMLForHistoryDetails(unsafeHTML);
    }

    public static String sanitizeHTMLForRichTextAttribute(String unsafeHTML) {
        return sanitizeHTMLForRichTextAttribute(unsafeHTML, false);
    }

    /**
     * Builds on the base policy but also allows the extended CSS property set, hr, and more
     * permissive links, images and tables, since rich text needs layout that discussions don't.
     */
    public static String sanitizeHTMLForRichTextAttribute(String unsafeHTML, boolean allowStyleTag) {
        HtmlPolicyBuilder builder = getBasePolicyBuilder()
            .allowStyling(CssSchema.withProperties(CSS_WHITELIST_EXTENSIONS))
            .allowElements("hr")
            .allowAttributes("dir", "lang", "title", "tabindex", "data-*", "class", "role")
            .globally();

        // style tags are only allowed when requested by the caller
        if (allowStyleTag) {
            // The builder is mutable, so these calls add to the same policy even after the chained
            // globally() call above.
            builder.allowElements("style");
            builder.allowTextIn("style");
        }

        PolicyFactory basePolicy = builder.toFactory();

        // Factories joined with and() allow the union of what each permits, so an element rejected
        // by one factory can still pass through another.
        PolicyFactory policy = basePolicy.and(lenientLinkPolicy()).and(lenientImagesPolicy()).and(lenientTablePolicy());
        return policy.sanitize(unsafeHTML);
    }

    /**
     * Preprocessors are forwarded to the base builder so callers such as the notification path can
     * rewrite the event stream before this policy filters it.
     */
    private static String sanitizeHTML(String unsafeHTML, HtmlStreamEventProcessor... preprocessors) {
        PolicyFactory basePolicy = getBasePolicyBuilder(preprocessors).toFactory();
        // The table rewrite turns tables into divs and spans, so discussion output never contains
        // real table markup.
        PolicyFactory policy = basePolicy.and(Sanitizers.LINKS).and(Sanitizers.IMAGES).and(allowCSSClasses()).and(tableRewritingPolicy());
        return policy.sanitize(unsafeHTML);
    }

    /**
     * Shared starting point for the discussion and rich-text policies; preprocessors are
     * registered first, and then the common whitelist is applied.
     */
    private static HtmlPolicyBuilder getBasePolicyBuilder(HtmlStreamEventProcessor... preprocessors){
        HtmlPolicyBuilder policyBuilder = new HtmlPolicyBuilder();
        for (HtmlStreamEventProcessor pp : preprocessors)
            policyBuilder.withPreprocessor(pp);
        // In the contenteditable matcher, the first argument makes the value match
        // case-insensitive, so "TRUE" passes while any other value drops the attribute.
        return policyBuilder
                .allowElements("cursor")
                .allowCommonBlockElements()
                .allowCommonInlineFormattingElements()
                .allowStyling(CssSchema.withProperties(CSS_WHITELIST))
                .allowAttributes("color", "face").onElements("font")
                .allowAttributes("data-mention-type", "data-mention-id", "data-mention-delegate-id", "timestamp").onElements("span")
                .allowAttributes("dir", "role", "class", "lang", "title", "tabindex", "data-*").globally()
                .allowAttributes("contenteditable").matching(true, "true", "false").globally();
    }

    /**
     * Unlike getBasePolicyBuilder, this builds its own builder without styling or attributes, so
     * style, class and data attributes are all removed.
     */
    private static String sanitizeHTMLForHistoryDetails(String unsafeHTML, HtmlStreamEventProcessor... preprocessors) {
        HtmlPolicyBuilder policyBuilder = new HtmlPolicyBuilder();
        for (HtmlStreamEventProcessor pp : preprocessors)
            policyBuilder.withPreprocessor(pp);
        PolicyFactory policy =  policyBuilder
                .allowElements("cursor")
                .allowCommonBlockElements()
                .allowCommonInlineFormattingElements()
                .toFactory();
        return policy.sanitize(unsafeHTML);
    }

    /**
     * Completely sanitize an HTML string, converting block-tag boundaries to
     * space characters.
     *
     * @param text the HTML input
     * @return the sanitized plain text.
     */
    public static String sanitizeHTMLToPlainText(String text) {
        // Converts block boundaries to spaces and leaves entities escaped, so "a &amp; b" stays
        // escaped in the result.
        return sanitizeHTMLToPlainText(text, false);
    }

    /**
     * Completely sanitize an HTML string, without decoding html entities.
     *
     * @param text          the HTML input
     * @param keepNewLines  if block-tag boundaries should be kept as newlines
     *                      (\r\n) or converted to space characters
     * @return the sanitized plain text.
     */
    public static String sanitizeHTMLToPlainText(String text, boolean keepNewLines) {
        // Passes false for decoding, so the text keeps the escaping the sanitizer applies, for
        // example "<" comes out as "&lt;".
        return sanitizeHTMLToPlainText(text, keepNewLines, false);
    }

    /**
     * Completely sanitize an HTML string
     *
     * @param text          the HTML input
     * @param keepNewLines  if block-tag boundaries should be kept as newlines
     *                      (\r\n) or converted to space characters
     * @param decodeHTMLEntities replace escapes for html entities
     * @return the sanitized plain text.
     */
    public static String sanitizeHTMLToPlainText(String text, boolean keepNewLines, boolean decodeHTMLEntities, HtmlStreamEventProcessor... preprocessors) {
        // Wrap line break tag with spaces
        HtmlPolicyBuilder policyBuilder = new HtmlPolicyBuilder().withPreprocessor(new HtmlStreamEventProcessor() {
            // No elements are allowed on this builder, so every tag is dropped and only text, plus
            // the spacing this wrapper injects, reaches the output.
            public HtmlStreamEventReceiver wrap(HtmlStreamEventReceiver sink) {
                // Example: "<p>a</p><p>b</p>a<br>b" becomes "a b a b" with spaces, or
                // "a\r\nb\r\na\r\nb" with keepNewLines, after the final trim.
                return new AddSpacingToTags(BLOCK_LEVEL_ELEMENTS, DIRECTLY_CLOSED_BLOCK_LEVEL_ELEMENTS,
                        keepNewLines ? "\r\n" : " ", sink);
            };
        });
        // Caller preprocessors are added after the spacing one, so both see the same stream of raw
        // tags before the policy removes them.
        for (HtmlStreamEventProcessor pp : preprocessors)
            policyBuilder.withPreprocessor(pp);
        PolicyFactory policy = policyBuilder.toFactory();
        String sanitized = policy.sanitize(text);

        // Without decoding, the result stays HTML-escaped, e.g. "&amp;" remains as is.
        if (decodeHTMLEntities) {
            // Decoding happens after sanitizing, so the decoded text can again contain characters
            // such as "<"; it is meant as plain text, not HTML.
            sanitized = StringEscapeUtils.unescapeHtml(sanitized);
        }

        // The trim removes the spacing left by a trailing closing block tag, for example the space
        // after the final </p>.
        return sanitized.trim();
    }

    /**
     * The translated strings label the start and end of quoted sections; convertToPlainText is a
     * Boolean and is unboxed in the if below, so a null value throws NullPointerException.
     */
    public static String sanitizeDiscussionMessageForNotifications(String message, Boolean convertToPlainText, String translatedStartQuoteStr, String translatedEndQuoteStr) {
        HtmlStreamEventProcessor pp = new HtmlStreamEventProcessor() {
            public HtmlStreamEventReceiver wrap(HtmlStreamEventReceiver sink) {
                return new QuotesToPlainText(sink, translatedStartQuoteStr, translatedEndQuoteStr);
            };
        };

        // The plain-text branch keeps newlines and decodes entities, so notification text reads
        // naturally; the HTML branch reuses the discussion policy with the quote preprocessor.
        if (convertToPlainText) {
            return HTMLSanitizer.sanitizeHTMLToPlainText(message, true, true, pp);
        } else {
            return HTMLSanitizer.sanitizeHTML(message, pp);
        }
    }

    /**
     * Inserts a spacing string into the text stream at tag boundaries so that words in adjacent
     * blocks don't run together once the tags are removed.
     */
    static class AddSpacingToTags extends HtmlStreamEventReceiverWrapper {
        Set<String> tags;
        /**
         * May be null, as in tableRewritingPolicy; tags, by contrast, is dereferenced without a
         * null check and must be set.
         */
        Set<String> directlyClosedTags;
        String spacingCharacter;

        AddSpacingToTags(Set<String> tags, Set<String> directlyClosedTags, String spacingCharacter,
                HtmlStreamEventReceiver underlying) {
            super(underlying);
            this.tags = tags;
            this.directlyClosedTags = directlyClosedTags;
            this.spacingCharacter = spacingCharacter;
        }

        @Override
        public void openTag(String elementName, List<String> attribs) {
            // Tags like br have no closing tag to hook, so the spacing is emitted when they open
            // instead.
            if ((this.directlyClosedTags != null) && this.directlyClosedTags.contains(elementName)) {
                // text() on the wrapper forwards to the underlying receiver, so the spacing enters
                // the stream before the tag event.
                text(this.spacingCharacter);
            }
            underlying.openTag(elementName, attribs);
        }

        @Override
        public void closeTag(String elementName) {
            // Wrap block level elements with the spacing character on closing
            // of the tag, but not opening
            if (tags.contains(elementName)) {
                // Spacing goes after the element's content, so "<li>x</li><li>y</li>" yields "x y
                // " rather than a leading space.
                text(this.spacingCharacter);
            }
            underlying.closeTag(elementName);
        }
    }

    public static PolicyFactory allowCSSClasses() {
        return new HtmlPolicyBuilder().allowAttributes("class").matching(new AttributePolicy() {
            @Override
            public String apply(String elementName, String attributeName, String value) {
                // The policy is only registered for "class", so the else branch is defensive and
                // returns null, which removes the attribute.
                if (attributeName.equals("class")) {
                    // Splitting on a single space yields empty tokens for repeated spaces; those
                    // are never in the allowed set and are dropped.
                    String[] classNames = value.split(" ");
                    String finalClass = null;
                    for (String name : classNames) {
                        if (ALLOWED_CSS_CLASSES.contains(name))
                            if (finalClass == null)
                                finalClass = name;
                            else
                                finalClass += " " + name;
                    }
                    // Example: "mention foo  quotedHeader" gives "mention quotedHeader"; if no
                    // name is allowed, finalClass stays null and the attribute is removed.
                    return finalClass;
                } else
                    return null;
            }
        }).globally().toFactory();
    }

    /**
     * Flattens tables for discussions: cells get a trailing space so their text stays separated
     * once table and tr become div and td and th become span.
     */
    public static PolicyFactory tableRewritingPolicy() {
        return new HtmlPolicyBuilder().withPreprocessor(new HtmlStreamEventProcessor() {
            public HtmlStreamEventReceiver wrap(HtmlStreamEventReceiver sink) {
                // Passing null for the directly-closed set means only closing th or td tags get a
                // space.
                return new AddSpacingToTags(ImmutableSet.of("th", "td"), null, " ", sink);
            }
        }).allowElements(new ElementPolicy() {
            @Override
            public String apply(String elementName, List<String> attrs) {
                // Each table and tr is renamed to div.
                return "div";
            }
        }, "table", "tr").allowElements(new ElementPolicy() {
            @Override
            public String apply(String elementName, List<String> attrs) {
                // Each td and th is renamed to span.
                return "span";
            }
        }, "td", "th").toFactory();
    }

    /**
     * Used only for rich-text attributes, where real table markup and its legacy layout attributes
     * are kept.
     */
    private static PolicyFactory lenientTablePolicy() {
        HtmlPolicyBuilder builder = new HtmlPolicyBuilder().allowStandardUrlProtocols()
            .allowElements("table", "tr", "td", "th",
                "colgroup", "caption", "col", "thead", "tbody", "tfoot")
            .allowAttributes("summary",
                // tables
                "align", "bgcolor", "border", "cellpadding", "cellspacing", "width",
                "height", "marginheight", "marginwidth", "scrolling", "frame",
                "rules")
            .onElements("table")
            .allowAttributes("align", "valign", "bgcolor", "width", "height", "colspan", "rowspan")
            .onElements("tr", "td", "th")
            .allowAttributes("span", "width").onElements("colgroup", "col")
            .allowAttributes("rel").onElements("a")
            .allowTextIn("table");
        // allowTextIn("table") lets text directly inside table survive instead of being removed as
        // misplaced content.
        return builder.toFactory();
    }

    /**
     * Links are restricted to the standard URL protocols, and the builder adds rel="nofollow" to
     * every allowed link.
     */
    private static PolicyFactory lenientLinkPolicy() {
        return new HtmlPolicyBuilder()
            .allowStandardUrlProtocols()
            // Allow A tags with the attributes below.
            .allowElements("a")
            .allowAttributes(
                "href", "title", "target", "rev", "name", "shape",
                "coords", "tabindex", "accesskey", "type", "download", "alink", "vlink",
                "ref", "nohref")
            .onElements("a")
            // Add rel="nofollow" to links.
            .requireRelNofollowOnLinks()
            .toFactory();
    }

    /**
     * Validator for image size attributes: the value must be digits, and any fraction is cut at
     * the first dot. Examples: "120" stays "120", "12.5" becomes "12", while "", ".5" and "12px"
     * return null, which drops the attribute.
     */
    private static final AttributePolicy INTEGER = (elementName, attributeName, value) -> {
        int n = value.length();
        if (n == 0) { return null; }
        for (int i = 0; i < n; ++i) {
            char ch = value.charAt(i);
            if (ch == '.') {
                if (i == 0) { return null; }
                // Characters after the dot are not checked, so "12.x" still yields "12".
                return value.substring(0, i);
            }
            if ('0' > ch || ch > '9') { return null; }
        }
        return value;
    };

    /**
     * An HTML sanitization policy that is more permissive than
     * {@link Sanitizers#IMAGES}.
     */
    private static PolicyFactory lenientImagesPolicy() {
        // The "data" protocol allows inline images in src, which Sanitizers.IMAGES would not.
        return new HtmlPolicyBuilder()
            // Allow url protocols for images
            .allowUrlProtocols("http", "https", "data")
            // Allow img tags that can refer to images on other domains.
            .allowElements("img")
            .allowAttributes(
                "alt", "src", "align", "border", "height", "hspace", "ismap",
                "longdesc", "usemap", "vspace", "width",
                // legacy
                "noshade", "noresize", "face")
            .onElements("img")
            // Allow integer attributes.
            .allowAttributes("border", "height", "width").matching(INTEGER)
            .onElements("img")
            .toFactory();
    }

    /**
     * Runs as a preprocessor on raw tags, before the policy removes them. It writes the translated
     * start and end markers around divs that carry the quotedMessage attribute value, so quotes
     * remain recognisable in plain text.
     */
    static class QuotesToPlainText extends HtmlStreamEventReceiverWrapper {
        /**
         * Holds the attributes of each div opened while a quote is active; the div that starts a
         * quote is pushed as well, because quoteStarted is set first.
         */
        Stack<List<String>> stack = new Stack<>();
        boolean quoteStarted = false;
        String translatedStartQuoteStr;
        String translatedEndQuoteStr;

        QuotesToPlainText(HtmlStreamEventReceiver underlying, String translatedStartQuoteStr, String translatedEndQuoteStr) {
            super(underlying);
            this.translatedStartQuoteStr = translatedStartQuoteStr;
            this.translatedEndQuoteStr = translatedEndQuoteStr;
        }

        @Override
        public void openTag(String elementName, List<String> attribs) {
            if (elementName.equals("div")) {
                // attribs is a flat list of names and values, so this matches only an attribute
                // whose whole value is "quotedMessage"; class="quotedMessage other" would not
                // match.
                if (attribs.contains("quotedMessage")) {
                    text("--" + translatedStartQuoteStr + "--\n");
                    quoteStarted = true;
                }
                if (attribs.contains("quotedContent")) {
                    text("\n");
                }
                if (quoteStarted) {
                    // A copy is pushed so that the later check in closeTag reads the attributes as
                    // they were at opening, whatever happens to the passed list afterwards.
                    ArrayList<String> attribsCopy = new ArrayList<String>();
                    attribsCopy.addAll(attribs);
                    stack.push(attribsCopy);
                }
            }
            underlying.openTag(elementName, attribs);
        }

        @Override
        public void closeTag(String elementName) {
            // Divs opened before the quote began were never pushed and don't pop; once the quote's
            // own div closes, the stack is empty and later closings are ignored.
            if (quoteStarted && elementName.equals("div") && !stack.isEmpty()) {
                List<String> attribs = stack.pop();
                if (attribs.contains("quotedMessage")) {
                    text("--" + translatedEndQuoteStr + "--\n");
                }
                // Clearing the flag when the outermost quoted div closes stops unrelated divs
                // after the quote from being tracked.
                if (stack.isEmpty()) {
                    quoteStarted = false;
                }
            }
            underlying.closeTag(elementName);
        }
    }

}
