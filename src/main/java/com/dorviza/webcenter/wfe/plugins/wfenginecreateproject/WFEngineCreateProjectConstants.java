/*
 * Defines the string keys for the create-project node's task parameters, grouped by the settings
 * screen they belong to, plus one numeric default. The keys are passed unchanged to getParameter
 * and getRawParameter, so their exact spelling, including the lowercase "folder" endings, is what
 * every lookup uses.
 */
package com.dorviza.webcenter.wfe.plugins.wfenginecreateproject;

public class WFEngineCreateProjectConstants {

	/**
	 * A numeric default of 100, not a parameter key.
	 */
	public static final int WF_MAX_PROJECTS_CREATED_DEFAULT = 100;

	
	// Project screen
	public static final String PROJECTMENU = "createProject.menuProject";
	/**
	 * PROJECTNAME through LOCATION are read by WFEngineCreateProjectParameters; PROJECTMANAGER and
	 * CUSTOMER are also read raw, so that their placeholder tokens can be detected before
	 * resolution.
	 */
	public static final String PROJECTNAME = "createProject.projectName";
    public static final String PROJECTUPDATE = "createProject.projectUpdate";
	public static final String PROJECTISCHILD = "createProject.projectIsChild";
    public static final String PROJECTNAMESUFFIX = "createProject.projectNameSuffix";
	public static final String TEMPLATE = "createProject.template";
	public static final String PROJECTMANAGER = "createProject.projectManager";
	public static final String PROJECTDUEDATE = "createProject.projectDueDate";
	public static final String PROJECTDESCRIPTION = "createProject.projectDescription";
	public static final String PROJECTSTATUS = "createProject.projectStatus";
	public static final String CUSTOMER = "createProject.customer";
	public static final String LOCATION = "createProject.location";
    
    // Copy Documents screen
	public static final String COPYDOCUMENTSMENU = "createProject.menuDocuments";
	/**
	 * COPYDOCUMENTSFOLDER, COPYDOCUMENTSASLINK, the two IFEXISTS keys and COPYANNOTATIONS feed
	 * readParamsForCopyDocuments, while COPYDOCUMENTSMOVEFOLDER alone feeds
	 * readParamsForMoveDocuments.
	 */
	public static final String COPYDOCUMENTSORNOT = "createProject.copyDocumentsOrNot";
	public static final String COPYDOCUMENTS = "createProject.copyDocuments";
	public static final String COPYDOCUMENTSMOVE = "createProject.copyDocumentsMove";
	public static final String COPYDOCUMENTSNOT = "createProject.copyDocumentsNot";
	public static final String COPYDOCUMENTSASLINK= "createProject.copyDocumentsAsLink";
    public static final String COPYDOCUMENTSASNEWVERSIONIFEXISTS = "createProject.copyDocumentsAsNewVersionIfExists";
    public static final String COPYDOCUMENTSASNEWREVISIONIFEXISTS = "createProject.copyDocumentsAsNewRevisionIfExists";
    public static final String COPYANNOTATIONS = "createProject.copyAnnotations";
	public static final String COPYDOCUMENTSFOLDER = "createProject.copyDocumentsfolder";
    public static final String COPYDOCUMENTSMOVEFOLDER = "createProject.copyDocumentsMovefolder";

	  // Iteration Menu screen
    public static final String ITERATEMENU = "createProject.menuIterate";
    public static final String ITERATEORNOT = "createProject.iterateOrNot";
    public static final String ITERATE = "createProject.iterate";
    public static final String ITERATENOT = "createProject.iterateNot";
    public static final String ITERATEATTRIBUTE = "createProject.iterateAttribute";

    // Project Attribute screen
	public static final String SETPROJECTATTRIBUTEMENU = "createProject.menuSetProjectAttributes";
	public static final String MULTIPROJECTATTRIBUTES = "createProject.multiProjectAttributes";
	
	// WebCenter screen
	public static final String WEBCENTERMENU = "createProject.menuWebCenter";
	/**
	 * WebCenterConnection reads the URL, user name and password keys only in its remote case, and
	 * the URL value may hold unresolved names that it fills in.
	 */
	public static final String WEBCENTERCURRENTORNOT = "createProject.webcenterCurrentOrNot";
	public static final String WEBCENTERURL = "createProject.webcenterURL";
	public static final String WEBCENTERUSERNAME = "createProject.webcenterUserName";
	public static final String WEBCENTERPASSWORD = "createProject.webcenterPassword";
	
	// Roles screen
	public static final String ROLESMENU = "createProject.menuRoles";
	public static final String OVERWRITEROLES = "createProject.overwriteRolesFromCurrentProject";
	
}
