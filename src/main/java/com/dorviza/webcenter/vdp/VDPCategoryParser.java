/*
 * Decodes attribute category bytes as UTF-8 XML and returns the upload target folder of the
 * docSources entry named VDP_ASSETS_Default. Within that entry, the folder comes from the first
 * dls child whose operation is Upload and whose targetFolder has a value. Null input, a parse
 * error or no match all give an empty result.
 */
package com.dorviza.webcenter.vdp;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.util.XMLDomParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Optional;

import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the VDP attribute category to retrieve VDP related attributes
 */
public class VDPCategoryParser extends XMLDomParser {

    /**
     * Compiled once and shared by every instance, and matched from the document root.
     */
    private static final XPathExpression findDocSources = XMLDomParser.getXPathExpr("/attributeCategory/docSourcesGallery/docSources");

    /**
     * Get the upload target folder, if any is defined for the given attribute
     * category, empty otherwise.
     * 
     * @param category The raw bytes of the category to parse
     */
    public Optional<String> getUploadTargetFolderName(final byte[] category) {

        if(category == null) {
            return Optional.empty();
        }

        String categoryXML = new String(category, StandardCharsets.UTF_8);

        // Any exception from parsing or lookup is caught below, so malformed XML yields the same
        // empty result as a category without a folder.
        try {
            XMLDomParser parser = new XMLDomParser();

            Document doc = parser.getDocument(categoryXML, false);

            NodeList nodes = getNodes(doc, findDocSources);

            for (int i = 0; i < nodes.getLength(); i++) {

                Node node = nodes.item(i);

                Optional<Node> nameNode = getNodeByName(node, "name");

                String name = nameNode.map(Node::getTextContent).orElse("");

                // The match is case-sensitive, and only the first matching docSources is searched.
                // A later entry with the same name is never reached, even if the first one has no
                // upload folder.
                if ("VDP_ASSETS_Default".equals(name)) {
                    return findTargetFolderFromDocSource(node, parser);

                }
            }

        } catch (Exception e) {
            return Optional.empty();
        }

        return Optional.empty();
    }

    private Optional<String> findTargetFolderFromDocSource(Node node, XMLDomParser parser) {

        if (node == null)
            return Optional.empty();

        ArrayList<Node> dls = parser.getNodesByName(node, "dls");

        // Find first upload node, and return targetFolder for it
        for (Node dl : dls) {

            String operation = getNodeByName(dl, "operation").map(Node::getTextContent).orElse("");

            // The operation is compared ignoring case, so "upload" matches, while a missing
            // operation becomes "" and is skipped.
            if ("Upload".equalsIgnoreCase(operation)) {

                String targetFolder = getNodeByName(dl, "targetFolder").map(Node::getTextContent).orElse("");

                // If this Upload entry's folder fails the check, the loop moves on to later dls
                // entries.
                if (StringUtils.checkForValue(targetFolder)) {
                    return Optional.of(targetFolder);
                }
            }
        }

        return Optional.empty();
    }
}
