/*
 * Sanitizes and converts rich text with jsoup and a SAX parse. Input is stripped of xml10Pattern
 * matches and filtered by a jsoup Safelist built from one of the tag arrays. It is then
 * re-serialized as XHTML-escaped XML and fed through XhtmlHandler to get a Body, which is written
 * back out with an XhtmlExportProfile or turned into plain text. One SAXParserFactory, configured
 * in the static block, is shared by clean and parse, and each makes its own parser per call. On
 * failure, clean falls back to the XML-escaped input while parse returns null.
 * replaceAllStyleAttrWithNativeTags works only on the jsoup tree, turning inline style
 * declarations into formatting tags.
 */
package com.dorviza.webcenter.pcm.rck;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.rck.data.Body;
import com.dorviza.webcenter.pcm.rck.parser.SimpleTextExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;
import org.jsoup.safety.Safelist;

/**
 * Utility class for formatting the RCK data.
 */
public class RCKFormatter {
    //These tags will be kept, others will be removed
    private static final String[] ALLOWED_TAGS = {
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
    };
    /**
     * Tags kept by cleanEditable.
     */
    private static final String[] ALLOWED_EDITABLE_TAGS = {
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "",
            "", ""
    };
    /**
     * Tags kept by clean(String).
     */
    private static final String[] ALLOWED_TAGS_FOR_UI_DISPLAY = {
            "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "",
            ""
    };


    /**
     * clean and parse allow this attribute on every tag, and replaceAllStyleAttrWithNativeTags
     * reads and rewrites it.
     */
    private static final String STYLE_ATTR = "style";
    //Attributes kept on img tags of smart images
    private static final String[] ALLOWED_ATTRS_FOR_SMART_IMAGE_UI = {"src", "class", "data-smartobjectid", STYLE_ATTR, "data-fromdocversion", "data-todocversion", "data-fromlang"};

    /**
     * Compiled once and shared, since Pattern is thread-safe. Its matches are removed before every
     * parse in this class, and removeInvalidXmlCharacters exposes the same step.
     */
    private static final Pattern xml10Pattern = Pattern.compile("");

    private static final Logger _logger = LogMgr.getLogger(RCKFormatter.class);
    /**
     * Stays null if newInstance throws in the static block; clean then returns escaped input and
     * parse returns null through their catch blocks.
     */
    private static SAXParserFactory saxpf;


    static {
        try {
            // The SAX parse rejects any DOCTYPE declaration and loads no external general or
            // parameter entities, no external DTD and no XInclude content.
            saxpf = SAXParserFactory.newInstance();
            saxpf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            saxpf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxpf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxpf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            saxpf.setXIncludeAware(false);
        }catch (Exception ex){
            _logger.log(Level.SEVERE,  "SaxParser is not available and returning null",ex);
        }
    }


    /**
     * Cleans a string value, allowing only the set of defined tags.
     */
    public static String cleanTextDataString(String xml, boolean prettyOutput, boolean excludeBody) {
        // A new Safelist is built per call because clean adds the style attribute to whatever list
        // it receives.
        Safelist safeList = new Safelist().addTags(ALLOWED_TAGS);
        return clean(xml, safeList, prettyOutput, excludeBody);
    }

    /**
     * Cleans smartname content, also keeping the smart image attributes on img tags.
     */
    public static String cleanSmartNameString(String smartName, boolean prettyOutput, boolean excludeBody) {
        Safelist safeList = new Safelist().addTags(ALLOWED_TAGS).addAttributes("img", ALLOWED_ATTRS_FOR_SMART_IMAGE_UI);
        return clean(smartName, safeList, prettyOutput, excludeBody);
    }

    /**
     * Cleans HTML for display.
     * @param input
     * @return cleanInput
     */
    public static String clean(String input) {
        Safelist safeList = new Safelist().addTags(ALLOWED_TAGS_FOR_UI_DISPLAY);
        return clean(input, safeList, false, false);
    }

    /**
     * Cleans editable HTML, also keeping the smart image attributes on img tags.
     * @param input
     * @return cleanInput
     */
    public static String cleanEditable(String input) {
        Safelist safeList = new Safelist().addTags(ALLOWED_EDITABLE_TAGS).addAttributes("img", ALLOWED_ATTRS_FOR_SMART_IMAGE_UI);
        return clean(input, safeList, false, false);
    }

    /**
     * Strips xml10Pattern matches, then lets Jsoup.clean drop tags and attributes not in safeList.
     * It reparses and serializes the body as XML with XHTML escaping so the SAX parser accepts it,
     * builds a Body with XhtmlHandler, and exports it with the two flags. It also adds style for
     * all tags to the given safeList, changing the caller's instance. Any exception is logged, and
     * the input is returned XML-escaped so its markup shows as text.
     */
    public static String clean(String input, Safelist safeList, boolean prettyOutput, boolean excludeBody) {
        try {
            String scrubbedInput = xml10Pattern.matcher(input).replaceAll("");

            Document.OutputSettings outputSettings = new Document.OutputSettings();
            //Avoid formatting of html
            outputSettings.indentAmount(0).prettyPrint(false);

            //Allow style attribute for every tag
            safeList.addAttributes(":all", STYLE_ATTR);

            String cleanedInput = Jsoup.clean(scrubbedInput, "", safeList,outputSettings );


            Document document = Jsoup.parse(cleanedInput);
            document.outputSettings().syntax(Document.OutputSettings.Syntax.xml).escapeMode(Entities.EscapeMode.xhtml);
            String cleanedXML = document.body().outerHtml();


            XhtmlHandler handler = new XhtmlHandler();
            InputStream stream = new ByteArrayInputStream(cleanedXML.getBytes(StandardCharsets.UTF_8));

            // A new parser is created per call from the shared factory.
            saxpf.newSAXParser().parse(stream, handler);

            //body will be stripped or kept based on if we want to
            XhtmlExportProfile profile = new XhtmlExportProfile();
            profile.setPrettyPrint(prettyOutput);
            profile.setIncludeBodyTags(!excludeBody);
            String xml = handler.getBody().toXhtml(profile);

            return xml;
        } catch (Exception e) {
            _logger.log(Level.SEVERE, e.getMessage(), e);
            return StringEscapeUtils.escapeXml(input);
        }
    }


    public static Body parse(String richText)
    {
        return parse(richText, null);
    }
    /**
     * Same pipeline as clean, without the export step. A null allowedTags skips Safelist
     * filtering, so all markup reaches the SAX parse. Any failure prints the stack trace and
     * yields null, which callers check as convertRichToSimpleText does.
     */
    public static Body parse(String richText, String[] allowedTags)
    {
        try
        {
            String scrubbedInput = xml10Pattern.matcher(richText).replaceAll("");
            String cleanedInput = scrubbedInput;

            if (allowedTags != null)
            {
                Document.OutputSettings outputSettings = new Document.OutputSettings();
                //Avoid formatting of html
                outputSettings.indentAmount(0).prettyPrint(false);

                Safelist safeList = new Safelist().addTags(allowedTags);
                //Allow style attribute for every tag
                safeList.addAttributes(":all", STYLE_ATTR);

                cleanedInput = Jsoup.clean(scrubbedInput, "", safeList,outputSettings );
            }

            Document document = Jsoup.parse(cleanedInput);
            document.outputSettings().syntax(Document.OutputSettings.Syntax.xml).escapeMode(Entities.EscapeMode.xhtml);
            String cleanedXML = document.body().outerHtml();


            XhtmlHandler handler = new XhtmlHandler();
            InputStream stream = new ByteArrayInputStream(cleanedXML.getBytes(StandardCharsets.UTF_8));

            saxpf.newSAXParser().parse(stream, handler);

            return handler.getBody();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }



    /**
     * Plain text with non-breaking spaces made ordinary ones.
     */
    public static String fixSpaces(String text) {
        return PCMFormatter.fixSimpleTextSpaces(text);
    }

    /**
     * HTML as well-formed XHTML: the body element with its content, ready for the SAX parse.
     */
    public static String makeValidXMLFormat(String html) {
        // Unlike clean, tags are not filtered and there is no SAX round trip.
        Document document = Jsoup.parse(xml10Pattern.matcher(html).replaceAll(""));
        document.outputSettings().prettyPrint(false).syntax(Document.OutputSettings.Syntax.xml).escapeMode(Entities.EscapeMode.xhtml);
        return document.body().outerHtml();
    }

    /**
     * Bold, italic, underline, superscript and subscript given as style declarations become the
     * b, i, u, sup and sub tags around the element's content; the translated declarations are
     * removed from the style. Returns the content of the body.
     */
    public static String replaceAllStyleAttrWithNativeTags(String html, boolean prettyOutput) {
        // Example: a span styled color:red; font-weight:700; font-style:italic around text x ends
        // up styled color:red; and holding i, which holds b, which holds x. Each matched
        // declaration wraps the element's current children, so later declarations end up
        // outermost. An element whose declarations all match loses its style attribute.
        Document document = Jsoup.parseBodyFragment(html);
        document.outputSettings().prettyPrint(prettyOutput);
        for (org.jsoup.nodes.Element element : document.body().select("[" + STYLE_ATTR + "]")) {
            StringBuilder kept = new StringBuilder();
            for (String declaration : element.attr(STYLE_ATTR).split(";")) {
                String[] parts = declaration.split(":", 2);
                // A declaration without a colon is kept as written. Property and value are trimmed
                // and lowercased before matching, so FONT-WEIGHT: Bold still counts.
                String tag = parts.length < 2 ? null : nativeTag(parts[0].trim().toLowerCase(), parts[1].trim().toLowerCase());
                if (tag != null) {
                    org.jsoup.nodes.Element wrapper = new org.jsoup.nodes.Element(tag);
                    wrapper.insertChildren(0, element.childNodesCopy());
                    element.empty().appendChild(wrapper);
                } else if (!declaration.isBlank()) {
                    kept.append(declaration.trim()).append(';');
                }
            }
            if (kept.length() == 0) {
                element.removeAttr(STYLE_ATTR);
            } else {
                element.attr(STYLE_ATTR, kept.toString());
            }
        }
        return document.body().html();
    }

    /**
     * Values must match exactly, except for text-decoration, where any value containing underline
     * qualifies. For example, underline overline becomes u and the whole declaration is dropped.
     * bolder or 600 do not match font-weight.
     */
    private static String nativeTag(String property, String value) {
        if (property.equals("font-weight") && (value.equals("bold") || value.equals("700"))) {
            return "b";
        } else if (property.equals("font-style") && value.equals("italic")) {
            return "i";
        } else if (property.equals("text-decoration") && value.contains("underline")) {
            return "u";
        } else if (property.equals("vertical-align") && value.equals("super")) {
            return "sup";
        } else if (property.equals("vertical-align") && value.equals("sub")) {
            return "sub";
        }
        return null;
    }

    /**
     * Rich text as plain text; each unordered list item starts with the given symbol.
     */
    public String convertRichToSimpleText(String richText, String listSymbol) {
        // Parsed without allowedTags, so no Safelist filtering happens here; a null Body from a
        // failed parse becomes an empty string.
        Body body = parse(richText);
        if (body == null) {
            return "";
        }
        // Only the unordered bullet prefix is overridden; every other plain-text setting comes
        // from SimpleTextExportProfile.
        return body.toSimpleText(new SimpleTextExportProfile() {
            @Override
            public String getUnorderedBulletPrefix() {
                return listSymbol;
            }
        });
    }

    /**
     * The same removal that starts clean, parse and makeValidXMLFormat;
     * PCMFormatter.fixInvalidXmlChars uses it on decoded stream content.
     */
    public static String removeInvalidXmlCharacters(String xml) {
        return xml10Pattern.matcher(xml).replaceAll("");
    }

}
