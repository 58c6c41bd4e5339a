package com.dorviza.webcenter.structuredcontent;

import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Wraps outputclass values in markers so they can later be told apart from ordinary classes and
 * moved to data-outputclass.
 */
public class OutputClassMgr
{
    private static final String PREFIX = "_dita-";
    private static final String SUFFIX = "-dita_";
    private static final String OUTPUT_CLASS_ATTR = "outputclass";
    private static final String CLASS_ATTR = "class";
    public static final String DATA_OUTPUT_CLASS_ATTR = "data-outputclass";
    /**
     * Only names of letters, digits, '-' and '_' are recovered: "_dita-note-dita_" gives "note";
     * other wrapped names stay in class.
     */
    private static final Pattern PATTERN = Pattern.compile("^" + PREFIX + "([-_a-zA-Z0-9]+)" + SUFFIX + "$");

    private OutputClassMgr() { /* Prevent public instance */ }

    /**
     * Wrap each output class of every element with a prefix and suffix so they can be recognized later on
     *
     * @param xmlDoc input
     */
    public static void wrapOutputClasses(Document xmlDoc)
    {
        try
        {
            XPath xpath = XPathFactory.newInstance().newXPath();
            // Search all elements that have an output class attribute
            String expression = "//*[@" + OUTPUT_CLASS_ATTR + "]";
            NodeList nodes = (NodeList) xpath.compile(expression).evaluate(xmlDoc, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++)
            {
                Element element = (Element) nodes.item(i);
                String outputclasses = element.getAttribute(OUTPUT_CLASS_ATTR);
                // Example: "a, b" becomes "_dita-a-dita_ _dita-b-dita_".
                element.setAttribute(OUTPUT_CLASS_ATTR, wrapOutputClasses(outputclasses));
            }
        }
        catch (XPathExpressionException xpe)
        {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to wrap output classes for processing", xpe);
        }
    }

    /**
     * @param outputClassAttributeValue original output classes value separated by white spaces, commas or non-breaking spaces
     * @return revised output classes
     */
    private static String wrapOutputClasses(String outputClassAttributeValue) {
        // A leading separator yields an empty first token, which the filter drops; an
        // all-separator value becomes "".
        String[] outputClasses = outputClassAttributeValue.split("[\\s,\\xA0]+");

        return Arrays.stream(outputClasses)
                .filter(p -> p.length() > 0)
                .map(p -> PREFIX + p + SUFFIX)
                .collect(Collectors.joining(" "));
    }

    /*
     * Move wrapped output classes from the class attribute to the 'data-outputclass' attribute
     */
    public static void convertWrappedClasses(org.jsoup.nodes.Document document)
    {
        Elements elements = document.select("*[" + CLASS_ATTR + "]");
        elements.forEach((element) -> {
            String classAttr = element.attr(CLASS_ATTR);
            String[] allClasses = classAttr.split("\\s+");
            List<String> classes = new ArrayList<>();
            List<String> outputClasses = new ArrayList<>();
            for (int i = 0; i < allClasses.length; i++)
            {
                Matcher m = PATTERN.matcher(allClasses[i]);
                if (m.matches())
                {
                    outputClasses.add(m.group(1));
                }
                else
                {
                    classes.add(allClasses[i]);
                }
            }
            // Elements with no wrapped classes are left untouched.
            if (!outputClasses.isEmpty())
            {
                if (classes.isEmpty())
                {
                    // Drops the class attribute rather than leaving it empty.
                    element.removeAttr(CLASS_ATTR);
                }
                else
                {
                    element.attr(CLASS_ATTR, classes.stream().collect(Collectors.joining(" ")));
                }
                // Replaces any existing data-outputclass value.
                element.attr(DATA_OUTPUT_CLASS_ATTR, outputClasses.stream().collect(Collectors.joining(" ")));
            }
        });
    }



    /**
     * Moves the output classes that the conversion put on the body (data-outputclass) to the first
     * topic element, after the topic's own ones; nothing when the body has none or there is no
     * topic.
     */
    public static void shiftBodyOutputClassToFirstTopic(org.jsoup.nodes.Document document)
    {
        org.jsoup.nodes.Element body = document.selectFirst("body");
        org.jsoup.nodes.Element topic = document.selectFirst("body .topic");
        if (body == null || topic == null || !body.hasAttr(DATA_OUTPUT_CLASS_ATTR))
        {
            return;
        }
        String bodyClasses = body.attr(DATA_OUTPUT_CLASS_ATTR);
        String topicClasses = topic.attr(DATA_OUTPUT_CLASS_ATTR);
        topic.attr(DATA_OUTPUT_CLASS_ATTR, topicClasses.isEmpty() ? bodyClasses : topicClasses + " " + bodyClasses);
        body.removeAttr(DATA_OUTPUT_CLASS_ATTR);
    }

}
