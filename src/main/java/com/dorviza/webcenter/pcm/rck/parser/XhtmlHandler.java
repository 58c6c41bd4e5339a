/*
 * Builds a Body tree of rich-content objects from the SAX events of an XHTML fragment.
 * startElement pushes an XhtmlElement onto the parents stack for each block container, style tag
 * and br, and endElement pops it, so the stack mirrors the current nesting. getCurrentParent takes
 * the nearest container on the stack, and getCurrentCharacterStyling merges the styles of every
 * entry. Text, images and cursor tags collect in one pending StyledTextFragment, which is attached
 * to the nearest container when the next container starts or a container ends. The
 * data-outputclass values of open body and div tags are prefixed onto new containers, and a div
 * whose class starts with "fig " turns the images inside it into figures.
 */
package com.dorviza.webcenter.pcm.rck.parser;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.rck.data.Body;
import com.dorviza.webcenter.pcm.rck.data.CharacterStyling;
import com.dorviza.webcenter.pcm.rck.data.CustomStyleRules;
import com.dorviza.webcenter.pcm.rck.data.Header;
import com.dorviza.webcenter.pcm.rck.data.InlineImage;
import com.dorviza.webcenter.pcm.rck.data.InlineImageFigure;
import com.dorviza.webcenter.pcm.rck.data.InlineTag;
import com.dorviza.webcenter.pcm.rck.data.Listing;
import com.dorviza.webcenter.pcm.rck.data.ListingEntry;
import com.dorviza.webcenter.pcm.rck.data.Paragraph;
import com.dorviza.webcenter.pcm.rck.data.RichContent;
import com.dorviza.webcenter.pcm.rck.data.RichContentContainer;
import com.dorviza.webcenter.pcm.rck.data.StyleType;
import com.dorviza.webcenter.pcm.rck.data.StyledCharacter;
import com.dorviza.webcenter.pcm.rck.data.StyledTextFragment;
import com.dorviza.webcenter.pcm.rck.data.Table;
import com.dorviza.webcenter.pcm.rck.data.TableBody;
import com.dorviza.webcenter.pcm.rck.data.TableCell;
import com.dorviza.webcenter.pcm.rck.data.TableFooter;
import com.dorviza.webcenter.pcm.rck.data.TableHeader;
import com.dorviza.webcenter.pcm.rck.data.TableHeaderCell;
import com.dorviza.webcenter.pcm.rck.data.TableRow;
import com.dorviza.webcenter.pcm.rck.parser.data.LineBreak;
import com.dorviza.webcenter.pcm.rck.parser.data.StyleRange;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is a SAX handler for the XHTML.
 *
 * Each known valid XHTML tag is recorded as an object in a Deque to keep track of nesting.
 * The Deque is then used in characters() method to record the styling of each character.
 *
 */
public class XhtmlHandler extends DefaultHandler {

    private static final Logger log = LogMgr.getLogger(XhtmlHandler.class);

    /**
     * Root of the result, and the fallback parent when no container entry is found on the stack.
     */
    private final Body body;
    /**
     * Pending run of characters, images and inline tags. It is created on demand and set back to
     * null once attached to a container, so the next run starts fresh.
     */
    private StyledTextFragment textFragment;
    /**
     * Holds open elements with the innermost at the head (push/pop), and the constructor seeds it
     * with the body. Style ranges and line breaks sit here too, so each pushed tag needs exactly
     * one matching pop.
     */
    private Deque<XhtmlElement> parents = new ArrayDeque<>();

    /**
     * Counts div nesting relative to the current figure div; a "fig " div resets it so that the
     * div itself ends up at level 1.
     */
    private int divLevel = 0;
    /**
     * Holds the outputclasses of open body and div tags, outermost first. Entries are added at the
     * tail and removed from the tail with pollLast, with "" standing in for tags that had none.
     */
    private Deque<String> divOutputclasses = new ArrayDeque<>();
    /**
     * Holds the joined outer outputclasses as they stood just before the last div closed,
     * including that div's own; used when a fragment is flushed at a container end.
     */
    private String previousOuterclasses = "";
    /**
     * True while inside a div whose class starts with "fig "; while set, img tags produce
     * InlineImageFigure instead of InlineImage.
     */
    private boolean figureWithImage = false;

      /*
      * XHTML tags and attributes.
      */

    // Elements
    private static final String BODY_TAG = "body";
    /**
     * startElement and endElement compare against the lower-cased qName, so these names must stay
     * lower case.
     */
    private static final String PARAGRAPH_TAG = "p";
    private static final String UNORDERED_LIST_TAG = "ul";
    private static final String ORDERED_LIST_TAG = "ol";
    private static final String LIST_ITEM_TAG = "li";
    private static final String HEADER1_TAG = "h1";
    private static final String HEADER2_TAG = "h2";
    private static final String HEADER3_TAG = "h3";
    private static final String HEADER4_TAG = "h4";
    private static final String HEADER5_TAG = "h5";
    private static final String HEADER6_TAG = "h6";
    private static final String TABLE_TAG = "table";
    private static final String TABLE_HEAD_TAG = "thead";
    private static final String TABLE_BODY_TAG = "tbody";
    private static final String TABLE_FOOT_TAG = "tfoot";
    private static final String TABLE_ROW_TAG = "tr";
    private static final String TABLE_CELL_TAG = "td";
    private static final String TABLE_CELL_HEADER_TAG = "th";
    private static final String BR_TAG = "br";
    private static final String IMG_TAG = "img";

    // Style tags
    private static final String BOLD_TAG = "b";
    private static final String STRONG_TAG = "strong";
    private static final String ITALIC_TAG = "i";
    private static final String EM_TAG = "em";
    private static final String UNDERLINE_TAG = "u";
    private static final String STRIKE_TAG = "strike";
    private static final String STRIKE_S_TAG = "s";
    private static final String SUB_TAG = "sub";
    private static final String SUPER_TAG = "super";
    private static final String SUP_TAG = "sup";
    private static final String SPAN_TAG = "span";
    private static final String DIV_TAG = "div";

    // Custom inline element
    private static final String CURSOR_TAG = "cursor";

    // Element attributes
    private static final String CLASS_ATTR = "class";
    /**
     * Used twice: on containers it becomes their outputclasses, and on style tags it becomes an
     * outputclass character style.
     */
    private static final String DATA_OUTPUTCLASS_ATTR = "data-outputclass";
    private static final String STYLE_ATTR = "style";


    public XhtmlHandler() {
        body = new Body();
        parents.push(new XhtmlElement(body));
    }

    public Body getBody() {
        return body;
    }

    /**
     * Scans from the innermost entry outward and returns the first one holding a container,
     * skipping style-range and line-break entries.
     */
    private RichContentContainer<? extends RichContent> getCurrentParent() {
        for (XhtmlElement parent : parents) {
            if (parent.getRichContentContainer() != null) {
                return parent.getRichContentContainer();
            }
        }
        return body;
    }

    /**
     * Gathers styles from every open entry, innermost first. For b inside i inside a p with a
     * parsed style, the order is BOLD, ITALIC, then the paragraph's styles; body and line-break
     * entries add nothing.
     */
    private CharacterStyling getCurrentCharacterStyling() {
        List<StyleType> styles = new ArrayList<>();
        parents.forEach(p -> styles.addAll(p.getCharacterStyleTypes()));
        return new CharacterStyling(styles);
    }

    @Override
    public void startElement(String uri, String localName, String qName, final Attributes attributes) throws SAXException {
        // Matching ignores case and uses qName only; localName is never read.
        final String tagName = qName.toLowerCase();
        switch (tagName) {
            case BODY_TAG:
                // body pushes nothing onto parents here; it only records its data-outputclass as
                // the outermost outer class.
                addOuterOutputclass(attributes);
                break;

            case PARAGRAPH_TAG:
                startValidXhtmlContainer(new Paragraph(), attributes);
                break;

            case UNORDERED_LIST_TAG:
                startValidXhtmlContainer(new Listing(false), attributes);
                break;

            case ORDERED_LIST_TAG:
                startValidXhtmlContainer(new Listing(true), attributes);
                break;

            case LIST_ITEM_TAG:
                startValidXhtmlContainer(new ListingEntry(), attributes);
                break;

            case HEADER1_TAG:
                startValidXhtmlContainer(new Header(Header.Type.H1), attributes);
                break;
            case HEADER2_TAG:
                startValidXhtmlContainer(new Header(Header.Type.H2), attributes);
                break;
            case HEADER3_TAG:
                startValidXhtmlContainer(new Header(Header.Type.H3), attributes);
                break;
            case HEADER4_TAG:
                startValidXhtmlContainer(new Header(Header.Type.H4), attributes);
                break;
            case HEADER5_TAG:
                startValidXhtmlContainer(new Header(Header.Type.H5), attributes);
                break;
            case HEADER6_TAG:
                startValidXhtmlContainer(new Header(Header.Type.H6), attributes);
                break;

            case TABLE_TAG:
                startValidXhtmlContainer(new Table(), attributes);
                break;
            case TABLE_HEAD_TAG:
                startValidXhtmlContainer(new TableHeader(), attributes);
                break;
            case TABLE_BODY_TAG:
                startValidXhtmlContainer(new TableBody(), attributes);
                break;
            case TABLE_FOOT_TAG:
                startValidXhtmlContainer(new TableFooter(), attributes);
                break;
            case TABLE_ROW_TAG:
                startValidXhtmlContainer(new TableRow(), attributes);
                break;
            case TABLE_CELL_TAG:
                // Both values are passed as raw strings; a missing attribute gives null from the
                // SAX Attributes.
                String colSpanStr = attributes.getValue("colspan");
                String rowSpanStr = attributes.getValue("rowspan");
                startValidXhtmlContainer(new TableCell(colSpanStr, rowSpanStr, false, false), attributes);
                break;
            case TABLE_CELL_HEADER_TAG:
                colSpanStr = attributes.getValue("colspan");
                rowSpanStr = attributes.getValue("rowspan");
                startValidXhtmlContainer(new TableHeaderCell(colSpanStr, rowSpanStr, false, false), attributes);
                break;

            case BR_TAG: {
                if (textFragment == null) {
                    textFragment = new StyledTextFragment();
                }
                // Whitespace just before a br is dropped, so "a <br/>" stores 'a' followed by
                // '\n'.
                if (textFragment.isLastCharWhiteSpace()) {
                    textFragment.trimTralingWhiteSpace();
                }
                // Append the new line to current text fragment
                StyledCharacter newline = new StyledCharacter('\n', getCurrentCharacterStyling());
                textFragment.append(newline);
                // Pushed only so that the br end tag has an entry to pop; characters() also skips
                // whitespace right after the stored '\n'.
                parents.push(new XhtmlElement(new LineBreak()));
                break;
            }

            case IMG_TAG: {
                if (textFragment == null) {
                    textFragment = new StyledTextFragment();
                }
                final InlineImage image;

                // img pushes no stack entry; the figure flag decides the subclass, and the image
                // joins the pending fragment like a character.
                if (this.figureWithImage) {
                    image = new InlineImageFigure(getImageAttributes(attributes));
                } else {
                    image = new InlineImage(getImageAttributes(attributes));
                }

                textFragment.append(image);
                break;
            }

            // Synonym tags share one style: b and strong, i and em, strike and s, sup and super.
            case BOLD_TAG:
            case STRONG_TAG:
                startValidXhtmlStyleRange(new StyleRange(StyleType.BOLD), attributes);
                break;
            case ITALIC_TAG:
            case EM_TAG:
                startValidXhtmlStyleRange(new StyleRange(StyleType.ITALIC), attributes);
                break;
            case UNDERLINE_TAG:
                startValidXhtmlStyleRange(new StyleRange(StyleType.UNDERLINE), attributes);
                break;
            case STRIKE_TAG:
                startValidXhtmlStyleRange(new StyleRange(StyleType.STRIKE), attributes);
                break;
            case STRIKE_S_TAG:
                startValidXhtmlStyleRange(new StyleRange(StyleType.STRIKE), attributes);
                break;
            case SUB_TAG:
                startValidXhtmlStyleRange(new StyleRange(StyleType.SUB), attributes);
                break;
            case SUP_TAG:
            case SUPER_TAG:
                startValidXhtmlStyleRange(new StyleRange(StyleType.SUPER), attributes);
                break;
            case SPAN_TAG:
                // span has no style of its own; it carries only what its style and
                // data-outputclass attributes add.
                startValidXhtmlStyleRange(new StyleRange(), attributes);
                break;

            case DIV_TAG:
                final String classStr = attributes.getValue(CLASS_ATTR);
                // For class "fig wide" the level restarts, so this figure div becomes level 1; a
                // class of exactly "fig" lacks the space and does not match.
                if (StringUtils.checkForValue(classStr) && classStr.startsWith("fig ")) {
                    this.figureWithImage = true;
                    this.divLevel = 0;
                }
                this.divLevel++;
                // Every div adds one entry, empty if need be, so the pollLast at its end removes
                // its own entry.
                addOuterOutputclass(attributes);
                break;
            case CURSOR_TAG:
                if (textFragment == null) {
                    textFragment = new StyledTextFragment();
                }
                // The cursor becomes an inline marker inside the pending text and pushes nothing.
                textFragment.append(new InlineTag(CURSOR_TAG));
                break;
            default:
                // Unknown tags are only logged; their text still arrives through characters() with
                // the surrounding styling.
                log.warning(() -> "Encountered unexpected start tag \"" + tagName + "\".");
                break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        final String tagName = qName.toLowerCase();
        switch (tagName) {
            case BODY_TAG:
            case PARAGRAPH_TAG:
            case UNORDERED_LIST_TAG:
            case ORDERED_LIST_TAG:
            case LIST_ITEM_TAG:
            case HEADER1_TAG:
            case HEADER2_TAG:
            case HEADER3_TAG:
            case HEADER4_TAG:
            case HEADER5_TAG:
            case HEADER6_TAG:
            case TABLE_TAG:
            case TABLE_HEAD_TAG:
            case TABLE_BODY_TAG:
            case TABLE_FOOT_TAG:
            case TABLE_ROW_TAG:
            case TABLE_CELL_TAG:
            case TABLE_CELL_HEADER_TAG:
                // Pending text is attached before the pop, so it lands in the container that is
                // closing.
                endValidXhtmlContainer();
                break;
            case BR_TAG:
            case BOLD_TAG:
            case STRONG_TAG:
            case ITALIC_TAG:
            case EM_TAG:
            case UNDERLINE_TAG:
            case STRIKE_TAG:
            case STRIKE_S_TAG:
            case SUB_TAG:
            case SUP_TAG:
            case SUPER_TAG:
            case SPAN_TAG:
                // These tags only pop the entry their start pushed; br shares this path because it
                // pushed a LineBreak entry.
                endValidXhtmlStyleRange();
                break;

            case DIV_TAG:
                // Closing the figure div itself, at level 1, ends figure mode, while inner divs
                // only lower the level. For <div class="fig a"><div></div></div> the level goes 1,
                // 2, back to 1, then clears and ends at 0.
                if (this.figureWithImage && this.divLevel == 1) {
                    this.figureWithImage = false;
                }
                this.divLevel--;
                // Captured before pollLast, so the value still includes the closing div's own
                // outputclass.
                previousOuterclasses = outerOutputclasses();
                divOutputclasses.pollLast();
                break;
            default:
                log.warning(() -> "Encountered unexpected end tag \"" + tagName + "\".");
                break;
        }
    }

    /**
     * Record each character with its styling into a StyledCharacter.
     */
    @Override
    public void characters(char[] chars, int start, int length) throws SAXException {
        // Only chars[start, start+length) belongs to this event, so just that slice is used.
        chars = Arrays.copyOfRange(chars, start, start + length);
        // Computed once, since every character of one event shares the same open elements.
        CharacterStyling styling = getCurrentCharacterStyling();

        if (textFragment == null) {
            textFragment = new StyledTextFragment();
        }

        for (char c : chars) {
            // Since we preserve linebreaks and consider \r, \n, \t to be just whitespace, replace all with regular space character
            String character = RCKConstants.WHITESPACE_PATTERN.matcher(String.valueOf(c)).replaceAll(" ");
            StyledCharacter styledChar = new StyledCharacter(character.charAt(0), styling);

            // We append all the characters to our current StyledCharacter except:
            // - Consecutive whitespaces
            // - Leading whitespaces
            // - Whitespaces directly after a line break
            if (StyledCharacter.isWhiteSpace(styledChar)) {
                // Tracing "  a\n\n b" into an empty fragment: both leading spaces are skipped
                // because size is 0, 'a' is kept, the first newline becomes a kept space, and the
                // second newline and the next space are skipped, leaving "a b".
                if (!textFragment.isLastCharWhiteSpace()
                        && !textFragment.hasTrailingLineBreak()
                        && textFragment.size() > 0) {
                    textFragment.append(styledChar);
                }
            } else {
                textFragment.append(styledChar);
            }
        }
    }

    /**
     * Ordering matters here. The pending text is flushed first so it precedes the container, then
     * the container is appended and pushed, and only then are its outputclasses set.
     */
    private void startValidXhtmlContainer(RichContentContainer<? extends RichContent> container, Attributes attributes) {
        // Read before anything is pushed, so the value reflects only the enclosing body and div
        // outputclasses.
        final String outerclasses = outerOutputclasses();
        // Text fragment that precedes a container is appended to the current parent,
        // this happens when the element it contains are not nested in a <p> tag.
        RichContentContainer<? extends RichContent> parent = getCurrentParent();
        if (textFragment != null && textFragment.size() > 0) {
            parent.append(textFragment);
            if (StringUtils.checkForValue(outerclasses)) {
                textFragment.getParent().setOutputclasses(outerclasses);
            }
            textFragment = null;
        }
        // The container joins the nearest open container, or the body at top level.
        parent.append(container);

        List<StyleType> attrStyling = null;
        String styleString = attributes.getValue(STYLE_ATTR);
        // parseStyleString also returns an empty list for null; this check only skips the call.
        if (styleString != null) {
            attrStyling = parseStyleString(styleString);
        }

        XhtmlElement element;
        // A StyleRange is attached only when the style attribute yielded styles, and it then
        // applies to every character inside this container.
        if (attrStyling != null && !attrStyling.isEmpty()) {
            element = new XhtmlElement(container, new StyleRange(attrStyling));
        } else {
            element = new XhtmlElement(container);
        }
        parents.push(element);

        // This first sets only the element's own data-outputclass, which is null when the
        // attribute is absent.
        container.setOutputclasses(attributes.getValue(DATA_OUTPUTCLASS_ATTR));
        // With outer classes "wide" and data-outputclass "intro" the result is "wide intro"; when
        // trimValue yields nothing, orElse("") gives "wide " and trim leaves "wide".
        if (StringUtils.checkForValue(outerclasses) && !isTableElement(container)) {
            //  the outer classes are added to the table itself but not to its inner elements
            container.setOutputclasses(String.format("%s %s",
                    outerclasses,
                    StringUtils.trimValue(container.getOutputclasses()).orElse(""))
                    .trim());
        }
    }

    /**
     * Unlike containers, a style range is pushed even when empty, so that its end tag always pops
     * its own entry.
     */
    private void startValidXhtmlStyleRange(StyleRange styleRange, Attributes attributes) {
        List<StyleType> attrStyling = parseStyleString(attributes.getValue(STYLE_ATTR));

        if (!attrStyling.isEmpty()) {
            styleRange.addCharacterStyleTypes(attrStyling);
        }

        // A data-outputclass attribute adds an outputclass style
        final String outputclasses = attributes.getValue(DATA_OUTPUTCLASS_ATTR);
        if (StringUtils.checkForValue(outputclasses)) {
            // The whole data-outputclass string becomes a single outputclass style type.
            StyleType outputclassStyleType = StyleType.outputclassStyle(outputclasses);
            styleRange.addCharacterStyleTypes(Collections.singletonList(outputclassStyleType));
        }

        parents.push(new XhtmlElement(styleRange));
    }

    /**
     * For well-formed input the nearest container is the one closing, because entries pushed
     * inside it were already popped by their own end tags.
     */
    private void endValidXhtmlContainer() {
        if (textFragment != null && textFragment.size() > 0) {
            final RichContentContainer<? extends RichContent> parent = this.getCurrentParent();
            parent.append(textFragment);

            // The fragment's parent gets previousOuterclasses only when the receiving container
            // reports no parent of its own.
            boolean isDivOrBody = parent.getParent() == null;
            if (isDivOrBody && StringUtils.checkForValue(previousOuterclasses)) {
                textFragment.getParent().setOutputclasses(previousOuterclasses);
            }
            textFragment = null;
        }
        parents.pop();
    }

    private void endValidXhtmlStyleRange() {
        parents.pop();
    }

    /**
     * Splits a CSS-like string into pairs. Each pair can add a simplified style, and allowed pairs
     * are also pooled into one generic style. For "font-weight: bold; color:red", both pairs go
     * through CustomStyleRules, and a generic style is appended if either pair is allowed.
     */
    private List<StyleType> parseStyleString(String styleString) {

        List<StyleType> types = new ArrayList<>();
        if (styleString == null || styleString.trim().length() == 0) {
            return types;
        }

        Map<String, String> genericDetails = new HashMap<>();

        for (String pair : styleString.split(";")) {
            String[] keyValue = pair.toLowerCase().split(":");
            if (keyValue.length != 2) {
                log.warning(() -> "Unsupported custom style \"" + pair + "\".");
                continue;
            }

            String key = keyValue[0].trim();
            String value = keyValue[1].trim();

            if (key.length() > 0 && value.length() > 0) {
                // The two checks are independent, so one pair may both add a simplified type and
                // enter the generic map.
                StyleType simplified = CustomStyleRules.simplify(key, value);
                if (simplified != null) {
                    types.add(simplified);
                }

                if (CustomStyleRules.isAllowed(key, value)) {
                    // Duplicate allowed keys keep the last value: "color:red;color:blue" leaves
                    // color mapped to blue.
                    genericDetails.put(key, value);
                }
            } else {
                log.warning(() -> "Unsupported custom style key: \"" + key + "\" value: \"" + value + "\".");
            }
        }

        // Add a GenericStyleType with all the details inside if there is any
        if (genericDetails.size() > 0) {
            // The single generic style always comes after the simplified ones in the returned
            // list.
            types.add(StyleType.genericStyle(genericDetails));
        }
        return types;
    }

    /**
     * The map always holds the same ten keys, with null values for absent attributes. "inline" is
     * added only when data-inline passes checkForValue.
     */
    private Map<String, String> getImageAttributes(final Attributes attributes) {
        final Map<String, String> supportedAttributes = new HashMap<>();

        supportedAttributes.put("src", attributes.getValue("src"));
        supportedAttributes.put(CLASS_ATTR, attributes.getValue(CLASS_ATTR));
        supportedAttributes.put("data-smartobjectid", attributes.getValue("data-smartobjectid"));
        supportedAttributes.put("data-fromdocversion", attributes.getValue("data-fromdocversion"));
        supportedAttributes.put("data-todocversion", attributes.getValue("data-todocversion"));
        supportedAttributes.put("data-fromlang", attributes.getValue("data-fromlang"));
        supportedAttributes.put("data-filename", attributes.getValue("data-filename"));
        supportedAttributes.put("docversionid", attributes.getValue("docversionid"));
        supportedAttributes.put("name", attributes.getValue("name"));
        supportedAttributes.put("docid", attributes.getValue("docid"));
        String inline = attributes.getValue("data-inline");
        if (StringUtils.checkForValue(inline)) {
            supportedAttributes.put("inline", inline);
        }

        return supportedAttributes;
    }

    private String outerOutputclasses() {
        // Joins the non-empty entries outermost first; body "page", a div with none, and a div
        // "note" give "page note".
        return divOutputclasses.stream().filter(StringUtils::checkForValue).collect(Collectors.joining(" "));
    }

    /**
     * Called when a body or div starts; the entry it adds is later removed by the pollLast in the
     * div branch of endElement.
     */
    private void addOuterOutputclass(final Attributes attributes) {
        final String outputclassStr = attributes.getValue(DATA_OUTPUTCLASS_ATTR);
        // add an empty string outputclass if none to be able to pop it in endElement
        this.divOutputclasses.add(StringUtils.checkForValue(outputclassStr) ? outputclassStr : "");
    }

    /**
     * Compares the simple class name: TableRow, TableCell or TableBody give true, while Table
     * itself gives false and so receives the outer classes.
     */
    private boolean isTableElement(final RichContentContainer<? extends RichContent> container) {
        final String className = container.getClass().getSimpleName();
        return className.startsWith("Table") && !className.equals("Table");
    }
}
