/*
 * Cleans a jsoup document in place after DITA-OT output. It drops topic titles that have no text,
 * and strips generated labels and a trailing period from figure captions, then removes any caption
 * left empty.
 */
package com.dorviza.webcenter.structuredcontent;

import com.dorviza.util.StringUtils;

import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class DitaOTPostProcessor {

  private DitaOTPostProcessor() {
    // Prevent instantiation
  }

  public static void removeEmptyTopicTitles(Document document) {
    // This selector matches any element whose class attribute contains the substring, so a class
    // such as "topictitle1" also matches.
    Elements titleElements = document.select("[class*=topictitle]");
    for (Element titleElement : titleElements) {
      if (!StringUtils.checkForValue(titleElement.text())) {
        titleElement.remove();
      }
    }
  }

  public static void removeGeneratedFigureTitles(Document document) {
    for (Element figcap : document.select("span.figcap")) {
      figcap.select("span.fig--title-label").remove();
      // The label is removed before the suffix is stripped, so the emptiness check below sees the
      // caption's final text.
      removeGeneratedFigureTitleSuffix(figcap);
      if (!StringUtils.checkForValue(figcap.text())) {
        figcap.remove();
      }
    }
  }

  private static void removeGeneratedFigureTitleSuffix(Element figcap) {
    // Strip a trailing period (and whitespace after it) from the last text node.
    List<TextNode> textNodes = figcap.textNodes();
    if (textNodes.isEmpty()) {
      return;
    }
    TextNode lastTextNode = textNodes.get(textNodes.size() - 1);
    // Only the last direct text node is edited. For example, "Overview. " becomes "Overview",
    // while "v1.2" keeps its inner period.
    lastTextNode.text(lastTextNode.getWholeText().replaceFirst("\\.\\s*$", ""));
  }
}
