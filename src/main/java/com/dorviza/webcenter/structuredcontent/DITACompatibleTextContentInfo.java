package com.dorviza.webcenter.structuredcontent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.dorviza.webcenter.textcontent.Content;

import java.io.Serializable;
import java.util.List;

import org.w3c.dom.Node;

public class DITACompatibleTextContentInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<Node> resolvedContentNodes;
    private Content textContent;

    public DITACompatibleTextContentInfo(List<Node> resolvedContentNodes, Content textContent)
    {
        this.resolvedContentNodes = resolvedContentNodes;
        this.textContent = textContent;
    }

    public List<Node> getResolvedContentNodes()
    {
        return resolvedContentNodes;
    }

    public Content getTextContent()
    {
        return textContent;
    }

    public boolean isSegment()
    {
        // Content.isSegment() can return null, which is read as false, so this never unboxes a
        // null.
        return textContent.isSegment() != null ? textContent.isSegment() : false;
    }


    /**
     * Appends copies of the resolved content nodes to element of doc; nothing when there is no
     * text.
     */
    public void embedTextContentInfo(Document doc, Element element)
    {
        if (resolvedContentNodes == null)
        {
            return;
        }
        for (Node node : resolvedContentNodes)
        {
            element.appendChild(doc.importNode(node, true));
        }
    }

    /**
     * Appends errorText to element of doc in place of the content: inline for a segment, as a
     * paragraph otherwise.
     */
    public void embedErrorText(Document doc, Element element, String errorText)
    {
        if (isSegment())
        {
            element.appendChild(doc.createTextNode(errorText));
        }
        else
        {
            Element paragraph = doc.createElement("p");
            paragraph.setTextContent(errorText);
            element.appendChild(paragraph);
        }
    }

}
