/*
 * Defines a workflow-engine task node that pushes a project to its linked workflow. The node
 * offers two parameter menus: a settings tree of nested Boolean toggles, and a radio choice of
 * which project attributes to push. Execute loads the project's ProjectWorkflow record and may
 * override its connection, document-copy option, folder list and name filter on that loaded
 * object. It then hands the object and the chosen attribute IDs to
 * ExportProject.executeSynchronisation. checkParameter resolves each entry of the custom attribute
 * selection before the node's parameters are used.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.migration.export.ExportProject;
import com.dorviza.webcenter.projectworkflow.DocumentNameFilter;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflow;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflowDB;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

public class WFEngineSyncWithWorkflow extends WFEngineAbstractTaskExecuter 
{
    private static final Logger log = LogMgr.getLogger(WFEngineSyncWithWorkflow.class);

    /**
     * Keys for the settings menu; Execute reads each of them back with getParameter by the same
     * key.
     */
    private static final String SETTINGSMENU = "sync.settingsMenu";
    private static final String OVERRIDEPROJECTSETTINGS = "sync.overrideProjectSettings";
    private static final String OVERRIDECONNECTION = "sync.connectionOverride";
    private static final String CONNECTION = "sync.connection";
    private static final String COPYDOCUMENTS = "sync.copyDocuments";
    private static final String COPYONLYAPPROVEDDOCUMENTS = "sync.copyOnlyApprovedDocuments";
    private static final String COPYDOCUMENTSINFOLDERS = "sync.copyDocumentsInFolders";
    private static final String COPYDOCUMENTSFOLDERS = "sync.copyDocumentsFolders";
    private static final String COPYDOCUMENTNAMEFILTER = "sync.documentNameFilter";
    private static final String COPYDOCUMENTNAMEFILTERREGEX = "sync.documentNameFilterRegex";
    
    /**
     * The radio values end in ".a.all", ".b.none" and ".c.custom"; Execute compares a chosen value
     * against these constants ignoring case.
     */
    private static final String PUSHATTRIBUTESMENU = "sync.projattrMenu";
    private static final String PUSHATTRIBUTES = "sync.projattr";
    private static final String PUSHATTRIBUTESALL = "sync.projattr.a.all";
    private static final String PUSHATTRIBUTESNONE = "sync.projattr.b.none";
    private static final String PUSHATTRIBUTESCUSTOM = "sync.projattr.c.custom";
    private static final String PUSHATTRIBUTESCUSTOMPARAMETER = "sync.projattr.customParameter";

    @Override
    public String[] getMenus() {
        return new String[] { SETTINGSMENU, PUSHATTRIBUTESMENU };
    }

    @Override
    public String[] getParameterKeys(String menu) {
	// Each known menu exposes exactly one top-level key, matching the single object from
	// getParameterClasses and the single type from getParameterTypes for that menu.
	switch (menu) {
		case SETTINGSMENU:
		    return new String[] { OVERRIDEPROJECTSETTINGS };
		case PUSHATTRIBUTESMENU:
		    return new String[] { PUSHATTRIBUTES };
		default:
		    return new String[] { };
	}
    }

    @Override
	public Object[] getParameterClasses(String menu) {
		switch (menu) {
		    case SETTINGSMENU: {
		    	
		    	// The settings tree is built innermost first, because each parent's Pair must
		    	// already hold its children's wrappers; the Boolean in each Pair is the toggle's
		    	// default, false throughout.
		    	Hashtable<String, WFEngineParameterWrapper[]> copyDocumentsInFoldersSubComponents = new Hashtable<String, WFEngineParameterWrapper[]>();
		        // Default folder pattern text is "[root]"; Execute splits whatever value is set on
		        // semicolons.
		        WFEngineParameterWrapper copyDocumentsFolders= new WFEngineParameterWrapper(COPYDOCUMENTSFOLDERS, "String", "[root]");
		        copyDocumentsInFoldersSubComponents.put("enabled", new WFEngineParameterWrapper[] { copyDocumentsFolders });
		        Pair<Hashtable<String, WFEngineParameterWrapper[]>, Boolean> copyDocumentsInFoldersWrapper = new Pair<Hashtable<String, WFEngineParameterWrapper[]>, Boolean>(copyDocumentsInFoldersSubComponents, false);
		        WFEngineParameterWrapper copyDocumentsInFolders = new WFEngineParameterWrapper(COPYDOCUMENTSINFOLDERS, "Boolean", copyDocumentsInFoldersWrapper);
		        
		        Hashtable<String, WFEngineParameterWrapper[]> copyDocumentNameFilterSubComponents = new Hashtable<String, WFEngineParameterWrapper[]>();
		        // Default name-filter text is "*"; it is only used when the name-filter toggle is
		        // on.
		        WFEngineParameterWrapper copyDocumentNameFilterRegex = new WFEngineParameterWrapper(COPYDOCUMENTNAMEFILTERREGEX, "String", "*");
		        copyDocumentNameFilterSubComponents.put("enabled", new WFEngineParameterWrapper[]{ copyDocumentNameFilterRegex });
		        Pair<Hashtable<String, WFEngineParameterWrapper[]>, Boolean> copyDocumentNameFilterWrapper = new Pair<Hashtable<String, WFEngineParameterWrapper[]>, Boolean>(copyDocumentNameFilterSubComponents, false);
		        WFEngineParameterWrapper copyDocumentsMatching = new WFEngineParameterWrapper(COPYDOCUMENTNAMEFILTER, "Boolean", copyDocumentNameFilterWrapper);

		    	Hashtable<String, WFEngineParameterWrapper[]> copyDocumentsSubComponents = new Hashtable<String, WFEngineParameterWrapper[]>();
		        WFEngineParameterWrapper copyOnlyApprovedDocuments = new WFEngineParameterWrapper(COPYONLYAPPROVEDDOCUMENTS, "Boolean", false);
		        // The three document options hang under the copy-documents toggle, grouped under
		        // the "visible" key.
		        copyDocumentsSubComponents.put("visible", new WFEngineParameterWrapper[] { copyOnlyApprovedDocuments, copyDocumentsInFolders, copyDocumentsMatching } );
		        Pair<Hashtable<String, WFEngineParameterWrapper[]>, Boolean> copyDocumentsWrapper = new Pair<Hashtable<String, WFEngineParameterWrapper[]>, Boolean>(copyDocumentsSubComponents, false);

	        	Hashtable<String, WFEngineParameterWrapper[]> overrideConnectionSubComponents = new Hashtable<String, WFEngineParameterWrapper[]>();
		        WFEngineParameterWrapper connection = new WFEngineParameterWrapper(CONNECTION, "WorkflowList", "");
		        overrideConnectionSubComponents.put("visible", new WFEngineParameterWrapper[] { connection });
		        Pair<Hashtable<String, WFEngineParameterWrapper[]>, Boolean> overrideConnectionWrapper = new Pair<Hashtable<String, WFEngineParameterWrapper[]>, Boolean>(overrideConnectionSubComponents, false);
		        WFEngineParameterWrapper overrideConnection = new WFEngineParameterWrapper(OVERRIDECONNECTION, "Boolean", overrideConnectionWrapper);

		        WFEngineParameterWrapper copyDocuments = new WFEngineParameterWrapper(COPYDOCUMENTS, "Boolean", copyDocumentsWrapper);

		        Hashtable<String, WFEngineParameterWrapper[]> overrideProjectSettingsSubComponents = new Hashtable<String, WFEngineParameterWrapper[]>();
		        // The top-level override toggle carries two children, the connection override and
		        // the copy-documents toggle, so both are reached only through it.
		        overrideProjectSettingsSubComponents.put("visible", new WFEngineParameterWrapper[] { overrideConnection, copyDocuments } );
		        Pair<Hashtable<String, WFEngineParameterWrapper[]>, Boolean> overrideProjectSettingsWrapper = new Pair<Hashtable<String, WFEngineParameterWrapper[]>, Boolean>(overrideProjectSettingsSubComponents, false);

		        return new Object[] { overrideProjectSettingsWrapper };
		    }

		    case PUSHATTRIBUTESMENU: {
		        // Three radio choices; only the custom choice carries a sub-parameter, the
		        // multi-attribute selection.
		        Hashtable<String, WFEngineParameterWrapper[]> pushAttributes = new Hashtable<String, WFEngineParameterWrapper[]>();
		        pushAttributes.put(PUSHATTRIBUTESALL, new WFEngineParameterWrapper[] {});
		        pushAttributes.put(PUSHATTRIBUTESNONE, new WFEngineParameterWrapper[] {});
		        WFEngineParameterWrapper customParameter = new WFEngineParameterWrapper(PUSHATTRIBUTESCUSTOMPARAMETER, "MultiProjectAttributeSelection", "");
		        pushAttributes.put(PUSHATTRIBUTESCUSTOM, new WFEngineParameterWrapper[] { customParameter });
		        // The Pair names PUSHATTRIBUTESALL as the preselected radio value.
		        return new Object[] { new Pair(pushAttributes, PUSHATTRIBUTESALL) };
		    }

		    default:
		        break;
		}
		// An unknown menu gets an empty array rather than null.
		return new String[] { };
    }

    @Override
    public String[] getParameterTypes(String menu) {
		switch (menu) {
		    case SETTINGSMENU: {
		        // One type per menu, lining up with the single key and class returned for the same
		        // menu.
		        return new String[] {
		            "Boolean"
		        };
		    }
	
		    case PUSHATTRIBUTESMENU: {
		        return new String[] { "radio" };
		    }
		    
		    default:
		        break;
		}
		return new String[] { };
    }

    @Override
    public String getType() {
        return "synctoworkflow";
    }

    @Override
    public String getIcon() {
        return "/workflow/images/AutomaticTask-Send-to-AE.png";
    }

    @Override
    public String getHelpTopic() {
    	return "common/wc/reference/re_wc_SyncWFNode"; 
    }

	@Override
	public void Execute(WF_TTaskExecution task) throws Exception {
		
        // Null means push all attributes, an empty list means push none, and a key set means push
        // those IDs; if the custom selection is missing or not a Map, the value stays null and is
        // treated like ALL.
        Collection<String> projectAttributeIDs = null;
        String pushAttributes = (String) getParameter(task, PUSHATTRIBUTES);
        //if pushAttributes is null, default to all
		if (pushAttributes == null || pushAttributes.equalsIgnoreCase(PUSHATTRIBUTESALL)) {
		    projectAttributeIDs = null;
		} else if (pushAttributes.equalsIgnoreCase(PUSHATTRIBUTESNONE)) {
		    projectAttributeIDs = new ArrayList<String>();
		} else if (pushAttributes.equalsIgnoreCase(PUSHATTRIBUTESCUSTOM)) {
		    Object obj = getParameter(task, PUSHATTRIBUTESCUSTOMPARAMETER);
		    if (obj != null && obj instanceof Map) {
		        Map<String, String> attributes = (Map<String, String>) obj;
		        // Only the map's keys are used as attribute IDs; its values are ignored here.
		        projectAttributeIDs = attributes.keySet();
		    }
		}

		String projectID = getCurrentProjectID();
        ProjectWorkflowDB projectWorkflowDB = new ProjectWorkflowDB();
        // When the project has no workflow record, the node returns quietly with no sync and no
        // error.
        ProjectWorkflow projectWorkflow = projectWorkflowDB.loadByProjectID(getWebCenterContext(), projectID, true);
        if ( projectWorkflow == null ) {
        	return;
        }
        
        // Boolean.parseBoolean yields false for null, so an unset toggle means no override and the
        // stored project settings are used as loaded.
        boolean overrideProjectSettings = Boolean.parseBoolean((String) getParameter(task, OVERRIDEPROJECTSETTINGS));
        if ( overrideProjectSettings ) {
            boolean overrideConnection = Boolean.parseBoolean((String) getParameter(task, OVERRIDECONNECTION));
            if ( overrideConnection ) {
                String workflowConnectionID = (String) getParameter(task, CONNECTION);
                // The chosen connection must be in ID format; otherwise the node fails with the
                // error key "wferror.wfConnectionNotFound".
                if ( !IdGenerator.isIDFormat(workflowConnectionID) ) {
                    throw new WFEngineNodeExecutionException("wferror.wfConnectionNotFound");
                }
                projectWorkflow.setWorkflowID(workflowConnectionID);
            }

            boolean copyDocuments = Boolean.parseBoolean((String) getParameter(task, COPYDOCUMENTS));
            if ( copyDocuments ) {
	            boolean copyOnlyApprovedDocuments = Boolean.parseBoolean((String) getParameter(task, COPYONLYAPPROVEDDOCUMENTS));
	            // The copy-doc option becomes 1 when only approved documents are copied and 0 when
	            // all are; a third value, 2, is set further down when copying is off.
	            if ( copyOnlyApprovedDocuments ) {
	                projectWorkflow.setCopyDocOption((short) 1);
	            } else {
	                projectWorkflow.setCopyDocOption((short) 0);
	            }
	
	            String folders = null;
	            boolean copyDocumentsInFolders = Boolean.parseBoolean((String) getParameter(task, COPYDOCUMENTSINFOLDERS));
	            if ( copyDocumentsInFolders ) {
		            folders = (String) getParameter(task, COPYDOCUMENTSFOLDERS);
		            // If the folder parameter is null, the doc folder ID already on the loaded
		            // workflow is kept.
		            if ( folders != null ) {
			            // The split absorbs spaces around each separator, so "Art ; Proofs"
			            // becomes ["Art", "Proofs"].
			            String[] folderPatternArray = folders.split("\\s*;\\s*");
			            List<String> folderPatternList = Arrays.asList(folderPatternArray);
			            
			            Vector<Folder> projectFolders = new Vector<>();
			            ProjectDB projectDB = new ProjectDB();
			            projectDB.loadFolders(getWebCenterContext(), projectID, projectFolders, null);
			            // A synthetic folder with object ID "0" and name "ROOT" is added to the
			            // candidates, so the patterns can select the project root as well.
			            Folder rootFolder = new Folder();
			            rootFolder.setObjectID("0");
			            rootFolder.setName("ROOT");
			            rootFolder.setProjectID(projectID);
			            projectFolders.add(rootFolder);
			            				
				        // Matching folder IDs are joined with ";", for example "0;12" when the
				        // root and folder 12 match.
				        StringBuilder folderIdSB = new StringBuilder();
				        for ( Folder folder : projectFolders ) {
				        	if ( isFolderMatchingPattern(folder, folderPatternList) ) {
					            if ( folderIdSB.length() > 0 ) {
					            	folderIdSB.append(";");
				                }
			                    folderIdSB.append(folder.getObjectID());
				        	}
				        }
				        
				        // If no folder matches any pattern, Execute returns here and the project
				        // is not synced at all.
				        if ( folderIdSB.length() == 0 ) {
				        	return;
				        }
		                projectWorkflow.setDocFolderID(folderIdSB.toString());
		            }
	            } else {
	                // An empty folder ID is stored when the folder restriction is off.
	                projectWorkflow.setDocFolderID("");
	            }
	
	            boolean copyDocumentsNameFilter = Boolean.parseBoolean((String) getParameter(task, COPYDOCUMENTNAMEFILTER));
	            if ( copyDocumentsNameFilter ) {
		            String nameFilterRegex = (String) getParameter(task, COPYDOCUMENTNAMEFILTERREGEX);
		            // The filter captures nameFilterRegex and defers each name check to this
		            // executor's isDocumentNameMatching.
		            projectWorkflow.setDocNameFilter(new DocumentNameFilter() {
						@Override
						public boolean isDocumentNameMatching( String documentName )
						{
							return WFEngineSyncWithWorkflow.this.isDocumentNameMatching(documentName, nameFilterRegex);
						}
					});
	            }
            } else {
            	// Copy option 2 is stored when the override is on but document copying is switched
            	// off.
            	projectWorkflow.setCopyDocOption((short) 2);
            }
        }
        
		String message = "Project was synced with workflow via the Workflow Engine";
	
		// The workflow object, including any overrides above, is synced with the event name
		// "WFENGINE_SYNC_EVENT", the message and the attribute ID selection.
		ExportProject.executeSynchronisation(getWebCenterContext(), projectID, projectWorkflow, null, "WFENGINE_SYNC_EVENT", message, projectAttributeIDs);
	}

 
    /**
     * also convert the param part of project attribute settings
     */
    @Override
    protected void checkParameter(Map<String, Object> nodeParameters, String name, Object value, WF_TIteratorLogger logger) {
		// For the custom attribute selection, each entry's value and name are resolved separately
		// with the "att." prefix into an order-keeping LinkedHashMap, which replaces the raw
		// value; a non-Map value stores nothing under this name.
		if (name.equals(PUSHATTRIBUTESCUSTOMPARAMETER)) {
		    if (value instanceof Map) {
		        Map<String, String> params = (Map<String, String>) value;
		        Map<String, Object> resolvedParams = new LinkedHashMap<>();
		        for (Map.Entry<String, String> entry : params.entrySet()) {
		            String subName = entry.getKey();
		            String subValue = entry.getValue();
		            resolveAndSetParameterValueOnly(resolvedParams, subName, subValue, "att.", logger);
                    resolveAndSetParameterNameOnly(resolvedParams, subName, "att.", logger);
                }
		        nodeParameters.put(name, resolvedParams);
		    }
		} else {
		    // Every other parameter goes through the inherited check unchanged.
		    super.checkParameter(nodeParameters, name, value, logger);
		}
    }

	@Override
	public WFEngineAbstractTaskExecuter getNewAsyncInstance() {
		// Each async run gets a fresh executor instance.
		return new WFEngineSyncWithWorkflow();
	}
}
