/*
 * Builds and owns one workflow engine together with its database-backed persistence provider, and
 * exposes the operations the rest of the application uses to submit, resubmit, cancel, inspect and
 * trigger workflows. The constructor fills a WFEngineConfig document with the submitter factory,
 * the task executers and the project, email and URL attribute keys, parses it into a WF_TEngine,
 * then starts a WFEngineDBInstance and wraps it in a WM_TDBProvider. Start must run before
 * workflows execute, because it is what starts the provider and attaches it to the engine; Stop
 * shuts the engine down before the provider. Submitted documents are first rewritten by an
 * iterator observer that adds retry nodes and error-handler transitions. Import and export go
 * through a second observer that rewrites identifiers using a T_TName lookup table built from
 * database listings.
 */
package com.dorviza.webcenter.wfe;

import com.barco.bg.core.server.bgtypes.BG_TBGTypes;
import com.barco.bg.core.server.templatenames.T_EIncompatibleTypeException;
import com.barco.bg.core.server.templatenames.T_ENoSuchKeyException;
import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeListDB;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryListDB;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupMgrDB;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.PushThroughconfig;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserMgrDB;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskTypeDB;
import com.dorviza.webcenter.src.root.WcTaskTypeMgrDB;
import com.dorviza.webcenter.src.root.view.WcTaskTypeSpecificationView;
import com.dorviza.webcenter.src.root.view.WcTaskTypeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.util.VersionUtils;
import com.dorviza.webcenter.wfe.plugins.WFEngineAddToBOM;
import com.dorviza.webcenter.wfe.plugins.WFEngineApprovalStage;
import com.dorviza.webcenter.wfe.plugins.WFEngineApprovalTask;
import com.dorviza.webcenter.wfe.plugins.WFEngineAssignDocumentAttributeCategory;
import com.dorviza.webcenter.wfe.plugins.WFEngineCHILIToPDFExport;
import com.dorviza.webcenter.wfe.plugins.WFEngineCopyDocumentAttributes;
import com.dorviza.webcenter.wfe.plugins.WFEngineCopyMoveDocument;
import com.dorviza.webcenter.wfe.plugins.WFEngineCreateProject;
import com.dorviza.webcenter.wfe.plugins.WFEngineErrorhandler;
import com.dorviza.webcenter.wfe.plugins.WFEngineExecuteJS;
import com.dorviza.webcenter.wfe.plugins.WFEngineGS1Export;
import com.dorviza.webcenter.wfe.plugins.WFEngineImportDynamicBarcode;
import com.dorviza.webcenter.wfe.plugins.WFEngineImportDynamicContent;
import com.dorviza.webcenter.wfe.plugins.WFEngineImportDynamicGraphics;
import com.dorviza.webcenter.wfe.plugins.WFEngineImportDynamicTable;
import com.dorviza.webcenter.wfe.plugins.WFEngineNewTaskExecuter;
import com.dorviza.webcenter.wfe.plugins.WFEngineNotificationTask;
import com.dorviza.webcenter.wfe.plugins.WFEnginePushDocumentToDAM;
import com.dorviza.webcenter.wfe.plugins.WFEngineRetryHandler;
import com.dorviza.webcenter.wfe.plugins.WFEngineRouter;
import com.dorviza.webcenter.wfe.plugins.WFEngineSelectDocRefChild;
import com.dorviza.webcenter.wfe.plugins.WFEngineSelectDocRefParent;
import com.dorviza.webcenter.wfe.plugins.WFEngineSelectFile;
import com.dorviza.webcenter.wfe.plugins.WFEngineSetDocumentAttribute;
import com.dorviza.webcenter.wfe.plugins.WFEngineSetProjectAttribute;
import com.dorviza.webcenter.wfe.plugins.WFEngineSetProjectStatus;
import com.dorviza.webcenter.wfe.plugins.WFEngineSetSpecification;
import com.dorviza.webcenter.wfe.plugins.WFEngineSetTableContent;
import com.dorviza.webcenter.wfe.plugins.WFEngineSetTaskStatus;
import com.dorviza.webcenter.wfe.plugins.WFEngineSetTextContentProperty;
import com.dorviza.webcenter.wfe.plugins.WFEngineStopApprovalTask;
import com.dorviza.webcenter.wfe.plugins.WFEngineSubmitWorkflow;
import com.dorviza.webcenter.wfe.plugins.WFEngineSyncWithWorkflow;
import com.dorviza.webcenter.wfe.plugins.WFEngineWaitTask;
import com.dorviza.webcenter.wfe.plugins.WFEngineXLIFFExport;
import com.dorviza.webcenter.wfe.plugins.WFEngineXLIFFImport;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.webcenter.wfe.submitter.WFEngineSubmitterFactory;
import com.dorviza.wf.eng.WF_ITaskExecuter;
import com.dorviza.wf.eng.WF_TEngine;
import com.dorviza.wf.iterator.WF_IObserver;
import com.dorviza.wf.iterator.WF_TIterator;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Each instance holds one config document, one engine and one provider, created in that order by
 * the constructor; the static blocks run once per class load, before any instance exists.
 */
public class WFEngineFactory
{
	static
	{
		// Registers WFEngineTokenData with BG_TBGTypes by its simple name and package, and gives
		// BG_TBGTypes this class's loader for resolving registered types.
		BG_TBGTypes.RegisterBGType(WFEngineTokenData.class.getSimpleName(), WFEngineTokenData.class.getPackage().getName());
		BG_TBGTypes.SetClassLoader(WFEngineFactory.class.getClassLoader());
	}

//
// Private Static Data
//	
	private static Logger sLogger = LogMgr.getLogger(WFEngineFactory.class);
	
	/**
	 * Element names written into exported workflows by EnrichExportWorkflowXML; they are assigned
	 * in the second static block.
	 */
	private static String sWebCenterElement;
	private static String sUniqueWebCenterElement;
	private static String sWebCenterVersionElement;
	
//
// Private data
//
	private final WFEngineConfig iConfig = new WFEngineConfig();
	/**
	 * Final and built only after the config document is complete, so the engine parses a document
	 * that already lists every executer and attribute key.
	 */
	private final WF_TEngine iWFEngine;
	/**
	 * Assigned only in the constructor, after the database has started; the getters below still
	 * guard against null.
	 */
	private WM_TDBProvider iWCDB;
	
//
// Ctor
//
	static
	{
		sWebCenterElement = "webcenterinfo";
		sUniqueWebCenterElement = "url";
		sWebCenterVersionElement = "version";
	}

	/**
	 * A negative max_token_count leaves the provider's token limits unchanged, and in that case
	 * max_token_data_size is ignored too; for example (-1, 5000, false) never applies the 5000.
	 */
	public WFEngineFactory(int max_token_count, int max_token_data_size, boolean skipBootTriggers)
	{
		// The submitter factory registered here is the one getDefaultWorkflowSubmitterFactory
		// returns to submitWorkflow and reSubmitWorkflow.
		iConfig.addWorkFlowSubmitterFactory(new WFEngineSubmitterFactory());
        // Each executer is written into the TaskExecuterFactories section of the config document,
        // which getWFActions later reads and ParseConfigData turns into engine factories.
        iConfig.addTaskExecuter(new WFEngineNewTaskExecuter());
        iConfig.addTaskExecuter(new WFEngineRouter());
        iConfig.addTaskExecuter(new WFEngineSetProjectStatus());
        iConfig.addTaskExecuter(new WFEngineSetTaskStatus());
        iConfig.addTaskExecuter(new WFEngineSetSpecification());
        iConfig.addTaskExecuter(new WFEngineSetProjectAttribute());
        iConfig.addTaskExecuter(new WFEngineSetDocumentAttribute());
        iConfig.addTaskExecuter(new WFEngineSelectFile());
        iConfig.addTaskExecuter(new WFEngineCopyMoveDocument());
        iConfig.addTaskExecuter(new WFEngineApprovalTask());
        iConfig.addTaskExecuter(new WFEngineApprovalStage());
        iConfig.addTaskExecuter(new WFEngineStopApprovalTask());
        iConfig.addTaskExecuter(new WFEngineNotificationTask());
        iConfig.addTaskExecuter(new WFEngineSubmitWorkflow());
        iConfig.addTaskExecuter(new WFEngineSyncWithWorkflow());
        iConfig.addTaskExecuter(new WFEngineCreateProject());
        iConfig.addTaskExecuter(new WFEngineWaitTask());
        iConfig.addTaskExecuter(new WFEngineAddToBOM());
        iConfig.addTaskExecuter(new WFEngineErrorhandler());
        iConfig.addTaskExecuter(new WFEngineRetryHandler());
        iConfig.addTaskExecuter(new WFEngineSelectDocRefParent());
        iConfig.addTaskExecuter(new WFEngineSelectDocRefChild());
        iConfig.addTaskExecuter(new WFEngineAssignDocumentAttributeCategory());
        iConfig.addTaskExecuter(new WFEngineExecuteJS());
        iConfig.addTaskExecuter(new WFEnginePushDocumentToDAM());
        iConfig.addTaskExecuter(new WFEngineCopyDocumentAttributes());
        iConfig.addTaskExecuter(new WFEngineCHILIToPDFExport());
        iConfig.addTaskExecuter(new WFEngineXLIFFExport());
        iConfig.addTaskExecuter(new WFEngineXLIFFImport());
        iConfig.addTaskExecuter(new WFEngineImportDynamicContent());
        iConfig.addTaskExecuter(new WFEngineGS1Export());
        iConfig.addTaskExecuter(new WFEngineSetTextContentProperty());
        iConfig.addTaskExecuter(new WFEngineSetTableContent());
        iConfig.addTaskExecuter(new WFEngineImportDynamicTable());
        iConfig.addTaskExecuter(new WFEngineImportDynamicGraphics());
        iConfig.addTaskExecuter(new WFEngineImportDynamicBarcode());
        
        for(int i = 0; i < WFEngineTNameUtl.sProjectInfoKeys.size(); i++)
        {
        	iConfig.registerProjectAttribute(WFEngineTNameUtl.sProjectInfoKeys.get(i));
        }
        for(int i = 0; i < WFEngineTNameUtl.sEmailKeys.size(); i++)
        {
        	iConfig.registerEmailAttribute(WFEngineTNameUtl.sEmailKeys.get(i));
        }
        for(int i = 0; i < WFEngineTNameUtl.sURLKeys.size(); i++)
        {
        	iConfig.registerURLAttribute(WFEngineTNameUtl.sURLKeys.get(i));
        }
        
        // Dumps the complete config document at FINE level.
        sLogger.fine(WFEngineUtl.Node2String(iConfig.getDocument()));
		iWFEngine = new WF_TEngine();
        // The class loader, the XML parser and the skip-triggers flag are set before
        // ParseConfigData, so they are already in place when the configuration is applied.
        iWFEngine.setClassLoader(this.getClass().getClassLoader());
        iWFEngine.setXMLParser(WFEngineUtl.getDocBuilder());
        
        iWFEngine.setSkipTriggersWhenBooting(skipBootTriggers);
		iWFEngine.ParseConfigData(iConfig.getDocument());
				
		WFEngineDBInstance db = new WFEngineDBInstance();
		db.DoSetup();
		// Waits up to 40 s for the database to start and then up to 40 s more for it to become
		// reachable; because of short-circuiting, a start timeout skips the reachability wait.
		// Either failure throws, so no factory object is produced.
		if ((db.WaitUntilStarted(40000) == false) || (db.WaitUntilReachable(40000) == false)) //. 40 sec
		{
			String msg = "Failed to start WFE DB!";
			sLogger.log(Level.SEVERE, msg);
			throw new RuntimeException(msg);
		}
			
		// The provider is only created here; it is started later, in Start.
		iWCDB = new WM_TDBProvider(db);
		
		if (max_token_count >= 0)
		{
			// Both limits are applied only when max_token_count is zero or more; see the
			// constructor note.
			iWCDB.setMaxTokensPerWF(max_token_count);
			iWCDB.setMaxTokenDataSize(max_token_data_size);
		}
	}
	
//
// Public utility methods
//
	public WF_TEngine getWFEngine()
	{
		// Returns the engine itself, so callers can act on it without going through this class.
		return iWFEngine;
	}
	
	public String getWFActions()
	{
		// Works on a deep clone, so removing internal executers and rebuilding sections never
		// alters the config document the engine was parsed from.
		Document doc = (Document) iConfig.getDocument().cloneNode(true);

		//. remove the taskexecuters which are marked internal
        Element taskExecs = (Element) doc.getDocumentElement().getElementsByTagName("TaskExecuterFactories").item(0);
        NodeList nl = taskExecs.getElementsByTagName("TaskExecuterFactory");
        for(int i = 0; i < nl.getLength(); i++) {
        	// For each factory entry, the class name is read from config-inline/class, and that
        	// config-inline is removed before the class is loaded. If loading or instantiation
        	// fails, the exception is logged and the entry stays without its config-inline.
        	Element taskEl = (Element) nl.item(i);
        	try {
	        	Element configInline = (Element) taskEl.getElementsByTagName("config-inline").item(0);
	        	String cl = null;
	        	if(configInline != null) {
	        		cl = configInline.getElementsByTagName("class").item(0).getTextContent();
	        		taskEl.removeChild(configInline);
	        	}
	        	
	        	// Entries that had no config-inline are left exactly as they are.
	        	if(cl != null) {
		        	Class c = Class.forName(cl);
					// Uses the executer class's no-argument constructor; non-internal executers
					// get a fresh config-inline written by toXML, and internal ones lose their
					// whole factory element.
					WFEngineAbstractTaskExecuter taskExec = (WFEngineAbstractTaskExecuter) c.newInstance();
					if(taskExec.isInternal() == false) {
						configInline = doc.createElement("config-inline");
						taskExec.toXML(configInline);
						taskEl.appendChild(configInline);
					}
					else {
						//. remove it; the node list is live, so the next element moves to index i
						taskEl.getParentNode().removeChild(taskEl);
						i--;
					}
	        	}
				
        	} catch (InstantiationException e) {
				sLogger.log(Level.SEVERE, e.getMessage(), e);
			} catch (IllegalAccessException e) {
				sLogger.log(Level.SEVERE, e.getMessage(), e);
			} catch (ClassNotFoundException e) {
				sLogger.log(Level.SEVERE, e.getMessage(), e);
			}
        }
        
      // add the project statusses to the actions xml
		EjbSetup _setup = new EjbSetup();
		try
		{
			_setup.setupEnvironment();
			_setup.setupWebCenterContext();
			AppContext ctx = _setup.getWebCenterContext();
			Element el = doc.getDocumentElement();
			// Any existing ProjectStatuses section is dropped and rebuilt from the database, with
			// one ProjectStatus element per status holding five child values.
			Element statuses = (Element) doc.getElementsByTagName("ProjectStatuses").item(0);
			if(statuses != null) {
				statuses.getParentNode().removeChild(statuses);
			}
			statuses = doc.createElement("ProjectStatuses");
			Vector<CustomProjectStatus> customStatusses = WFEngineTNameUtl.getProjectStatusses(ctx);
			for(int i = 0; i < customStatusses.size(); i++) {
				CustomProjectStatus status = customStatusses.get(i);
				Element statusEl = doc.createElement("ProjectStatus");
				// The short display order is written as decimal text, for example 3 becomes "3".
				addElement(statusEl,"DisplayOrder",Short.toString(status.getDisplayOrder()));
				addElement(statusEl,"ID",status.getObjectID());
				addElement(statusEl,"StatusName",status.getStatusName());
				addElement(statusEl,"LocName",status.getTranslatedName());
				addElement(statusEl,"LocKey",status.getTranslationTag());
				statuses.appendChild(statusEl);
			}
			el.appendChild(statuses);
			
			//-- add the workflow connections to the actions xml
			Element workflows = (Element) doc.getElementsByTagName("Workflows").item(0);
			if(workflows != null) {
				workflows.getParentNode().removeChild(workflows);
			}
			workflows = doc.createElement("Workflows");
			Vector<PushThroughconfig> pushThroughs = WFEngineTNameUtl.getWorkflowConnections(ctx);
			for(int i = 0; i < pushThroughs.size(); i++) {
				PushThroughconfig config = pushThroughs.get(i);
				Element workflow = doc.createElement("Workflow");
				addElement(workflow,"ID",config.getObjectID());
				addElement(workflow,"Name",config.getName());
				addElement(workflow,"UNC",config.getDestinationUNC());
				workflows.appendChild(workflow);
			}
			
			el.appendChild(workflows);
			//. add the version
			addElement(el,"WebCenterVersion",VersionUtils.webcenterVersionMajor); 
			
		} catch (Exception ex) {
			sLogger.log(Level.SEVERE, ex.getMessage(), ex);
		} finally {
			_setup.releaseConnections();
		}
	
        
        // Returns the clone serialized to a string, including any partial result after a logged
        // exception.
        return WFEngineUtl.Node2String(doc);
	}
	
	private void addElement(Element el, String key, String value) {
		// The child is created by the parent's owner document, and the value is set as text
		// content, so markup characters in names are escaped when serialized rather than parsed as
		// XML.
		Element keyEl = el.getOwnerDocument().createElement(key);
		keyEl.setTextContent(value);
		el.appendChild(keyEl);
	}
	
	/**
	 * Package-private entry point; errors parsing the bytes propagate to the caller as exceptions.
	 */
	String submitWorkflow(byte[] bytes, String id) throws Exception
	{
		return submitWorkflow(WFEngineUtl.byteArrayToDoc(bytes), id);
	}
	
	private String submitWorkflow(Document doc, String id) throws Exception
	{
		// If the engine already has a report for this id, nothing is submitted and null is
		// returned, so submitting the same id again has no effect.
		if(iWFEngine.GetWFReport(id) != null) {
			return null;
		}
		// The workflow is always enriched with error handling before the engine sees it.
		return iWFEngine.SubmitWF(enrichWorkflowForErrorHandling(doc), iConfig.getDefaultWorkflowSubmitterFactory(), id);
	}
	
	/**
	 * Runs the same enrichment as submission, from bytes to bytes, without submitting anything.
	 */
	public byte[] testToEnrichWorkflowForErrorHandling(byte[] wfbytes) throws Exception {
		return WFEngineUtl.Document2ByteArray(enrichWorkflowForErrorHandling(WFEngineUtl.byteArrayToDoc(wfbytes)));
	}
	
    private Document enrichWorkflowForErrorHandling(Document doc) throws Exception {
        // The state callback does nothing here. The node callback redirects every transition
        // targeting "errorcontinue_implicit" either to a generated retry node or, as an added
        // copy, to the workflow's error handler. No lookup table is involved.
        WF_TIterator iterator = new WF_TIterator(new WF_IObserver() {

			@Override
			public void verifyStateNode(String type,Element node, WF_TIteratorLogger rv, T_TName tname)
			{

				
			}

			@Override
			public void verifyWorkflowNode(String type, Element node,
					Element resourceNode, Element errorHandler, boolean inErrorTrail, 
					WF_TIteratorLogger logger, T_TName tname)
			{
				
				//  if the node contains a transition whith a target of error_continue, change it.
				//    if the error_continue node is not present into the node, generate it
				if (errorHandler == node)
					return;
				
				// For an action element, the workflow node is its parent; any other element is
				// treated as the workflow node itself.
				Element parentnode;
				if (node.getNodeName().equals("action"))
					parentnode = (Element)node.getParentNode();
				else
					parentnode = node;
				//1. see if node has output to error_continue
				String wfnodename = parentnode.getAttribute("name");
				// For example, a node named "approve" gets a retry node named
				// "approve_errorhandling".
				String errornodename = wfnodename + "_errorhandling";
				Element errornode = null;
				boolean addretrynode = true;
				// Data collectors and joins get no retry node and keep their original targets;
				// only the error-handler copy further down can still be added for them.
				if (type.equals("wfconstruct-datacollector")) {
					addretrynode = false;
				} else if (type.equals("join")) {
					addretrynode = false;
				}
				// getElementsByTagName matches all descendants of the workflow node, not only its
				// direct children.
				NodeList transitions = parentnode.getElementsByTagName("transition");
				for (int i=0;i<transitions.getLength();i++)
				{
					Element transition = (Element)transitions.item(i);
					if (transition.getAttribute("to").equals("errorcontinue_implicit"))
					{
						// At most one retry node is created per visited node; later matching
						// transitions of the same node reuse its name.
						if (errornode == null && addretrynode)
						{
							//create the error handling node
							errornode = node.getOwnerDocument().createElement("node");
							errornode.setAttribute("name", errornodename);
							
							Element wfaction = node.getOwnerDocument().createElement("action");
							wfaction.setAttribute("class", "retryhandler");
							
							Element wftransitionOK = node.getOwnerDocument().createElement("transition");
							wftransitionOK.setAttribute("name", errornodename + "wfoutput.ok" + "/1");
							wftransitionOK.setAttribute("to", wfnodename);
	
							Element wftransitionError = node.getOwnerDocument().createElement("transition");
							wftransitionError.setAttribute("name", errornodename + "wfoutput.error" + "/1");
							wftransitionError.setAttribute("to", "errorcontinue_implicit");
							
							errornode.appendChild(wfaction);
							errornode.appendChild(wftransitionOK);
							errornode.appendChild(wftransitionError);
							
							// The retry node is appended as a sibling of the workflow node, under
							// the same parent.
							parentnode.getParentNode().appendChild(errornode);
							
							//get the workflow layout element
							Element layout = (Element)node.getOwnerDocument().getDocumentElement().getElementsByTagName("layout").item(0);
							Element nodelayout = null;
							NodeList layoutChildren = layout.getElementsByTagName("wfelement");
							for (int j=0;j<layoutChildren.getLength();j++)
							{
								Node wfelement = layoutChildren.item(j);
								if (wfelement.getNodeType() == Node.ELEMENT_NODE && ((Element)wfelement).getAttribute("name").equals(wfnodename))
								{
									nodelayout=(Element)wfelement;
									break;
								}
							}
							// Without a matching layout entry, the retry node gets no layout.
							// Otherwise it gets a copy placed 100 below the original (preflocy 240
							// becomes 340) and labelled with the retry node's name.
							if (nodelayout != null)
							{
								Element newlayout = (Element)nodelayout.cloneNode(true);
								newlayout.setAttribute("name", errornodename);
								Element preflocy = (Element)newlayout.getElementsByTagName("preflocy").item(0);
								Element preflocyorig = (Element)nodelayout.getElementsByTagName("preflocy").item(0);
								int origy = Integer.parseInt(preflocyorig.getTextContent());
								preflocy.setTextContent(Integer.toString(origy+100));
								Element label = (Element)newlayout.getElementsByTagName("label").item(0);
								label.setTextContent(errornodename);
								layout.appendChild(newlayout);
							}
						}
						//add transition to error node
						if (addretrynode)
							transition.setAttribute("to", errornodename);
						
						// Outside an error trail, and when a handler exists, a copy of the
						// transition pointing at the handler's name is added next to it, so both
						// routes are present.
						if (errorHandler != null && !inErrorTrail) {
							Element transition2 = (Element) transition.cloneNode(true);
							transition2.setAttribute("to", errorHandler.getAttribute("name"));
							transition.getParentNode().appendChild(transition2);
						}
					}
				}
					
			}
		});
        
        // The iterator returns a pair; only the adapted document on the right is used.
        return iterator.analyseWorkflow(doc, null).getRight();
    }
    
	public void reTryWorkflow(String wfid, String token)
	{
		// The trigger name is the workflow id and the token joined by "_", with empty data. With a
		// 16-character id and a token of at least 18 characters, the name reaches 35 characters,
		// and FireTrigger recovers the token from index 17.
		FireTrigger(wfid + "_"+ token, "");
	}
	
    public String reSubmitWorkflow(byte[] wfDocument,byte[] wfReport,String wfid, String token) throws Exception {
        // The document is enriched again, exactly as on first submission; the stored report is
        // parsed and the single token is passed as a one-element array.
        return iWFEngine.ReSubmitWF(enrichWorkflowForErrorHandling(WFEngineUtl.byteArrayToDoc(wfDocument)),
                iConfig.getDefaultWorkflowSubmitterFactory(),
                wfid, WFEngineUtl.byteArrayToDoc(wfReport), new String[] {token});
    }
	
	/**
	 * Returns null after logging when the bytes are not well-formed XML or cannot be read. Callers
	 * check for null and report code 3.
	 */
	private Document byteArrayToDoc(byte[] bytes) {
		Document doc = null;
		
		try {
			doc = WFEngineUtl.byteArrayToDoc(bytes);
		} 
		catch (SAXException e) {
			sLogger.log(Level.SEVERE, e.getMessage(), e);
		} 
		catch (IOException e) {
			sLogger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		return doc;
	}
	
	/**
	 * Reads the "WC_HOST_URL" profile default. Connections are released in finally, and any
	 * exception propagates to EnrichExportWorkflowXML.
	 */
	private String getUniqueWebCenterID() throws Exception
	{
		String key = null;
		EjbSetup _setupUtil = new EjbSetup();
		try
		{
			_setupUtil.setupEnvironment();
  			_setupUtil.setupWebCenterContext();
  			ProfileDefaultDB pdb = new ProfileDefaultDB();
			key = pdb.loadKey(_setupUtil.getWebCenterContext(), "WC_HOST_URL");
		}
		finally {
			_setupUtil.releaseConnections();
		}
		return key;
	}
	
	public WFEngineAbstractTaskExecuter getTaskExecuter(String type) {
		// Returns an executer only when the engine's factory for this type produces a
		// WFEngineDefaultTaskExecuter, which is then asked for the type-specific executer; every
		// other case returns null.
		WFEngineTaskExecuterFactory factory = (WFEngineTaskExecuterFactory) iWFEngine.GetTaskExecuterFactory(type);
		if(factory != null) {
			WF_ITaskExecuter exec = factory.CreateTaskExecuter();
			if(exec instanceof WFEngineDefaultTaskExecuter) {
				return ((WFEngineDefaultTaskExecuter) exec).getTaskExecuter(type);
			}
		}
		return null;
	}
	
	public void waitUntilAsyncExecutionsDone() {
		// Uses the type of a fresh WFEngineNewTaskExecuter to reach the default executer and
		// blocks until its asynchronous work finishes. It does nothing if no such factory is
		// registered.
		WFEngineTaskExecuterFactory factory = (WFEngineTaskExecuterFactory) iWFEngine.GetTaskExecuterFactory(new WFEngineNewTaskExecuter().getType());
		if(factory != null) {
			WF_ITaskExecuter exec = factory.CreateTaskExecuter();
			if(exec instanceof WFEngineDefaultTaskExecuter) {
				((WFEngineDefaultTaskExecuter) exec).waitUntilAsyncExecutionsDone();
			}
		}
	}
	
	/**
	 * With id "123", name "Color", prefix "att." and reverse false, this defines key "att.123"
	 * with value "<att.Color/>". With reverse true it defines "att.Color" with value "<att.123/>".
	 * A null prefix counts as empty.
	 */
	private void addValueToTName(String objectid, String objectname, String prefix, boolean reverse, T_TName tname) {
		String key,value;
		if(reverse == false) {
			key = objectid;
			value = objectname;
		}
		else {
			key = objectname;
			value = objectid;			
		}
		if(prefix == null) prefix = "";
		key = prefix + key;
		value = "<" + prefix + value + "/>";
		// The key is defined before its value is set. Lookup exceptions from SetValue are
		// swallowed, so a failed entry simply stays without a value.
		tname.Define(key, T_TName.sName, T_TName.sName);
		try {
			tname.SetValue(key, value);
		} catch (T_ENoSuchKeyException e) {
			
		} catch (T_EIncompatibleTypeException e) {
			
		}
	}
	
	private T_TName loadTName(String taskTypeID, boolean reverse) {
		// Builds the lookup table from attributes, categories, this task type's specifications,
		// users, groups, roles, project and task statuses, workflow connections and task types. If
		// any load throws, the exception is logged and the table built so far is returned.
		T_TName iName = new T_TName();
		EjbSetup _setup = new EjbSetup();
		Attribute attribute;
		try
		{
			_setup.setupEnvironment();
  			_setup.setupWebCenterContext();
			AttributeListDB listdb = new AttributeListDB();
			Vector<Attribute> list = new Vector<Attribute>();
			listdb.loadList(_setup.getWebCenterContext(), list, null);
			
			for(Iterator<Attribute> iterator = list.iterator(); iterator.hasNext(); ) {
				attribute = iterator.next();
				addValueToTName(attribute.getObjectID(), attribute.getName(), "att.", reverse, iName);
				// Every attribute is registered under both "att." and "docatt.", and
				// document-reference attributes also under "docrefatt.".
				addValueToTName(attribute.getObjectID(), attribute.getName(), "docatt.", reverse, iName);
				if(attribute.isDocReferenceType()) {
					addValueToTName(attribute.getObjectID(), attribute.getName(), "docrefatt.", reverse, iName);
				}
			}
			
			CategoryListDB categoryListDB = new CategoryListDB();
			Vector<Category> acatList = new Vector<Category>();
			categoryListDB.loadList(_setup.getWebCenterContext(), acatList, null);
			for (Category acat : acatList) {
				addValueToTName(acat.getObjectID(), acat.getName(), "attcat.", reverse, iName);
			}
			
        	WcTaskTypeDB taskTypeDB = new WcTaskTypeDB();
			Vector<WcTaskTypeSpecificationView> tasktypespeclist = new Vector<>();
			taskTypeDB.loadSpecifications(_setup.getWebCenterContext(), taskTypeID, tasktypespeclist, null);
			for (WcTaskTypeSpecificationView specview : tasktypespeclist) {
				addValueToTName(specview.getSpecification().getObjectID(), specview.getSpecification().getName(), "spec.", reverse, iName);
			}
			
			UserMgrDB userDB = new UserMgrDB();
			Vector<User> users = new Vector<User>();
			userDB.loadListOfUsers(_setup.getWebCenterContext(), users, null);
			for(Iterator<User> userIterator = users.iterator(); userIterator.hasNext(); ) {
				User user = userIterator.next();
				addValueToTName(user.getObjectID(), user.getName(), "usr.", reverse, iName);
			}
			
			GroupMgrDB groupDB = new GroupMgrDB();
			Vector<Group> groups = new Vector<Group>();
			groupDB.loadList(_setup.getWebCenterContext(), groups, null,false);
			for(Iterator<Group> groupIterator = groups.iterator(); groupIterator.hasNext(); ) {
				Group group = groupIterator.next();
				addValueToTName(group.getObjectID(), group.getName(), "grp.", reverse, iName);
			}
			
			// The second listing, with the flag set to true, reuses the same vector; each entry it
			// yields is registered under both "grp." and "role.".
			groupDB.loadList(_setup.getWebCenterContext(), groups, null,true);
			for(Iterator<Group> roleIterator = groups.iterator(); roleIterator.hasNext(); ) {
				Group group = roleIterator.next();
				addValueToTName(group.getObjectID(), group.getName(), "grp.", reverse, iName);
				addValueToTName(group.getObjectID(), group.getName(), "role.", reverse, iName);
			}
			
			//-- Export additional objectname-objectid tags for project statusses
			Vector<CustomProjectStatus> statuses = WFEngineTNameUtl.getProjectStatusses(_setup.getWebCenterContext());
			for(CustomProjectStatus customProjectStatus: statuses) {
				addValueToTName(customProjectStatus.getObjectID(), customProjectStatus.getStatusName(), "projectstatus.", reverse, iName);
			}
			Vector<WcStatus> wcstatuses = WFEngineTNameUtl.getTaskStatuses(_setup.getWebCenterContext());
			for(WcStatus wcstatus: wcstatuses)
			{
				addValueToTName(wcstatus.getObjectID(), wcstatus.getStatusName(), "taskstatus.", reverse, iName);
			}
			
			Vector<PushThroughconfig> wfconnections = WFEngineTNameUtl.getWorkflowConnections(_setup.getWebCenterContext());
			for(PushThroughconfig pushThroughconfig:wfconnections)
			{
				addValueToTName(pushThroughconfig.getObjectID(), pushThroughconfig.getName(), "workflowconnection.", reverse, iName);
			}
			Vector<WcTaskTypeView> tasktypelist = new Vector<WcTaskTypeView>();
			WcTaskTypeMgrDB db = new WcTaskTypeMgrDB();
			db.loadTaskTypeViewList(_setup.getWebCenterContext(), tasktypelist, null);
			for(WcTaskTypeView wctasktype:tasktypelist) {
				addValueToTName(wctasktype.getTaskType().getObjectID(), wctasktype.getTaskType().getTaskTypeName(), "tasktype.", reverse, iName);
			}
		} catch (Exception ex) {
			sLogger.log(Level.SEVERE, ex.getMessage(), ex);
		} finally {
			_setup.releaseConnections();
		}
		return iName;
	}
	
	private WF_TIteratorLogger analyseWorkflowXML(Document doc, String taskTypeID, boolean export) throws Exception {
		// Export builds id-to-name entries and import builds name-to-id entries. For example, an
		// imported reference "att.Color" resolves to "<att.123/>".
		return analyseWorkflowXML(doc, taskTypeID, loadTName(taskTypeID, !export));
	}
	
	private WF_TIteratorLogger analyseWorkflowXML(Document doc, String taskTypeID, T_TName tname) throws Exception {
		// End states have their outctxt remapped through "taskstatus." keys. Every other workflow
		// node is passed to its executer's enrichWorkflowNode, if getTaskExecuter finds one.
		WF_TIterator iterator = new WF_TIterator(new WF_IObserver() {
			@Override
			public void verifyStateNode(String type, Element node, WF_TIteratorLogger rv, T_TName tname) {
				if(type.equals("end-state"))
				{
					String id = node.getAttribute("outctxt");
					// For outctxt "Done_2", the suffix "_2" keeps its underscore and the key
					// becomes "taskstatus.Done". A value of "<taskstatus.17/>" is stripped to
					// "17", giving "17_2".
					String number = id.substring(id.lastIndexOf("_"), id.length());
					id = id.substring(0,id.lastIndexOf("_"));
					String key = "taskstatus." + id;
					try
					{
						String newnumber = tname.ResolveKey(key);
						if(newnumber.startsWith("<") && newnumber.endsWith("/>"))
						{
							newnumber = newnumber.substring("<".length(), newnumber.indexOf("/>"));
						}
						newnumber = newnumber.substring("taskstatus.".length());
						node.setAttribute("outctxt", newnumber+number);
					}
					catch(T_ENoSuchKeyException e)
					{
						// Unknown status names are recorded on the logger and the attribute is
						// left unchanged.
						rv.reportValueNotFound(key);
					}
				}
			}

			@Override
			public void verifyWorkflowNode(String type, Element node, Element resourceNode, Element errorHandler,
					boolean inErrorTrail, WF_TIteratorLogger rv, T_TName tname) {
				WFEngineAbstractTaskExecuter texec = getTaskExecuter(type);
				if(texec != null) {
					texec.enrichWorkflowNode(type,node, resourceNode, rv, tname);
				}
			}
		});
		Pair<WF_TIteratorLogger, Document> resultPair = iterator.analyseWorkflow(doc, tname);
		WF_TIteratorLogger log = resultPair.getLeft();
		Document adaptedDoc = resultPair.getRight();
		// The rewritten document is stored on the logger as bytes, so callers get the diagnostics
		// and the adapted workflow from one return value.
		log.setAdaptedDocumentBytes(WFEngineUtl.Document2ByteArray(adaptedDoc));
		return log;
	}
	
	/**
	 * Result codes: 3 when the bytes do not parse, 4 when the root is not bswf:process-definition,
	 * and 5 when analysis throws a NullPointerException. Otherwise the import analysis runs with
	 * the name-to-id table.
	 */
	public WF_TIteratorLogger CheckImportWorkflowXML(byte[] xmlbytes, String taskTypeID) throws Exception {
		Document workflowdoc = byteArrayToDoc(xmlbytes);
		WF_TIteratorLogger log;
		if (workflowdoc != null) {
			Element root = workflowdoc.getDocumentElement();
			String nodename = root.getNodeName();
			if (nodename.equals("bswf:process-definition") == false) {
				log = new WF_TIteratorLogger(4);
			} else {
				try {
					log = analyseWorkflowXML(workflowdoc, taskTypeID, false);
				} catch (NullPointerException ex) {
					log = new WF_TIteratorLogger(5);
				}
			}
		} else {
			log = new WF_TIteratorLogger(3);
		}
		return log;
	}

	public Vector<String> CheckWorkflowDependencies(byte[] xmlbytes, String taskTypeID) throws Exception {
		Document workflowdoc = byteArrayToDoc(xmlbytes);
		WF_TIteratorLogger log;
		if (workflowdoc != null) {
			Element root = workflowdoc.getDocumentElement();
			String nodename = root.getNodeName();
			if (nodename.equals("bswf:process-definition") == false) {
				log = new WF_TIteratorLogger(4);
			} else {
				try {
					// Uses an empty table, so lookups that go through it find nothing; the
					// not-found values then name the objects the workflow refers to.
					log = analyseWorkflowXML(workflowdoc, taskTypeID, new T_TName());
				} catch (NullPointerException ex) {
					log = new WF_TIteratorLogger(5);
				}
			}
		} else {
			log = new WF_TIteratorLogger(3);
		}
		return log.getNonFoundValues();
	}
	
	/**
	 * Replaces the first webcenterinfo element with a new one holding the host URL and major
	 * version, then runs the export analysis with the id-to-name table. Unlike the check methods,
	 * it does not check the root element name or catch NullPointerException.
	 */
	public WF_TIteratorLogger EnrichExportWorkflowXML(byte[] xmlbytes, String taskTypeID) throws Exception {
		Document workflowdoc = byteArrayToDoc(xmlbytes);
		WF_TIteratorLogger log;
		if (workflowdoc != null) {
			Element root = workflowdoc.getDocumentElement();
			
			NodeList nl = root.getElementsByTagName(sWebCenterElement);
			if(nl.getLength() > 0)
			{
				root.removeChild(nl.item(0));
			}
			Element webcenternode = workflowdoc.createElement(sWebCenterElement);
			root.appendChild(webcenternode);
			Element url = workflowdoc.createElement(sUniqueWebCenterElement);
			// Exceptions from the profile lookup propagate out of this method.
			url.setTextContent(getUniqueWebCenterID());
			webcenternode.appendChild(url);
			Element version = workflowdoc.createElement(sWebCenterVersionElement);
			version.setTextContent(VersionUtils.webcenterVersionMajor);
			webcenternode.appendChild(version);
			
			log = analyseWorkflowXML(workflowdoc, taskTypeID, true);
		} else {
			log = new WF_TIteratorLogger(3);
		}
		return log;
	}
	
	public boolean cancelWorkflow(String id) {
		// Cancels only workflows the engine still reports on; an unknown id returns false.
		if(iWFEngine.GetWFReport(id) != null) {
			return iWFEngine.CancelWF(id);
		}
		return false;
	}
	
	public String getWFReport(String id) {
		// The "task."-prefixed id is tried first; the plain id is used only when that finds
		// nothing. Returns null if neither has a report.
		Document doc = iWFEngine.GetWFReport("task." + id);
		if(doc == null) {
			doc = iWFEngine.GetWFReport(id);
		}
		if(doc != null) {
			return WFEngineUtl.Node2String(doc);
		}
		return null;
	}

	public boolean updateSubTask(ProjectWcTask task) {
		// Fires a trigger named after the task's object id, with the task itself as data; the
		// return value is always true.
		FireTrigger(task.getObjectID(), task);
		return true;
	}
	
//
// Engine methods
//	
	public boolean Start()
	{
		// The provider is started and attached before the engine starts. Any exception is logged
		// and turned into a false result instead of being thrown.
		boolean retval = true;
		sLogger.info("Starting...");
		try
		{
			iWCDB.Start();
			iWFEngine.setPersistencyProvider(iWCDB);
			iWFEngine.Start();
		}
		catch (Exception ex)
		{
			retval = false;
			sLogger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		return retval;
	}
	
	public void PrepareStop()
	{
		try
		{
			sLogger.info("Prepare Stopping...");
			// Failures are logged and not rethrown, so shutdown can continue to Stop.
			iWFEngine.PrepareStop();
		}
		catch (Exception ex)
		{
			sLogger.log(Level.SEVERE, "Failed to prepare to stop the Workflow Engine", ex);
		}
	}

	public void Stop()
	{
		try
		{
			sLogger.info("Stopping...");
			// The engine stops before the provider it persists through; an engine failure skips
			// the provider stop and is only logged.
			iWFEngine.Stop();
			if (iWCDB != null)
			{
				iWCDB.Stop();
			}
		}
		catch (Exception ex)
		{
			sLogger.log(Level.SEVERE, "Failed to stop the Workflow Engine", ex);
		}
	}

	public void DropTables() throws Exception 
	{
		// Delegates to the provider; any failure propagates to the caller.
		iWCDB.DropTables();
	}
	
	public void FireTrigger(String trigger, Object data)
	{
		// Wraps the single trigger and its data in one-element lists, as the engine's API expects.
		ArrayList<String> triggers = new ArrayList<String>(1);
		triggers.add(trigger);
		ArrayList<Object> triggersdata = new ArrayList<Object>(1);
		triggersdata.add(data);
		// A trigger of 35 or more characters is also given a token id: everything after the first
		// 17 characters, which is the 16-character length of "00001_0000000001" plus the
		// separator. For a 35-character trigger, this leaves the last 18 characters.
		if(trigger.length() >= 35) {
			int wfIDLength = "00001_0000000001".length();
			String tokenID = trigger.substring(wfIDLength + 1);
			ArrayList<String> tokenIDs = new ArrayList<String>(1);
			tokenIDs.add(tokenID);
			iWFEngine.FireTrigger(triggers, triggersdata, tokenIDs);
		}
		else
		{
			// Shorter triggers, such as task object ids from updateSubTask, are fired without a
			// token list.
			iWFEngine.FireTrigger(triggers, triggersdata);
		}

	}
	public void FireTriggersForWF(String wfid) throws Exception
	{
		// Delegates directly to the engine; exceptions propagate.
		iWFEngine.FireTriggersForWF(wfid);
	}
	
	public int getConfiguredMaxNumberOfTokens()
	{
		// Returns 0 with a warning when no provider exists, rather than throwing.
		if (iWCDB != null)
			return iWCDB.getMaxTokensPerWF();
		else {
			sLogger.log(Level.WARNING, "iWCDB is null. Cannot return getMaxTokensPerWF.");
			return 0;
		}
	}
	
	public int getConfiguredMaxTokenDataSize()
	{
		// Same fallback as above: 0 and a warning when the provider is null.
		if (iWCDB != null)
			return iWCDB.getMaxTokenDataSize();
		else {
			sLogger.log(Level.WARNING, "iWCDB is null. Cannot return getMaxTokenDataSize");
			return 0;
		}
	}
	
	public boolean isSkipBootTriggers() {
		// Reads the flag back from the engine, where the constructor stored it.
		return iWFEngine.isSkipTriggersWhenBooting();
	}

    public WM_TDBProvider getExtTokenDataPersistencyProvider()
    {
        // Both getters return the same provider instance, which stores token data as well as
        // tokens.
        return iWCDB;
    }
    
    public WM_TDBProvider getTokenPersistencyProvider()
    {
        return iWCDB;
    }

}
