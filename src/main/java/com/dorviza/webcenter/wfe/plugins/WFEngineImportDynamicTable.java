package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.TextContentMgrTMBean;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentRequest;
import com.dorviza.webcenter.textcontent.ContentWrapper;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

/** This class provides the Workflow Engine "import dynamic table" automatic task node
 *  that extracts dynamic tables from graphics documents and converts them into table content documents. It also provides helper methods to 
 *  upload the generated table documents and handle the execution whenever the task node is reached. 
  */ 
public class WFEngineImportDynamicTable extends WFEngineImportDynamicContent {
    
    private static final String sDocRefAttribute = "importdyntab.docrefattr";
    private static final String sReuseTable = "importdyntab.reusetable";
    private static final String sDocTemplate = "importdyntab.doctemp";
    private static final String sSetValuesFromDocTemplate = "importdyntab.setValuesFromDocTemp";
    private static final String sAddAllDocTempElements = "importdyntab.addAllDocTempElements";
    private static final String sAddImportedTablesToOutput = "importdyntab.addImportedFilesToOutput";
    private static final String TABDOCTEMP ="importdyntab.tab.doctemp";

    
    /**
     * This method provides the parameter keys for the table content node
     */
    @Override
    public String [] getParameterKeys(String menu)
    {
        // Each menu's keys line up by index with getParameterClasses and getParameterTypes for the
        // same menu. Reordering one array means reordering all three.
        switch (menu) {
            case "importdc.tab.importmap":
                return new String[]{sUploadFolderName,sDocRefAttribute,sAddImportedTablesToOutput,sReuseTable};
            case TABDOCTEMP:
            	return new String[]{sTempProjName,sDocTemplate,sAddAllDocTempElements, sSetValuesFromDocTemplate};
            case "importdc.tab.langmap":
                return new String[]{sLangMap};
            default:
                return new String[]{};
        }
    	
    }

    /**
     * This method provides the parameter classes for the import dynamic table node
     */
    @Override
    public Object[] getParameterClasses(String menu) {
        switch (menu) {
            case "importdc.tab.importmap":
                // These are the defaults in key order: upload folder "[root]", no document
                // reference attribute, imported tables not added to output, and table reuse on.
                return new Object[]{"[root]", "", Boolean.FALSE, Boolean.TRUE};
            case TABDOCTEMP:
    			return new Object[]{"","",Boolean.TRUE,Boolean.TRUE};
            case "importdc.tab.langmap":
                return new Object[]{""};
            default:
                return new Object[0];
        }
    }
    
    /**
     * This method provides the parameter types specific to the import dynamic table node
     */
    @Override
    public String[] getParameterTypes(String menu) {
        switch (menu) {
            case "importdc.tab.importmap":
                return new String[]{"String","DocRefAttributeDefault","Boolean", "Boolean"};
            case TABDOCTEMP:
    			return new String[]{"String","String","Boolean","Boolean"};
            case "importdc.tab.langmap":
                return new String[]{"MultiTextContentLanguageMap"};
            default:
                return new String[]{};
        }
    	
    }

    /**
     * This method will provide type of the node
     */
    @Override
    public String getType() {
        return "importdynamictable";
    }

    /**
     * This method will provide the path for the help topic html file
     */
    @Override
    public String getHelpTopic() {return "common/wc/reference/re_wc_import_dynamic_table";}
    
    /**
     * This method will fetch the path of the icons for the custom nodes
     */
    @Override
    public String getIcon() {
        return "/workflow/images/AutomaticTask-Import-Dynamic-Table.png";
    }

    /**
     * This method will return menu name for the import dynamic table node
     */
    @Override
    public String[] getMenus() {
    	return new String [] {"importdc.tab.importmap",TABDOCTEMP,"importdc.tab.langmap"};
    }

    /**
     * This method will return whether the given node is transparent or not
     */
    @Override
    public boolean isTransparent() {
        return false;
    }

    /**
     * This method will execute all pertinent logic for importing dynamic table 
     * into Task Management and upload files to server and configured to assign to
     * task management folder.
     */
    @Override
    public void Execute(WF_TTaskExecution task) throws Exception {
    	// Runs before any parameter is read. The inherited fields used below (templateProjName,
    	// langCodeMap, uploadFolderID) are read only after this call.
    	doValiationAndInitialization(task);
    	
        String docRefAttribute = (String) getParameter(task, sDocRefAttribute);
        // Boolean.parseBoolean yields false for null or any text other than "true" in any case. An
        // unset flag therefore counts as off.
        addImportedFilesToOutput = Boolean.parseBoolean((String) getParameter(task, sAddImportedTablesToOutput));
        boolean reuseTableDoc = Boolean.parseBoolean((String) getParameter(task, sReuseTable));
        String docTemplateName = (String) getParameter(task, sDocTemplate);
        boolean addAllDocTemplElements = Boolean.parseBoolean((String) getParameter(task, sAddAllDocTempElements));
        boolean setValuesFromDocTemplate = Boolean.parseBoolean((String) getParameter(task, sSetValuesFromDocTemplate));
          
        // This is resolved once, before any file is processed. A template name that cannot be
        // found fails the node before anything is uploaded.
        String docTemplateVerID = fetchDocTemplateVersionID(docTemplateName,templateProjName);
        
        // A fresh list is made on every execution, so IDs from an earlier run are not carried
        // over.
        importedFiles = new ArrayList<String>();	//IDs of the imported/generated documents
        
        ContentMgrTMBean contentMgrTMBean = getContentMgrTMBean();
        
        Vector<String> files = iData.getFiles();
        for (String fileID : files) {
            ProjectDocMgrDB db= new ProjectDocMgrDB();
            Vector<ProjectDoc> docs = new Vector<ProjectDoc>();
            boolean found = db.loadByDocVersionId(getWebCenterContext(),fileID,docs);

            if(found){
            	// Only the first project document found for the version is used.
            	ProjectDoc projectDoc = docs.get(0);

                List<TableContent> tableContentList = contentMgrTMBean.extractTableContentFromGraphicsDocLocal(
                    fileID, projectDoc.getProjectID(), langCodeMap, reuseTableDoc);

                if(tableContentList != null && !tableContentList.isEmpty())
                {
                    //Upload WTC documents and link them through the document reference attribute
                    List<String> newTCDocVers = uploadTableContentDocuments(tableContentList, uploadFolderID, docTemplateVerID, projectDoc.getProjectID(), reuseTableDoc, addAllDocTemplElements, setValuesFromDocTemplate);
                    importedFiles.addAll(newTCDocVers);
                    if (StringUtils.checkForValue(docRefAttribute)) {
                        Map<String, List<DynElemRefAttribute>> docRefMap = new HashMap<>();
                        List<DynElemRefAttribute> docRefPropList = new ArrayList<>();
                        docRefMap.put(docRefAttribute, docRefPropList);
                        for(TableContent content : tableContentList) {
                            DynElemRefAttribute refProbObj = new DynElemRefAttribute();
                            // This is the reused or newly created table document set during the
                            // upload above. It is never the raw ID read from the graphics file.
                            refProbObj.setDocVersionID(content.getDocVersionId());
                            refProbObj.setInstanceSequence(BigInteger.valueOf(content.getInstanceId().intValue()));
                            refProbObj.setLocationListJSON(content.getLocationListAsJSON());
                            docRefPropList.add(refProbObj);
                        }
                        // One call per graphics document links all of its tables under a single
                        // attribute key.
                        boolean docRefUpdatedSuccessfully = linkDocumentsToReferenceAttribute(
                            projectDoc.getVersionID(), docRefMap, null);
                        if(!docRefUpdatedSuccessfully){
                        	// A failed link does not stop the loop. The flag is only recorded, and
                        	// the remaining files are still processed.
                        	docRefAttNotFound = true;
                        }
                    }
                }
                else
                {
                	sLogger.log(Level.WARNING,"No dynamic table found for document version ID "+fileID);
                	// A file without dynamic tables is recorded, and processing moves on to the
                	// next file.
                	noDynamicContentErrorFiles.add(fileID);
                }
            }
            else
            {
            	// One unknown version ID aborts the whole node. Tables already uploaded for
            	// earlier files in the loop stay uploaded.
            	throw new WFEngineNodeExecutionException("wferror.docVersionNotFound");
            }
        }
        // This runs only after every file has been handled, so it sees all recorded errors.
        decideErrorAndSuccessPinFiles(task);
        
    	task.getWFToken().setConsumed();
    }

    @Override
    protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value,
            WF_TIteratorLogger logger) {
        if (name.equals(sDocRefAttribute)) {
            // Only the document reference attribute is resolved with the "docrefatt." prefix.
            // Every other parameter goes to the base class check.
            resolveAndSetParameterValueOnly(nodeParameters, name, value, "docrefatt.", logger);
        } else {
            super.checkParameterStringValue(nodeParameters, name, value, logger);
        }
    }
    
    /*
     * This method will process each table content with different options and upload it as a table content
     * document to the current project, unless an existing table document is reused.
     * 
     * @param tableContentList the extracted table content list.
     * 
     * @param uploadFolderID the ID of the upload folder.
     * 
     * @param docTemplateVerID the ID of the document template name version.
     * 
     * @param projectID the ID of the project.
     * 
     * @param reuseTableDoc boolean value deciding whether the table document should be reused or not.
     * 
     * @param addAllDocTemplElements boolean value deciding whether all document template elements should be added to the table content. 
     * 
     * @param setValuesFromDocTemplate boolean value deciding whether values should be taken from the document template.
     */
    private List<String> uploadTableContentDocuments(List<TableContent> tableContentList, String uploadFolderID, String docTemplateVerID, String projectID, boolean reuseTableDoc, boolean addAllDocTemplElements, boolean setValuesFromDocTemplate) throws Exception
    {
    	sLogger.log(Level.INFO,"Uploading of table documents started... Number of documents " + tableContentList.size());
        List<String> newTCDocVers = new ArrayList<String>();

		String targetProjectID = getCurrentProjectID();

	    DocumentMgrTMBean documentMgrTMBean = getDocumentMgrTMBean();
	    TextContentMgrTMBean textContentMgrTM = getTextContentMgrTMBean();
		ContentMgrTMBean contentMgrTMBean = getContentMgrTMBean();

    	DocVersion docTemplateVer = null;
		Vector<DocVerAttrValue> templateAttributes = null;

        //Load the document template version and its attribute values
        if(StringUtils.checkForValue(docTemplateVerID))
        {
			// Template data is loaded only when a template ID was resolved. With an empty ID, new
			// table documents get no category or attribute values.
			docTemplateVer = documentMgrTMBean.findDocVersionByIdLocal(docTemplateVerID);

			templateAttributes = documentMgrTMBean.loadAttributeValuesLocal(docTemplateVer.getDocumentID(), docTemplateVer.getObjectID());
        }


        for(TableContent tableContent : tableContentList)
        {
	        ContentWrapper contentWrapper = new ContentWrapper(tableContent);
	        
	        String elementTypeCode = tableContent.getElementType();
	        String elementTypeHR = textContentMgrTM.getElementTypeHumanReadable(elementTypeCode);
	        // When no readable name exists, the raw element type code is used for the document
	        // name.
	        elementTypeHR = (elementTypeHR == null ? elementTypeCode : elementTypeHR);

	        //Generate unique document name for the newly generated table document
	        String docName = textContentMgrTM.getUniqueDocName(targetProjectID, elementTypeHR, ".wtc");
            // The document version ID read from the table's XMP points at a possibly outdated
            // version.
            String xmpReuseDocVerID = tableContent.getDocVersionId();
	        String tableDocVerID = null;
            
            // Reuse needs both the reuse flag and an ID carried in the XMP.
            if(reuseTableDoc && StringUtils.checkForValue(xmpReuseDocVerID))
            {
                sLogger.log(Level.INFO, "Dynamic Table XMP has document version ID "
                    + xmpReuseDocVerID + " for element type " + elementTypeCode);
                DocVersion latestDocVersion = getLatestDocVersion(xmpReuseDocVerID);
                if(latestDocVersion != null)
                {
                    // The latest version of that document replaces the older ID from the XMP.
                    tableDocVerID = latestDocVersion.getObjectID();
                }
            }
	        // This overwrites the ID in every case. With reuse off, or with no latest version
	        // found, it becomes null, which forces a new document below.
	        tableContent.setDocVersionId(tableDocVerID);
	        
	        //Category attributes taken from the document template
	        AttrValuesContainer attributes = new AttrValuesContainer();
	        
	        // A reused version ID passes this check and skips creation. A null ID leads to a new
	        // upload.
	        if(!IdGenerator.isIDFormat(tableContent.getDocVersionId())){
			    	if(docTemplateVer != null){
				    	attributes.putProperty("categoryId", docTemplateVer.getAttributeCategoryID());

                        if(templateAttributes != null)
                        {
							for (DocVerAttrValue docattr : templateAttributes) {
								String attId = docattr.getAttributeID();
								attributes.setAttrValue(attId, docattr);
							}
						}

                        //Add all table elements and apply table content template when applicable
                        if("00001_0000000019".equals(docTemplateVer.getDocTypeID()))
                        {
                            ContentRequest contentRequest = new ContentRequest(docTemplateVerID, projectID);
                            Content templateContent = contentMgrTMBean.getContentLocal("SYSTEM_000000001", contentRequest);
							// The template content is cast to TableContent. This holds because of
							// the type check above.
							contentMgrTMBean.applyContentTemplateLocal((TableContent) templateContent, tableContent, addAllDocTemplElements,setValuesFromDocTemplate);
                        }
					}
	        	
	        	//Create/Upload table document
				sLogger.log(Level.INFO, "Create new table content document");
				ByteArrayOutputStream baos = contentWrapper.marshallContentObj();
		    	byte[] ba = baos.toByteArray();
		        tableDocVerID = addDocumentToProject(ba, docName, ".wtc", targetProjectID, uploadFolderID, "00001_0000000019", attributes);
		        // The new ID is written back so the caller can reference this table through the
		        // document reference attribute.
		        tableContent.setDocVersionId(tableDocVerID);
	        }
            // There is one entry per table, in input order, whether the document was reused or
            // newly uploaded.
            newTCDocVers.add(tableDocVerID);
        }

        return newTCDocVers;
    }

    /**
     * Method to fetch the document template version id for a given document template name
     * and Project ID under which that document template is added or is to be added.
     * 
     * @param docTemplateName name of the document template
     * @param templateProjName name of the Document Template Project.
     * @return document template version ID
     * @throws Exception
     */
    private String fetchDocTemplateVersionID(String docTemplateName, String templateProjName) throws Exception
    {
		// This stays empty when no template name is configured, and the caller then treats it as
		// "no template".
		String docTemplateVerID = "";

		if(StringUtils.checkForValue(docTemplateName))
        {
			//Fetch document template project id
			String docTemplProjID = getDocumentTemplateProjectID(templateProjName);
        
			//Fetch document template ID to use
			docTemplateVerID = getDocVerIDForName(docTemplProjID, docTemplateName);
			
			if(!StringUtils.checkForValue(docTemplateVerID))
			{
				// A named template that cannot be found stops the node instead of importing
				// without the template.
				throw new WFEngineNodeExecutionException("wferror.importdc.doctempnotfound");
			}
        }
        
        return docTemplateVerID;
	}	
}
