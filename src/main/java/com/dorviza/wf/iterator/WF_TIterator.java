package com.dorviza.wf.iterator;

import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.util.DocumentBuilderFactoryHelper;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Walks the direct children of a workflow root and passes each real workflow node to the observer,
 * flagging nodes reachable from the error handler.
 */
public class WF_TIterator {
	private static Logger sLogger=LogMgr.getLogger(WF_TIterator.class);
	private WF_IObserver iObserver;

	public static final String sStartStateNode = "start-state";
	public static final String sEndStateNode = "end-state";
	public static final String sAnyStateNode = "state";
	public static final String sProcessNode = "node";
	public static final String sActionNode = "action";
	public static final String sNameAttribute = "name";
	public static final String sToAttribute = "to";
	public static final String sClassAttribute = "class";
	public static final String sErrorImplicit = "errorcontinue_implicit";
	public static final String sTransitionNode = "transition";
	public static final String sResourcesNode = "resources";
	public static final String sLayoutNode = "layout";
	public static final String sExtraNode = "extra";
	public static final String sErrorHandler = "wfconstruct-errorhandler";
	private static final String[] NON_WFNODE_ELEMENT_NAMES = { sResourcesNode,
			sLayoutNode, sExtraNode };

	/**
	 * Constructor
	 * @param obs
	 */
	public WF_TIterator(WF_IObserver obs) {
		this.iObserver = obs;
	}

	/**
	 * return a Pair of: 
	 * - a {@link WF_TIteratorLogger} composed by scanning the nodes in the a Workflow specified by its root node
	 * - the xwf document analyzed.
	 * @param wf workflow Document.
	 * @return Pair<WF_TIteratorLogger, Document>
	 * @throws Exception if any error
	 */
	public Pair<WF_TIteratorLogger, Document> analyseWorkflow(Document wf, T_TName tname)
			throws Exception {
		WF_TIteratorLogger wf_itrLogger = new WF_TIteratorLogger();
		// Analysis runs on a deep copy, so the caller's document is left as it was. The copy is
		// returned next to the logger.
		Document adaptedDocument = cloneDocument(wf);

		analyseElement(adaptedDocument.getDocumentElement(), wf_itrLogger, tname);
		
		return new Pair<WF_TIteratorLogger, Document>(wf_itrLogger, adaptedDocument);
	}
	
	private Document cloneDocument(Document originalDocument)
	{
		Document copiedDocument = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactoryHelper.getFactory();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Node originalRoot = originalDocument.getDocumentElement();			 
			copiedDocument = db.newDocument();
			// A DOM node from another document cannot be appended directly. importNode with
			// deep=true copies the whole subtree into the new document first.
			Node copiedRoot = copiedDocument.importNode(originalRoot, true);
			copiedDocument.appendChild(copiedRoot);
		} catch (ParserConfigurationException e) {
			sLogger.log(Level.SEVERE,e.getMessage(),e);
		}
		return copiedDocument;
	}

	/**
	 * 
	 * @param rootnode
	 */
	private void analyseElement(Element rootnode, WF_TIteratorLogger itrLogger, T_TName pTname) {
		NodeList children = rootnode.getChildNodes();
		Element resourceElement = null;
		Element errorElement = null;
		Vector<Element> childrenVector = new Vector<Element>();
		String nodeType;

		// Only direct children are scanned. If there are several resources or error-handler
		// elements, the last one wins.
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				childrenVector.add(((Element) n));
				nodeType = getNodeType((Element) n);
				if (nodeType.equals(sResourcesNode)) {
					resourceElement = (Element) n;
				} else if (nodeType.equals(sErrorHandler)) {
					errorElement = (Element) n;
				}
			}
		}

		// it's an iteration over all the "transition" "to" attributed; if
		// there's no error handler, this array will be an empty
		// one
		Vector<String> errorTrail = new Vector<String>();

		// this value is != null if there's an error handler
		if (errorElement != null) {
			errorTrail = getToTransitions(errorElement,
					true,
					childrenVector,
					null);
		}

		for (int i = 0; i < childrenVector.size(); i++) {
			Element node = childrenVector.get(i);
			// Skips resources, layout and extra elements by element name, and skips any node
			// marked implicit="1". The observer never sees these.
			if (!Arrays.asList(NON_WFNODE_ELEMENT_NAMES).contains(node.getNodeName())
					&& !isWFNodeImplicit(node)) {
				String nodename = node.getAttribute(sNameAttribute);
				// if the current wf node is reachable from the error
				// handler, it is flagged as part of the error trail
				verifyWFNode(node,
						resourceElement,
						errorElement,
						(errorTrail.contains(nodename)),
						itrLogger, 
						pTname);
			}

		}
	}

	/**
	 * get all the to transitions vector<String>
	 * 
	 * @param element
	 * @param deep
	 *            if true, deep search will be used
	 * @return vector<String> with all the "nodes" to node trails
	 **/
	private Vector<String> getToTransitions(Element element,
			boolean deep,
			Vector<Element> allElements,
			Collection<String> visitedElements) {
		// Collects the "to" targets of element. With deep set, it also follows the transitions of
		// every sibling named among those targets, recursively. Example: handler->A, A->B, B->A
		// gives [A, B], and the A/B loop still terminates.
		Vector<String> toTransitions = new Vector<String>();
		Vector<String> firstTos = getToTransitions(element);
		toTransitions.addAll(firstTos);

		if (deep && firstTos.size() > 0) {
			// get all the to transitions for every node whose name is
			// listed in the errorTrail transitions

			Collection<String> visitedElementsCopy = new ArrayList<String>();
			// Holds this level's targets plus the inherited visited names. Deeper calls therefore
			// do not recurse back into them.
			visitedElementsCopy.addAll(toTransitions);

			if (visitedElements != null) {
				visitedElementsCopy.addAll(visitedElements);
			}

			for (Element node : allElements) {
				String nodename = node.getAttribute(sNameAttribute);

				// only follow targets that were not visited yet

				if (toTransitions.contains(nodename)
						&& (visitedElements == null || !visitedElements.contains(nodename))) {
					Vector<String> secondTos = getToTransitions(node,
							true,
							allElements,
							visitedElementsCopy);

					// just add them to the vector
					for (int i = 0; i < secondTos.size(); i++) {
						String secondto = secondTos.get(i);
						if (!toTransitions.contains(secondto)) {
							toTransitions.add(secondto);
						}
					}
				}
			}
		}

		return toTransitions;
	}

	private Vector<String> getToTransitions(Element element) {
		Vector<String> toTransitions = new Vector<String>();

		// getElementsByTagName searches all descendants, so nested transitions count too. Targets
		// equal to errorcontinue_implicit are ignored and duplicates are dropped.
		NodeList transitions = element.getElementsByTagName(sTransitionNode);

		for (int i = 0; i < transitions.getLength(); i++) {
			Element transition = (Element) transitions.item(i);
			String to = transition.getAttribute(sToAttribute);
			if (!to.equals(sErrorImplicit)) {
				if (!toTransitions.contains(to)) {
					toTransitions.add(to);
				}
			}
		}

		return toTransitions;
	}
	/**
	 * check if a XML element is an implicit workflow element.
	 * 
	 * @param xmlNode
	 *            as Element
	 * @return boolean true, if it's an implicit wf element.
	 */
	private boolean isWFNodeImplicit(Element xmlNode) {
		// DOM getAttribute returns "" for a missing attribute, so only an exact "1" marks a node
		// implicit.
		String implicit = xmlNode.getAttribute("implicit");
		return (implicit != null && implicit.equals("1") ? true : false);
	}

	/**
	 * given a workflow xmlNode find out its type.
	 * Node Type must me always returned even if it's described by
	 * a class only. 
	 * Return the undefined class name if it's a node that has only the class name
	 * @param xmlNode
	 * @return node node type
	 **/
	private String getNodeType(Element xmlNode) {
		String nodeType = xmlNode.getNodeName();
		if (nodeType.equals(sProcessNode)) {
			// For a "node" element, the type is the class attribute of its first descendant action
			// element.
			nodeType = ((Element) xmlNode.getElementsByTagName(sActionNode).item(0)).getAttribute(sClassAttribute);
		}
		return nodeType;
	}


	private void verifyWFNode(Element xmlNode,
			Element xmlResources,
			Element errorHandler,
			boolean isPartOfErrorTrail,
			WF_TIteratorLogger location, 
			T_TName pTname) {
		String nodeType = xmlNode.getNodeName();
		if (nodeType.equals(sProcessNode)) {
			// For "node" elements the observer receives the action element, not the outer node
			// element.
			xmlNode = (Element) xmlNode.getElementsByTagName(sActionNode).item(0);
			nodeType = xmlNode.getAttribute(sClassAttribute);
		}
		// Any type containing "state" (start-state, end-state, state) is a state node. A non-empty
		// type attribute replaces the id passed to the observer.
		if (nodeType.contains("state")) {
			String type = xmlNode.getAttribute("type");
			if (type != null && type.equals("") == false) {
				nodeType = type;
			}
			this.iObserver.verifyStateNode(nodeType, xmlNode, location, pTname);
		} else {
			this.iObserver.verifyWorkflowNode(nodeType,
					xmlNode,
					xmlResources,
					errorHandler,
					isPartOfErrorTrail,
					location, 
					pTname);
		}
	}
}
