/*
 * Workflow task that takes each input document version, pulls out the dynamic graphics (symbols
 * and images) embedded in its artwork, finds or creates a library document for each one, and links
 * those documents back to the input through document reference attributes. Execute builds one
 * ImportDynamicArtParameter per tab from the node parameters, then calls doImportGraphicDocuments
 * for each file. That method resolves each graphic element through findMatchingGraphicDocument or
 * createDocumentFromTemplate, groups the results with
 * createDocumentReferenceMapFromGraphicElements, and passes the map to
 * linkDocumentsToReferenceAttribute. Files end up in a success, no-graphic or missing-attribute
 * set; only successes go out on "wfoutput.ok", and the token is consumed at the end.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.DynamicGraphicElement;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;
import com.dorviza.webcenter.textcontent.ImportDynamicArtParameter;
import com.dorviza.webcenter.textcontent.gs1jaxb.SourceReferenceType;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.math.BigInteger;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import javax.naming.NamingException;

import org.json.JSONException;

/**
 * Relies on inherited state and helpers such as iData, getParameter, createDocumentFromTemplate
 * and linkDocumentsToReferenceAttribute; only the import logic and the node's parameter layout are
 * defined here.
 */
public class WFEngineImportDynamicGraphics extends WFEngineContentAbstractTask
{
    /**
     * Menu keys for the two parameter tabs; the three getParameter* methods switch on these exact
     * values, so a new tab must be added to all of them.
     */
    protected static final String TABSYMBOL = "importdyngraphic.tab.symbol";
    protected static final String TABIMAGE = "importdyngraphic.tab.image";

    /**
     * Parameter keys read in Execute; the two DocRefAttribute keys are also matched in
     * checkParameterStringValue to get their prefix resolution.
     */
    private static final String sSymbolDocRefAttribute = "importdyngraphic.symbol.docrefattr";
    private static final String sSymbolLibrary = "importdyngraphic.symbol.library";
    private static final String sSymbolPlaceHolder = "importdyngraphic.symbol.placeholder";
    private static final String sSymbolUploadFolder = "importdyngraphic.symbol.uploadfolder";
    private static final String sSymbolReuse = "importdyngraphic.symbol.resuse";
    private static final String sImageDocRefAttribute = "importdyngraphic.image.docrefattr";
    private static final String sImageLibrary = "importdyngraphic.image.library";
    private static final String sImagePlaceHolder = "importdyngraphic.image.placeholder";
    private static final String sImageUploadFolder = "importdyngraphic.image.uploadfolder";
    private static final String sImageReuse = "importdyngraphic.image.resuse";

    @Override
    public String[] getMenus()
    {
    	return new String[]{ TABSYMBOL, TABIMAGE };
    }
    
    @Override
    public String[] getParameterKeys(String menu)
    {
        // The keys, classes and types arrays are positional and must stay in the same order:
        // library, placeholder, upload folder, reference attribute, reuse. A null menu makes the
        // String switch throw a NullPointerException.
        switch (menu)
        {
            case TABSYMBOL:
                return new String[]{ sSymbolLibrary, sSymbolPlaceHolder, sSymbolUploadFolder, sSymbolDocRefAttribute, sSymbolReuse };
            case TABIMAGE:
                return new String[]{ sImageLibrary, sImagePlaceHolder, sImageUploadFolder, sImageDocRefAttribute, sImageReuse };
            default:
                return new String[0];                  
        }
    }
    
    @Override
    public Object[] getParameterClasses(String menu)
    {
        switch (menu)
        {
            case TABSYMBOL:
                // Default values by position, so the upload folder starts as "[root]" and reuse
                // starts as TRUE for both tabs.
                return new Object[] {"", "" ,"[root]", "", Boolean.TRUE };
            case TABIMAGE:
                return new Object[] {"", "" ,"[root]", "", Boolean.TRUE };
            default:
                return new Object[0];                  
        }
    }
    
    @Override
    public String[] getParameterTypes(String menu)
    {
        switch (menu)
        {
            case TABSYMBOL:
                // "DocRefAttributeDefault" at the fourth position marks the reference-attribute
                // parameter; the other positions are plain String or Boolean fields.
                return new String[]{ "String", "String", "String", "DocRefAttributeDefault", "Boolean"};
            case TABIMAGE:
                return new String[]{ "String", "String", "String", "DocRefAttributeDefault", "Boolean"};
            default:
                return new String[0];                  
        }
    }

    @Override
    public String getType()
    {
        return "importdynamicgraphic";
    }
    
    @Override
    public String getHelpTopic()
    {
    	return "common/wc/reference/re_wc_import_dynamic_graphic";
    }
    
    @Override
    public String getIcon()
    {
    	return "/workflow/images/AutomaticTask-Import-Symbols.png";
    }

	@Override
	public boolean isTransparent()
    {
		return false;
	}

	@Override
	public void Execute(WF_TTaskExecution task) throws Exception
    {
		// The input file IDs come from the incoming token; with none there is nothing to import,
		// so the node fails at once.
		Vector<String> files = iData.getFiles();

		if (VectorUtils.isEmptyOrNull(files))
        {
			throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
		}
		
		// parameter for symbol tab
		String symbolDocRefAttribute  = (String) getParameter(task, sSymbolDocRefAttribute);
		String symbolLibrary     = (String) getParameter(task, sSymbolLibrary);
		String symbolPlaceHolder = (String) getParameter(task, sSymbolPlaceHolder);
		String symbolUploadFolder= (String) getParameter(task, sSymbolUploadFolder);	
		// Boolean.parseBoolean gives false for null or any text other than "true" in any letter
		// case, so a missing reuse value means no reuse.
		boolean reuseSymbol      = Boolean.parseBoolean((String) getParameter(task, sSymbolReuse));
		// The symbol list always holds SYMBOL_NAME, whatever the input files are.
		List<String> symbolAttrNameList = new ArrayList<>();
		// default attribute name to store symbol ID. It will also be used to check for existing Symbol(s) with same ID
		symbolAttrNameList.add("SYMBOL_NAME");
		ImportDynamicArtParameter symbolTabParam = constructImportParameterObject(symbolLibrary, symbolPlaceHolder, 
				symbolUploadFolder, symbolDocRefAttribute, reuseSymbol, symbolAttrNameList);
		
		// parameter for image tab
		String imageDocRefAttribute   = (String) getParameter(task, sImageDocRefAttribute);
		String imageLibrary      = (String) getParameter(task, sImageLibrary);
		String imagePlaceHolder  = (String) getParameter(task, sImagePlaceHolder);
		String imageUploadFolder = (String) getParameter(task, sImageUploadFolder);
		boolean reuseImage = Boolean.parseBoolean((String) getParameter(task, sImageReuse));	
		List<String> imageAttrNameList = new ArrayList<>();
		// default attribute name to store external image path. It will also be used to check for existing image(s) with same path
		if(hasAtleastOneGraphicDoc(files))
		{
			// EXTERNAL_IMAGE_PATH is added only when at least one input is not a CHILI file. For
			// example, if every input is a CHILI file, the image list stays empty.
			imageAttrNameList.add("EXTERNAL_IMAGE_PATH");
		}
		
		ImportDynamicArtParameter imageTabParam = constructImportParameterObject(imageLibrary, imagePlaceHolder, 
				imageUploadFolder, imageDocRefAttribute, reuseImage,imageAttrNameList);
		
		// if placeholder document is not mentioned in workflow node then show error
		if((imageTabParam == null) && (symbolTabParam == null))
		{
			throw new WFEngineNodeExecutionException("wferror.importdc.doctempprojnotfound");
		}
		
		//start processing documents
		Set<String> successfiles = new HashSet<>();
		Set<String> noDynamicGraphicErrorFiles = new HashSet<>();
		Set<String> docRefErrorFiles = new HashSet<>();
		
		// Each loaded file ends up in exactly one of the three sets. A file ID that cannot be
		// loaded throws, which aborts the whole node, and no output is produced for files already
		// handled.
		for (String fileID : files)
        {
			// get all input ProjectDoc entities 
			ProjectDocMgrDB db           = new ProjectDocMgrDB();
			Vector<ProjectDoc> docs      = new Vector<>();
			if(db.loadByDocVersionId(getWebCenterContext(),fileID,docs))	
			{
				// A tab whose parameter object is null counts as having no reference attribute on
				// the document.
				boolean isSymbolDocRefAttrFound = (symbolTabParam == null) ? false : validateDocumentAttribute(fileID, symbolTabParam.getDocRefAttribute());
				boolean isImageDocRefAttrFound = (imageTabParam == null) ? false : validateDocumentAttribute(fileID, imageTabParam.getDocRefAttribute());
						
				//If the given documents contain either one of the document reference attribute, then only process it.
    			if(!isSymbolDocRefAttrFound && !isImageDocRefAttrFound)
    			{
    				docRefErrorFiles.add(fileID);
    			}
    			else
    			{
    				// Only the first ProjectDoc loaded for the version ID is imported.
    				boolean isSuccessfulImport = doImportGraphicDocuments(docs.get(0), symbolTabParam, imageTabParam);

    				if(isSuccessfulImport)
        			{
        				successfiles.add(fileID);
        			}
        			else
        			{
        				noDynamicGraphicErrorFiles.add(fileID);
        			}
    			}
			}
			else
			{
				throw new WFEngineNodeExecutionException("wferror.docVersionNotFound");
			}
			
		}

		//Error due to missing graphic inside the document
		handleErrorFilesInTask(task, noDynamicGraphicErrorFiles, 99, "wferror.importgraphic.dynamicGraphicNotFound");

		//Error due to missing symbol reference attribute on document
		handleErrorFilesInTask(task, docRefErrorFiles, 100, "wferror.docRefAttNotFound");
		
		// The success output is created only when at least one file succeeded. Its token data is
		// derived from the incoming iData and gets the file name of each successful ID.
		if (!successfiles.isEmpty())
		{
			// Create the token data with the successful files
			WFEngineTokenData successData = new WFEngineTokenData(iData, true);
			
			for(String successfileID: successfiles)
			{
				successData.addFile(successfileID, iData.getFileName(successfileID));
			}
			
			task.addOutData("wfoutput.ok", successData);
		}
		
		// Reached only when no exception was thrown, whatever the mix of successful and failed
		// files.
		task.getWFToken().setConsumed();
		
	}

	/**
	 * Returns at the first file that is not a CHILI file; an empty list gives false.
	 */
	private boolean hasAtleastOneGraphicDoc(List<String> files) throws NamingException, Exception
    {
		for (String fileID : files)
        {
			if(!isCHILIFile(fileID))
    		{
				return true;
    		}
        }
		return false;
	}

	/**
	 * Returns true when at least one element was resolved and the links were written. Returns
	 * false when the artwork has no usable graphics, which places the file in the no-graphic error
	 * set. Throws when CHILI is disabled or the linking fails, which aborts the whole node.
	 */
	private boolean doImportGraphicDocuments(ProjectDoc projectDoc, 
			ImportDynamicArtParameter symbolTabParam, ImportDynamicArtParameter imageTabParam) throws Exception
    {
		getDocumentMgrTMBean().findDocVersionByIdLocal(projectDoc.getVersionID());
		
		//If it is a chili document, check if chili is enabled
		if (isCHILIFile(projectDoc.getVersionID()) && (!isChiliEnabled()))
		{
			throw new WFEngineNodeExecutionException("wferror.nodedisabled");
		}
        
		// fetch all symbols/images used in this document
		List<DynamicGraphicElement> graphicElements = getContentMgrTMBean().extractDynamicGraphicFromArtworkLocal(projectDoc.getVersionID());
		
		
		// asset dynamic graphic present in the document 
		if( (graphicElements != null) && !graphicElements.isEmpty())
		{
			// now associate all graphic elements to one symbol/image
			List<DynamicGraphicElement> symbolElements = new ArrayList<>();
			List<DynamicGraphicElement> imageElements = new ArrayList<>();
			
			// Each element takes one of three routes. A CHILI input with an image tab always gets
			// a new document from the template, named after its CHILI variable, with no reuse
			// lookup. A non-CHILI element with a reference URI is handled as an image. One without
			// a URI is handled as a symbol. An element with no reference, or whose tab is not
			// configured, goes into neither list.
			for(DynamicGraphicElement graphicElement : graphicElements)
			{
				String graphicDocVerID = null;
							
				if(isCHILIFile(projectDoc.getVersionID()) && (imageTabParam != null) )	
				{
					imageElements.add(graphicElement);
					
					// chili variable present in the chili document
					graphicDocVerID = createDocumentFromTemplate(imageTabParam.getTemplateDocument(),
							imageTabParam.getTemplateDocVersion(),
							imageTabParam.getTemplateProjectID(),
							imageTabParam.getUploadFolderID(),
							new HashMap<String, String>(),graphicElement.getChiliVariable());
					
					graphicElement.setDocumentVersionID(graphicDocVerID);
				
					
				}
				else
				{
					SourceReferenceType grahicElemRef = graphicElement.getGraphicElementReference();
					if(grahicElemRef != null)
					{
						if(StringUtils.checkForValue(grahicElemRef.getReferenceURI()) && (imageTabParam != null))
						{
							imageElements.add(graphicElement);
							// image file reference
							graphicDocVerID = findMatchingGraphicDocument(graphicElement, imageTabParam.isReuse(), 
									imageTabParam.getTemplateProjectID(), "EXTERNAL_IMAGE_PATH",grahicElemRef.getReferenceURI());
							if(!StringUtils.checkForValue(graphicDocVerID)) 
							{
								Map<String, String> attributeMap = new HashMap<>();
								attributeMap.put("EXTERNAL_IMAGE_PATH",grahicElemRef.getReferenceURI());
								
								String newDocName = imageTabParam.getTemplateDocument().getName();
								
								graphicDocVerID = createDocumentFromTemplate(imageTabParam.getTemplateDocument(),
																			 imageTabParam.getTemplateDocVersion(),
																			 imageTabParam.getTemplateProjectID(),
																			 imageTabParam.getUploadFolderID(),
																			 attributeMap,newDocName);
								
							}
						}
						else if(!StringUtils.checkForValue(grahicElemRef.getReferenceURI()) &&(symbolTabParam != null))
						{
							// symbol reference
							symbolElements.add(graphicElement);
							String sourceName = grahicElemRef.getSourceName();
							String referenceIdentifier = grahicElemRef.getReferenceIdentifier();
							// format will be SOURCENAME/IDENTIFIER or, without a source name, IDENTIFIER
							String symbolName = "";
							if(StringUtils.checkForValue(sourceName))
							{
								symbolName = symbolName + sourceName+"/"+referenceIdentifier;
							}
							else
							{
								symbolName = symbolName + referenceIdentifier;
							}
							// find symbol placeholder
							graphicDocVerID = findMatchingGraphicDocument(graphicElement, symbolTabParam.isReuse(), 
									symbolTabParam.getTemplateProjectID(), "SYMBOL_NAME",symbolName);
							if(!StringUtils.checkForValue(graphicDocVerID)) 
							{
								Map<String, String> attributeMap = new HashMap<>();
								attributeMap.put("SYMBOL_NAME",symbolName);
								
								// Unlike images, a new symbol document is created with a null name
								// argument.
								graphicDocVerID = createDocumentFromTemplate(symbolTabParam.getTemplateDocument(),
										  symbolTabParam.getTemplateDocVersion(),
										  symbolTabParam.getTemplateProjectID(),
										  symbolTabParam.getUploadFolderID(),
										  attributeMap, null);
							}
						}
						//Updated the given graphic element object with the document version id of the graphic document, reused or created
						graphicElement.setDocumentVersionID(graphicDocVerID);
					}
				}
			}
			
			// True when every element was skipped, for example a file with only symbol references
			// while the symbol tab is not configured.
			if(symbolElements.isEmpty() && imageElements.isEmpty())
			{
				sLogger.log(Level.WARNING, "No dynamic image found for document version ID " + projectDoc.getVersionID());
				// missing symbols 
				return false;
			}
			
			// create a map which will group the list of DynElemRefAttribute based on corresponding Attribute Name and
			// pass it to set the attributes on the document reference attributes
			Map<String,List<DynElemRefAttribute>> docRefMap = createDocumentReferenceMapFromGraphicElements(symbolTabParam == null ? null : 
				symbolTabParam.getDocRefAttribute(), 
				symbolElements,
				imageTabParam == null ? null:imageTabParam.getDocRefAttribute(),
				imageElements);
			
			// A failed link throws rather than returning false, so it aborts the node instead of
			// only marking this file.
			boolean docRefUpdatedSuccessfully = linkDocumentsToReferenceAttribute(projectDoc.getVersionID(), docRefMap, null);
		
		    if (!docRefUpdatedSuccessfully)
		    {
		        sLogger.log(Level.WARNING, "Linking documents to reference attribute failed for document version ID " + projectDoc.getVersionID());
		        // set document reference attribute failed
		        throw new WFEngineNodeExecutionException("wferror.docRefAttNotFound");
		    }
		    else
		    {
		    	return true;
		    }
			
		}
		else
		{
			sLogger.log(Level.WARNING, "No dynamic image found for document version ID " + projectDoc.getVersionID());
			return false;
		}
	
	}

	/**
	 * Groups the resolved elements by reference attribute name. If both tabs name the same
	 * attribute, the image entries are appended to the symbol list under one key. A null attribute
	 * name drops that tab's elements from the map.
	 */
	private Map<String, List<DynElemRefAttribute>> createDocumentReferenceMapFromGraphicElements(String symbolDocRefAttr,
			List<DynamicGraphicElement> symbolElements,String imageDocRefAttr,List<DynamicGraphicElement> imageElements) throws JSONException
    {
		Map<String,List<DynElemRefAttribute>> docRefMap = new HashMap<>();
		
		if(symbolDocRefAttr != null)
		{
			List<DynElemRefAttribute> symbolRefPropList = new ArrayList<>();
			for(DynamicGraphicElement graphicElement : symbolElements)
			{
				DynElemRefAttribute refProp = new DynElemRefAttribute();
				symbolRefPropList.add(refProp);
				refProp.setDocVersionID(graphicElement.getDocumentVersionID());
				// Each entry carries the resolved document version, the element's instance ID as a
				// BigInteger sequence, and its location list as JSON.
				refProp.setInstanceSequence(BigInteger.valueOf(Long.valueOf(graphicElement.getInstanceId())));
				refProp.setLocationListJSON(graphicElement.getLocationListAsJSON());
			}
			
			docRefMap.put(symbolDocRefAttr, symbolRefPropList);
		}
		
		if(imageDocRefAttr != null)
		{
			List<DynElemRefAttribute> imageRefPropList = new ArrayList<>();
			for(DynamicGraphicElement graphicElement : imageElements)
			{
				DynElemRefAttribute refProp = new DynElemRefAttribute();
				imageRefPropList.add(refProp);
				refProp.setDocVersionID(graphicElement.getDocumentVersionID());
				refProp.setInstanceSequence(BigInteger.valueOf(Long.valueOf(graphicElement.getInstanceId())));
				refProp.setLocationListJSON(graphicElement.getLocationListAsJSON());
				// Only image entries record the CHILI variable name; symbol entries leave it
				// unset.
				refProp.setChiliVariableName(graphicElement.getChiliVariable());
			}
			
			if(docRefMap.containsKey(imageDocRefAttr))
			{
				docRefMap.get(imageDocRefAttr).addAll(imageRefPropList);
			}
			else
			{
				docRefMap.put(imageDocRefAttr, imageRefPropList);	
			}
		}
				
		return docRefMap;
	}

	/**
	 * With reuse on and a source reference present, returns the latest version of the document the
	 * element already points to, or null if there is none; that null makes the caller create a new
	 * document. When reuse is off, or there is no source reference, the library project is
	 * searched by attribute instead. Null means no match was found.
	 */
	private String findMatchingGraphicDocument(DynamicGraphicElement graphicElement,
			boolean reuse,String libraryProjectID,String findAttrName,String findAttrValue) throws Exception
    {	
		String graphicDocVerID = null;

		if(reuse && (graphicElement.getSourceReference() != null))
		{
			String previousDocVerID = graphicElement.getSourceReference().getVersionIdentifier();
			DocVersion latestDocVersion = getLatestDocVersion(previousDocVerID);
			if(latestDocVersion != null)
			{
				graphicDocVerID = latestDocVersion.getObjectID();
			}
		}
		else
		{
			ProjectDoc matchingGraphicDoc = findDocumentWithAttributeValue(libraryProjectID, findAttrName, findAttrValue);
			if(matchingGraphicDoc != null)
			{
				graphicDocVerID = matchingGraphicDoc.getVersionID();
			}
		}
			
		return graphicDocVerID;
	}
	
	/**
	 * load all the docVerAttrs in the project and if name and value match,
	 * return that projectdoc
	 * @param projectId
	 * @param attrName
	 * @param attValue
	 * @return ProjectDoc
	 * @throws WebCenterRemoteException
	 * @throws SQLException
	 * @throws Exception
	 */
	private ProjectDoc findDocumentWithAttributeValue(String projectId, String attrName, String attValue) throws WebCenterRemoteException, SQLException, Exception
	{
		// Stays null when the project or its documents cannot be loaded, or when no attribute
		// matches.
		ProjectDoc projectDoc = null;
		DocumentMgrTMBean documentMgrTMBean = getDocumentMgrTMBean();
   
		ProjectDB projectDB = new ProjectDB();
		Project project = new Project();
		if (projectDB.load(getWebCenterContext(), projectId, project))
		{
			ProjectDocMgrDB docDB = new ProjectDocMgrDB();
			Vector<ProjectDoc> projectDocList = new Vector<>();
			if (docDB.loadByProjectId(getWebCenterContext(), projectId, projectDocList))
			{
				// Linear scan that loads the attribute values of every document in the project and
				// returns the first one whose attribute name and value both match, ignoring letter
				// case; the cost grows with the size of the library.
				for (ProjectDoc projDoc : projectDocList)
				{
					Vector<DocVerAttrValue> attrList = documentMgrTMBean.loadAttributeValuesLocal(projDoc.getDocumentID(), projDoc.getVersionID());
					for(DocVerAttrValue docVerAttrValue: attrList)
					{
						if(docVerAttrValue.getAttribute().getName().equalsIgnoreCase(attrName) 
								&& docVerAttrValue.getValueAsString().equalsIgnoreCase(attValue))
						{
							return (projDoc);
						}
					}
				}
			}
		}

		return projectDoc;
	}
	
	/**
     * Resolves the document reference attribute parameters of this node with the docrefatt. prefix
     */
    @Override
    protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value, WF_TIteratorLogger logger)
    {
		// Only the two reference-attribute parameters are resolved with the "docrefatt." prefix;
		// every other parameter goes to the inherited check.
		if (name.equals(sSymbolDocRefAttribute) || name.equals(sImageDocRefAttribute))
		{
			// resolve values with prefix docrefatt.
			resolveAndSetParameterValueOnly(nodeParameters, name, value, "docrefatt.", logger);
		}
		else
		{
			super.checkParameterStringValue(nodeParameters, name, value, logger);
		}
	}
}
