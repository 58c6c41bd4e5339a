package com.dorviza.webcenter.structuredcontent;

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

}
