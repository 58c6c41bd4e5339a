package com.dorviza.util;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeVisitor;

/**
 * Turns rich text, an HTML fragment, into plain text. jsoup parses the HTML and decodes its
 * entities. Null gives an empty string.
 */
public final class HTMLUtil {

    private HTMLUtil() {
    }

    /**
     * The text of the HTML on one line: tags dropped, all white space runs as one space, trimmed.
     */
    public static String getPlainTextFromHTML(String html) {
        if (html == null) {
            return "";
        }
        return Jsoup.parseBodyFragment(html).body().text();
    }

    /**
     * The text of the HTML with its line structure kept: a line break for each br and around each
     * block element such as p, div, li or a table row; other white space runs as one space. Lines
     * are trimmed and empty ones dropped.
     */
    public static String getPlainTextFromHTML2(String html) {
        if (html == null) {
            return "";
        }
        Element body = Jsoup.parseBodyFragment(html).body();
        StringBuilder text = new StringBuilder();
        body.traverse(new NodeVisitor() {
            @Override
            public void head(Node node, int depth) {
                if (node instanceof TextNode textNode) {
                    text.append(textNode.text());
                } else if (node instanceof Element element) {
                    if (element.nameIs("br") || element.isBlock() && depth > 0) {
                        text.append('\n');
                    }
                }
            }

            @Override
            public void tail(Node node, int depth) {
                if (node instanceof Element element && element.isBlock() && depth > 0) {
                    text.append('\n');
                }
            }
        });
        StringBuilder out = new StringBuilder(text.length());
        for (String line : text.toString().split("\n")) {
            String trimmed = line.replaceAll("\\s+", " ").trim();
            if (!trimmed.isEmpty()) {
                if (out.length() > 0) {
                    out.append('\n');
                }
                out.append(trimmed);
            }
        }
        return out.toString();
    }
}
