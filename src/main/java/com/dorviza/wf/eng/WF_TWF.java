package com.dorviza.wf.eng;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A running workflow: its document and the nodes of it by name. A node is a direct child of the
 * document's root other than "resources", "layout" and "extra"; a "node" element has the type of
 * the class of its "action", states ("start-state", "end-state", "state") have their type
 * attribute or their element name, any other element its name. A transition named
 * "&lt;node&gt;&lt;output&gt;/&lt;n&gt;" leads the output to the node named by "to".
 */
public class WF_TWF {
    static final String sStartState = "start-state";
    static final String sEndState = "end-state";
    static final String sJoin = "join";

    private final String iID;
    private final String iSubmitType;
    private final Document iDoc;
    private final Date iCreationDate;
    private volatile boolean iPaused;
    private volatile boolean iCanceling;
    private volatile boolean iErrorStopped;
    private final Map<String, Element> iNodes = new HashMap<String, Element>();
    private final Map<String, Element> iResources = new HashMap<String, Element>();
    private String iStartNode;

    WF_TWF(String id, String submitType, Document doc, Date created, boolean paused) throws WF_EBadWFDefinitionException {
        iID = id;
        iSubmitType = submitType;
        iDoc = doc;
        iCreationDate = created;
        iPaused = paused;
        if (doc == null || doc.getDocumentElement() == null) {
            throw new WF_EBadWFDefinitionException("The workflow " + id + " has no document.");
        }
        for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element el = (Element) n;
            String name = el.getNodeName();
            if (name.equals("resources")) {
                for (Node r = el.getFirstChild(); r != null; r = r.getNextSibling()) {
                    if (r.getNodeType() == Node.ELEMENT_NODE) {
                        Element re = (Element) r;
                        iResources.put(re.hasAttribute("id") ? re.getAttribute("id") : re.getAttribute("name"), re);
                    }
                }
            }
            else if (!name.equals("layout") && !name.equals("extra")) {
                iNodes.put(el.getAttribute("name"), el);
                if (name.equals(sStartState)) {
                    iStartNode = el.getAttribute("name");
                }
            }
        }
        if (iStartNode == null) {
            throw new WF_EBadWFDefinitionException("The workflow " + id + " has no start-state.");
        }
        for (Map.Entry<String, Element> e : iNodes.entrySet()) {
            for (Element t : Transitions(e.getValue())) {
                if (t.getAttribute("to").equals(e.getKey())) {
                    throw new WF_EBadWFDefinitionException("Node " + e.getKey() + " leads to itself.");
                }
            }
        }
    }

    public String getID() {
        return iID;
    }

    String getSubmitType() {
        return iSubmitType;
    }

    Document getDocument() {
        return iDoc;
    }

    Date getCreationDate() {
        return iCreationDate;
    }

    boolean isPaused() {
        return iPaused;
    }

    void setPaused(boolean p) {
        iPaused = p;
    }

    boolean isCanceling() {
        return iCanceling;
    }

    void setCanceling() {
        iCanceling = true;
    }

    boolean isErrorStopped() {
        return iErrorStopped;
    }

    /** A token reached an error stop: the workflow ends. */
    void setErrorStopped() {
        iErrorStopped = true;
    }

    String getStartNode() {
        return iStartNode;
    }

    Element getNode(String name) {
        return iNodes.get(name);
    }

    /** The resource with the id (or name), or null. */
    public WF_TWFResource getResource(String ref) {
        Element el = iResources.get(ref);
        return el == null ? null : new WF_TWFResource(el);
    }

    static String NodeType(Element node) {
        String type = node.getNodeName();
        if (type.equals("node")) {
            Element action = Action(node);
            return action == null ? type : action.getAttribute("class");
        }
        if (type.contains("state") && node.getAttribute("type").length() > 0) {
            return node.getAttribute("type");
        }
        return type;
    }

    /** The element holding the node's task specification: the action of a "node". */
    static Element Spec(Element node) {
        if (node.getNodeName().equals("node")) {
            Element action = Action(node);
            return action == null ? node : action;
        }
        return node;
    }

    private static Element Action(Element node) {
        NodeList nl = node.getElementsByTagName("action");
        return nl.getLength() == 0 ? null : (Element) nl.item(0);
    }

    static List<Element> Transitions(Element node) {
        List<Element> l = new ArrayList<Element>();
        NodeList nl = node.getElementsByTagName("transition");
        for (int i = 0; i < nl.getLength(); i++) {
            l.add((Element) nl.item(i));
        }
        return l;
    }

    /**
     * The targets of the node's output: transitions whose name, less its "/n" suffix, is the
     * output or ends with it. "@AnyError@" takes the transitions whose output names an error. A
     * start state with only one transition takes it for any output.
     */
    List<String> Targets(String nodeName, String output) {
        Element node = iNodes.get(nodeName);
        List<String> l = new ArrayList<String>();
        if (node == null) {
            return l;
        }
        List<Element> ts = Transitions(node);
        for (Element t : ts) {
            String name = t.getAttribute("name");
            int slash = name.lastIndexOf('/');
            String out = slash >= 0 ? name.substring(0, slash) : name;
            boolean match = "@AnyError@".equals(output) ? out.toLowerCase().contains("error") || out.endsWith(output)
                                                        : out.equals(output) || out.endsWith(output);
            if (match) {
                l.add(t.getAttribute("to"));
            }
        }
        if (l.isEmpty() && node.getNodeName().equals(sStartState) && ts.size() == 1) {
            l.add(ts.get(0).getAttribute("to"));
        }
        return l;
    }

    /** How many transitions lead to the node. */
    int IncomingCount(String nodeName) {
        int n = 0;
        for (Element node : iNodes.values()) {
            for (Element t : Transitions(node)) {
                if (t.getAttribute("to").equals(nodeName)) {
                    n++;
                }
            }
        }
        return n;
    }
}
