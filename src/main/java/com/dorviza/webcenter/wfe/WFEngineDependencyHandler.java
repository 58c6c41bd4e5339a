/*
 * Parses workflow definition XML bytes into a DOM, walks it with a WF_TIterator whose observer
 * rewrites nodes through a T_TName key map, and reports the keys it could not resolve. The
 * checking entry points return a WF_TIteratorLogger created with a status code when analysis
 * cannot run: 3 when the bytes do not parse, 4 when the root is not bswf:process-definition, and 5
 * when analysis throws NullPointerException. Otherwise they run the analysis and return the logger
 * or its non-found values. The export path first rewrites the webcenterinfo element and then
 * analyses. All the analysis overloads end in one method, which builds the observer, runs the
 * iterator and stores the adapted document's bytes on the logger.
 */
package com.dorviza.webcenter.wfe;

import com.barco.bg.core.server.templatenames.T_ENoSuchKeyException;
import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.util.VersionUtils;
import com.dorviza.webcenter.wfe.tasks.ITaskExecutorRegistry;
import com.dorviza.webcenter.wfe.tasks.SimpleTaskExecutorRegistry;
import com.dorviza.wf.iterator.WF_IObserver;
import com.dorviza.wf.iterator.WF_TIterator;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;


import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WFEngineDependencyHandler {
	private static final Logger sLogger = LogMgr.getLogger(WFEngineDependencyHandler.class);
	
	// Constants
	private static final String sWebCenterElement = "webcenterinfo";
    /**
     * Child elements written under webcenterinfo: the instance URL, read from the profile key
     * WC_HOST_URL, and the major version.
     */
    private static final String sUniqueWebCenterElement = "url";
    private static final String sWebCenterVersionElement = "version";

    /**
     * Checks the workflow returns the non-resolved tname identifiers
     * @param xmlbytes
     * @return vector of non-resolved tname identifiers
     * @throws Exception
     */
    public static Vector<String> checkWorkflowDependencies(byte[] xmlbytes) throws Exception {
        // byteArrayToDoc logs parse and IO failures and returns null instead of throwing, so a
        // null document here means the bytes were unusable.
        Document workflowdoc = byteArrayToDoc(xmlbytes);
        WF_TIteratorLogger logger;

        if (workflowdoc != null) {
            Element root = workflowdoc.getDocumentElement();
            String nodename = root.getNodeName();

            if (nodename.equals("bswf:process-definition")) {
                try {
                    // The T_TName is new and has no keys defined, so lookups such as the end-state
                    // taskstatus key fail, and their keys go to the logger's non-found list that
                    // this method returns.
                    logger = analyseWorkflowXML(workflowdoc, new T_TName(), false);
                } catch (NullPointerException ex) {
                    // A NullPointerException during analysis is turned into a logger with code 5
                    // instead of being thrown to the caller.
                    logger = new WF_TIteratorLogger(5);
                }
            } else {
                logger = new WF_TIteratorLogger(4);
            }
        } else {
            logger = new WF_TIteratorLogger(3);
        }
        return logger.getNonFoundValues();
    }

    public static List<EntityReference> listWorkflowDependencies(byte[] xmlbytes) throws Exception {
        Document workflowdoc = byteArrayToDoc(xmlbytes);
        WF_TIteratorLogger logger;

        if (workflowdoc != null) {
            Element root = workflowdoc.getDocumentElement();
            String nodename = root.getNodeName();

            if (nodename.equals("bswf:process-definition")) {
                try {
                    logger = analyseWorkflowXML(workflowdoc, new T_TName(),
                            new SimpleTaskExecutorRegistry(), false);
                } catch (NullPointerException ex) {
                    logger = new WF_TIteratorLogger(5);
                }
            } else {
                logger = new WF_TIteratorLogger(4);
            }
        } else {
            logger = new WF_TIteratorLogger(3);
        }
        // Each non-found key, such as "usr.<id>", is decoded into an EntityReference; keys with no
        // known prefix, or whose remainder is neither an ID nor a value, are dropped.
        return logger.getNonFoundValues().stream()
            .map(WFEngineTNameLoader.WorkflowDependency::decodeString)
            .filter(Optional::isPresent)
            .map(Optional::get)
                .collect(Collectors.toList());
    }

    /**
     * Parses the import XML with a T_TName built from the given loader.
     *
     * @param xmlbytes
     * @param taskTypeID
     * @param loader
     * @return
     * @throws Exception
     */
    public static WF_TIteratorLogger checkImportWorkflowXML(byte[] xmlbytes, String taskTypeID,
    		WFEngineTNameLoader.TNameLoader loader) throws Exception {
        Document workflowdoc = byteArrayToDoc(xmlbytes);
        WF_TIteratorLogger logger;

        if (workflowdoc != null) {
            Element root = workflowdoc.getDocumentElement();
            String nodename = root.getNodeName();

            if (nodename.equals("bswf:process-definition")) {
                try {
                    // Here export is false, so loadTName builds a reversed map with keys by name
                    // and values by ID, turning names in imported XML back into this instance's
                    // IDs.
                    logger = analyseWorkflowXML(workflowdoc, taskTypeID, false, loader, false);
                } catch (NullPointerException ex) {
                    logger = new WF_TIteratorLogger(5);
                }
            } else {
                logger = new WF_TIteratorLogger(4);
            }
        } else {
            logger = new WF_TIteratorLogger(3);
        }
        return logger;
    }

    /**
     * Parses the xml in the export format of the workflow (with the WebCenter information).
     *
     * @param ctx
     * @param xmlbytes
     * @param taskTypeID
     * @param loader
     * @param forNamedConfigurationCompare
     * @return
     * @throws Exception
     */
    public static WF_TIteratorLogger enrichExportWorkflowXML(AppContext ctx, byte[] xmlbytes, String taskTypeID,
    		WFEngineTNameLoader.TNameLoader loader, boolean forNamedConfigurationCompare) throws Exception {
        WF_TIteratorLogger log;
        Document workflowdoc = byteArrayToDoc(xmlbytes);

        if (workflowdoc != null) {
            Element root = workflowdoc.getDocumentElement();
            // getElementsByTagName searches the whole tree; only the first webcenterinfo match is
            // removed from the root before a fresh one is added.
            NodeList nl = root.getElementsByTagName(sWebCenterElement);
            if (nl.getLength() > 0) {
                root.removeChild(nl.item(0));
            }

            // A null context, as passed by resolveWorkflowXML, skips writing webcenterinfo and
            // leaves the document without it.
            if (ctx != null) {
                Element webcenternode = workflowdoc.createElement(sWebCenterElement);
                root.appendChild(webcenternode);
                Element url = workflowdoc.createElement(sUniqueWebCenterElement);
                url.setTextContent(getUniqueWebCenterID(ctx));
                webcenternode.appendChild(url);
                Element version = workflowdoc.createElement(sWebCenterVersionElement);
                version.setTextContent(VersionUtils.webcenterVersionMajor);
                webcenternode.appendChild(version);
            }

            // Here export is true, so keys are object IDs and values are "<prefix+name/>" forms;
            // unlike the checking methods, a NullPointerException here is not caught.
            log = analyseWorkflowXML(workflowdoc, taskTypeID, true, loader, forNamedConfigurationCompare);

        } else {
            log = new WF_TIteratorLogger(3);
        }
        return log;
    }

    /**
     * Resolves attributes and other objects to their respectable tname format.
     */
    public static WF_TIteratorLogger resolveWorkflowXML(byte[] xmlbytes, String taskTypeID,
    		WFEngineTNameLoader.TNameLoader loader) throws Exception {
    	// Passing forNamedConfigurationCompare as true makes wctask nodes go to the executor
    	// registered for namedconfig.
    	return enrichExportWorkflowXML(null, xmlbytes, taskTypeID, loader, true);
     }

    private static Document byteArrayToDoc(byte[] bytes) {
        try {
            return WFEngineUtl.byteArrayToDoc(bytes);
        } catch (SAXException e) {
            sLogger.log(Level.SEVERE, e.getMessage(), e);
        } catch (IOException e) {
            sLogger.log(Level.SEVERE, e.getMessage(), e);
        }
        return null;
    }

    private static WF_TIteratorLogger analyseWorkflowXML(Document doc, T_TName tname,
    		boolean forNamedConfigurationCompare) throws Exception {
    	// Without an explicit registry, the executors come from a registry of all built-in ones.
    	return analyseWorkflowXML(doc, tname, new SimpleTaskExecutorRegistry(), forNamedConfigurationCompare);
    }

    private static WF_TIteratorLogger analyseWorkflowXML(Document doc, T_TName tname,
    		ITaskExecutorRegistry taskregistry, boolean forNamedConfigurationCompare) throws Exception {
        // The observer is called back by the iterator for each state node and workflow node, and
        // it edits those DOM elements in place.
        WF_TIterator iterator = new WF_TIterator(new WF_IObserver() {

            @Override
            public void verifyStateNode(String type, Element node, WF_TIteratorLogger logger, T_TName tname) {
                if (type.equals("end-state")) {
                    // Replace out context from new state.
                    String id = node.getAttribute("outctxt");
                    // Expects outctxt to contain an underscore. For "abc_2", number is "_2"
                    // (underscore kept) and the lookup key becomes "taskstatus.abc".
                    String number = id.substring(id.lastIndexOf("_"), id.length());
                    id = id.substring(0, id.lastIndexOf("_"));
                    String key = "taskstatus." + id;
                    try {
                        String newnumber = tname.ResolveKey(key);
                        // Resolved values are stored by addValueToTName as "<prefix+value/>". For
                        // example, "<taskstatus.Done/>" becomes "taskstatus.Done", then "Done", so
                        // outctxt becomes "Done_2".
                        if (newnumber.startsWith("<") && newnumber.endsWith("/>")) {
                            newnumber = newnumber.substring("<".length(), newnumber.indexOf("/>"));
                        }
                        newnumber = newnumber.substring("taskstatus.".length());

                        node.setAttribute("outctxt", newnumber + number);
                    } catch (T_ENoSuchKeyException e) {
                        // An unresolved status is only reported, and outctxt keeps its original
                        // value.
                        logger.reportValueNotFound(key);
                    }
                }
            }

			@Override
			public void verifyWorkflowNode(String type, Element node, Element resourceNode,
			        Element errorHandler, boolean inErrorTrail, WF_TIteratorLogger logger, T_TName tname) {

				String nodeType = forNamedConfigurationCompare && type.equals("wctask") ? "namedconfig" : type;

				// Node types with no registered executor are left unchanged.
				taskregistry.getExecuterByType(nodeType)
				    .ifPresent(texec -> texec.enrichWorkflowNode(nodeType, node, resourceNode, logger, tname));
			}
		});

        Pair<WF_TIteratorLogger, Document> resultPair = iterator.analyseWorkflow(doc, tname);

        WF_TIteratorLogger log = resultPair.getLeft();
        Document adaptedDoc = resultPair.getRight();
        // The iterator returns the rewritten document separately, so it is serialized onto the
        // logger, where callers can read the adapted XML.
        log.setAdaptedDocumentBytes(WFEngineUtl.Document2ByteArray(adaptedDoc));
        return log;
    }

    private static String getUniqueWebCenterID(AppContext ctx) throws Exception {
        return new ProfileDefaultDB().loadKey(ctx, "WC_HOST_URL");
    }

    private static WF_TIteratorLogger analyseWorkflowXML(Document doc, String taskTypeID, boolean export,
    		WFEngineTNameLoader.TNameLoader loader, boolean forNamedConfigurationCompare) throws Exception {
        // The export flag is inverted into the loader's reverse flag: exporting maps IDs to names,
        // and importing maps names to IDs.
        return analyseWorkflowXML(doc, WFEngineTNameLoader.loadTName(taskTypeID, !export, loader),
				forNamedConfigurationCompare);
    }
}
