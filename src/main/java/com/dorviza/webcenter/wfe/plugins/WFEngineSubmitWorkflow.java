/*
 * Submits a job to an external workflow engine and turns the engine's later callback into output
 * tokens for this node. Execute marks the node as running, registers a unique trigger and then
 * calls ExecuteAsync. ExecuteAsync reads the node parameters, builds a callback URL that carries
 * the trigger, gathers public parameters from the project, the first document, the task and a
 * custom list, and hands everything to ExportToJDF.launchWorkflow. handleTrigger later receives
 * the engine's multipart response or a Pair, routes token data to an output, removes the trigger
 * and consumes the token. The getMenus and getParameter* methods describe the designer panels, and
 * their arrays for one menu key line up index by index.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.bom.ProjectDocBOM;
import com.dorviza.webcenter.bom.ProjectDocBOMMgrDB;
import com.dorviza.webcenter.jdf.ExportToJDF;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationMgrDB;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.webcenter.wfe.util.WFEngineMimeHandler;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WFEngineSubmitWorkflow extends WFEngineAbstractTaskExecuter{

	private static final Logger log = LogMgr.getLogger(WFEngineSubmitWorkflow.class);
	/**
	 * These keys are used to read node values through getParameter and are also returned by
	 * getParameterKeys as the designer's description keys.
	 */
	private static final String PARAMETERMENU="sw.menuParameters";
	private static final String WORKFLOWENGINE="sw.workflowengine";
	private static final String WORKFLOWNAME="sw.workflowname";
	private static final String SENDDOCUMENTS = "sw.sendDocuments";
	/**
	 * Derived key "sw.sendDocuments.sendPreviousVersion". getParameterClasses nests it under the
	 * send-documents Boolean.
	 */
	private static final String SENDPREVIOUSVERSION = SENDDOCUMENTS + ".sendPreviousVersion";
	private static final String PREVIOUSVERSIONSUFFIX = SENDDOCUMENTS + ".previousVersionSuffix";
	private static final String MODE="sw.mode";
	private static final String MODEJOB="sw.modeajob";
	private static final String ORDERID="sw.orderid";
	private static final String SUBORDERID="sw.suborderid";
	private static final String MODECONTAINER="sw.modebcontainer";
	private static final String CONTAINER="sw.container";
	private static final String PRIORITY="sw.priority";
	/**
	 * getWorkflowPriority matches each label key to the int after it. For example,
	 * "sw.priority.high" yields 84.
	 */
	private static final String PRIORITY_LOW="sw.priority.low";
	private static final int PRIORITY_LOW_INT=17;
	private static final String PRIORITY_NORMAL="sw.priority.normal";
	private static final int PRIORITY_NORMAL_INT=50;
	private static final String PRIORITY_HIGH="sw.priority.high";
	private static final int PRIORITY_HIGH_INT=84;

	private static final String WORKFLOWPARAMETERMENU="sw.menuWorkflowParameters";
	private static final String PROJECTPROPERTIES="sw.projectProperties";
	private static final String DOCUMENTPROPERTIES="sw.documentProperties";
	private static final String PROJECTATTRIBUTES="sw.projectAttributes";
	private static final String DOCUMENTATTRIBUTES="sw.documentAttributes";
	private static final String TASKSPECIFICATIONS="sw.taskSpecifications";
	private static final String CUSTOMLIST="sw.customList";
	private static final String CUSTOMLISTPARAMETER="sw.customListParameter";
	private static final String PUBLICPARAMETERS="sw.publicparameters";


	/**
	 * These are output connector names, used by getWorkflowOutputs and by handleTrigger when it
	 * adds out data.
	 */
	private static String sOutputWFOK="wfoutput.wfok";
	private static String sOutputWFFailed="wfoutput.wffailed";
	private static String sOutputError="wfoutput.error";

	/**
	 * Maps a substring of an engine error text to a language key. An error containing
	 * "AT_ENoSuchTicket" is reported as "sw.noSuchTicket". Because this is a HashMap, the order of
	 * checking is unspecified if several keys ever match one error.
	 */
	private static final Map<String, String> ERROR_TO_LANGKEY;
	static {
		Map<String, String> errorToLangkey = new HashMap<String, String>();
		errorToLangkey.put("AT_ENoSuchTicket", "sw.noSuchTicket");
		ERROR_TO_LANGKEY = errorToLangkey;
	}

	/**
	 * Get menu keys for the parameter menus
	 */
	@Override
	public String[] getMenus() {
		return new String[] {PARAMETERMENU, WORKFLOWPARAMETERMENU};
	}

	/**
	 * Return description keys for the different parameters.
	 */
	@Override
	public String[] getParameterKeys(String sMenuKey) {
		// A switch on a String throws NullPointerException for a null key, and an unknown key
		// yields an empty array.
		switch (sMenuKey) {
		case PARAMETERMENU:
			return new String[] {WORKFLOWENGINE, WORKFLOWNAME, PRIORITY, SENDDOCUMENTS, MODE};
		case WORKFLOWPARAMETERMENU:
			return new String[] {PROJECTPROPERTIES, DOCUMENTPROPERTIES , PROJECTATTRIBUTES, DOCUMENTATTRIBUTES, TASKSPECIFICATIONS, CUSTOMLIST};
		}

		return new String[0];
	}

	/**
	 * Return default classes for the different parameters.
	 */
	@Override
	public Object[] getParameterClasses(String sMenuKey) {
		// Each position holds the default for the key at the same index in getParameterKeys. The
		// engine and the name default to "". The priority is an enum whose choices are listed
		// normal first. Send-documents is a Pair of sub-parameters and a default of true. The mode
		// maps each radio choice to the sub-parameters it shows.
		switch (sMenuKey) {
		case PARAMETERMENU:
			Hashtable<String, WFEngineParameterWrapper[]> mode = new Hashtable<String, WFEngineParameterWrapper[]>();
			WFEngineParameterWrapper order = new WFEngineParameterWrapper(ORDERID, "String", "<projname/>");
			WFEngineParameterWrapper suborder = new WFEngineParameterWrapper(SUBORDERID, "String", "");
			WFEngineParameterWrapper container = new WFEngineParameterWrapper(CONTAINER, "String", "file://aeserver/containername");
			Hashtable<String, WFEngineParameterWrapper[]> sendDocuments = new Hashtable<String, WFEngineParameterWrapper[]>();
			Hashtable<String, WFEngineParameterWrapper[]> sendPreviousVersionSubComponents = new Hashtable<String, WFEngineParameterWrapper[]>();
			WFEngineParameterWrapper previousVersionSuffix = new WFEngineParameterWrapper(PREVIOUSVERSIONSUFFIX, "String", "_PVS");
			sendPreviousVersionSubComponents.put("enabled", new WFEngineParameterWrapper[]{previousVersionSuffix});
			// This is a Boolean defaulting to false. Its suffix sub-parameter is keyed under
			// "enabled", and it is itself shown under the send-documents "visible" entry.
			WFEngineParameterWrapper sendPreviousVersionParameter = new WFEngineParameterWrapper(SENDPREVIOUSVERSION, "Boolean", new Pair<Hashtable<String, WFEngineParameterWrapper[]>, Object>(sendPreviousVersionSubComponents, false));
			sendDocuments.put("visible", new WFEngineParameterWrapper[]{sendPreviousVersionParameter});
			// The keys of this table are the radio choices. Job mode carries the order and
			// sub-order IDs, and container mode carries the container path.
			mode.put(MODEJOB, new WFEngineParameterWrapper[]{order, suborder});
			mode.put(MODECONTAINER, new WFEngineParameterWrapper[]{container});
			return new Object[] {"", "",
					new String[]{PRIORITY_NORMAL, PRIORITY_LOW, PRIORITY_HIGH},
					new Pair<Hashtable<String, WFEngineParameterWrapper[]>, Object>(sendDocuments, true)
					,mode
			};
		case WORKFLOWPARAMETERMENU:
			Hashtable<String, WFEngineParameterWrapper[]> customList = new Hashtable<String, WFEngineParameterWrapper[]>();
			WFEngineParameterWrapper customListParameter = new WFEngineParameterWrapper(CUSTOMLISTPARAMETER,"MultiParameters","");
			customList.put("visible", new WFEngineParameterWrapper[]{customListParameter});
			// Five false defaults cover the property, attribute and task-specification switches.
			// The sixth is the custom-list Boolean, whose MultiParameters sub-parameter appears
			// under "visible".
			return new Object[] {false, false, false, false, false,
					new Pair<Hashtable<String, WFEngineParameterWrapper[]>, Object>(customList, false)
			};
		}
		return new Object[0];
	}

	/**
	 * Return parameter types for the different parameters. They will be rendered accordingly.
	 * The semantic type is WorkflowListJMF - therefore the panel in the
	 * designer will display a list of loaded workflow.
	 */
	@Override
	public String[] getParameterTypes(String sMenuKey) {
		switch (sMenuKey) {
		case PARAMETERMENU:
			// "radio" renders MODE from the keys of the mode Hashtable built in
			// getParameterClasses.
			return new String[] {"WorkflowListJMF","String", "Enum", "Boolean", "radio"};
		case WORKFLOWPARAMETERMENU:
			return new String[] {"Boolean", "Boolean", "Boolean", "Boolean","Boolean","Boolean"};
		}
		return new String[0];

	}

	/**
	 * Return type.
	 */
	@Override
	public String getType() {
		return "submitworkflow";
	}

	@Override
	protected boolean canForceOutput() {
		return true;
	}

	/**
	 * The display icon for the node.
	 */
	@Override
	public String getIcon() {
		return "/workflow/images/AutomaticTask-Send-to-AE.png";
	}

	/**
	 * The help topic that describes this node.
	 */
	@Override
	public String getHelpTopic() {
		return "common/wc/reference/re_wc_SubmitWFNode";
	}

	/**
	 * Defines if this is a transparent compound.
	 */
	@Override
	public boolean isTransparent() {
		return false;
	}

	@Override
	public boolean isUpdatingTokenData() {
		return true;
	}

	/**
	 * Returns all output connectors for this node.
	 */
	@Override
	public Object[] getWorkflowOutputs() {
		// Each entry is a connector name paired with a number. handleTrigger writes to the OK and
		// failed connectors, and also to "@AnyError@".
		return new Object[] {
				new Object[] {sOutputWFOK,0},
				new Object[] {sOutputWFFailed,2},
				new Object[] {sOutputError,2}};
	}

	/**
	 * This is the method that gets called by the iterator. This methods controls
	 * the execution of the plugin.
	 *
	 * @param wftte - the executable element in the iterator
	 *
	 * @throws Exception
	 */
	@Override
	public void Execute(WF_TTaskExecution wftte) throws Exception
	{
		// The trigger is registered before the launch, so a callback that arrives as soon as the
		// engine starts can already find it.
		String trigger = getUniqueTriggerID(wftte);
		iData.setStatus("runningonae");
		addTrigger(trigger, wftte);
		ExecuteAsync(wftte, trigger);
	}

	/**
	 * Launches the workflow on the workflow engine. The engine reports back
	 * on the given trigger.
	 *
	 * @param wftte - the executable element in the iterator
	 * @param asyncTrigger - the trigger id used in the callback URL
	 *
	 * @return null when the workflow was launched
	 *
	 * @throws Exception
	 */
	@Override
	public WFEngineTokenData ExecuteAsync(WF_TTaskExecution wftte, String asyncTrigger) throws Exception
	{
		// Both the engine connection and the workflow name must have a value. Otherwise the node
		// fails with a language key.
		String wfEngine=(String)getParameter(wftte, WORKFLOWENGINE);
		if (!StringUtils.checkForValue(wfEngine))
			throw new WFEngineNodeExecutionException("sw.noworkflowconnection");

		String wfName=(String)getParameter(wftte, WORKFLOWNAME);
		if (!StringUtils.checkForValue(wfName))
			throw new WFEngineNodeExecutionException("sw.noworkflow");

		// A bare name gets the "/swft/" prefix, and a path only gets a leading slash. For example,
		// "Proof" becomes "/swft/Proof", "dir/Proof" becomes "/dir/Proof", and "/dir/Proof" is
		// unchanged.
		if (!wfName.contains("/"))
		{
			wfName="/swft/"+wfName;
		}
		else
			if (!wfName.startsWith("/"))
			{
				wfName="/"+wfName;
			}

		// Get the webcenter servlet url to be used as return URL for the workflow engine
		String weburl=getWebURLForInternalUse();
		//the URL from where the callback can be made
		URL returnURL=new URL(weburl+"JMFServlet.wcr"+"?trigger="+asyncTrigger);

		// All switches start false, so an unset parameter means that group is not sent.
		boolean addDocumentPropertiesBoolean=false;
		boolean addProjectPropertiesBoolean=false;
		boolean addDocumentAttributesBoolean=false;
		boolean addProjectAttributesBoolean=false;
		boolean addTaskSpecificationsBoolean=false;
		boolean addCustomListBoolean=false;

		// A non-empty public-parameters value replaces the individual switches entirely. "true"
		// enables project and document properties and attributes but never task specifications or
		// the custom list. Any other value leaves everything off, and the individual switches are
		// not read.
		String publicp= (String) getParameter(wftte, PUBLICPARAMETERS);
		if (StringUtils.checkForValue(publicp)) {
			boolean applyp=Boolean.parseBoolean(publicp);
			if (applyp)
			{
				addDocumentPropertiesBoolean=true;
				addProjectPropertiesBoolean=true;
				addDocumentAttributesBoolean=true;
				addProjectAttributesBoolean=true;
				addTaskSpecificationsBoolean=false;
				addCustomListBoolean=false;
			}
		} else
		{
			String addDocumentPropertiesParam=(String) getParameter(wftte, DOCUMENTPROPERTIES);
			if (StringUtils.checkForValue(addDocumentPropertiesParam))
				addDocumentPropertiesBoolean=Boolean.parseBoolean(addDocumentPropertiesParam);

			String addProjectPropertiesParam=(String) getParameter(wftte, PROJECTPROPERTIES);
			if (StringUtils.checkForValue(addProjectPropertiesParam))
				addProjectPropertiesBoolean=Boolean.parseBoolean(addProjectPropertiesParam);

			String addDocumentAttributesParam=(String) getParameter(wftte, DOCUMENTATTRIBUTES);
			if (StringUtils.checkForValue(addDocumentAttributesParam))
				addDocumentAttributesBoolean=Boolean.parseBoolean(addDocumentAttributesParam);

			String addProjectAttributesParam=(String) getParameter(wftte, PROJECTATTRIBUTES);
			if (StringUtils.checkForValue(addProjectAttributesParam))
				addProjectAttributesBoolean=Boolean.parseBoolean(addProjectAttributesParam);

			String addTaskSPecificationsParam=(String) getParameter(wftte, TASKSPECIFICATIONS);
			if (StringUtils.checkForValue(addTaskSPecificationsParam))
				addTaskSpecificationsBoolean=Boolean.parseBoolean(addTaskSPecificationsParam);

			String addCustomListParam=(String) getParameter(wftte, CUSTOMLIST);
			if (StringUtils.checkForValue(addCustomListParam))
				addCustomListBoolean=Boolean.parseBoolean(addCustomListParam);
		}

		// Keys are namespaced "project.", "document." and "task.", but custom-list keys are used
		// as given. Later puts overwrite earlier ones, so a custom entry with the same key as a
		// collected value wins.
		Hashtable<String, String> publicParams=new Hashtable<String, String>();

		if (addProjectPropertiesBoolean) {
			addProjectProperties(publicParams);
		}

		if (addProjectAttributesBoolean) {
			addProjectAttributes(publicParams);
		}

		// Take properties of first document as workflow public properties
		if (iData.getFiles().size()>0)
		{
			String docVersionID=iData.getFiles().get(0);

			DocVersionDB docVersionDB=new DocVersionDB();
			DocVersion docVersion = new DocVersion();
			docVersionDB.load(getWebCenterContext(), docVersionID, docVersion);

			if (addDocumentPropertiesBoolean) {
				addDocumentProperties(docVersion, publicParams);
			}

			if (addDocumentAttributesBoolean) {
				addDocumentAttributes(docVersion, publicParams);
			}
		}

		if (addTaskSpecificationsBoolean) {
			addTaskSpecifications(publicParams);
		}

		if (addCustomListBoolean)
		{
			addCustomList(wftte, publicParams);
		}

		// An unset mode falls back to job mode. Only MODECONTAINER selects container mode, and any
		// other value reads the order IDs. The unused identifiers stay null for launchWorkflow.
		String mode=(String)getParameter(wftte, MODE);
		if (mode==null)
			mode=MODEJOB;

		String orderid=null;
		String suborderid=null;
		String container=null;
		if (mode.equals(MODECONTAINER))
			container=(String)getParameter(wftte, CONTAINER);
		else
		{
			orderid=(String)getParameter(wftte, ORDERID);
			suborderid=(String)getParameter(wftte, SUBORDERID);
		}

		// Documents are sent unless the parameter explicitly parses to false.
		boolean sendDocuments=true;
		String sendDocumentsParameter=(String)getParameter(wftte, SENDDOCUMENTS);
		if (StringUtils.checkForValue(sendDocumentsParameter))
		{
			sendDocuments=Boolean.parseBoolean(sendDocumentsParameter);
		}

		boolean sendPreviousVersion=false;
		String sendPreviousVersionParameter = (String) getParameter(wftte, SENDPREVIOUSVERSION);
		if (StringUtils.checkForValue(sendPreviousVersionParameter))
		{
			sendPreviousVersion = Boolean.parseBoolean(sendPreviousVersionParameter);
		}

		// A suffix is passed only when the previous version is sent, and an empty suffix is turned
		// into null.
		String previousVersionSuffix = null;
		if (sendPreviousVersion) 
		{
			previousVersionSuffix = (String) getParameter(wftte, PREVIOUSVERSIONSUFFIX);
			if ("".equals(previousVersionSuffix))
				previousVersionSuffix = null;
		}

		// When documents are not sent, an empty Vector is passed instead of null.
		Vector<String> docVersionIDs=null;
		if (sendDocuments)
			docVersionIDs = this.iData.getFiles();
		else
			docVersionIDs=new Vector<String>();
		// May be null when no recognised priority is set.
		Integer priority=getWorkflowPriority(wftte);
		// A non-null result means the launch was accepted. Returning null produces no token now,
		// because the outcome arrives later through handleTrigger on the same trigger. A null
		// result fails the node.
		if (ExportToJDF.launchWorkflow(this.getWebCenterContext(), docVersionIDs,
				this.getCurrentProjectID(), orderid, suborderid, container, wfName, wfEngine,
				returnURL,
				publicParams,
				priority, previousVersionSuffix) != null)
		{
			return null;
		}
		else
		{
			throw new WFEngineNodeExecutionException ("wferror.couldnotlaunch");
		}
	}

	/**
	 * Adds "project.projectid" and "project.description" for the current project.
	 */
	private void addProjectProperties(Hashtable<String, String> publicParams) throws Exception
	{
		publicParams.put("project.projectid",this.getCurrentProjectID());
		publicParams.put("project.description",this.getCurrentProject().getDescription());
	}

	/**
	 * Adds the document ID, the version ID and the description loaded from the document record.
	 * "bom.count" comes only from the first BOM row for this document and project, formatted with
	 * Double.toString, so a count of 3 becomes "3.0". Without BOM rows the key is absent.
	 */
	private void addDocumentProperties(DocVersion docVersion, Hashtable<String, String> publicParams) throws SQLException, Exception
	{
		publicParams.put("document.id",docVersion.getDocumentID());
		publicParams.put("document.versionid",docVersion.getObjectID());
		DocumentDB documentDB=new DocumentDB();
		Document doc = new Document();
		documentDB.load(getWebCenterContext(), docVersion.getDocumentID(), doc);
		publicParams.put("document.description",doc.getDescription());

		ProjectDocBOMMgrDB bomdbmgr=new ProjectDocBOMMgrDB();
		List<ProjectDocBOM> projectDocBOMList = new ArrayList<ProjectDocBOM>();
		bomdbmgr.loadByDocumentAndProject(getWebCenterContext(), this.getCurrentProjectID(), docVersion.getDocumentID(), projectDocBOMList);
		if (!projectDocBOMList.isEmpty())
		{
			ProjectDocBOM bom=projectDocBOMList.get(0);
			publicParams.put("bom.count",Double.toString(bom.getCount()));
		}
	}

	/**
	 * Each project attribute becomes "project.<name>" holding its string value. Document-reference
	 * attributes also get "project.<name>.versionid" holding their referenced version IDs.
	 */
	private void addProjectAttributes(Hashtable<String, String> publicParams) throws SQLException, Exception
	{
		ProjectDB projectDb = new ProjectDB();
		Vector<AttributeValueView> projectAttrs = new Vector<AttributeValueView>();
		projectDb.loadAttributeViewByCategory(getWebCenterContext(), getCurrentProjectID(), projectAttrs, null);
		for (AttributeValueView projatt: projectAttrs) {
			publicParams.put("project."+projatt.getAttribute().getName(), projatt.getValue().getValueAsString(true));
			if (projatt.getAttribute().isDocReferenceType()) {
				publicParams.put("project."+projatt.getAttribute().getName()+".versionid", projatt.getValue().getDocVersionIDs());
			}
		}
	}

	/**
	 * The attributes of the document version's category become "document.<name>", plus
	 * ".versionid" for document references. A null result from the loader adds nothing.
	 */
	private void addDocumentAttributes(DocVersion docVersion, Hashtable<String, String> publicParams) throws Exception
	{
		DocVerAttrMgrDB db = new DocVerAttrMgrDB();
		Vector<DocVerAttrValue> docAttrs = db.loadAttributesByCategory(getWebCenterContext(), docVersion.getDocumentID(), docVersion.getObjectID(), docVersion.getAttributeCategoryID());
		if (docAttrs != null) {
			for (DocVerAttrValue docatt: docAttrs) {
				publicParams.put("document."+docatt.getAttribute().getName(), docatt.getValueAsString(true));
				if (docatt.getAttribute().isDocReferenceType()) {
					publicParams.put("document."+docatt.getAttribute().getName()+".versionid", docatt.getDocVersionIDs());
				}
			}
		}
	}

	/**
	 * The current task's specification attributes become "task.<name>", plus ".versionid" for
	 * document references. A null list adds nothing.
	 */
	private void addTaskSpecifications(Hashtable<String, String> publicParams) throws SQLException, Exception
	{
		ProjectWcTaskSpecificationMgrDB specDB = new ProjectWcTaskSpecificationMgrDB();
		Vector<AttributeValueView> taskAttributeList = specDB.loadAttributesViewByTask(getWebCenterContext(), getCurrentProjectID(), getCurrentTask().getObjectID(), getCurrentTask().getTaskTypeID(), null);
		if (taskAttributeList != null) {
			for (AttributeValueView taskspec: taskAttributeList) {
				publicParams.put("task."+taskspec.getAttribute().getName(), taskspec.getValue().getValueAsString(true));
				if (taskspec.getAttribute().isDocReferenceType()) {
					publicParams.put("task."+taskspec.getAttribute().getName()+".versionid", taskspec.getValue().getDocVersionIDs());
				}
			}
		}
	}

	/**
	 * Reads the map that checkParameter stored for the custom list. Values of any other type are
	 * ignored. An entry is copied only when its key has a value and T_TName.IsFullyResolved
	 * accepts its value, and other entries are dropped without notice.
	 */
	private void addCustomList (WF_TTaskExecution task, Hashtable<String, String> publicParams){
		Object obj=getParameter (task,CUSTOMLISTPARAMETER);
		if (obj != null )
			if (obj instanceof Map) {
				Map<String,String> parameters = (Map<String, String>)obj;
				Iterator<Map.Entry<String, String>> it = parameters.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String,String> parameter = it.next();
					String parameterKey = parameter.getKey();
					String parameterValue = parameter.getValue();

					if(StringUtils.checkForValue(parameterKey) && T_TName.IsFullyResolved(parameterValue)) {
						publicParams.put(parameterKey, parameterValue);
					}
				}
			}
	}

	/**
	 * Marks the node as running on the workflow engine again.
	 */
	@Override
	public void handleBootTrigger(WF_TTaskExecution task) throws Exception
	{
		// Restores the running status after a boot. The trigger is not added again here.
		iData.setStatus("runningonae");
	}

	/**
	 * Handles the notification about the job ticket. A byte[] holds the JMF
	 * response of the workflow engine; a Pair holds an error flag and the
	 * token data to pass on.
	 *
	 * @param trigger - the callback trigger id
	 * @param object - callback object (either a byte[] or a Pair)
	 *
	 * @throws Exception
	 */
	@Override
	public void handleTrigger(WF_TTaskExecution wftte, String trigger, Object object) throws Exception
	{
		// A byte[] is the engine's multipart reply. Each part's first element is analysed into one
		// table, so a key found in a later part overwrites the same key from an earlier part.
		if (object!=null && object instanceof byte[])
		{
			byte[] istr = (byte[])object;
			WFEngineMimeHandler mH = new WFEngineMimeHandler();
			Object[] res;
			try
			{
				res = mH.Parse(istr, null);
				Hashtable<String, String> h=new Hashtable<String, String>();
				for (int j=0; j<res.length; j++)
				{
					Object[] part = (Object[]) res[j];
					ExportToJDF.analyzeResponse(h, (byte[]) part[0]);
				}

				String type=h.get("type");
				// For a returned queue entry, "success" goes to the OK output. Anything else goes
				// to the failed output with error code 11 and the error text, mapped through
				// ERROR_TO_LANGKEY when a key matches. No error is added when the reply has no
				// "error".
				if (type.equalsIgnoreCase("ReturnQueueEntry"))
				{
					String output=h.get("output");
					WFEngineTokenData outdata = new WFEngineTokenData(iData);
					outdata.setStatus("");

					if (output.equalsIgnoreCase("success"))
						wftte.addOutData(sOutputWFOK,  outdata);
					else
					{
						String error=h.get("error");
						if(error!=null) {
							for (Map.Entry<String, String> errorEntry : ERROR_TO_LANGKEY.entrySet()) {
								if(error.contains(errorEntry.getKey())) {
									error = errorEntry.getValue();
									break;
								}
							}
							outdata.addError(11, error);
						}
						wftte.addOutData(sOutputWFFailed,  outdata);
					}
				}
				else
					if (type.equalsIgnoreCase("AbortQueueEntry"))
					{
						WFEngineTokenData outdata = new WFEngineTokenData(iData);
						outdata.setStatus("");
						wftte.addOutData(sOutputWFFailed,  outdata);
					}
				// The status is cleared, the trigger removed and the token consumed for every
				// parsed reply, so the node finishes even when no output was added.
				iData.setStatus("");
				removeTrigger(trigger,wftte);
				wftte.getWFToken().setConsumed();
			}
			catch (IOException ex)
			{
				sLogger.log(Level.SEVERE,"Error in Parsing the MultiPartStream", ex);
				throw ex;
			}
		} else
			if (object!=null && object instanceof Pair)
			{
				iData.setStatus("");
				Pair<Boolean, WFEngineTokenData> outData = (Pair<Boolean, WFEngineTokenData>)object;
				removeTrigger(trigger,wftte);
				WFEngineTokenData data=outData.getRight();
				if (outData.getLeft())
				{
					wftte.addOutData("@AnyError@",  data);
				}
				else
				{
					wftte.addOutData(sOutputWFOK,  data);
				}
				wftte.getWFToken().setConsumed();
			}
	}

	@Override
	protected void checkParameter(Map<String,Object> nodeParameters, String name, Object value, WF_TIteratorLogger logger) {
		// Each custom-list entry is resolved with smart names only, into a LinkedHashMap that
		// keeps the entry order, and that map replaces the raw value. A custom-list value that is
		// not a Map is not stored at all and is not passed to the superclass.
		if ( name.equals( CUSTOMLISTPARAMETER ) ) {
			if ( value instanceof Map ) {
				Map<String, String> params = (Map) value;
				Map<String, Object> resolvedParams = new LinkedHashMap<String, Object>();
				for ( Map.Entry<String, String> entry : params.entrySet() ) {
					String subName = entry.getKey();
					String subValue = entry.getValue();
					resolveAndSetParameterValueOnlyWithSmartnames( resolvedParams, subName, subValue, logger );
				}
				nodeParameters.put(name,resolvedParams);
			}
		} else
			super.checkParameter(nodeParameters,name, value, logger);
	}

	@Override
	protected void checkParameterStringValue(Map<String,Object> nodeParameters,String name,String value,WF_TIteratorLogger logger)
	{
		// The engine value is resolved against names with the "workflowconnection." prefix. Every
		// other string parameter uses the inherited check.
		if ( name.equals( WORKFLOWENGINE ) ) {
			resolveAndSetParameterValueOnly( nodeParameters, name, value, "workflowconnection.", logger );
		} else
			super.checkParameterStringValue(nodeParameters, name, value, logger);
	}

	@Override
	public WFEngineAbstractTaskExecuter getNewAsyncInstance()
	{
		// Each call returns a new instance, so every asynchronous execution gets its own instance
		// of this executer.
		return new WFEngineSubmitWorkflow();
	}

	/**
	 * Maps the selected label key to its int. An unset or unrecognised label returns null.
	 */
	private Integer getWorkflowPriority(WF_TTaskExecution task)
	{
		String priority = (String)getParameter(task, PRIORITY);
		if (StringUtils.checkForValue(priority))
		{
			if (priority.equals(PRIORITY_LOW))
				return PRIORITY_LOW_INT;
			else
				if (priority.equals(PRIORITY_NORMAL))
					return PRIORITY_NORMAL_INT;
				else
					if (priority.equals(PRIORITY_HIGH))
						return PRIORITY_HIGH_INT;
		}
		return null;
	}
}
