/*
 * Splits a reference string once, on construction, at its first '#' and then at the first '/'
 * after it. The getters and setters then read and replace each part on its own, and toString joins
 * the current parts.
 */
package com.dorviza.webcenter.structuredcontent;

/**
 * A DITA reference "document#topic/element", split in its three parts. A missing part is "";
 * toString writes the parts back, leaving out the "#" and "/" of missing ones.
 */
public class DitaURI
{
    private String document;
    private String topic = "";
    private String element = "";

    public DitaURI(String uri)
    {
        // Only the first '#' splits, so any later '#' stays in the topic or element.
        int hash = uri.indexOf('#');
        if (hash < 0)
        {
            document = uri;
            return;
        }
        document = uri.substring(0, hash);
        String fragment = uri.substring(hash + 1);
        // The element keeps any further '/', so "d#t/a/b" gives topic "t" and element "a/b".
        int slash = fragment.indexOf('/');
        if (slash < 0)
        {
            topic = fragment;
        }
        else
        {
            topic = fragment.substring(0, slash);
            element = fragment.substring(slash + 1);
        }
    }

    public String getDocument()
    {
        return document;
    }

    public void setDocument(String document)
    {
        this.document = document;
    }

    public String getTopic()
    {
        return topic;
    }

    public void setTopic(String topic)
    {
        this.topic = topic;
    }

    public String getElement()
    {
        return element;
    }

    public void setElement(String element)
    {
        this.element = element;
    }

    @Override
    public String toString()
    {
        StringBuilder uri = new StringBuilder(document);
        // An empty topic with a non-empty element still writes '#', so the parts of "d#/e" come
        // back out as "d#/e".
        if (!topic.isEmpty() || !element.isEmpty())
        {
            uri.append('#').append(topic);
            if (!element.isEmpty())
            {
                uri.append('/').append(element);
            }
        }
        return uri.toString();
    }
}
