/*
 * Base for the nodes a workflow engine runs on tokens: it keeps the state of one token run and
 * offers the helpers that subclasses build on. That state is the token data, the node's
 * parameters, a smart name bag with its resolver, and the task, project, company and location
 * records, each loaded on first use. Parameters come from the node's XML "parameters" element,
 * nested for enum values, and are resolved through resolveStringPrivate, which fills the bag stage
 * by stage until a value holds no smart names. toXML and its helpers describe the node, its menus,
 * parameters and outputs to the editor, while enrichWorkflowNode resolves a node's parameters and
 * writes them back. setWebCenterContext must come before any database helper, and setTokenData
 * clears the cached per-token values before the next run.
 */
package com.dorviza.webcenter.wfe;

import com.barco.bg.core.server.templatenames.T_ENoSuchKeyException;
import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.wcr.sso.mgmt.SSOManagerBean;
import com.dorviza.webcenter.approval.ApprovalCycleUtilsBean;
import com.dorviza.webcenter.bom.ProjectBOMBean;
import com.dorviza.webcenter.cache.ChiliLicense;
import com.dorviza.webcenter.cache.PCMLicense;
import com.dorviza.webcenter.chili.CHILIBean;
import com.dorviza.webcenter.config.ConfigData;
import com.dorviza.webcenter.config.ConfigMgrUtil;
import com.dorviza.webcenter.document.DocumentDownloadLinkBean;
import com.dorviza.webcenter.ejb.beans.ContextPoviderBean;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.javascript.JavaScriptTMBean;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.RecursiveModificationFunction;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.WorkflowSmartNameBridge;
import com.dorviza.webcenter.src.docreferences.DocReferenceTMBean;
import com.dorviza.webcenter.src.documentreference.DocumentReferenceAttributeUtil;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.ApprovalBean;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.AttributeTMBean;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.CategoryTMBean;
import com.dorviza.webcenter.src.root.CheckinWriterBean;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.root.ComplexApprovalTMBean;
import com.dorviza.webcenter.src.root.DocReaderBean;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTaskMgrTMBean;
import com.dorviza.webcenter.src.root.DocType;
import com.dorviza.webcenter.src.root.DocTypeMgrTMBean;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrValueDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.DocWriterBean;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.GroupMgrTMBean;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.LocationDB;
import com.dorviza.webcenter.src.root.OptimizedDocWriterBean;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttributeDB;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgr;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskMgrTMBean;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserInGroup;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.viewer.ViewerTMBean;
import com.dorviza.webcenter.wfe.plugins.wfenginecreateproject.FileTransferMode;
import com.dorviza.webcenter.wfe.shared.WFEngineConstants;
import com.dorviza.webcenter.wfe.shared.WFEngineCustomSmartnameWrapper;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.webcenter.wfe.submitter.WFEngineTokenDataHandler;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.dorviza.wf.route.WCWF_TRouteUtils;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Timestamp;
import com.dorviza.webcenter.document.BackendDocArchive;
import com.dorviza.webcenter.document.CheckinWriterWorkerTMBean;
import com.dorviza.webcenter.document.DocWriterWorkerBean;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.filestore.WCRFile;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.structuredcontent.StructuredContentTMBean;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.src.root.CompanyTMBean;
import com.dorviza.webcenter.src.root.ContentElementTypesTMBean;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.textcontent.TextContentConstants;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.FolderTMBean;
import com.dorviza.webcenter.src.root.ProjectMgrTMBean;
import com.dorviza.webcenter.src.root.UserTMBean;
import com.dorviza.webcenter.src.root.WFEngineWait;
import com.dorviza.webcenter.src.root.WFEngineWaitDB;
import com.dorviza.webcenter.src.root.group.GroupTMBean;
import java.util.Date;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Subclasses supply Execute, getType, getHelpTopic and getIcon; the other public methods are
 * defaults they may override, such as getWorkflowOutputs, canForceOutput or the parameter
 * descriptions read by toXML.
 */
public abstract class WFEngineAbstractTaskExecuter {
    
    protected static final Logger sLogger = LogMgr.getLogger(WFEngineAbstractTaskExecuter.class);
    
    /**
     * Application context that every database load and bean call here passes on; resetParameters
     * does not clear it, so it stays set across token data.
     */
    private AppContext ctx;
    /**
     * Smart name bag, created on the first getTName call or handed in by enrichWorkflowNode; the
     * resolution stages keep defining keys in it, so its contents build up during one token run.
     */
    private T_TName iName;
    
    /**
     * Resolver that calls back into resolveStringPrivate through resolveStringImpl; it is created
     * together with the bag, and getSmartNameResolver returns null until then.
     */
    private WorkflowSmartNameBridge smartNameResolver;
    /**
     * This field and the project, company and location below are loaded on first request and
     * cached; resetParameters clears them so that new token data reloads them.
     */
    private ProjectWcTask iCurrentTask;
    private Project iCurrentProject;
    private Company iCurrentCompany;
    private Location iCurrentLocation;
    
    // Parameters can contain nested maps if they reference an enum parameter
    private Map<String, Object> iParameters;
    
    /**
     * Token data of the current run, with its files, file names, task and project IDs and errors;
     * most helpers read it without a null check, so setTokenData must have run first.
     */
    protected WFEngineTokenData iData;
    
    /**
     * Handler handed out by getTokenDataHandler; setTokenDataHandler replaces this default
     * instance.
     */
    protected WFEngineTokenDataHandler iTokenDataHandler = new WFEngineTokenDataHandler();

    // Beans are looked up at first use and kept as class members for later use
    private DocumentMgrTMBean documentMgrTMBean;
    private ContentMgrTMBean contentMgrTMBean;
    private DocTypeMgrTMBean docTypeMgrTMBean;
    private ComplexApprovalTMBean complexApprovalTMBean;
    private ApprovalBean approvalBean;
    private ApprovalCycleUtilsBean approvalCycleUtilsBean;
    private OptimizedDocWriterBean optimizedDocWriterBean;
    private ViewerTMBean viewerTMBean;
    private DocTaskMgrTMBean docTaskMgrTMBean;
    private ProjectTMBean projectTMBean;
    private ProjectBOMBean projectBOMBean;
    private AttributeTMBean attributeTMBean;
    private CategoryTMBean categoryTMBean;
    private ProjectWcTaskMgr projectWcTaskMgr;
    private ProjectWcTaskMgrTMBean projectWcTaskMgrTMBean;
    private ProfileDefaultTMBean profileDefaultTMBean;
    protected DocReferenceTMBean docReferenceTMBean;
    private WFEngineBean wfEngineBean;
    private ContextPoviderBean contextProviderBean;
    private GroupMgrTMBean groupMgrTMBean;
    private JavaScriptTMBean javaScriptTMBean;
    private DocumentDownloadLinkBean documentDownloadLinkBean;
    private CHILIBean chiliBean;
    private ViewerTMBean viewerBean;
    private SSOManagerBean ssoManagerBean;
    
    // Limits on the number of tasks in a project: above SUSPECIOUS_TASK_SIZE no task is created,
    // from SUSPECIOUS_WORKFLOW_IN_WORKFLOW_SIZE on no task is created if a master task has the same task type
    private static final int SUSPECIOUS_WORKFLOW_IN_WORKFLOW_SIZE=1000; 
    private static final int SUSPECIOUS_TASK_SIZE=5000;
    
    /**
     * Output names listed by the default getWorkflowOutputs and used as output keys when tokens
     * are sent on.
     */
    public static final String sWFOutputOk = "wfoutput.ok";
    public static final String sWFOutputError = "wfoutput.error";

    /**
     * Runs the node for the token held by the task execution; implementations add out data to the
     * execution and consume the token as needed.
     */
    public abstract void Execute(WF_TTaskExecution wftte) throws Exception;
    
    /**
     * By default the asynchronous entry runs Execute synchronously, ignores the trigger ID and
     * returns null, so callers must accept a null result.
     */
    public WFEngineTokenData ExecuteAsync(WF_TTaskExecution wftte, String uniqueTriggerId) throws Exception {
        Execute(wftte);
        return null;
    }
    
    public abstract String getType();
    public abstract String getHelpTopic();
    
    /**
     * Unlike getElementsByTagName, only direct children are returned, so the parameter elements of
     * nested enum values are not mixed into the outer level.
     */
    private List<Node> getDirectChildElementsByTagName(Node parentNode, String childTagName) {
    	List<Node> result = new ArrayList<Node>();
    	for (Node child = parentNode.getFirstChild(); child != null; child = child.getNextSibling()) 
    		if (child.getNodeType() == Node.ELEMENT_NODE &&
    		    child.getNodeName().equals(childTagName)) {
    			result.add(child);
    		}
    	return result;
    }

    // Parameters or multiValues can be nested. E.g. an enum parameter for each comfort level
    private void setParametersForImportExport(Node node, boolean includeSmartnames) {

    	// With includeSmartnames false, the first direct "parameters" child is read into
    	// iParameters without resolving; with true, iParameters is written back into it. A node
    	// without such a child is left alone in both modes, and iParameters is not touched.
    	List<Node> parametersNodes = getDirectChildElementsByTagName(node, "parameters");
    	if(!parametersNodes.isEmpty()) {
    		Node parametersNode = parametersNodes.get(0);
    		
    		if(!includeSmartnames) {
    			// Fill parameters (without resolving smartnames)
    			fillParameters(parametersNode, false);
    		}
    		
    		else {
				// Remove previous parameters from that node
				// Do not remove all children to keep the other content of the node
				List<Node> parameters = getDirectChildElementsByTagName(parametersNode, "parameter");
				// Only direct "parameter" children are removed, so other content of the element
				// survives; when iParameters is null the element ends up with no parameters at
				// all.
				for (Node parameter : parameters) {
					parametersNode.removeChild(parameter);
				}
    			
				// Write the current parameters back to the node
				if (iParameters != null) {
					setSubParametersForImportExport(parametersNode, iParameters);
				}
    		}
        }
    }
    
    /**
     * A String value becomes the element's text; a Map becomes one "parameter" child per entry,
     * holding a "Name" and a "Value" filled the same way. Example: {"level" -> {"high" -> "3"}}
     * gives parameter/Name "level", whose Value holds parameter/Name "high" with Value "3". Values
     * must be Strings or Maps, or the cast fails.
     */
    private void setSubParametersForImportExport(Node paramElem, Object value) {
    	
        if (value instanceof Map) {
            // Extract the multiValue from the map
            @SuppressWarnings("rawtypes")
            Map multiValueMap = (Map)value;
            Set<Map.Entry<String,String>> multiValueSet = multiValueMap.entrySet();
            for (Map.Entry<String, String> multiValue: multiValueSet) {
                // Add a parameter element
                Element multiValueParam = paramElem.getOwnerDocument().createElement("parameter");
                
                // Set name and value of multiValue
                Element multiValueParamName = paramElem.getOwnerDocument().createElement("Name");
                Element multiValueParamValue = paramElem.getOwnerDocument().createElement("Value");
                multiValueParamName.setTextContent(multiValue.getKey());
                
                // The entry value goes through the same method, so nested maps of any depth are
                // written out.
                setSubParametersForImportExport(multiValueParamValue, multiValue.getValue());

                multiValueParam.appendChild(multiValueParamName);
                multiValueParam.appendChild(multiValueParamValue);
                paramElem.appendChild(multiValueParam);
            }
        }
        else {
            paramElem.setTextContent((String)value);
        }
    }
    
    
    /**
     * Hook called by dealWithWorkflowNode for the first resource whose "id" matches the node's
     * "resourceref"; the default does nothing.
     */
    protected void checkResource(Element resource, WF_TIteratorLogger logger) {
        //should override this method
    }
    
    /**
     * Key of one trigger: the workflow ID, an underscore, then the token ID, so "W1" and "T7" give
     * "W1_T7".
     */
    public String getUniqueTriggerID(WF_TTaskExecution wftte) {
        return wftte.getWFToken().getWFID() + "_" + wftte.getWFToken().getID();
    }
    
    /**
     * Strings go to checkParameterStringValue, and Maps recurse with the nested map as the target,
     * so each resolved value lands back at the level it came from; values of other types are
     * ignored.
     */
    @SuppressWarnings("unchecked")
    protected void checkParameter(Map<String, Object> nodeParameters, String name, Object value, WF_TIteratorLogger logger) {
        
    	if(value instanceof String) {
	        String strValue = (String)value;
	        
	        checkParameterStringValue(nodeParameters, name, strValue, logger);

    	}
    	else if(value instanceof Map) {
    		Map<String,Object> valueMap = (Map<String,Object>)value;
    	    Set<Map.Entry<String,Object>> multiValues = valueMap.entrySet();
    	    for (Map.Entry<String, Object> multiValue: multiValues) {
                checkParameter(valueMap, multiValue.getKey(), multiValue.getValue(), logger);
    	    }
    	}
    }
    
    /**
     * The default check resolves the smart names in the value and stores the result under name in
     * the given map.
     */
    protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value, WF_TIteratorLogger logger) {
        //can be overridden, e.g. to call checkResource if the value in the parameter is a resource
        resolveAndSetParameterValueOnlyWithSmartnames(nodeParameters, name, value, logger);
    }
    
    /**
     * Public entry for enriching a node in the editor; all the work, including its exception
     * handling, is in dealWithWorkflowNode.
     */
    public void enrichWorkflowNode(String language, Element ele, Element resources, WF_TIteratorLogger logger, T_TName tname) {
        dealWithWorkflowNode(language, ele, resources, logger, tname);
    }
    
    /**
     * Uses tname as the bag with a new resolver, reads the node's parameters unresolved, checks
     * each one, checks the referenced resource, then writes iParameters back into ele. Any
     * exception is logged and swallowed; one thrown before the final write-back leaves ele's
     * parameters as they were.
     */
    private void dealWithWorkflowNode(String language, Element ele, Element resources, WF_TIteratorLogger logger, T_TName tname) {
        
    	try {
			iName = tname;
	        smartNameResolver = new WorkflowSmartNameBridge(resolveStringImpl);
	
	        //Resolve smartnames in the parameters
	        setParametersForImportExport(ele, false);
	        if (iParameters != null) {
	            // Keys are copied first because a check may rename or add entries in iParameters,
	            // and changing a HashMap while iterating its key set would throw
	            // ConcurrentModificationException.
	            List<String> keys = new ArrayList<String>();
	            for (String key: iParameters.keySet()) {
	                keys.add(key);
	            }
	            
	    
	            for (String key: keys) {
	                Object value = iParameters.get(key);
	                this.checkParameter(iParameters, key, value, logger);
	            }
	        }
	        
	        //Check the resource referenced by the node
	        NodeList resourcerefnl = ele.getElementsByTagName("resourceref");
	        // Only the first "resourceref" element anywhere below ele is used, and empty text
	        // means no resource is checked.
	        if(resourcerefnl.getLength()>0) {
	            String resourceref = resourcerefnl.item(0).getTextContent();
	            if(resourceref!=null && !resourceref.equals("")) {
	                
	                // getElementsByTagName searches all descendants of resources, not only its
	                // direct children.
	                NodeList nl = resources.getElementsByTagName("resource");
	                for(int i=0; i<nl.getLength(); i++) {
	                    
	                    Element resource = (Element) nl.item(i);
	                         
	                    //Only the first resource with a matching id is checked
	                    if(resource.getAttribute("id").equals(resourceref)) {
	                        
	                        //override this method
	                        checkResource(resource, logger);
	                        
	                        break;
	                    }
	                }
	            }
	        }
	        
	        //Set parameters back to the object model
	        setParametersForImportExport(ele, true);
    	}
		catch (Exception ex) {
        	sLogger.log(Level.SEVERE, ex.getMessage(), ex);
        } 
    }
    
    /**
     * Looks up the value, with the optional prefix, as a bag key and stores the result under name
     * only when it differs. Example: prefix "att." and value "X" look up "att.X"; a bag value
     * "att.Y" loses the prefix length and "Y" is stored. An empty value returns at once, and an
     * unknown key is reported to logger without changing the map.
     */
    public void resolveAndSetParameterValueOnly(
            Map<String, Object> nodeParameters, 
            String name, 
            String value, 
            String prefix,
            WF_TIteratorLogger logger) {
        try {
            if (value.equals("")) {
                return;
            }
            
            String newvalue = getValueForKey((prefix!=null?prefix:"") + value);
            if(prefix!=null) {
                // The first prefix.length() characters of the result are dropped, on the rule that
                // the bag value carries the same prefix.
                newvalue = newvalue.substring(prefix.length());
            }
            
            if (!value.equals(newvalue))
                nodeParameters.put(name, newvalue);
        } catch(T_ENoSuchKeyException e)  {
            //Value has not been replaced by resolving the key in TName
            logger.reportValueNotFound((prefix!=null?prefix:"") + value);
        }
    }
    
    /**
     * Rewrites the smart names inside an encoded value and always stores the result under name,
     * even when nothing changed. Needs smartNameResolver, which getTName or dealWithWorkflowNode
     * creates; before that getSmartNameResolver returns null.
     */
    public void resolveAndSetParameterValueOnlyWithSmartnames(
            Map<String, Object> nodeParameters, 
            String name, 
            String value,
            WF_TIteratorLogger logger) {
        
        String newvalue = getSmartNameResolver().modifySmartNameEncodedStringRecursive(null, value, new RecursiveModificationFunction() {

            @Override
            public String modifyText(String text) {
                // Plain text between smart names passes through unchanged.
                return text;
            }

            @Override
            public SmartName modifySmartName(SmartName sn) {
                
                //Only smartnames without arguments are resolved here
                if (sn.getArguments().size() > 0) return sn; 
                
                //If the smartname is not defined, the current key name is kept
                String key = sn.getFullName();
                
                //The fixed smartnames need to be replaced during execution (these smartnames depend on the current token)
                if(WFEngineConstants.sTNameFixedSmartNames.contains(key)) return sn;
                
                //Resolve the key to a value
                try {
                    String resolvedKey = getValueForKey(key);
                    // The resolved value becomes the name of a new argument-less smart name, so
                    // the rewritten string stays in smart name form.
                    return new SmartName(resolvedKey);
                }
                catch(T_ENoSuchKeyException e)  {
                    //Value has not been replaced by resolving the key in TName
                    logger.reportValueNotFound(key);
                    return sn;
                }
            }
            
            
            @Override
            public void beforeSmartNameChildren(SmartName sn, String argument) {}
            
            @Override
            public void afterSmartNameChildren(SmartName sn, String argument) {}
        });
        
        nodeParameters.put(name, newvalue);
    }
    
    /**
     * Renames a parameter: the prefixed name is looked up as a bag key and, when the result
     * differs from that key, the value moves to the result with the prefix cut off. Example:
     * prefix "att.", name "X" and bag value "att.Y" move the value from "X" to "Y". An unknown key
     * is reported and nothing changes.
     */
    protected void resolveAndSetParameterNameOnly(
            Map<String, Object> nodeParameters,
            String name, 
            String prefix,
            WF_TIteratorLogger logger) {
        
        try {
            Object currentValue = nodeParameters.get(name);
            
            String namekey = (prefix!=null?prefix:"") + name;
            String newname = getValueForKey(namekey);
            if(prefix!=null) {
                newname = newname.substring(prefix.length());
            }
            
            if (!newname.equals(namekey)) {
                nodeParameters.remove(name);
                nodeParameters.put(newname, currentValue);
            }
        } catch(T_ENoSuchKeyException dnf)  {
            //Value has not been replaced by resolving the key in TName
            logger.reportValueNotFound((prefix!=null?prefix:"") + name);
        }
    }
    
    /**
     * Returns the live map, not a copy; it is null until parameters have been filled.
     */
    protected Map<String, Object> getParameters() {
        return iParameters;
    }
    
    public abstract String getIcon();
    
    public String getCategory() {
        return "wcautoactions";//Default
    }
    
    /**
     * Each entry is {output name, port type as Integer}; addTrigger reads the names, and toXML
     * writes both and casts the second to Integer.
     */
    public Object[] getWorkflowOutputs() {
        return new Object[] {
            new Object[] {sWFOutputOk, 0},
            new Object[] {sWFOutputError, 2}
        };
    }
    
    public boolean isTransparent() {
        return true;
    }
    
    public boolean isUpdatingTokenData() {
        return false;
    }
    
    /**
     * isEnabled and isVisible are written by toXML as "1" or "0".
     */
    public boolean isEnabled() {
        return true;
    }
    
    /**
     * Sends one error token holding the failed files to the error output; an empty set sends
     * nothing. File names come from iData, so each file ID should be part of the token data.
     */
    protected void handleErrorFilesInTask(
            WF_TTaskExecution wftte,
            Set<String> errorFiles,
            int errorcode,
            String message) {
        if(!errorFiles.isEmpty()) {
            // The error token is built from iData and then takes the error code and message.
            WFEngineTokenData errorData = new WFEngineTokenData(iData, true);
            errorData.addError(errorcode, message);
            wftte.addOutData(sWFOutputError, errorData);
            
            for(String fileID: errorFiles) {
                errorData.addFile(fileID, iData.getFileName(fileID));
            }
        }
    }
    
    public boolean isVisible() {
        return true;
    }
    
    public boolean isInternal() {
        return false;
    }
    
    protected boolean isBomEnabled() {
        return isBomEnabled(null);
    }
    
    /**
     * Reads the profile defaults, where "1" enables and any other value disables; a remote failure
     * is logged and leaves the result enabled.
     */
    protected boolean isBomEnabled(String projectID) {
        boolean enabled = true;
        try {
            ProfileDefault profileDefault = getProfileDefaultTMBean().loadLocal();
            enabled = profileDefault.getBomDefault().equals("1");
        }
        catch(WebCenterRemoteException e) {
            sLogger.log(Level.SEVERE, e.getMessage(), e);
        }
        return enabled;
    }
    
    /**
     * "1" in the profile defaults enables raising the revision on upload; a remote failure is
     * logged and leaves it enabled.
     */
    public boolean isRaiseRevisionEnabled() {
        boolean enabled = true;
        try{
            ProfileDefault profileDefault = getProfileDefaultTMBean().loadLocal();
            enabled = profileDefault.getEnableDocVersionUploadRaiseRevision().equals("1");
        }
        catch(WebCenterRemoteException e) {
            sLogger.log(Level.SEVERE, e.getMessage(), e);
        }
        return enabled;
    }
    
    /**
     * License check; a remote failure is logged and counts as licensed.
     */
    protected boolean isPCMEnabled() {
        boolean enabled = true;
        try {
            enabled = PCMLicense.hasPCMLicense();
        }
        catch(WebCenterRemoteException e){
            sLogger.log(Level.SEVERE, e.getMessage(), e);
        }
        return enabled;
    }

    /**
     * License check; a remote failure is logged and counts as licensed.
     */
    protected boolean isChiliEnabled() {
        boolean enabled = true;
        try {
            enabled = ChiliLicense.hasChiliLicense();
        }
        catch(WebCenterRemoteException e){
            sLogger.log(Level.SEVERE, e.getMessage(), e);
        }
        return enabled;
    }
    
    /**
     * True only when the version's doc type ID equals the fixed ID compared below.
     */
    public boolean isTextContentFile(String docVersionID) throws NamingException, Exception{
        DocumentMgrTMBean documentMgrTMBean = getDocumentMgrTMBean();
        DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionID);
        return "00001_0000000019".equals(docVersion.getDocTypeID());
    }


    /**
     * True only when the version's doc type ID equals the fixed ID compared below.
     */
    public boolean isCHILIFile(String docVersionID) throws NamingException, Exception{
        DocumentMgrTMBean documentMgrTMBean = getDocumentMgrTMBean();
        DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(docVersionID);
        return "00001_0000000018".equals(docVersion.getDocTypeID());
    }

    /**
     * The doc type is derived from the document name by DocTypeIdUtils; uploadDoc uses this when
     * no type is given.
     */
    protected String getDocTypeId(String documentName) throws Exception {
        return DocTypeIdUtils.getDocTypeId(getWebCenterContext(), documentName);
    }

    /**
     * Compares the content type that the content manager reports for the version with the barcode
     * content type.
     */
    public boolean isBarcodeFile(String docVersionID) throws Exception {
        DocVersion docVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(docVersionID);
        return TextContentConstants.BARCODE_DOC.equals(getContentMgrTMBean().getContentTypeLocal(docVersion));
    }
    
    /**
     * Loads the doc types filtered on the ID and returns the enabled flag of the entry whose ID
     * equals docTypeId. A null ID or no match gives false, and when several entries match, the
     * last one decides.
     */
    public boolean isDocTypeEnabled(String docTypeId) throws NamingException, Exception{
        DocTypeMgrTMBean docTypeMgrTMBean = getDocTypeMgrTMBean();
        Vector<Criteria> filterList = new Vector<>();
        
        if(docTypeId != null){
            Criteria criteria = new Criteria();
            criteria.setEntityFieldName("ID");
            criteria.setType( 4 );
            criteria.setFromValue(docTypeId);
            filterList.add(criteria);
            
            boolean isEnabled =false;
            Vector<DocType> docTypesList = docTypeMgrTMBean.loadList( filterList );

            for( DocType docType : docTypesList ) {
                if( docType.getObjectID().equals( docTypeId ) ) {
                    isEnabled =  docType.isEnabled();
                }
            }
            return isEnabled;
        }
        return false;
    }
    
    /**
     * "1" in any letter case allows it; the value comes from the cached profile defaults, not a
     * fresh load.
     */
    protected boolean isPharmaConditionalApprovalAllowed() {
        String allowedCondAppInSetupString = 
                ProfileDefaultDB.getCachedProfileDefault().getPharmaAllowConditionalApprovalInSetup();
        return "1".equalsIgnoreCase(allowedCondAppInSetupString);
    }
    
    /**
     * Clears the per-token state, including the bag and its resolver, so smart names and records
     * from an earlier run do not carry over. The context, the cached beans and the token data
     * handler are kept.
     */
    private void resetParameters() {
        iParameters = null;
        iName = null;
        iCurrentTask = null;
        iCurrentProject = null;
        iData = null;
        iCurrentLocation = null;
        iCurrentCompany = null;
        smartNameResolver = null;
    }
    
    /**
     * Resets before storing data, so the cached task, project, parameters and bag all belong to
     * the new token data.
     */
    public void setTokenData(WFEngineTokenData data) throws Exception {
        resetParameters();
        iData = data;
    }
    
    public WFEngineTokenData getTokenData() {
        return iData;
    }
    
    public void setTokenDataHandler(WFEngineTokenDataHandler dataHandler) throws Exception {
        iTokenDataHandler = dataHandler;
    }
    
    /**
     * Sets the task that getCurrentTask returns; getCurrentProjectID takes its project from this
     * task when the token data has no project ID.
     */
    protected void setCurrentMasterTask(ProjectWcTask task) {
        iCurrentTask = task;
    }
    
    public void handleBootTrigger(WF_TTaskExecution wftte) throws Exception {
        //nothing by default
    }
    
    @SuppressWarnings("unchecked")
    public void handleTrigger(WF_TTaskExecution wftte, String trigger, Object triggerData) throws Exception {
        if( (triggerData != null) &&
            (triggerData instanceof Pair) ) {
            
            @SuppressWarnings("rawtypes")
            Pair<Boolean, WFEngineTokenData> outData = (Pair)triggerData;
            removeTrigger(trigger, wftte);
            
            WFEngineTokenData data = outData.getRight();
            if(outData.getLeft()) {
                wftte.addOutData("@AnyError@", data);
            }
            else {
                wftte.addOutData(sWFOutputOk, data);
            }
            wftte.getWFToken().setConsumed();
        }
    }
    
    /**
     * Sends a new token built from iData's data to the named output and consumes the token; the
     * output name is used as given.
     */
    public void handleForceOutput(WF_TTaskExecution wftte, String output) throws Exception {
        //send a token to the specified output
        WFEngineTokenData outdata = new WFEngineTokenData(iData.getData());
        wftte.addOutData(output, outdata);
        wftte.getWFToken().setConsumed();
    }

    public void handleCancel(WF_TTaskExecution wftte, Collection<String> triggersToCancel) throws Exception {
        //send a token to the errorout
        iData.setStatus( "" );
        WFEngineTokenData outdata = new WFEngineTokenData(iData.getData());
        outdata.addError(999, "wferror.wfcanceled");
        wftte.addOutData("@AnyError@", outdata);
        for (String trigger : triggersToCancel) {
            wftte.removeDepTrigger(trigger);
        }
        wftte.getWFToken().setConsumed();
    }
    
    /**
     * Registers the trigger with the execution; nodes that can force their output also store on
     * iData the names of all their outputs for that trigger. Example: the default outputs store
     * ["wfoutput.ok", "wfoutput.error"].
     */
    public void addTrigger(String trigger, WF_TTaskExecution wftte) {
        
        wftte.addDepTrigger(trigger);
        
        //If the output can be forced, store the output ports the trigger can be forced to
        if(canForceOutput()) {
            Object[] outputs = getWorkflowOutputs();
            Vector<String> toutputs = new Vector<>();
            for (int i = 0; i < outputs.length; i++) {
                Object[] output = (Object[])outputs[i];
                toutputs.add((String)output[0]);
            }
            iData.setTrigger(trigger, toutputs);
        }
    }
    
    protected void removeTrigger(String trigger, WF_TTaskExecution wftte) {
        wftte.removeDepTrigger(trigger);
    }

    // Subclasses return true to allow forcing the output
    protected boolean canForceOutput() {
        return false;
    }
    
    /**
     * Loads all tasks of the current project. More than 5000 blocks creation; from 1000 to 5000 it
     * is blocked only when the current task's master chain holds a task of the same type; below
     * 1000 it is always allowed. Example: 1200 tasks with a master two levels up of the same type
     * give false.
     */
    protected boolean shouldCreateTask(AppContext ctx) throws SQLException, Exception {
    
        boolean should=true; 
        
        ProjectWcTaskMgrDB db=new ProjectWcTaskMgrDB();
        Vector<ProjectWcTaskView> tasks=new Vector<>();
        db.loadProjectWcTasks(ctx, getCurrentProjectID(), tasks, null);
        if (tasks.size() > SUSPECIOUS_TASK_SIZE){
            should=false;
        } else if (tasks.size() >= SUSPECIOUS_WORKFLOW_IN_WORKFLOW_SIZE){
           
            ProjectWcTask task=getCurrentTask();
            
            if (task.getMasterID() != null){
                should = !isMasterTaskOfType(task.getMasterID(), task.getTaskTypeID());
            }
        } // below that we do not check
        
        return should;       
    }
    
    
    /**
     * Walks up the master chain by ID and returns true at the first master with the given task
     * type; a null or empty master ID ends the walk with false.
     */
    private boolean isMasterTaskOfType(String masterID, String tasktypeid) throws SQLException{
        boolean same=false;
        
        if (masterID != null && masterID.length()>0){
            ProjectWcTask master=getTaskByID(masterID);
            if (master.getTaskTypeID().equals(tasktypeid)){
                same=true;
            }else{
                same=isMasterTaskOfType(master.getMasterID(), tasktypeid);
            }
        } 
        
        return same;
    }
    
    /**
     * This one does check the iData first, if it exists return it, else use iCurrentTask.
     * This is needed when tasks are freshly created and the tasks in DB are not up to date yet.
     */
    
    protected String getCurrentProjectID() throws Exception {
        // The cached project wins, then a non-empty project ID in iData, then the current task's
        // project. Example: freshly created data holding project "P2" gives "P2" even before the
        // task record shows it.
        if(iCurrentProject==null){
            if( iData.getProjectID() != null && iData.getProjectID().length()>0 ){
                return iData.getProjectID();
            }
            
            return getCurrentTask().getProjectID();
            
        }else{
            return iCurrentProject.getObjectID();
        }       
    }
    
    /**
     * Loads the project once by getCurrentProjectID and caches it; a project that does not load
     * throws "PROJECT_NOT_FOUND".
     */
    protected Project getCurrentProject() throws Exception {        
        if(iCurrentProject==null) {
            ProjectDB pdb = new ProjectDB();
            String projectID=getCurrentProjectID();
            
            iCurrentProject=new Project();
            if (!pdb.load(getWebCenterContext(), projectID, iCurrentProject)){
                throw new WFEngineNodeExecutionException("PROJECT_NOT_FOUND");
            }
        }
        return iCurrentProject;
    }
    
    /**
     * Null when no task loads for the ID.
     */
    private ProjectWcTask getTaskByID(String taskID) throws SQLException {
        
        ProjectWcTaskDB taskDB=new ProjectWcTaskDB();
        ProjectWcTask task=new ProjectWcTask();
        if(taskDB.load(getWebCenterContext(), taskID, task)) {
            return task;
        }
        return null;
    }
    
    /**
     * Loads the task named by iData on first use and caches it; a task that does not load throws
     * "TASK_NOT_FOUND".
     */
    protected ProjectWcTask getCurrentTask() throws Exception {
        if(iCurrentTask == null) {
            ProjectWcTask task = getTaskByID(iData.getTaskID());
            if (task == null){
                throw new WFEngineNodeExecutionException("TASK_NOT_FOUND");
            }
            setCurrentMasterTask(task);
        }
        return iCurrentTask;
    }
    
    /**
     * Null when the project has no customer ID; an ID that does not load throws "CUST_NOT_FOUND".
     * A null result is not cached, so the project is checked again on the next call.
     */
    protected Company getCurrentCompany() throws Exception {
        if(iCurrentCompany==null) {
            String custID =getCurrentProject().getCustomerID();
            if (custID!=null && !custID.equals("")) {
                CompanyDB cdb = new CompanyDB();
                iCurrentCompany = new Company();
                if (!cdb.load(getWebCenterContext(), custID, iCurrentCompany)){
                    throw new WFEngineNodeExecutionException("CUST_NOT_FOUND");
                }
            }
        }
        return iCurrentCompany;
    }
    
    /**
     * Null when the project has no location ID; an ID that does not load throws
     * "LOCATION_NOT_FOUND". As with the company, a null result is not cached.
     */
    protected Location getCurrentLocation() throws Exception {
        if(iCurrentLocation==null) {
            String locID = getCurrentProject().getLocationID();
            if (locID!=null && !locID.equals("")) {
                LocationDB ldb = new LocationDB();
                iCurrentLocation = new Location();
                if (!ldb.load(getWebCenterContext(), locID, iCurrentLocation)) {
                    throw new WFEngineNodeExecutionException("LOCATION_NOT_FOUND");
                }
            }
        }
        return iCurrentLocation;
    }
    
    /**
     * Reads WC_HOST_URL from the profile defaults and appends "/" when missing, so "host/wc"
     * becomes "host/wc/".
     */
    protected String getWebURL() throws SQLException {
        String weburl;
        ProfileDefaultDB pdb=new ProfileDefaultDB();
        weburl = pdb.loadKey(getWebCenterContext(), "WC_HOST_URL");
        if(!weburl.endsWith("/")) weburl = weburl + "/";
        
        return weburl;
    }
    
    /**
     * Returns the URL for internal use: WC_HOST_URL_INTERNAL, falling back to WC_HOST_URL if it is not set.
     */
    public String getWebURLForInternalUse() throws SQLException {
        String weburl;
        ProfileDefaultDB pdb=new ProfileDefaultDB();
        weburl = pdb.loadKey(getWebCenterContext(), "WC_HOST_URL_INTERNAL");
        if(weburl == null || weburl.equals("")) {
            weburl = pdb.loadKey(getWebCenterContext(), "WC_HOST_URL");
        }
        // Whichever key supplied the value, it gets the same trailing slash.
        if(!weburl.endsWith("/")) weburl = weburl + "/";
        
        return weburl;
    }
    
    /**
     * A value that is already fully resolved is returned as it is. Otherwise the file keys are
     * reloaded for this file and the value is resolved against the bag; on failure the error is
     * logged and the value comes back unchanged.
     */
    protected String resolveFileSmartName(String param, String filename, String versionid) {
        
        if(!T_TName.IsFullyResolved(param)) {
            
            try {
                reloadFileSmartNames(filename, versionid);
                T_TName bag = getTName();  
                param = bag.Resolve(param);
            }
            catch(Exception ex) {
                sLogger.log(Level.SEVERE, "Failed to define smartname keys or resolve param in resolveFileSmartName for param: " + param + ", filename: " + filename + " and versionid: " + versionid, ex);
            }
        }
        
        return param;
    }
    
    /**
     * Sets "filename" and "filetype" from the name split at its last dot: "box.front.pdf" gives
     * "box.front" and "pdf", a name with no dot gives the whole name and an empty type, and null
     * gives both empty. Then it sets the document keys from the version. Errors are logged, not
     * thrown.
     */
    protected void reloadFileSmartNames(String filename, String versionid) {
        
        try {
        	T_TName bag = getTName();

            if (!bag.IsDefined("filename"))
                bag.Define("filename", T_TName.sName, T_TName.sTable);
            if (!bag.IsDefined("filetype"))
                bag.Define("filetype", T_TName.sName, T_TName.sTable);
            if (filename != null) {
                int extIndex = filename.lastIndexOf(".");
                if(extIndex < 0) {
                    bag.SetValue("filename", filename);
                    bag.SetValue("filetype", "");
                } else {
                    bag.SetValue("filename", filename.substring(0, extIndex));
                    bag.SetValue("filetype", filename.substring(extIndex + 1, filename.length()));
                }
            } else {
                bag.SetValue("filename", "");
                bag.SetValue("filetype", "");
            }
            
            // Retrieve Doc Version information
            DocVersionMgrDB docVersionMgrDB = new DocVersionMgrDB();
            List<String> docVersionIds = new ArrayList<>();
            List<DocVersionView> docVersionViews = new ArrayList<>();
            docVersionIds.add(versionid);
            // The version is looked up by ID through a one-element list; when nothing loads, the
            // document keys keep whatever values they had.
            docVersionMgrDB.loadDocVersionViewListByIds(getWebCenterContext(), docVersionIds, docVersionViews);
            if (! docVersionViews.isEmpty()) {
            	DocVersionView docVersionView = docVersionViews.get(0);
            	if (!bag.IsDefined("docid"))
            		bag.Define("docid", T_TName.sName, T_TName.sTable);
            	bag.SetValue("docid", docVersionView.getDoc().getObjectID());
            	if (!bag.IsDefined("docversionid"))
            		bag.Define("docversionid", T_TName.sName, T_TName.sTable);
            	bag.SetValue("docversionid", docVersionView.getDocVersion().getObjectID());
                if (!bag.IsDefined("docdescription"))
                    bag.Define("docdescription", T_TName.sName, T_TName.sTable);
                bag.SetValue("docdescription", docVersionView.getDoc().getDescription());
            	// WFEngineTNameUtl adds further document keys for the loaded version.
            	WFEngineTNameUtl.fillBagWithDocumentInfo(bag, docVersionView.getDocVersion(), false, getWebCenterContext());
            }          	
        }
        catch(Exception ex) {
            sLogger.log(Level.SEVERE, "Failed to reloadFileSmartNames for filename: " + filename + " and versionid: " + versionid, ex);
        }
    }
    
    /**
     * Returns the unresolved Value text of the first parameter whose Name matches
     * case-insensitively. getElementsByTagName searches all depths, so nested enum parameters can
     * match too, in document order. Null when there is no parameters element or no match.
     */
    public String getRawParameter(WF_TTaskExecution wftte, String pname) {
        Element parameters = wftte.getTaskSpecElement("parameters");
        if(parameters != null) {
            NodeList nl = parameters.getElementsByTagName("parameter");
            for(int i=0; i<nl.getLength(); i++) {
                Element child = (Element) nl.item(i);
                String name = child.getElementsByTagName("Name").item(0).getTextContent();
                if(name.equalsIgnoreCase(pname)) {
                    return child.getElementsByTagName("Value").item(0).getTextContent();
                }
            }
        }
        return null;
    }

    /**
     * Resolves key in the bag and then either resolves the smart names in the result or only
     * strips its tokens. A result equal to key counts as not found and throws; an empty key
     * returns "" at once.
     */
    protected String resolveKey(String key, boolean resolvestring) throws T_ENoSuchKeyException {
        if(key.equals("")) return key;
        
        String retval = getTName().ResolveKey(key);
        if(resolvestring) {
            retval = resolveString(retval);
        }
        else {
            retval = stripTokensFromSmartName(retval);
        }
        
        if(retval.equals(key)) throw new T_ENoSuchKeyException();
        
        return retval;
    }
    
    /**
     * Like resolveKey without resolving: the raw bag value with its tokens stripped, so a value
     * "<att.X/>" gives "att.X". A result equal to the key throws T_ENoSuchKeyException.
     */
    protected String getValueForKey(String key) throws T_ENoSuchKeyException {
        if(key.equals("")) return key;
        
        String retval = (String)(getTName().GetValue(key));
        retval = stripTokensFromSmartName(retval);
        
        if(retval.equals(key)) throw new T_ENoSuchKeyException();
        
        return retval;
    }
    
    /**
     * In case a smartname contains tokens, these will be removed. 
     * @param smartName smartname that possibly contains tokens
     * @return smartname without the tokens around the smartname if such tokens are present
     */    
    public String stripTokensFromSmartName(String smartName){
        // Drops the first character and everything from the last "/>" on, so "<att.X/>" gives
        // "att.X"; a string without "/>" is returned as it is.
        int index = smartName.lastIndexOf("/>");
        if(index>=0){
            return smartName.substring("<".length(),index);
        }
        else{
            return smartName;
        }
    }
    
    /**
     * getTName is called first so that the resolver exists before its caches are cleared.
     */
    protected String resolveString(String value, boolean clearCacheFirst) {
        getTName();
        if(clearCacheFirst)
        {
          smartNameResolver.clearCaches();
        }
        return getSmartNameResolver().resolveString(getWebCenterContext(), value);
    }

    protected String resolveString(String value) {
        return resolveString(value, false);
    }
    
    /**
     * Hook for resolveStringPrivate: true resolves file smart names against each file in turn,
     * false only against the first file.
     */
    protected boolean resolveSmartNamesOverAllFiles() {
        return false;
    }

    /**
     * Resolves in stages, each run only while the value still holds smart names: bag, dates,
     * files, project with company and location, manager and salesperson, project attributes, then
     * task. A stage's failure is logged and the next stage still runs, so the result may be only
     * partly resolved.
     */
    private String resolveStringPrivate(String value) {

        value = getTName().Resolve(value);
        
        if(!T_TName.IsFullyResolved(value)) {
            try {
                // Fill in some date smartnames
                getTName().Define( "now", T_TName.sName, T_TName.sTable);
                // The date keys are defined again on each call, so "now" is the time of this call,
                // in milliseconds.
                getTName().SetValue( "now", Long.toString(System.currentTimeMillis()));

                getTName().Define( "tname.taskduedate", T_TName.sName, T_TName.sTable);
                getTName().SetValue( "tname.taskduedate", Long.toString(getCurrentTask().getDueDate().getTime()));
                
                getTName().Define( "tname.taskstartdate", T_TName.sName, T_TName.sTable);
                getTName().SetValue( "tname.taskstartdate", Long.toString(getCurrentTask().getStartedDate().getTime()));

                getTName().Define( "tname.projectduedate", T_TName.sName, T_TName.sTable);
                getTName().SetValue( "tname.projectduedate", Long.toString(getCurrentProject().getDueDate().getTime()));

                getTName().Define( "projduedate", T_TName.sName, T_TName.sTable);
                getTName().SetValue( "projduedate", Long.toString(getCurrentProject().getDueDate().getTime()));
                
                value = getTName().Resolve(value);
            } catch(Exception ex) {
                sLogger.log(Level.SEVERE, "Failed to define smartname keys or resolve value in date set for value " + value, ex);
            }
        }
        
        // The file stage runs only when the token data has files.
        if(!T_TName.IsFullyResolved(value) && iData.getFileNames().size() > 0)  {
            if(resolveSmartNamesOverAllFiles()) {
                //check all files and resolve value until it is fully resolved
                for(int i=0; i<iData.getFiles().size(); i++) {
                    if(!T_TName.IsFullyResolved(value)) {
                        value = resolveFileSmartName(value, iData.getFileNames().get(i), iData.getFiles().get(i));
                    }
                    else {
                        // Setting i to the size ends the loop once the value is resolved; with
                        // three files and the value resolved by the second, the third is not
                        // tried.
                        i = iData.getFiles().size();
                    }
                }
            }
            else {
                //Only resolve for the first file
                value = resolveFileSmartName(value, iData.getFileNames().get(0), iData.getFiles().get(0));
            }
        }
        
        if(!T_TName.IsFullyResolved(value)) {
            try{
                
                // Company or location may be null here when the project has none.
                WFEngineTNameUtl.fillBagWithProjectInfo(getTName(), getCurrentProject(), getCurrentCompany(), getCurrentLocation());
                value = getTName().Resolve(value);
            } catch(Exception ex) {
                sLogger.log(Level.SEVERE, "Failed to define smartname keys or resolve value in project info set for value " + value, ex);
            }
        }
        
        

        if(!T_TName.IsFullyResolved(value)) {
            try{
                
                // The manager name comes from a group when the project manager is a group, else
                // from a user; an empty or unknown ID gives "".
                boolean isGroupPM = getCurrentProject().isGroupPM();
                String managerID = getCurrentProject().getManagerID();
                getTName().Define( "projmanager", T_TName.sName, T_TName.sTable);
                getTName().SetValue( "projmanager", getUserOrGroupName(managerID, isGroupPM));
                
                String salesPersonID = getCurrentProject().getSalespersonID();
                getTName().Define("projsalesmgr", T_TName.sName, T_TName.sTable);
                getTName().SetValue("projsalesmgr", getUserOrGroupName(salesPersonID, false));
                
                value = getTName().Resolve(value);
            } catch(Exception ex) {
                sLogger.log(Level.SEVERE, "Failed to define smartname keys or resolve value in project PM/sales person set for value " + value, ex);
            }
        }

        
        
        if(!T_TName.IsFullyResolved(value)) {
            try{
                // Project attributes are added by project ID in a stage of their own.
                WFEngineTNameUtl.fillBagWithProjectInfo(getTName(), getCurrentProjectID(), false, true, getWebCenterContext());
                value = getTName().Resolve(value);
            } catch(Exception ex) {
                sLogger.log(Level.SEVERE, "Failed to define smartname keys or resolve value in project attribute set for value " + value, ex);
            }
        }
        
        if(!T_TName.IsFullyResolved(value)) {
            try{
                //Add task info to the bag
                WFEngineTNameUtl.fillBagWithTaskInfo(getTName(), getCurrentTask(), getWebCenterContext());
                value = getTName().Resolve(value);
            } catch(Exception ex) {
                sLogger.log(Level.SEVERE, "Failed to define smartname keys or resolve value in task info set for value " + value, ex);
            }
        }
        
        return value;
    }
    
    /**
     * Wraps smartname as the second argument of a "Prefix" smart name, the first being prefix, and
     * encodes it for the workflow editor. Example: prefix "P" and smartname "att.X" give a Prefix
     * smart name with arguments "P" and "<att.X/>".
     */
    protected String createEncodedSmartNameWithPrefix(String prefix, String smartname) {
        SmartName prefixSmartName = new SmartName("Prefix", new String[]{prefix, "<" + smartname + "/>"});
        return SmartNameEncoding.WORKFLOWEDITOR.encodeSmartNameStringSingleSmartName(prefixSmartName);
    }

    /**
     * On the first call, parses and resolves all parameters of the execution's task spec, then
     * caches them until resetParameters; later calls only read the map. Null when there are no
     * parameters or the name is unknown.
     */
    protected Object getParameter(WF_TTaskExecution wftte, String pname) {
        if(iParameters==null) {
            Element parametersElement = wftte.getTaskSpecElement("parameters");
            fillParameters(parametersElement, true);
        }
        
        if(iParameters!=null) {
            return iParameters.get(pname);
        }
        
        return null;
    }
    
    /**
     * Rebuilds iParameters from the direct "parameter" children. Entries without a Name or a Value
     * are skipped, and for duplicate names the last one wins. A null node leaves iParameters as it
     * was.
     */
    private void fillParameters(Node parametersNode, boolean resolve) {
    	if(parametersNode!=null) 
    	{
    		List<Node> parameters = getDirectChildElementsByTagName(parametersNode, "parameter");
    		iParameters = new HashMap<>(parameters.size());
    		for (Node parameter: parameters) {
    			List<Node> names = getDirectChildElementsByTagName(parameter, "Name");
    			List<Node> values = getDirectChildElementsByTagName(parameter, "Value");
    			if(!names.isEmpty() && !values.isEmpty()) {
	    			String name = names.get(0).getTextContent();
	    			Node valueNode = values.get(0);
	    			addValueNodeToParameters(iParameters, name, valueNode, resolve);
    			}
    		}
    	}
    }
    
    /**
     * A Value with direct "parameter" children becomes a nested LinkedHashMap that keeps their
     * order; otherwise its text is stored, resolved when resolve is true. Example: a Value holding
     * parameters "a"="1" and "b"="2" stores {a=1, b=2} under name.
     */
    protected void addValueNodeToParameters(Map<String, Object> nodeParameters, String name, Node valueNode, boolean resolve) {
        //Handle radio enum option
    	List<Node> multiValues = getDirectChildElementsByTagName(valueNode, "parameter");
        if(!multiValues.isEmpty()) {
            Map<String, Object> multiValueMap = new LinkedHashMap<>(); 
            for (Node multiValueChild: multiValues) {
            	List<Node> multiValueNames = getDirectChildElementsByTagName(multiValueChild, "Name");
            	List<Node> multiValueValues = getDirectChildElementsByTagName(multiValueChild, "Value");
            	if(!multiValueNames.isEmpty() && !multiValueValues.isEmpty()) {
	                String multiValueName = multiValueNames.get(0).getTextContent();
	                Node multiValueValue = multiValueValues.get(0);
	                addValueNodeToParameters(multiValueMap, multiValueName, multiValueValue, resolve);
            	}
            }
            nodeParameters.put(name, multiValueMap);
        }
        else {
        	String value = valueNode.getTextContent();
	        if(resolve) {
	            value = resolveString(value);
	        }
	        nodeParameters.put(name, value);
        }
    }    
    
    /**
     * toXML reads the key, type and class arrays by index together, so overrides must return them
     * with equal lengths and in matching order.
     */
    public String[] getParameterKeys() {
        return new String[]{};
    }
    
    /**
     * The per-menu variants default to the variants without a menu.
     */
    public String[] getParameterKeys(String menu) {
        return getParameterKeys();
    }
    
    public Object[] getParameterClasses() {
        return new Object[]{};
    }
    
    public Object[] getParameterClasses(String menu) {
        return getParameterClasses();
    }
    
    public String[] getParameterTypes() {
        return new String[]{};
    }
    
    public String[] getParameterTypes(String menu) {
        return getParameterTypes();
    }
    
    /**
     * Null means that no parameter offers custom smart names.
     */
    public Map<String, Collection<WFEngineCustomSmartnameWrapper>> getParameterCustomSmartnames() {
        //should be overriden
        return null;
    }
    
    /**
     * Null means that no parameter has its own panel URL.
     */
    public Map<String, String> getParameterCustomUrls() {
        //should be overriden
        return null;
    }
    
    /**
     * Each value is one Element, or a Collection of Elements that all go into the parameter's
     * data element.
     */
    public Map<String, ?> getParameterCustomData(Element root) {
        //should be overriden
        return null;
    }
    
    /**
     * Null means that the node adds no "smartnames" element.
     */
    public Collection<WFEngineCustomSmartnameWrapper> getNodeCustomSmartnames() {
        //should be overriden
        return null;
    }
    
    /**
     * Message key of the description; type "copy" gives "copy.guidescription".
     */
    public String getTaskDescription() {
        return getType() + ".guidescription";
    }
    
    /**
     * Writes class, icon, description, help topic, enabled and visible as "1"/"0", and category,
     * then the parameters, the node's smart names and the outputs. With menus, each menu gets a
     * "menu" element holding its own parameters; without menus, the parameters go straight under
     * root.
     */
    public void toXML(Element root) {
        Element className = root.getOwnerDocument().createElement("class");
        className.setTextContent(getClass().getName());
        root.appendChild(className);
        
        Element iconEl = root.getOwnerDocument().createElement("icon");
        iconEl.setTextContent(getIcon());
        root.appendChild(iconEl);
        
        Element descEl = root.getOwnerDocument().createElement("description");
        descEl.setTextContent(getTaskDescription());
        root.appendChild(descEl);
        
        Element helpEl = root.getOwnerDocument().createElement("helptopic");
        helpEl.setTextContent(getHelpTopic());
        root.appendChild(helpEl);
        
        Element enabledEl = root.getOwnerDocument().createElement("enabled");
        enabledEl.setTextContent(isEnabled()?"1":"0");
        root.appendChild(enabledEl);
        
        Element visibleEl = root.getOwnerDocument().createElement("visible");
        visibleEl.setTextContent(isVisible()?"1":"0");
        root.appendChild(visibleEl);
        
        Element catEl = root.getOwnerDocument().createElement("category");
        catEl.setTextContent(getCategory());
        root.appendChild(catEl);
        
        String[] menus = getMenus();
        if(menus.length>0) {
            Element menusroot = root.getOwnerDocument().createElement("menus");
            
            for(int i=0; i<menus.length; i++) {
                String menu = menus[i];
                Element menuroot = root.getOwnerDocument().createElement("menu");
                menuroot.setAttribute("name", menu);
                appendParametersToMenu(menu, menuroot);
                menusroot.appendChild(menuroot);
            }
            
            root.appendChild(menusroot);
        }
        else {
    		appendParametersToMenu("", root);
        }
        
        Collection<WFEngineCustomSmartnameWrapper> nodeCustomSmartNames = getNodeCustomSmartnames();
        if(nodeCustomSmartNames!=null) {
            appendCustomSmartNamesToElement(nodeCustomSmartNames, root.getOwnerDocument(), root);
        }
        
        //Get workflowoutputs
        Object[] o = getWorkflowOutputs();
        // A subclass that returns null outputs gets no "outputs" element.
        if(o!=null) {
            Element outputs = root.getOwnerDocument().createElement("outputs");
            for(int i=0; i<o.length; i++) {
                Object[] object = (Object[])o[i];
                Element output = root.getOwnerDocument().createElement("output");
                Element outputname = root.getOwnerDocument().createElement("name");
                Element outputtype = root.getOwnerDocument().createElement("type");
                String name = (String)object[0];
                int type = (Integer)object[1];
                outputname.setTextContent(name);
                outputtype.setTextContent("" + type);
                output.appendChild(outputname);
                output.appendChild(outputtype);
                outputs.appendChild(output);
            }
            root.appendChild(outputs);
        }
    }
    
    /**
     * Writes a "parameters" element only when the menu has keys; the i-th key, type and default
     * describe one parameter, and the panel URL from getParametersCustomURL goes on the element
     * when set.
     */
    private void appendParametersToMenu(String menu, Element root) {
		String[] params = getParameterKeys(menu);
		String[] paramsTypes = getParameterTypes(menu);
		Object[] paramsDefaults = getParameterClasses(menu);
		if(params.length>0) {
			Element parameters = root.getOwnerDocument().createElement("parameters");
			String getCustomPanelURL=getParametersCustomURL();
			if(getCustomPanelURL != null) {
				parameters.setAttribute("panelURL", getCustomPanelURL);
			}
			for(int i=0; i<params.length; i++) {
				String name = params[i];
				String type = paramsTypes[i];
				Object defaultO = paramsDefaults[i];
				addParameterToNode(parameters, name, type, defaultO, getCustomSmartNamesForParameter(name), getCustomPanelURLForParameter(name), getCustomDataForParameter(name, root));
			}
			root.appendChild(parameters);
		}
    }
    
    /**
     * Panel URL for the whole parameters element; null adds none.
     */
    protected String getParametersCustomURL() {
    	return null;
    }
    
    /**
     * An empty array means no menus, so toXML writes the parameters without a menu level.
     */
    public String[] getMenus() {
        return new String[] {};
    }
    
    /**
     * Writes one "parameter" element. A "radio" default holds a Hashtable from option to
     * sub-parameters, optionally paired with the default option. A "Boolean" default is a Boolean
     * or a Pair of per-state sub-parameters and the default. An Object[] lists enum values, and
     * any other default is written with toString. The default, options or sub-parameters come
     * first, then name, type, smart names, panel URL and data.
     */
    @SuppressWarnings("unchecked")
	private void addParameterToNode(Element root, String name, String type, Object defaultO, Collection<WFEngineCustomSmartnameWrapper> customSmartnames, String panelUrl, Object data) {
        Element parameterEl = root.getOwnerDocument().createElement("parameter");
        Element nameEl = root.getOwnerDocument().createElement("name");
        Element typeEl = root.getOwnerDocument().createElement("type");
        Element defaultEl = root.getOwnerDocument().createElement("default");
        
        nameEl.setTextContent(name);
        typeEl.setTextContent(type);
        
        if(type.equals("radio")) {
            
            Hashtable<String, WFEngineParameterWrapper[]> radioparams = null;
            
            // A Pair carries the default option on its right; a bare Hashtable produces no
            // "default" element.
            if(defaultO instanceof Pair) {
                Pair<Hashtable<String, WFEngineParameterWrapper[]>, String> pair = (Pair<Hashtable<String, WFEngineParameterWrapper[]>, String>)defaultO;
                radioparams = pair.getLeft();
                defaultEl.setTextContent(pair.getRight());
                parameterEl.appendChild(defaultEl);
            }
            else {
                radioparams = (Hashtable<String, WFEngineParameterWrapper[]>)defaultO;
            }
            
            // Option names are sorted so the output order does not depend on Hashtable order.
            Vector<String> v = new Vector<>(radioparams.keySet());
            Collections.sort(v);
            
            Iterator<String> it = v.iterator();
            while(it.hasNext()) {
                String key = it.next();
                Element radioEl = root.getOwnerDocument().createElement("radio");
                Element radioNameEl = root.getOwnerDocument().createElement("name");
                radioNameEl.setTextContent(key);
                radioEl.appendChild(radioNameEl);
                WFEngineParameterWrapper[] wrappers  = radioparams.get(key);
                for(int i=0; i<wrappers.length; i++) {
                    WFEngineParameterWrapper wrapper = wrappers[i];
                    // Each option's sub-parameters are written recursively inside its "radio"
                    // element.
                    addParameterToNode(radioEl, wrapper.getName(), wrapper.getType(), wrapper.getValue(), getCustomSmartNamesForParameter(wrapper.getName()), getCustomPanelURLForParameter(wrapper.getName()), getCustomDataForParameter(wrapper.getName(), root));
                }
                parameterEl.appendChild(radioEl);
            }
        }
        else if(type.equals("Boolean")) {
        	
            // Each state key with sub-parameters gets a "parameters" element and, when the key is
            // not empty, a "subparametersstate" element naming it; a state with an empty wrapper
            // array adds nothing.
            if(defaultO instanceof Pair) {
                Pair<Hashtable<String, WFEngineParameterWrapper[]>, Boolean> pair = (Pair<Hashtable<String, WFEngineParameterWrapper[]>, Boolean>)defaultO;
                Hashtable<String, WFEngineParameterWrapper[]> subParameters = pair.getLeft();
                
                defaultEl.setTextContent(pair.getRight().toString());
                parameterEl.appendChild(defaultEl);
                
                Vector<String> v = new Vector<>(subParameters.keySet());
                Collections.sort(v);
                
                Iterator<String> it = v.iterator();
                while(it.hasNext()) {
                    String key = it.next();
                    WFEngineParameterWrapper[] wrappers  = subParameters.get(key);
                    if(wrappers.length > 0) {
                        Element parameters = root.getOwnerDocument().createElement("parameters");

                        for(int i=0; i<wrappers.length; i++) {
                            WFEngineParameterWrapper wrapper = wrappers[i];
                            addParameterToNode(parameters, wrapper.getName(), wrapper.getType(), wrapper.getValue(), getCustomSmartNamesForParameter(wrapper.getName()), getCustomPanelURLForParameter(wrapper.getName()), getCustomDataForParameter(wrapper.getName(), root));
                        }
                        parameterEl.appendChild(parameters);
                        
                        if( key != null && !key.isEmpty() ) {
                            Element subComponentsStateEl = root.getOwnerDocument().createElement( "subparametersstate" );
                            subComponentsStateEl.setTextContent( key );
                            parameterEl.appendChild(subComponentsStateEl);
                        }
                    }
                }
            }
            else {
                defaultEl.setTextContent(defaultO.toString());
                parameterEl.appendChild(defaultEl);
            }
        }
        else {
            // Each array entry becomes an "Enum" child of "default", so {"A","B"} gives two of
            // them.
            if(defaultO instanceof Object[])
            {
                Object[] typeArray = (Object[])defaultO;
                
                for(int j=0; j<typeArray.length; j++)
                {
                    Object enumValue = typeArray[j];
                    Element strEl = root.getOwnerDocument().createElement("Enum");
                    strEl.setTextContent(enumValue.toString());
                    defaultEl.appendChild(strEl);
                }
            }
            else
            {
                defaultEl.setTextContent(defaultO.toString());
            }
            parameterEl.appendChild(defaultEl);
        }
        parameterEl.appendChild(nameEl);
        parameterEl.appendChild(typeEl);
        if(customSmartnames!=null && !customSmartnames.isEmpty()) {
            appendCustomSmartNamesToElement(customSmartnames, root.getOwnerDocument(), parameterEl);
        }
        if(StringUtils.checkForValue(panelUrl)) {
            parameterEl.setAttribute("panelURL", panelUrl);
        }
        // data is one Element or a Collection of Elements, each appended under a single "data"
        // element; anything else fails the cast.
        if(data != null) {
            Element dataParentElement = root.getOwnerDocument().createElement("data");
            for (Object d : data instanceof Collection<?> c ? c : List.of(data)) {
                dataParentElement.appendChild((Element) d);
            }
            parameterEl.appendChild(dataParentElement);
        }
        
        root.appendChild(parameterEl);
    }
    
    /**
     * Writes a "smartnames" element with one "smartname" per wrapper, holding its name and
     * category.
     */
    private void appendCustomSmartNamesToElement(Collection<WFEngineCustomSmartnameWrapper> customSmartnames, Document ownerDocument, Element parentEl) {
        Element customSmartnamesEl = ownerDocument.createElement("smartnames");
        for(WFEngineCustomSmartnameWrapper customSmartnameWrapper : customSmartnames) {
            Element customSmartnameWrapperEl = ownerDocument.createElement("smartname");
            Element customSmartnameNameEl = ownerDocument.createElement("name");
            customSmartnameNameEl.setTextContent(customSmartnameWrapper.getName());
            customSmartnameWrapperEl.appendChild(customSmartnameNameEl);
            Element customSmartnameCatEl = ownerDocument.createElement("category");
            customSmartnameCatEl.setTextContent(customSmartnameWrapper.getCategory());
            customSmartnameWrapperEl.appendChild(customSmartnameCatEl);
            customSmartnamesEl.appendChild(customSmartnameWrapperEl);
        }
        parentEl.appendChild(customSmartnamesEl);
    }

    /**
     * Null when the node gives no custom smart name map or the map has no entry for name.
     */
    private Collection<WFEngineCustomSmartnameWrapper> getCustomSmartNamesForParameter(String name) {
        Collection<WFEngineCustomSmartnameWrapper> customSmartnames = null;
        Map<String, Collection<WFEngineCustomSmartnameWrapper>> paramCustomSmartnames = getParameterCustomSmartnames();
        if( paramCustomSmartnames != null ) {
            customSmartnames = paramCustomSmartnames.get(name);
        }
        return customSmartnames;
    }
    
    /**
     * Null when the node gives no URL map or the map has no entry for name.
     */
    private String getCustomPanelURLForParameter(String name) {
        String customPanelURL = null;
        Map<String, String> paramCustomUrls = getParameterCustomUrls();
        if( paramCustomUrls != null ) {
            customPanelURL = paramCustomUrls.get(name);
        }
        return customPanelURL;
    }
    
    /**
     * getParameterCustomData is called again for each parameter, with the same root passed on.
     */
    private Object getCustomDataForParameter(String name, Element root) {
        Object customData = null;
        Map<String, ?> paramCustomData = getParameterCustomData(root);
        if( paramCustomData != null ) {
            customData = paramCustomData.get(name);
        }
        return customData;
    }

    public Class<WFEngineTaskExecuterFactory> getTaskExecuterFactory() {
        return WFEngineTaskExecuterFactory.class;
    }
    
    /**
     * The bag and its resolver are created together on first use, so both exist after any call.
     */
    public T_TName getTName() {
        
        if (iName == null) {
            iName = new T_TName();
            smartNameResolver = new WorkflowSmartNameBridge(resolveStringImpl);
        }
        
        return iName;
    }
    
    /**
     * Builds a JNDI InitialContext with the initial context factory set explicitly rather than
     * read from the environment.
     */
    protected static InitialContext getContext() throws NamingException {
        
        Properties p = new Properties();
        p.put("java.naming.factory.initial",
        "org.jnp.interfaces.NamingContextFactory");
        return new InitialContext(p);
    }
    
    /**
     * A query failure is logged, and an empty or partly filled list is returned.
     */
    protected Collection<UserInGroup> getUsersFromGroup(String gid) {
        
        GroupDB gdb = new GroupDB();
        
        Vector<UserInGroup> usersInGroup= new Vector<>();
        try {
            gdb.loadUserList(getWebCenterContext(), gid, usersInGroup, null, false);
        } catch (SQLException e) {
            sLogger.log(Level.SEVERE, "Faild to load user list of group with id " + gid, e);
        }
        return usersInGroup;
    }
    
    protected User getUser(String uid) throws SQLException {
        return WFEngineTNameUtl.getUser(uid, getWebCenterContext());
    }
    
    /**
     * Gives "" for an empty ID or a record that does not load; a user gives its display name and
     * user ID, a group its name.
     */
    private String getUserOrGroupName(String id, boolean isGroup) throws SQLException {
        
        String name = "";
        if(StringUtils.checkForValue(id)) {
            if(isGroup) {
                Group pm = getGroup(id);
                if(pm!=null) {
                    name = pm.getName();
                }
            }
            else {
                User pm = getUser(id);
                if(pm!=null) {
                    name = pm.getDisplayNameAndUserId();
                }
            }
        }
        return name;
    }
    
    protected Group getGroup(String gid) throws SQLException {
        return WFEngineTNameUtl.getGroup(gid, getWebCenterContext());
    }
    
    protected Attribute getAttribute(String attid) throws Exception {
        return AttributeDB.getAttribute(attid);
    }
    
    /**
     * The getters that keep a field look their bean up on first use and reuse it; those without a
     * field look it up on every call.
     */
    protected ComplexApprovalTMBean getComplexApprovalTMBean() throws NamingException,Exception {
        if (complexApprovalTMBean == null) {
            complexApprovalTMBean = LocalBeanFinder.find(ComplexApprovalTMBean.class);            
        }
        
        return complexApprovalTMBean;
    }
    
    protected ApprovalCycleUtilsBean getApprovalCycleUtilsBean() throws NamingException,Exception {
        if (approvalCycleUtilsBean == null) {
        	approvalCycleUtilsBean = LocalBeanFinder.find(ApprovalCycleUtilsBean.class);            
        }
        
        return approvalCycleUtilsBean;
    }
    
    
    
    protected ApprovalBean getApprovalBean() throws NamingException, Exception {
        
        if (approvalBean == null) {
            approvalBean = LocalBeanFinder.find(ApprovalBean.class);            
        }
        
        return approvalBean;
    }

    /**
     * Not cached, so each call does a new lookup; a caller must keep the returned bean for a whole
     * openForLocal and close sequence.
     */
    protected DocReaderBean getDocReaderBean() throws NamingException,Exception {
        return LocalBeanFinder.find(DocReaderBean.class);
    }
    
    protected DocWriterBean getDocWriterTMBean() throws NamingException,Exception {
        return LocalBeanFinder.find(DocWriterBean.class);
    }
    
    protected CheckinWriterBean getCheckinWriterBean() throws NamingException,Exception {
        return LocalBeanFinder.find(CheckinWriterBean.class);
    }
    
    protected ContentMgrTMBean getContentMgrTMBean() {
        if (contentMgrTMBean == null) {
            contentMgrTMBean = LocalBeanFinder.find(ContentMgrTMBean.class);
        }
        return contentMgrTMBean;
    }

    protected DocumentMgrTMBean getDocumentMgrTMBean() {
        if (documentMgrTMBean == null) {
        	documentMgrTMBean = LocalBeanFinder.find(DocumentMgrTMBean.class);
        }
        
        return documentMgrTMBean;
    }
    
    protected DocTypeMgrTMBean getDocTypeMgrTMBean() throws NamingException, Exception {
        if (docTypeMgrTMBean == null) {
        	docTypeMgrTMBean = LocalBeanFinder.find(DocTypeMgrTMBean.class);

        }
        
        return docTypeMgrTMBean;
    }
    
    protected OptimizedDocWriterBean getOptimizedDocWriterBean() throws NamingException, Exception {
        if (optimizedDocWriterBean == null) {
        	optimizedDocWriterBean = LocalBeanFinder.find(OptimizedDocWriterBean.class);
        }
        
        return optimizedDocWriterBean;
    }
    
    protected ViewerTMBean getViewerTMBean() throws NamingException, Exception {
        if (viewerTMBean == null) {
        	viewerTMBean = LocalBeanFinder.find(ViewerTMBean.class);
        }
        
        return viewerTMBean;
    }
    
    protected DocTaskMgrTMBean getDocTaskMgrTMBean() {
        
        if (docTaskMgrTMBean == null) {
        	docTaskMgrTMBean = LocalBeanFinder.find(DocTaskMgrTMBean.class);

        }
        
        return docTaskMgrTMBean;
    }
    
    protected ProjectTMBean getProjectTMBean() {
        
        if (projectTMBean == null) {
        	projectTMBean = LocalBeanFinder.find(ProjectTMBean.class);

        }
        
        return projectTMBean;
    }
    

    protected ProjectBOMBean getProjectBOMBean() throws NamingException, Exception {
        
        if (projectBOMBean == null) {
        	projectBOMBean = LocalBeanFinder.find(ProjectBOMBean.class);
        }
        
        return projectBOMBean;
    }    
    
    protected AttributeTMBean getAttributeBean() throws NamingException, Exception {
        
        if (attributeTMBean == null) {
        	attributeTMBean = LocalBeanFinder.find(AttributeTMBean.class);

        }
        
        return attributeTMBean;
    }    
    
    protected CategoryTMBean getCategoryBean() throws NamingException, Exception {
        
        if (categoryTMBean == null) {
        	categoryTMBean = LocalBeanFinder.find(CategoryTMBean.class);

        }
        
        return categoryTMBean;
    }    
    
    protected ProjectWcTaskMgr getProjectWcTaskMgr() {
        if (projectWcTaskMgr == null) {
        	projectWcTaskMgr = LocalBeanFinder.find(ProjectWcTaskMgr.class);

        }
        
        return projectWcTaskMgr;
    }
    
    protected ProjectWcTaskMgrTMBean getProjectWcTaskMgrTMBean() {
        
        if (projectWcTaskMgrTMBean == null) {
        	projectWcTaskMgrTMBean = LocalBeanFinder.find(ProjectWcTaskMgrTMBean.class);
        }
        
        return projectWcTaskMgrTMBean;
    }
    
    protected ProfileDefaultTMBean getProfileDefaultTMBean() {
        
        if ( profileDefaultTMBean == null) {
        	profileDefaultTMBean = LocalBeanFinder.find(ProfileDefaultTMBean.class);

        }
        
        return profileDefaultTMBean;
    }
    
    protected DocReferenceTMBean getDocReferenceTMBean() {
        
        if (docReferenceTMBean == null) {
        	docReferenceTMBean = LocalBeanFinder.find(DocReferenceTMBean.class);
        }
        
        return docReferenceTMBean;
    }

    protected ContextPoviderBean getContextProviderBean() {

        if (contextProviderBean == null) {
        	contextProviderBean = LocalBeanFinder.find(ContextPoviderBean.class);
        }

        return contextProviderBean;
    }

    protected GroupMgrTMBean getGroupMgrTMBean() {
        
        if (groupMgrTMBean == null) {
        	groupMgrTMBean = LocalBeanFinder.find(GroupMgrTMBean.class);
        }
        
        return groupMgrTMBean;
    }
    
    protected JavaScriptTMBean getJavaScriptTMBean() {
        
        if (javaScriptTMBean == null) {
        	javaScriptTMBean = LocalBeanFinder.find(JavaScriptTMBean.class);
        }
        
        return javaScriptTMBean;
    }

    protected DocumentDownloadLinkBean getDocumentDownloadLinkBean() {
        
        if (documentDownloadLinkBean == null) {
        	documentDownloadLinkBean = LocalBeanFinder.find(DocumentDownloadLinkBean.class);
        }   
        
        return documentDownloadLinkBean;
    }

    protected CHILIBean getCHILIBean(){
        if (chiliBean == null) {
        	chiliBean = LocalBeanFinder.find(CHILIBean.class);
        }
        return chiliBean;
    }
    
    /**
     * Kept in its own field apart from viewerTMBean, although both look up ViewerTMBean.
     */
    protected ViewerTMBean getViewerBean(){
      if (viewerBean == null) {
          viewerBean = LocalBeanFinder.find(ViewerTMBean.class);
      }
      return viewerBean;
    }
    
    protected SSOManagerBean getSSOManagerBean() {
        
        if (ssoManagerBean == null) {
        	ssoManagerBean = LocalBeanFinder.find(SSOManagerBean.class);
        }
        
        return ssoManagerBean;
    }
    
    /**
     * Only graphics types qualify, plus, for the doc type ID checked first, files that the
     * configuration treats as viewable-other. If view data already exists, the version's doc task
     * is marked finished with view type 1. Otherwise a viewer task is started. Viewer failures are
     * only logged. False when the version gets no view data: not viewable, or the viewer task did
     * not start.
     */
    protected boolean generateDocViewData(String docVersionID, String docTypeID) throws WebCenterRemoteException, Exception{
        ConfigData config = ConfigMgrUtil.getConfiguration(); 
        boolean isViewableOther = false;
        // Only for this one doc type ID is the version loaded, to ask the configuration whether
        // its file counts as viewable-other.
        if ("00001_0000000005".equals(docTypeID)) {
            DocVersionDB docVersionDB = new DocVersionDB();
            DocVersion docVersion = new DocVersion();
            docVersionDB.load(getWebCenterContext(), docVersionID, docVersion);   
            isViewableOther = ConfigMgrUtil.isViewableOther(docVersion.getDocTypeID(), docVersion.getOrigFileName());
        }

        if(DocTypeIdUtils.isGraphics(docTypeID) || isViewableOther){
                        
            //check to see if the view data URL actually exists
            ArrayList<String> viewURL = getOptimizedDocWriterBean().GetViewDataURL(docVersionID);
            // With existing view data only the doc task record is updated, and true is returned
            // even when that record does not load.
            if(viewURL != null && viewURL.size()!=0){
                DocTaskMgrTMBean docTaskMgrTMBean = getDocTaskMgrTMBean();
                //update task record to indicate view file availability
                DocTask docTask = docTaskMgrTMBean.loadDocVersionTaskStatusLocal(docVersionID);
                if(docTask.isLoaded()) {
                    docTask.setViewType(1);
                    docTask.setStatusID("00001_0000000003");
                    docTask.setFinishedDate(new Timestamp(System.currentTimeMillis()));
                    docTask.setMessage("View data files available");
                    docTask.setModified(true);
                    docTask.setModTimeStamp(new Timestamp(System.currentTimeMillis()));
                    docTaskMgrTMBean.saveLocal(docTask);
                } else {
                    sLogger.log(Level.WARNING, "Update of task record for View file generation for document version ID " + docVersionID + " failed.");
                }
            } else {
                boolean enforceGraphictype = !isViewableOther; //if isViewableOther then we should not check Graphic Types !
                String viewGenerationTicket = config.getViewGenerationTicket();
                try{
                    // Only a TRUE result from the viewer counts as started; null and false both
                    // give false.
                    return Boolean.TRUE.equals(getViewerTMBean().StartViewerTaskLocal( 
                            docVersionID,
                            viewGenerationTicket,
                            enforceGraphictype,
                            config.getSupportedDesktopGraphicsList(),
                            config.getDigitalFilmExtensionsList(),
                            config.getViewableOtherExtensionsMap()));
                    }
                catch (WebCenterRemoteException e) {
                    sLogger.log(Level.WARNING, "View file generation for document version ID " + docVersionID + " failed.");
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    
    /**
     * In the boolean form, copy true means COPY and false means MOVE, and referenced documents are
     * never copied.
     */
    protected DocVersionPair copyOrMoveDocumentToProject(boolean copy, boolean link, String fromprojectid, String toprojectid, String docid, String docversionid, String folderid, String docname, String docdescription, AttrValuesContainer attributes, boolean newversionifexists, boolean newrevisionifexists, boolean copyAnnotations, String comment) throws Exception {
        return copyOrMoveDocumentToProject(copy ? FileTransferMode.COPY : FileTransferMode.MOVE, link, fromprojectid, toprojectid, docid, docversionid, folderid, docname, docdescription, attributes, newversionifexists, newrevisionifexists, copyAnnotations, false, comment);
    }

    /**
     * As above; a copy (not a link) with copyReferencedDocuments also copies the local documents a
     * structured content document references.
     */
    protected DocVersionPair copyOrMoveDocumentToProject(FileTransferMode mode, boolean link, String fromprojectid, String toprojectid, String docid, String docversionid, String folderid, String docname, String docdescription, AttrValuesContainer attributes, boolean newversionifexists, boolean newrevisionifexists, boolean copyAnnotations, boolean copyReferencedDocuments, String comment) throws Exception {
        
        DocumentMgrTMBean docMgr = getDocumentMgrTMBean();
        DocVersionPair newdoc = null;
        
        // A move ignores the link, version, attribute and comment arguments and generates no view
        // data.
        if(mode == FileTransferMode.MOVE) {
            newdoc = docMgr.moveDocFromProjectToProjectAsAdmin(fromprojectid, toprojectid, folderid, docid, docname);
        }
        else {
            boolean copyAsLink = link;
            //If link && with new version => do not link if the document already exists in the target project
            if(link && newversionifexists) {
                ProjectDocDB pddb = new ProjectDocDB();
                ProjectDoc pd = new ProjectDoc();
                
                pddb.load(getWebCenterContext(), toprojectid, docid, pd);
                // A link with new-version-if-exists turns into a copy when the document is already
                // in the target project and not deleted.
                if(pd.isLoaded() && !pd.isDeleted()) {
                    copyAsLink = false;    
                }
            }
            
            if( copyAsLink ) {
                // Links run as a fixed operator and get no new view data.
                newdoc = docMgr.linkDocToProjectLocal(toprojectid, folderid, docid, docversionid, new Operator("00001_0000000001"), docname);
            }
            else {
            	// With copyReferencedDocuments the full copy call with a fixed operator is used,
            	// otherwise the admin copy; both take the version, name, description, attributes
            	// and the version, revision and annotation flags.
            	newdoc = copyReferencedDocuments
            	        ? docMgr.copyDocToProject(getWebCenterContext(), new Operator("00001_0000000001"), toprojectid, folderid, docid, docversionid, docname, docdescription, attributes, copyAnnotations, newversionifexists, newrevisionifexists, true, comment, null)
            	        : docMgr.copyDocToProjectAsAdmin(toprojectid, folderid, docid, docversionid, docname, docdescription, attributes, newversionifexists, newrevisionifexists, copyAnnotations, comment);
            	
                // Generate a view file for the new doc if the defined document type is valid
                if(newdoc != null) {
                    // View data for the new version is generated from the new version's own doc
                    // type.
                    DocVersion docVersion = docMgr.findDocVersionByIdLocal(newdoc.getVersionID());
                    
                    generateDocViewData(newdoc.getVersionID(), docVersion.getDocTypeID());
                }
            }
        }
        
        return newdoc;
    }
    
    /**
     * Whether the node works on a project other than the current one, given by
     * calculateTargetProjectID. Nodes that have one override both.
     */
    public boolean hasTargetProject(WF_TTaskExecution taskExec) {
        return false;
    }

    /** The project the node works on; null when it has no target project. */
    public String calculateTargetProjectID(WF_TTaskExecution taskExec) {
        return null;
    }

    /**
     * Aborts the workflow of the current task, addressed by the task's object ID.
     */
    protected void abortMasterWorkflow() throws Exception {
        getProjectWcTaskMgr().abortWorkflow(getWebCenterContext(), getCurrentTask().getObjectID(), true);
    }

    public WFEngineBean getWFEngineBean() {
        if(wfEngineBean == null) {
            wfEngineBean = LocalBeanFinder.find(WFEngineBean.class);
        }
        
        return wfEngineBean;
    }

    protected Pair<String,String> getWorkflowWebCenterLogin(){
        return getWFEngineBean().getWorkflowWebCenterLogin();
    }

    /**
     * "3" gives {"1","2","3"} and "0" an empty array; a non-number throws NumberFormatException,
     * which callers use to tell a count from a list.
     */
    protected String[] getNumberArray(String max) throws NumberFormatException {
        int upperLimit = Integer.parseInt(max);
        String[] numberArray = new String[upperLimit];

        for(int i=0;i<upperLimit; i++){
            numberArray[i] = ""+(i+1);
        }
        return numberArray;
    }
    
    /**
     * Builds the iterator values of the named parameter and, for a document attribute, the map
     * from its values to doc version IDs. The resolved value must be fully resolved and non-empty.
     * For an attribute ID, the fixed unit type gives a count, a document attribute gives its
     * values over the token files, and others split on " | ". A raw value that is not an ID is a
     * count when numeric, else a " | " list.
     */
    protected Pair<String[], Map<String, Set<String>>> getIterateAttributeValues(WF_TTaskExecution wftte, String iterateAttribute) throws Exception {

        boolean isDocAttIteration = false;
        String[] iteratorValues = null;
        Map<String, Set<String>> attributeDocMap = null;
        String resolvedIterateAttributeParameter = (String)getParameter(wftte, iterateAttribute);
        if(resolvedIterateAttributeParameter == null || !T_TName.IsFullyResolved(resolvedIterateAttributeParameter))
            throw new WFEngineNodeExecutionException( "wferror.attnotfound" );

        if(resolvedIterateAttributeParameter.isEmpty()) {
            throw new WFEngineNodeExecutionException( "wferror.iterateAttValueEmpty" );
        }
       
        String rawIterateAttributeParameter = getRawParameter(wftte, iterateAttribute);

        // "<att.X/>", "<docatt.X/>" and "<spec.X/>" all become "X", and only docatt marks a
        // document attribute; a raw value without these prefixes is kept whole.
        if(rawIterateAttributeParameter.startsWith("<att.")){
            rawIterateAttributeParameter = stripTokensFromSmartName(rawIterateAttributeParameter).substring("att.".length());
        }
        else if(rawIterateAttributeParameter.startsWith("<docatt.")){
            rawIterateAttributeParameter = stripTokensFromSmartName(rawIterateAttributeParameter).substring("docatt.".length());
            isDocAttIteration = true;
        }         
        else if(rawIterateAttributeParameter.startsWith("<spec.")){
            rawIterateAttributeParameter = stripTokensFromSmartName(rawIterateAttributeParameter).substring("spec.".length());
        }

        if(IdGenerator.isIDFormat(rawIterateAttributeParameter)){
            Attribute attribute = AttributeDB.getAttribute(rawIterateAttributeParameter);
            if(attribute == null)
                throw new WFEngineNodeExecutionException( "wferror.attnotfound" );

            // For this unit type the resolved value is read as a count, so "4" gives "1" to "4".
            if(attribute.getUnitTypeID().equals("00001_0000000002") ){
                iteratorValues = getNumberArray(resolvedIterateAttributeParameter);
            }
            else if (isDocAttIteration){
                Map<String, Set<String>> documentAttributes = getDocumentsAttributeValues(rawIterateAttributeParameter);
                // The null key holds files without the attribute; it is taken out so it does not
                // become an iterator value, then put back for getDocVersionIDsToAddFromIteration.
                Set<String> docsWithoutAttribute = documentAttributes.get(null);
                documentAttributes.remove(null);
                iteratorValues = documentAttributes.keySet().toArray(new String[]{});
                
                if (docsWithoutAttribute != null) {
                    documentAttributes.put(null, docsWithoutAttribute);
                }
                
                attributeDocMap = documentAttributes;
            }else{
               // Splits on a pipe with whitespace on each side, so "red | blue" gives "red" and
               // "blue", while "red|blue" stays one value.
               iteratorValues = resolvedIterateAttributeParameter.split("\\s\\|\\s");
            }
        }
        else {
            try {
                iteratorValues =  getNumberArray(resolvedIterateAttributeParameter);
            }
            catch(NumberFormatException nfe) {
                iteratorValues = resolvedIterateAttributeParameter.split("\\s\\|\\s");
            }
        }
        
        // Left holds the iterator values; right holds the attribute map, null unless a document
        // attribute was iterated.
        return new Pair(iteratorValues, attributeDocMap);
    }
    
    /**
     * Return all the doc version IDs of the token data that match the current iterator value
     * in the supplied attValueDocMap, including the ones without the document attribute.
     * @param attValueDocMap 
     * @throws T_ENoSuchKeyException 
     */
    protected Vector<String> getDocVersionIDsToAddFromIteration( Map<String, Set<String>> attValueDocMap ) throws T_ENoSuchKeyException{
    	//get the current doc versionIDs available in token data
        Vector<String> incomingFiles = iData.getFiles();
        Vector<String> docVersionIDsToAdd = new Vector<>();
        
        // Example: map {"red" -> {v1}, null -> {v3}}, iterator "red" and files v1, v2, v3 give v1
        // and v3. With no map or an empty iterator value, the list that iData.getFiles returned is
        // given back.
        if( !incomingFiles.isEmpty() ){
            if( attValueDocMap != null ){
                String iterateValue = getTName().GetValue( "iterator" ).toString().trim();
                if( StringUtils.checkForValue( iterateValue ) ){
                    for( String dvID : incomingFiles ){
                        //pickup the versionIDs that matches with the document attribute
                        Set<String> docsHavingIterateValue = attValueDocMap.get( iterateValue );
                        if(
                           ( docsHavingIterateValue != null )
                           &&
                           ( docsHavingIterateValue.contains( dvID ) )                           
                        ){
                            docVersionIDsToAdd.add( dvID );
                        }else{
                            //retrieve the versionIDs that doesn't have the document attribute
                            Set<String> noAttDocList = attValueDocMap.get( null );
                            if(
                               ( noAttDocList != null )
                               &&
                               ( noAttDocList.contains( dvID ) )
                            ){
                                docVersionIDsToAdd.add( dvID );
                            }                        
                        }
                    }      
                }else{
                    docVersionIDsToAdd = incomingFiles;
                }
            }else{
                docVersionIDsToAdd = incomingFiles;
            }
        }
        return docVersionIDsToAdd;
    }
    
    /**
     * Maps each value of the given document attribute to the doc version IDs of the token data having that value.
     * Doc versions without the attribute are mapped to the null key.
     * @param docAttributeID
     * @return
     * @throws Exception
     */
    private Map<String, Set<String>> getDocumentsAttributeValues( String docAttributeID ) throws Exception{
        
        // Example: v1 with "red | blue" and v2 without the attribute give {"red" -> {v1}, "blue"
        // -> {v1}, null -> {v2}}. A file whose version does not load throws
        // "wferror.docVersionNotFound".
        Map<String, Set<String>> attValuDocMap = new HashMap<>(); //attValuDocMap--Key:AttributeValue KeyValue:Set of docIds

        Vector<String> docVersionIDs = iData.getFiles(); //getting current files available in the WF token data

        for( String docVersionID : docVersionIDs ){
            DocVerAttrMgrDB atDB = new DocVerAttrMgrDB();
            DocVersionDB db = new DocVersionDB();
            DocVersion dv = new DocVersion();
            boolean attFound = false;
            if( db.load( getWebCenterContext(), docVersionID, dv ) ){
                Vector<DocVerAttrValue> docVersionAttrValues = atDB.loadAttributesByCategory( getWebCenterContext(), dv.getDocumentID(), dv.getObjectID(), dv.getAttributeCategoryID() );
                if ( docVersionAttrValues != null ) {//getting doc version attribute values
                    Iterator attrIterator = docVersionAttrValues.iterator();
                    while ( attrIterator.hasNext() ) {
                        DocVerAttrValue dvAttributeValue = (DocVerAttrValue)attrIterator.next();
                        // Only the first entry with this attribute ID counts; IDs are compared
                        // case-insensitively.
                        if ( dvAttributeValue.getAttributeID().equalsIgnoreCase( docAttributeID ) ){
                            attFound = true;
                            String value = dvAttributeValue.getValueAsString(true).trim();
                            // A file that has the attribute with an empty value lands under no
                            // key, neither a value nor null.
                            if(StringUtils.checkForValue(value)){
                                String[] attValues = value.split("\\s\\|\\s");
                                
                                for( String attValue: attValues){
                                    attValue = attValue.trim();
                                    Set<String> attDocList =  attValuDocMap.get(attValue);
                                    if ( attDocList == null ){
                                        attDocList = new HashSet<String>();
                                        attValuDocMap.put(attValue, attDocList);
                                    }
                                    attDocList.add( docVersionID );//adding doc version attValuDocMap
                                }
                            }
                            break;
                        }
                    }//while
                }//if(docVersionAttrValues != null)
                if ( !attFound ) {
                    Set<String> noAttDocList = attValuDocMap.get( null );
                    if ( noAttDocList == null ) {
                        noAttDocList = new HashSet<String>();
                        attValuDocMap.put( null , noAttDocList);
                    }
                   noAttDocList.add( docVersionID );
                }        	
            }else{
                throw new WFEngineNodeExecutionException("wferror.docVersionNotFound");
            }
        }//for(String docVersionID:docVersionIDs)
        
        return attValuDocMap;
    }    
    
    /**
     * Re-resolves a parameter with the caches cleared before each resolve. A Map gives a new
     * LinkedHashMap in the same key order with resolved values, a String gives its resolved form,
     * and null stays null.
     */
    protected Object getParameterReresolved(Object param)
    {
        if(param!=null)
        {
            if(param instanceof Map)
            {
                @SuppressWarnings("unchecked")
                Map<String,String> params = (Map<String,String>)param;
                Map<String, String> copyParams = new LinkedHashMap<>();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    value = resolveString(entry.getValue(), true);
                    copyParams.put(key, value);
                }
                return copyParams;
            }else
            {
                String paramString = (String)param;
                return resolveString(paramString, true);
            }
        }else{
          return param;
        }
    }
    
    /**
     * Removes from data each file whose version no longer loads or is deleted, logging the token,
     * workflow and PCE IDs.
     */
    protected void checkForDeletedFiles(WF_TTaskExecution wftte, WFEngineTokenData data) throws SQLException {
        
        DocVersionDB docdb = new DocVersionDB();
        Vector<String> files = data.getFiles();
        for(String file: files) {
            
            DocVersion docversion = new DocVersion();
            docdb.load(getWebCenterContext(), file, docversion);
            
            if(!docversion.isLoaded() || docversion.isDeleted()) {
                
                data.removeFile(file);
                sLogger.log(Level.INFO, "Document version " + file + " deleted from token data because it doesn't exist anymore in the DB (TokenID: " + wftte.getWFToken().getID() + ", WFID: " + wftte.getWFToken().getWFID() + ", PCEID: " + wftte.getWFToken().getPCEID() + ")");
            }
        }
    }
    
    /**
     * The root folder, object ID "0", matches only when the list holds "[root]", "*" or ""; other
     * folders match when any pattern matches the folder name through WFEngineUtl.matches.
     */
    protected boolean isFolderMatchingPattern(Folder f, List<String> folderPatterns) {
        
        if(f.getObjectID().equals("0")) {
            
            return folderPatterns.contains("[root]") || folderPatterns.contains("*") || folderPatterns.contains(""); 
        }
        else {
            
            for(String folderPattern: folderPatterns) {
                
                if(WFEngineUtl.matches(f.getName(), folderPattern, true)) {
                        
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * A fully resolved pattern is matched once; otherwise it is resolved against each token file
     * in turn, and the first match wins.
     */
    protected boolean isDocumentNameMatching(String documentName, String regex) {
        
        if(T_TName.IsFullyResolved(regex)) {
            return WFEngineUtl.matches(documentName, regex, true);
        }
        else {
            Vector<String> filenames = iData.getFileNames();
            Vector<String> fileids = iData.getFiles();
            for(int f=0; f<filenames.size(); f++) {
                String newRegEx = resolveFileSmartName(regex, filenames.get(f), fileids.get(f));
                if(WFEngineUtl.matches(documentName, newRegEx, true)) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    public void setWebCenterContext(AppContext ctx) {
    
        this.ctx = ctx;
    }    
    
    public AppContext getWebCenterContext() {
    	return ctx;
    }

    /**
     * Builds document reference views from a multi-value parameter. Each part is an att, docatt or
     * spec smart name read from its attribute, or else is resolved to version IDs, and a non-empty
     * value that is not an ID fails the node. Null for an empty parameter or when nothing is
     * found. The views are renumbered 0, 1, 2 in output order and lose their object ID and loaded
     * flag.
     */
    public Vector<DocumentReferenceAttributeView> getDocumentReferenceAttributeValueCopyFromRawParameter(String rawParameter) throws SQLException, Exception {
        Vector<DocumentReferenceAttributeView> docRefValues = null;
        // Handle empty strings
        if (!StringUtils.checkForValue(rawParameter)) {
            return docRefValues;
        }
        
        boolean loadAll = true;

        // Loop over all values
        // - SmartName (e.g. <att.xx> or <docatt.xx>)
        // - Single docversion ID
        String[] splitRawParameters = WCWF_TRouteUtils.getMultiValuesFromAttribute(rawParameter);
        for (int i=0; i<splitRawParameters.length; i++) {
            Vector<DocumentReferenceAttributeView> newDocRefValues = null;
            
            String splitRawParameter = splitRawParameters[i].trim();
            
            // Each loader turns any load failure into "wferror.docRefResolveFailed"; the spec
            // loader reads the current task's specification.
            if (splitRawParameter.startsWith("<att.")) {
                newDocRefValues = getDocumentReferenceAttributeValues(splitRawParameter, "att.", new AttributeValueLoader() {
    				
    				@Override
    				public BaseAttrValue loadAttributeValue(String attributeID) {
    					try {
    						ProjectAttributeDB projectAttributeDB = new ProjectAttributeDB();
    						return projectAttributeDB.findProjectAttribute(getWebCenterContext(), 
    								getCurrentProjectID(), attributeID, true, true);
    					} catch (Exception e) {
    						sLogger.log(Level.SEVERE, "Failed to load project attribute value", e);
    						throw new WFEngineNodeExecutionException("wferror.docRefResolveFailed");
    					}
    				}
    			});
            } else if (splitRawParameter.startsWith("<docatt.")) {
                newDocRefValues = getDocumentReferenceAttributeValues(splitRawParameter, "docatt.", new AttributeValueLoader() {
    				
    				@Override
    				public BaseAttrValue loadAttributeValue(String attributeID) {
    					try {
    						DocVerAttrValueDB docVerAttrValueDB = new DocVerAttrValueDB();
    						DocVersionDB docVersionDB = new DocVersionDB();
    						// Document attribute values are read from the first token file only,
    						// and no files fails the node.
    						Vector<String> docVersionIds = iData.getFiles();
    						if (docVersionIds.isEmpty()) {
    							throw new WFEngineNodeExecutionException("wferror.docRefResolveFailed");
    						}
    						DocVersion docVersion = new DocVersion();
    						docVersionDB.load(getWebCenterContext(), docVersionIds.get(0), docVersion);
    						return docVerAttrValueDB.findDocAttributeValue(getWebCenterContext(), 
    								docVersion.getDocumentID(), docVersion.getObjectID(), attributeID, true, true);
    					} catch(WFEngineNodeExecutionException ex) {
    						throw ex;
    					} catch (Exception e) {
    						sLogger.log(Level.SEVERE, "Failed to load document attribute value", e);
    						throw new WFEngineNodeExecutionException("wferror.docRefResolveFailed");
    					}
    				}
    			});
            } else if (splitRawParameter.startsWith("<spec.")) {
                newDocRefValues = getDocumentReferenceAttributeValues(splitRawParameter, "spec.", new AttributeValueLoader() {

					@Override
					public BaseAttrValue loadAttributeValue(String attributeID) {
						try {
							ProjectWcTaskSpecificationDB specDB = new ProjectWcTaskSpecificationDB();
		    				return specDB.findProjWcTaskAttribute(getWebCenterContext(), 
		    						getCurrentProjectID(), 
		    						getCurrentTask().getObjectID(),
		    						attributeID, true, true);
						} catch(Exception e) {
							sLogger.log(Level.SEVERE, "Failed to load task specification value", e);
							throw new WFEngineNodeExecutionException("wferror.docRefResolveFailed");	
						}
					}
                    
                    
                });
            }
            // Also reached when a smart name part yields no references, so that part is resolved
            // as a plain value.
            if (newDocRefValues == null) { // Handle single docversion ID
                String resolvedValues = resolveString(splitRawParameter); // May return a single docVersionID
                String[] splitResolvedValues = WCWF_TRouteUtils.getMultiValuesFromAttribute(resolvedValues);   
                for (String resolvedValue: splitResolvedValues) {
                    resolvedValue = resolvedValue.trim();
                    // Each ID must name a version that loads and is not deleted and whose document
                    // loads; otherwise the node fails.
                    if (IdGenerator.isIDFormat(resolvedValue)) {
                		DocumentMgrTMBean documentMgrTMBean = getDocumentMgrTMBean();
                		DocVersion docVersion = documentMgrTMBean.findDocVersionByIdLocal(resolvedValue);
                		if (docVersion == null || docVersion.isDeleted()) {
                			sLogger.log(Level.SEVERE, "Failed to load document version with ID " + resolvedValue);
                			throw new WFEngineNodeExecutionException("wferror.docRefResolveFailed");
                		}
                		com.dorviza.webcenter.src.root.Document document = documentMgrTMBean.findByIdLocal(docVersion.getDocumentID());
                		if (document == null) {
                			sLogger.log(Level.SEVERE, "Failed to load document with ID " + docVersion.getDocumentID());
                			throw new WFEngineNodeExecutionException("wferror.docRefResolveFailed");
                		}
                		DocumentReferenceAttributeView docRef = new DocumentReferenceAttributeView();
                		docRef.setDocVersionID(docVersion.getObjectID());
                		// This order is replaced by the running position when the views are
                		// collected below.
                		docRef.setOrder(i);
                		docRef.setBasicDocProperties(document.getName(), document.getObjectID(), docVersion.getVersionCounter());	
                		if (newDocRefValues == null) {
                			newDocRefValues = new Vector<>();
                		}
                		newDocRefValues.add(docRef);
                    } else if (StringUtils.checkForValue(resolvedValue)) {
        				throw new WFEngineNodeExecutionException("wferror.docRefResolveFailed");
                    }
                }
            }

            if (newDocRefValues != null) {
                for (int j=0; j<newDocRefValues.size(); j++) {
                    if (docRefValues == null) {
                        docRefValues = new Vector<DocumentReferenceAttributeView>();
                    }
                    
                    DocumentReferenceAttributeView newDocRefValue = newDocRefValues.elementAt(j);
                    // The order becomes the position in the result, so two refs from the first
                    // part and one from the second get 0, 1 and 2.
                    newDocRefValue.setOrder(docRefValues.size());
                    newDocRefValue.setObjectID(null);
                    newDocRefValue.setLoaded(false);
                    docRefValues.add(newDocRefValue);
                }
            }
        }
        return docRefValues; 
    }
	
	/**
	 * Returns the attribute's references sorted by order, or null when the ID is not in ID format,
	 * is not defined in the bag under prefix plus ID, is not a document reference attribute, or
	 * has no value.
	 */
	private Vector<DocumentReferenceAttributeView> getDocumentReferenceAttributeValues(String rawParameter,
			String prefix, AttributeValueLoader attributeLoader) {
        String attributeID = stripTokensFromSmartName(rawParameter).substring(prefix.length());
        if (IdGenerator.isIDFormat(attributeID)) {
            // If it can be found in the tmanager, it is contained in the template
            if (getTName().IsDefined(prefix + attributeID)) {
            	Attribute attr = AttributeDB.getAttribute(attributeID);
            	// Only handle document reference attributes
            	if (attr != null && attr.isDocReferenceType()) {
            		BaseAttrValue attribute = attributeLoader.loadAttributeValue(attributeID);
            		if (attribute != null) {
            			Vector<DocumentReferenceAttributeView> docRefs = attribute.getDocReferences();
            			DocumentReferenceAttributeUtil.sortByOrder(docRefs);
            			return docRefs;
            		} else {
            			return null;
            		}
            	} else {
                	// Non doc reference attributes have no document references to copy
                	return null;            		
            	}
            } else {
                return null;
            }
        } else {
            return null;
        }
	}
    
    /**
     * Null by default, meaning no separate instance for async runs.
     */
    public WFEngineAbstractTaskExecuter getNewAsyncInstance() {
        return null;
    }
    
    /**
     * Null until getTName or enrichWorkflowNode has created the resolver.
     */
    public WorkflowSmartNameBridge getSmartNameResolver() {
        return smartNameResolver;
    }
    
    /**
     * Adds a "smartNamesEnabled" element with text "0" to the custom data of the enum parameter.
     */
    public void disableEnumSmartnames(Element root, Map<String, Collection<Element>> customData, String enumParameter) {
        addSimpleElementToCustomData(customData, root, enumParameter, "smartNamesEnabled", "0");
    }
    
    /**
     * Callback passed to WorkflowSmartNameBridge; resolveStringImpl routes it to
     * resolveStringPrivate, iData's files and resolveSmartNamesOverAllFiles.
     */
    public interface iResolveString {
        
        String resolveString(String value);
        Vector<String> getFiles();
        boolean resolveOverAllFiles();
    }
    // Resolver callbacks passed to the WorkflowSmartNameBridge
    private iResolveString resolveStringImpl = new iResolveString() {
        @Override
        public String resolveString(String value) {
            return resolveStringPrivate(value);
        }
        

        @Override
        public Vector<String> getFiles(){
            // Null when no token data is set.
            Vector<String> files = null;
            if( iData != null ){
                files = iData.getFiles();
            }
            return files;
        }
        
        @Override
        public boolean resolveOverAllFiles() {
            return resolveSmartNamesOverAllFiles();
        }
    };
    
    /**
     * Writes the archive file as a new document through the doc writer with a fixed operator and
     * returns null when close gives no pair. Remote, IO and runtime failures are logged and
     * rethrown unchanged.
     */
    protected String addArchiveToProject(String archiveFileSpec, String projectID, String folderID, String docTypeID, AttrValuesContainer attributes) throws Exception {
        String newDocVersionID = null;
        DocWriterBean docWriter = null;
        
        try {
            docWriter = getDocWriterTMBean();
            docWriter.openForLocal("00001_0000000001", projectID, folderID, docTypeID, null, new File(archiveFileSpec));
            DocVersionPair docVersionPair = docWriter.close(attributes);
            if(docVersionPair==null) {
                sLogger.log(Level.SEVERE,  "NULL docID returned from DocWriter.close" + archiveFileSpec);
                return newDocVersionID;
            }
            newDocVersionID = docVersionPair.getVersionID();
            
        } catch(WebCenterRemoteException remEx) {
            sLogger.log(Level.SEVERE, "addArchiveToProject", remEx);
            throw remEx;
        } catch(IOException ioEx) {
            sLogger.log(Level.SEVERE, "addArchiveToProject", ioEx);
            throw ioEx;
        } catch(RuntimeException e) {
            sLogger.log(Level.SEVERE, "addArchiveToProject", e);
            throw e;
        }
        
        return newDocVersionID;
    }
    
    /**
     * Stores the file as new document data of the doc type, under a random name, and wraps it as
     * an archive named docName with the original disk name diskName.
     */
    protected BackendDocArchive generateDocArchive(String docName, String diskName, String docTypeID, WCRFile file) throws Exception {
        // try-with-resources closes the stream even when saving fails; the stored name is a random
        // UUID plus the extension FileUtils takes from diskName.
        try (InputStream input = file.openInputStream()) {
            RemoteFile dataDoc = getWebCenterContext().fileAPI().saveDocumentVersionFile(docTypeID, input,
                    UUID.randomUUID() + FileUtils.getFileExtension(diskName));
            return new BackendDocArchive(dataDoc, docName, diskName);
        }
    }

    /**
     * Creates a document from the archive as the workflow operator and returns its version ID, or
     * null when the writer returns no pair.
     */
    protected String addArchiveToProject(BackendDocArchive docArchive, String projectID, String folderID, String docTypeID, AttrValuesContainer attributes) throws Exception {
        DocVersionPair docVersionPair = getDocWriterWorkerBean().storeBackendDocArchive(getWebCenterContext(),
                Operator.getWorkflowOperator(), docArchive, projectID, folderID, docTypeID, null, attributes);
        return docVersionPair == null ? null : docVersionPair.getVersionID();
    }

    /**
     * Checks the archive in as a new version of docId in projectId, or in the current project when
     * that is empty, as the workflow operator. The approval profile of docVersion, the version
     * replaced, decides whether approval starts. Throws when no version comes back.
     */
    protected String checkInArchiveToProject(BackendDocArchive archive, String docId, boolean raiseRevision, String uploadComment,
            String projectId, DocVersion docVersion) throws Exception {
        boolean startApproval = getApprovalBean().getProfileApprovalSettingsLocal(docVersion);
        List<String> projectIDs = Collections.singletonList(projectId != null && !projectId.isEmpty() ? projectId : getCurrentProjectID());
        return getCheckinWriterWorkerBean().storeBackendArchive(getWebCenterContext(), Operator.getWorkflowOperator(), docId,
                uploadComment, archive, projectIDs, startApproval, (operator, docVersionID) -> true, null, raiseRevision, false, false)
                .getDocVersionIDOrThrowException();
    }

    /**
     * Adds the file as a new document to the current project, with the doc type from its name
     * when none is given, generates its view data and returns the new version. A file already in
     * the file store is used as it is.
     */
    protected DocVersion uploadDoc(String docName, WCRFile file, String folderID, String docTypeID, AttrValuesContainer attributes) throws Exception {
        return uploadDoc(docName, file, folderID, docTypeID, true, attributes);
    }

    /**
     * As above; with generateViewData false the new version gets no view data (documents the
     * viewer does not show, such as text content and keymaps).
     */
    protected DocVersion uploadDoc(String docName, WCRFile file, String folderID, String docTypeID, boolean generateViewData,
            AttrValuesContainer attributes) throws Exception {
        if (docTypeID == null) {
            docTypeID = getDocTypeId(docName);
        }
        // Other files are copied into the file store under a new name first.
        BackendDocArchive archive = file instanceof RemoteFile remoteFile
                ? new BackendDocArchive(remoteFile, docName, file.getFileName())
                : generateDocArchive(docName, file.getFileName(), docTypeID, file);
        // When generateViewData is false, uploaded gets no doc type and so skips view data.
        return uploaded(addArchiveToProject(archive, getCurrentProjectID(), folderID, docTypeID, attributes), generateViewData ? docTypeID : null);
    }

    /**
     * With no project ID, checkInArchiveToProject falls back to the current project.
     */
    protected DocVersion uploadVersion(String docName, WCRFile file, DocVersion targetVersion) throws Exception {
        return uploadVersion(docName, file, targetVersion, null);
    }

    /**
     * Checks the file in as a new version of the target version's document in projectID (the
     * current project when null), generates its view data and returns the new version.
     */
    protected DocVersion uploadVersion(String docName, WCRFile file, DocVersion targetVersion, String projectID) throws Exception {
        BackendDocArchive archive = generateDocArchive(docName, file.getFileName(), targetVersion.getDocTypeID(), file);
        return uploaded(checkInArchiveToProject(archive, targetVersion.getDocumentID(), false, "", projectID, targetVersion),
                targetVersion.getDocTypeID());
    }

    /** Without a doc type no view data is generated. */
    private DocVersion uploaded(String versionID, String docTypeID) throws Exception {
        // A result that is not in ID format counts as no upload and fails the node.
        if (!IdGenerator.isIDFormat(versionID)) {
            throw new WFEngineNodeExecutionException("wferror.nodocumentuploaded");
        }
        if (docTypeID != null) {
            generateDocViewData(versionID, docTypeID);
        }
        return getDocumentMgrTMBean().findDocVersionByIdLocal(versionID);
    }

    /**
     * Checks in the archive file as a new version of docId with a fixed operator and approval off.
     * When the first close did not finish, close is called again in finally and its failure only
     * logged. A null version ID is logged and returned.
     */
    protected String checkInArchiveToProject(String archiveFileSpec, String docId, boolean raiseRevision, String uploadComment, String projectId) throws Exception {
        
        String newDocVersionID = null;
        CheckinWriterBean checkinWriterBean = getCheckinWriterBean();
        boolean closed = false;
        boolean startApproval = false;
        
        try {
            Vector<String> projectIDs = new Vector<>();
            if(projectId != null && !projectId.isEmpty()) {
                projectIDs.add(projectId);
            } else {
                projectIDs.add(getCurrentProjectID());
            }
            
            checkinWriterBean.openForLocal("00001_0000000001", docId, uploadComment, projectIDs, startApproval, raiseRevision, new File(archiveFileSpec));
            newDocVersionID = checkinWriterBean.close();
            
            if(newDocVersionID==null) {
                sLogger.log(Level.SEVERE, "NULL docID returned from DocWriter.close" + archiveFileSpec);
            }
            
            closed = true;
        } catch(WebCenterRemoteException remEx) {
            sLogger.log(Level.SEVERE, "checkInArchiveToProject", remEx);
            throw remEx;
        } catch(IOException ioEx) {
            sLogger.log(Level.SEVERE, "checkInArchiveToProject", ioEx);
            throw ioEx;
        } catch(RuntimeException e) {
            sLogger.log(Level.SEVERE, "checkInArchiveToProject", e);
            throw e;
        } finally {
            if(!closed) {
                try {
                    checkinWriterBean.close();
                }
                catch(Exception ex) {
                    sLogger.log(Level.WARNING, "checkInArchiveToProject", ex);
                }
            }
        }
        
        return newDocVersionID;
    }

    public WFEngineTokenDataHandler getTokenDataHandler() {
        return iTokenDataHandler;
    }

    /**
     * Sends every token of the output to its output name and marks the token consumed.
     */
    public void addExecutionOutputToTaskAndSetConsumed(WF_TTaskExecution wftte, WFExecutionOutput output) {
        for (Map.Entry<String, List<WFEngineTokenData>> entry : output.getOutputData().entrySet()) {
            for (WFEngineTokenData data : entry.getValue()) {
                wftte.addOutData(entry.getKey(), data);
            }
        }
        wftte.getWFToken().setConsumed();
    }

    /**
     * As handleErrorFilesInTask(WF_TTaskExecution, ...), with the error token added to output.
     */
    protected void handleErrorFilesInTask(WFExecutionOutput output, Set<String> errorFiles, int errorcode, String message) {
        if (!errorFiles.isEmpty()) {
            WFEngineTokenData errorData = new WFEngineTokenData(iData, true);
            errorData.addError(errorcode, message);
            output.addOutputData(sWFOutputError, errorData);
            for (String fileID : errorFiles) {
                errorData.addFile(fileID, iData.getFileName(fileID));
            }
        }
    }

    /**
     * Error files that are not in the token data: each pair holds (file ID, file name).
     */
    protected void handleErrorForNonTaskFiles(WFExecutionOutput output, Set<Pair<String, String>> errorFiles, int errorcode, String message) {
        if (!errorFiles.isEmpty()) {
            WFEngineTokenData errorData = new WFEngineTokenData(iData, true);
            errorData.addError(errorcode, message);
            output.addOutputData(sWFOutputError, errorData);
            for (Pair<String, String> file : errorFiles) {
                errorData.addFile(file.getLeft(), file.getRight());
            }
        }
    }

    /**
     * A forced output from the trigger; by default the trigger plays no part.
     */
    public void handleForceOutput(WF_TTaskExecution wftte, String trigger, String output) throws Exception {
        handleForceOutput(wftte, output);
    }

    /**
     * Stops the date timer of the trigger and deletes its saved wait.
     */
    protected void cancelAndDeleteWait(String trigger) throws Exception {
        getWFEngineBean().cancelDateTimer(trigger);
        new WFEngineWaitDB().deleteByTriggerID(getWebCenterContext(), trigger);
    }

    /**
     * Strictly after, so at exactly waitUntil the wait is not yet over.
     */
    protected boolean isWaitOver(Timestamp waitUntil) {
        return new Date().after(waitUntil);
    }

    /**
     * Moves the saved wait of the trigger to waitUntil and restarts its date timer. Returns false
     * when no wait is saved for the trigger.
     */
    protected boolean waitABitMore(String trigger, Timestamp waitUntil) throws Exception {
        WFEngineWaitDB db = new WFEngineWaitDB();
        WFEngineWait wait = db.findByTriggerID(getWebCenterContext(), trigger);
        if (!wait.isLoaded()) {
            return false;
        }
        // The wait is loaded before the timer is touched, so a missing wait returns false and
        // leaves any timer running.
        getWFEngineBean().cancelDateTimer(trigger);
        wait.setWaitUntil(waitUntil);
        db.save(getWebCenterContext(), wait);
        getWFEngineBean().addDateTrigger(waitUntil, trigger);
        return true;
    }

    /**
     * Empty for a blank name or "[root]" (the project root); otherwise the folder of the project,
     * or the exception from notFound.
     */
    protected <X extends Exception> Optional<Folder> loadProjectFolder(String projectID, String folderName, Supplier<X> notFound) throws X, SQLException {
        // A blank name or "[root]" in any case gives empty without a query.
        if (!StringUtils.checkForValue(folderName) || folderName.equalsIgnoreCase("[root]")) {
            return Optional.empty();
        }
        Folder folder = new FolderDB().loadByFolderNameAndProject(getWebCenterContext(), folderName, projectID).orElse(null);
        if (folder == null) {
            throw notFound.get();
        }
        return Optional.of(folder);
    }

    /**
     * The ID of the named folder of the project, "" for the project root.
     */
    protected String getUploadFolderId(String folderName, String projectID) throws SQLException {
        // An unknown folder throws "wferror.uploadfoldernotfound".
        return loadProjectFolder(projectID, folderName, () -> new WFEngineNodeExecutionException("wferror.uploadfoldernotfound"))
                .map(Folder::getObjectID).orElse("");
    }

    /**
     * The project named by the resolved parameter; empty when none has that name.
     */
    protected Optional<Project> loadProjectFromParameter(WF_TTaskExecution wftte, String parameterName) throws SQLException {
        // A blank parameter throws IllegalArgumentException, and a deleted project counts as
        // missing.
        String projectName = (String) getParameter(wftte, parameterName);
        if (!StringUtils.checkForValue(projectName)) {
            throw new IllegalArgumentException("No project name in " + parameterName);
        }
        Project project = new Project();
        try {
            if (new ProjectDB().findByName(getWebCenterContext(), projectName, project) && !project.isDeleted()) {
                return Optional.of(project);
            }
        } catch (SQLException | RuntimeException e) {
            // SQL and runtime exceptions pass through unchanged; other checked ones are wrapped in
            // SQLException to fit the signature.
            throw e;
        } catch (Exception e) {
            throw new SQLException(e);
        }
        return Optional.empty();
    }

    /**
     * The IDs of the projects named in a multi-value; names of no project are left out.
     */
    protected List<String> getProjectIDsForNames(String projectNames) throws Exception {
        // Each name is trimmed, and deleted or unknown projects are skipped, so the list can be
        // shorter than the input.
        List<String> projectIDs = new ArrayList<>();
        if (StringUtils.checkForValue(projectNames)) {
            for (String name : WCWF_TRouteUtils.getMultiValuesFromAttribute(projectNames)) {
                Project project = new Project();
                if (new ProjectDB().findByName(getWebCenterContext(), name.trim(), project) && !project.isDeleted()) {
                    projectIDs.add(project.getObjectID());
                }
            }
        }
        return projectIDs;
    }

    /**
     * One step of iterate, with the iterator value and, for a document attribute, the map from
     * its values to doc version IDs (else null).
     */
    @FunctionalInterface
    protected interface IterationStep {
        void run(String iteratorValue, Map<String, Set<String>> attValueDocMap) throws Exception;
    }

    /**
     * Runs step once for each value of "task.iterateAttribute" when "task.iterateOrNot" is
     * "task.iterate", else once with an empty value. The "iterator" smart name holds the value.
     */
    protected void iterate(WF_TTaskExecution wftte, IterationStep step) throws Exception {
        // "iterator" is defined once and set before each step, so smart names resolved inside a
        // step see the current value.
        T_TName bag = getTName();
        if (!bag.IsDefined("iterator")) {
            bag.Define("iterator", T_TName.sName, T_TName.sTable);
        }
        // Without iteration the step runs once with "".
        String[] iteratorValues = { "" };
        Map<String, Set<String>> attValueDocMap = null;
        if ("task.iterate".equals(getParameter(wftte, "task.iterateOrNot"))) {
            Pair<String[], Map<String, Set<String>>> iterateInfo = getIterateAttributeValues(wftte, WFEngineConstants.sTaskIterateAttribute);
            iteratorValues = iterateInfo.getLeft();
            attValueDocMap = iterateInfo.getRight();
        }
        for (String iteratorValue : iteratorValues) {
            // Values are trimmed before they go into the bag and the step.
            iteratorValue = iteratorValue.trim();
            bag.SetValue("iterator", iteratorValue);
            step.run(iteratorValue, attValueDocMap);
        }
    }

    /**
     * The user with this ID; a user that does not load fails the node.
     */
    protected User getUserObject(String userID) throws Exception {
        User user = getUser(userID);
        if (user == null) {
            throw new WFEngineNodeExecutionException("wferror.membernotfound");
        }
        return user;
    }

    /**
     * The group with this ID or, failing that, this name; not loaded when neither matches.
     */
    protected Group getGroupObject(String group) throws Exception {
        // The ID lookup gives null when nothing matches, and the name lookup then fills a fresh
        // group.
        Group g = getGroup(group);
        if (g == null) {
            g = new Group();
            new GroupDB().findGroupByName(getWebCenterContext(), group, g);
        }
        return g;
    }

    /**
     * In the short form a role that does not load fails the node.
     */
    protected Group getRoleObject(String role) throws Exception {
        return getRoleObject(role, true);
    }

    /**
     * The role with this ID; when it does not load, mustExist fails the node, else the role comes
     * back not loaded.
     */
    protected Group getRoleObject(String role, boolean mustExist) throws Exception {
        Group g = new Group();
        new GroupDB().loadRole(getWebCenterContext(), role, g);
        if (!g.isLoaded() && mustExist) {
            throw new WFEngineNodeExecutionException("wferror.membernotfound");
        }
        return g;
    }

    /**
     * Adds an element named name with text value to the custom data of parameter.
     */
    protected void addSimpleElementToCustomData(Map<String, Collection<Element>> customData, Element root, String parameter, String name, String value) {
        Element el = root.getOwnerDocument().createElement(name);
        el.setTextContent(value);
        // Elements for one parameter build up in a list created on its first use.
        customData.computeIfAbsent(parameter, p -> new ArrayList<>()).add(el);
    }

    /**
     * The getters from here on look their bean up on every call without caching.
     */
    protected ProjectMgrTMBean getProjectMgrTMBean() {
        return LocalBeanFinder.find(ProjectMgrTMBean.class);
    }

    protected EventBusBean getEventBus() {
        return LocalBeanFinder.find(EventBusBean.class);
    }

    protected EventHandlerBean getEventHandlerBean() {
        return LocalBeanFinder.find(EventHandlerBean.class);
    }

    protected UserTMBean getUserTMBean() {
        return LocalBeanFinder.find(UserTMBean.class);
    }

    protected GroupTMBean getGroupTMBean() {
        return LocalBeanFinder.find(GroupTMBean.class);
    }

    protected CompanyTMBean getCompanyTMBean() {
        return LocalBeanFinder.find(CompanyTMBean.class);
    }

    protected FolderTMBean getFolderTMBean() {
        return LocalBeanFinder.find(FolderTMBean.class);
    }

    protected StructuredContentTMBean getStructuredContentTMBean() {
        return LocalBeanFinder.find(StructuredContentTMBean.class);
    }

    protected DocWriterWorkerBean getDocWriterWorkerBean() {
        return LocalBeanFinder.find(DocWriterWorkerBean.class);
    }

    protected CheckinWriterWorkerTMBean getCheckinWriterWorkerBean() {
        return LocalBeanFinder.find(CheckinWriterWorkerTMBean.class);
    }

    protected ContentElementTypesTMBean getContentElementTypesMgrTMBean() {
        return LocalBeanFinder.find(ContentElementTypesTMBean.class);
    }

    /**
     * The value with the smart names of the file resolved first, then the other smart names.
     */
    protected String resolveFileSmartNamesAndOtherSmartnames(String value, String filename, String versionid) {
        // File smart names come first, so keys like "filename" hold this file's values before the
        // general stages run.
        return resolveString(resolveFileSmartName(value, filename, versionid));
    }

    /**
     * Returns the text between each "[" and the next "]": "Hi [a] and [b]" gives "a" and "b", an
     * unclosed "[" ends the scan, and "[x[y]" gives "x[y".
     */
    protected Vector<String> getSmartNames(String message) {
        Vector<String> smartnames = new Vector<String>();

        int offset = 0;

        do {
            int firstoffset = message.indexOf("[", offset);
            if (firstoffset != -1) {
                offset = message.indexOf("]", firstoffset);
                if (offset != -1) {
                    String smartname = message.substring(firstoffset + 1, offset);
                    smartnames.add(smartname);
                }
            } else {
                offset = -1;
            }
        } while (offset != -1);
        return smartnames;
    }

    /**
     * Tries the date bag first, then resolveKey with resolving, which throws for keys unknown to
     * the main bag, then the file smart names of the given file. Example: a key the date bag lacks
     * and the main bag resolves to "<filename/>" ends resolved for fileName.
     */
    protected String resolveDateFirstKey(T_TName dateBag, String key, String fileName, String fileId)
            throws T_ENoSuchKeyException {
        String resolvedKey = key;
        try {
            resolvedKey = dateBag.ResolveKey(key);
        } catch (T_ENoSuchKeyException e) {
            // ignore this one: default to the WFEngineNodeExecuter methods
        }
        if (!T_TName.IsFullyResolved(resolvedKey)) {
            resolvedKey = resolveKey(key, true);
        }
        if (!T_TName.IsFullyResolved(resolvedKey)) {
            resolvedKey = resolveFileSmartName(resolvedKey, fileName, fileId);
        }
        return resolvedKey;
    }

    /**
     * Null when the current version does not load; otherwise the latest version of its document.
     */
    protected DocVersion getLatestDocVersion(String currentDocVerID) throws Exception {
        DocVersion docVersion = null;
        DocVersion latestDocVersion = null;
        DocumentMgrTMBean documentMgrTMBean = getDocumentMgrTMBean();
        docVersion = documentMgrTMBean.findDocVersionByIdLocal(currentDocVerID);
        if (docVersion != null) {
        	latestDocVersion = documentMgrTMBean.loadLatestVersionLocal(
        			docVersion.getDocumentID());
        }
        return latestDocVersion;
    }
}
