/*
 * Abstract node that, for each input document version, collects the versions linked to it by
 * document references, with subclasses choosing the direction through getDocVersionWithAttributes.
 * Execute reads the parameters, validates them through validateAndInitialize, which also fills the
 * shared Project when a project name is set, loads views for the input IDs and adds each found
 * version once to the token data. Input files can be added too. The result goes out on
 * "wfoutput.ok" and the token is consumed; an empty result throws only when failIfNoFilesFound is
 * set.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.view.DocVersionPairView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

public abstract class WFEngineSelectDocRef extends WFEngineAbstractTaskExecuter 
{
  private static final String sDocRefAttribute = "seldocref.attribute";
  private static final String sProjectName = "seldocref.projectname";
  private static String sFailIfNoFilesFound = "select.failifnofilesfound";
  private static String sAddinputFilesToOutput = "seldocref.addInputFilesToOutput";
  
  @Override
  public String[] getParameterKeys()
  {
    // Keys, objects and types line up by index: attribute, project name, then the two Boolean
    // switches.
    return new String[] { sDocRefAttribute, sProjectName, sFailIfNoFilesFound, sAddinputFilesToOutput};
  }

  @Override
  public Object[] getParameterClasses()
  {
    return new Object[] { "", "", true, false};
  }

  @Override
  public String[] getParameterTypes()
  {
    return new String[] { "DocRefAttribute", "String", "Boolean", "Boolean"};
  }
  
  @Override
  public boolean isTransparent() {
    return false;
  }
  
  /**
   * Get the documents versions of the parents/children of the <code>docVersion</code> with <code>attribute</code>.
   * 
   * @param docVersion - The document version.
   * @param attribute - The attribute having the document references, or null for any document reference.
   * @param project - The project named in the node parameters, or an empty project when none is set.
   */
  abstract protected Vector<DocVersionPairView> getDocVersionWithAttributes(DocVersion docVersion, Attribute attribute, Project project) throws Exception;
  

  @Override
  public void Execute(WF_TTaskExecution task) throws Exception
  {
    WFEngineTokenData data = new WFEngineTokenData(iData, true);
    
    Project project = new Project();
   
    Vector<String> docVersionIDs = new Vector<String>();
    docVersionIDs.addAll(iData.getFiles());
    
    // Boolean.parseBoolean gives true only for "true" in any case, and false for anything else,
    // including null.
    boolean failIfNoFilesFound = Boolean.parseBoolean((String) getParameter(task, sFailIfNoFilesFound));

    boolean addInputFilesToOutput =  Boolean.parseBoolean((String) getParameter(task, sAddinputFilesToOutput));
    
    // Runs before any document is loaded; project is filled in place and stays an empty Project
    // when no name is set.
    Attribute attribute  =  validateAndInitialize(task, data, project, docVersionIDs);
    
    Vector<DocVersionView> DocVersionViews = new Vector<DocVersionView>();
    DocVersionMgrDB docVersionMgrDB = new DocVersionMgrDB();
    docVersionMgrDB.loadDocVersionViewListByIds(getWebCenterContext(), docVersionIDs, DocVersionViews);
    
    // add returns false for an ID already seen, so when inputs X and Y share parent P, P is added
    // only once.
    HashSet<String> outputDocVerIds = new HashSet<String>();
    for (DocVersionView docVersionView : DocVersionViews)
    {
      sLogger.fine("Process document " + docVersionView.getDoc().getName());
      Vector<DocVersionPairView> parentDocs = getDocVersionWithAttributes(docVersionView.getDocVersion(), attribute, project);
      for (DocVersionPairView parentDoc : parentDocs)
      {
    	if(outputDocVerIds.add(parentDoc.getVersionID())) {
    	  data.addFile(parentDoc.getVersionID(), parentDoc.getDocName());
    	}           
      }
    }
    if(addInputFilesToOutput) {
    	// Inputs are added after the found versions and go through the same set, so an input
    	// already found as a reference is not added twice.
    	for (DocVersionView docVersionView : DocVersionViews)
        {
    		
      	  if(outputDocVerIds.add(docVersionView.getDocVersion().getObjectID())) {
      	    data.addFile(docVersionView.getDocVersion().getObjectID(), docVersionView.getDoc().getName());
      	  }           
        }
    }
    
    // Checks the set, which also holds inputs when addInputFilesToOutput is true, so with that
    // switch on this is empty only if nothing was loaded.
    if (outputDocVerIds.isEmpty())
    {
      if (failIfNoFilesFound)
      {
        throw new WFEngineNodeExecutionException("wferror.docnotfound");
      }
      sLogger.fine("There are no documents found for this attribute.");
    }
    
    task.addOutData("wfoutput.ok", data);
    task.getWFToken().setConsumed();
  }

  
  /**
   * Validates the inputs and returns the <code>Attribute</code> of <code>Attribute ID</code> if exists.
   */
  private Attribute validateAndInitialize(WF_TTaskExecution task, WFEngineTokenData data, Project project, Vector<String> docVersionIDs) throws Exception
  {
    String attributeID = (String) getParameter(task, sDocRefAttribute);
    String projectName = (String) getParameter(task, sProjectName);
    
    // Tests the copy of the input file IDs; an empty input fails before any attribute or project
    // lookup.
    if(docVersionIDs.size() == 0)
    {
      sLogger.severe("No input documents");
      throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
    }
    
    Attribute attribute = null;
    // "AnyDocumentReference" is the one value that skips ID checks and leaves attribute null.
    if (!attributeID.equals("AnyDocumentReference"))
    {
      // A bad format, an unknown ID and a non document reference attribute all raise the same
      // "wferror.attnotfound" key.
      if (!IdGenerator.isIDFormat(attributeID))
      {
        sLogger.severe("Attribute ID is invalid!");
        throw new WFEngineNodeExecutionException("wferror.attnotfound");
      }
  
      attribute = AttributeDB.getAttribute(attributeID);
      if (attribute == null)
      {
        sLogger.severe("Attribute with the ID " + attributeID + " cannot be found");
        throw new WFEngineNodeExecutionException("wferror.attnotfound");
      }
      if (!attribute.isDocReferenceType())
      {
        sLogger.severe("Attribute with the ID " + attributeID + " is not a document reference attribute");
        throw new WFEngineNodeExecutionException("wferror.attnotfound");
      }
    }
    
    // The project lookup runs only when a name has a value; a name that matches no project fails
    // the node.
    if (StringUtils.checkForValue(projectName))
    {
      ProjectDB projectDB = new ProjectDB();
      if(!projectDB.findByName(getWebCenterContext(), projectName, project))
      {
        sLogger.severe("Project name is set to a non-existing project");
        throw new WFEngineNodeExecutionException("wferror.projectnotfound");
      }
    }
      
    return attribute;
  }
  
  @Override
  protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value, WF_TIteratorLogger logger) {
    // The "AnyDocumentReference" literal is stored as given, while other attribute values are
    // resolved with the "docrefatt." prefix; every other parameter takes the inherited handling.
    if (name.equals(sDocRefAttribute)) {
      if(value.equals("AnyDocumentReference")) {  // Hardcoded for "AnyDocumentReference" 
        nodeParameters.put(name, value);
      } else {
        resolveAndSetParameterValueOnly(nodeParameters, name, value, "docrefatt.", logger);
      }    
    } else {
      super.checkParameterStringValue(nodeParameters, name, value, logger);
    }
  }
}
