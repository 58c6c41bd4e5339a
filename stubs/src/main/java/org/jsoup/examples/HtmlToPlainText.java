package org.jsoup.examples;

import org.jsoup.internal.StringUtil;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

/**
 * Stand-in for the HTML-to-text converter that jsoup ships only with its example sources (no
 * published jar holds it). Written from its one caller, ContentUtils: the text of an element,
 * with a line break for br and around each block element (paragraphs, headings, list items, table
 * rows, divisions).
 */
public class HtmlToPlainText {

    public String getPlainText(Element element) {
        StringBuilder text = new StringBuilder();
        NodeTraversor.traverse(new NodeVisitor() {
            @Override
            public void head(Node node, int depth) {
                String name = node.nodeName();
                if (node instanceof TextNode) {
                    text.append(((TextNode) node).text());
                } else if (name.equals("li")) {
                    newLine(text);
                    text.append("* ");
                } else if (StringUtil.in(name, "p", "h1", "h2", "h3", "h4", "h5", "h6", "tr", "div", "dt", "dd")) {
                    newLine(text);
                }
            }

            @Override
            public void tail(Node node, int depth) {
                String name = node.nodeName();
                if (name.equals("br")) {
                    text.append('\n');
                } else if (StringUtil.in(name, "p", "h1", "h2", "h3", "h4", "h5", "h6", "li", "tr", "div", "dt", "dd")) {
                    newLine(text);
                }
            }
        }, element);
        return text.toString();
    }

    private static void newLine(StringBuilder text) {
        if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
            text.append('\n');
        }
    }
}
