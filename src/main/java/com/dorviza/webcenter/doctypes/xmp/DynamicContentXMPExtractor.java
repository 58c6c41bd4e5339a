/*
 * Reads the XMP metadata packet of a PDF or AI document version and turns its dynamic-content
 * arrays into copy, structured copy, graphic and barcode element objects. getXMPFrom copies the
 * stored file into a unique temporary folder and loads it with PDFBox. It returns the catalog
 * metadata stream as a UTF-8 string, and the folder is removed afterwards. Each public extractor
 * registers three namespace prefixes, parses the XMP string and builds elements keyed by UID from
 * one array. It then walks the "dynobjects" array through getLocationListForAllDynObjects and
 * attaches location lists to elements whose UID matches. Per-element XMP errors are logged and
 * skipped, while a failure on the whole string becomes an IllegalArgumentException.
 */
package com.dorviza.webcenter.doctypes.xmp;

import com.adobe.internal.xmp.XMPException;
import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.XMPMetaFactory;
import com.adobe.internal.xmp.XMPPathFactory;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.CopyElementLocation;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.DynamicBarcodeElement;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.DynamicCopyElement;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.DynamicGraphicElement;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.DynamicTableElement;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.PCMRichTextFormatter;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.gs1jaxb.SourceReferenceType;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.datatype.DatatypeFactory;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.common.PDMetadata;

/**
 * Holds no instance state: every member is static, and the only shared mutable state is the
 * process-wide XMP schema registry that registerRequiredNameSpaces writes to.
 */
public class DynamicContentXMPExtractor {
	/**
	 * Shared by all static methods; it is public, so other classes can log through it too.
	 */
	public static Logger _logger = LogMgr.getLogger(DynamicContentXMPExtractor.class);
	
	/**
	 * Default used for a missing copy element instance ID, a missing locale and a missing
	 * expected-occurrence count. It is also the map key for expected occurrences on table, graphic
	 * and barcode elements.
	 */
	public static final String ONE = "1";
	
	/**
	 * Every property lookup in this class passes this URI as the schema of the root property; the
	 * other URIs below only qualify struct fields inside the composed paths. These fields are
	 * public and not final, so reassigning one changes every path built afterwards.
	 */
	public static String NS_EGDYNCONT 		= "http://ns.esko-graphics.com/dyncont/1.0/";
	public static String NS_EGDYNOBJ   		= "http://ns.esko-graphics.com/dynobj/1.0/";
	public static String NS_EGDYNLOC 		= "http://ns.esko-graphics.com/dynobjloc/1.0/";
	public static String NS_EGCPELREF		= "http://ns.esko-graphics.com/dyncpelref/1.0/";
	public static String NS_EGDYNELREF      = "http://ns.esko-graphics.com/dynelref/1.0/";
	public static String NS_EGCPEL			= "http://ns.esko-graphics.com/cpel/1.0/";
	public static String NS_EGDYNSRCREF		= "http://ns.esko-graphics.com/dynsrcref/1.0/";
	public static String NS_EGSTRUCTCPEL	= "http://ns.esko-graphics.com/stcpel/1.0/";
	public static String NS_EGGRAPHICEL		= "http://ns.esko-graphics.com/graphicel/1.0/";
	public static String NS_EGBCEL			= "http://ns.esko-graphics.com/bcel/1.0/";

	/**
	 * DYN_BARCODES is the top-level barcode array, and DYN_BARCODE is the field inside a dynamic
	 * object that references one barcode element; the UID and ID names are shared by all element
	 * types.
	 */
	private static String DYN_BARCODES = "dynbarcodes";
	private static String DYN_BARCODE  = "DynBarcode";
	private static String DYN_ART_UID  = "UID";
	private static String DYN_ART_INSTANCE_ID = "ID";
	private static String DYN_ART_TYPE = "Type";
	private static String DYN_BARCODE1 = "Code";
	private static String DYN_BARCODE2 = "Code2";
	private static String SOURCEREFERENCE  = "SourceReference";
	private static String EXPECTED_NUMBER_OF_OCCURRENCES = "ExpectedNumberOfOccurrences";

	/**
	 * Extracts XMP info encoded "as is" from the original PDF
	 * @param docVersion
	 * @return The XMP data in XMP format as a String
	 */
	public static String getXMPFrom(AppContext ctx, DocVersion docVersion) {
		
		// Only extensions starting with "pdf" or equal to "ai", compared in lower case, are
		// processed; any other extension, including none at all, returns null before anything is
		// written to disk.
		String extension = FilenameUtils.getExtension(docVersion.getEncodedName()).toLowerCase();
		if (!(extension.startsWith("pdf") || extension.equals("ai"))) {
			return null;
		}
		
		String tempDir = null;
		try {
			// The folder name combines the object ID with System.nanoTime(), so two calls for the
			// same version get separate working folders.
			tempDir = FileUtils.createUniqueFolder(AppConfig.getInstance().getTempDir(),"dynobj_"+docVersion.getObjectID()+"_"+System.nanoTime());
			_logger.log(Level.INFO, "Temporary Working directory: " + tempDir);
			
			String encodedDocName = ctx.getDocVersionFileString(docVersion);
			_logger.log(Level.INFO, "'Encoded Name' full path for the processed Document Version is: " + encodedDocName);
			
			String realFileName = tempDir;
			// A backslash separator is appended only when it is missing, so the file name is never
			// glued directly onto the folder name.
			if(!realFileName.endsWith("\\")) realFileName += "\\";
			// The copy is named after the user's original file name, passed through
			// createValidFilename, rather than after the encoded storage name.
			realFileName += FileUtils.createValidFilename(docVersion.getOrigFileName(), new Vector<String>(), true);
			
			_logger.logp(Level.INFO, "DynamicContentXMPExtractor", "getXMPFrom","Copying encoded file to : "+realFileName);
			// PDFBox then works on this temporary copy, not on the stored file.
			FileUtils.copyFile(encodedDocName, realFileName);

			// The overload below closes the PDDocument in its own finally block, so the document
			// is released before the finally here deletes the folder.
			return getXMPFrom(new File(realFileName));
		
		} catch (IOException io) {
			_logger.log(Level.SEVERE, io.getMessage());
			// IOExceptions from folder creation or copying are rethrown as the unchecked
			// WebCenterRemoteException, since the method declares no checked exceptions.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, io);
			
		} finally {
			// Cleanup failures are only logged, so they never hide the returned XMP or an
			// exception already on its way out.
			if (tempDir != null) {
				File temp = new File(tempDir);
				if (temp.exists()) {
					try {
						org.apache.commons.io.FileUtils.deleteDirectory(temp);
					} catch (IOException e) {
						_logger.log(Level.WARNING, "Cleanup of temp folder failed in getXMPFrom", e);						
					}
				}
			}
		}
	}
	
	/**
	 * Returns the raw XMP packet of the document catalog as text. It returns null for an encrypted
	 * document or when the catalog has no metadata stream. Load and read errors become
	 * XMP_DATA_NOT_FOUND, and a close failure becomes UNKNOWN_EXCEPTION.
	 */
	public static String getXMPFrom(File file) {
		PDDocument doc = null;
		try {
			doc = PDDocument.load(file);				
			if (doc.isEncrypted()) {
				_logger.log(Level.SEVERE, "Cannot read XMP data from encrypted document: " + file.getName());
				return null;
			}
			
            PDDocumentCatalog catalog = doc.getDocumentCatalog();
            PDMetadata metadata = catalog.getMetadata();            
            if (metadata != null) {
                InputStream xmlInputStream = metadata.createInputStream();
				try {
					StringWriter writer = new StringWriter();
					// The packet bytes are always decoded as UTF-8, whatever encoding the packet
					// itself declares.
					IOUtils.copy(xmlInputStream, writer, "UTF-8");
					return writer.toString();
				} finally {
					// This closes the metadata stream before the outer finally closes the document
					// that owns it.
					xmlInputStream.close();
				}
            }
            return null;
            
		} catch (IOException io) {
			_logger.log(Level.SEVERE, io.getMessage(), io);
			throw new WebCenterRemoteException(ContentErrorTags.XMP_DATA_NOT_FOUND, io);
			
		} finally {
			if (doc != null) {
				try {
					doc.close();
				} catch (IOException e) {
					_logger.log(Level.SEVERE, "Failed closing PDDcoument", e);
					// Because this throw sits in a finally block, a close failure replaces both a
					// normal return value and any exception thrown earlier in the try.
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
				}
			}
		}
	}
	
	/**
	 * Builds one DynamicTableElement per "structcopyelements" item that has both a type and an
	 * instance ID, and fills each one's nested copy elements through extractDynamicCopyElements.
	 * It then attaches locations from dynamic objects whose StructuredCopyElement field references
	 * the element's UID. The result is the values view of a HashMap, so iteration order is not
	 * document order.
	 */
	public static Collection<DynamicTableElement> getStructuredDynamicData(String xmpString) {
		
		Map<String, DynamicTableElement> structCopyElems = new HashMap<String, DynamicTableElement>();
		
		try {
			// Runs on every call; registering the three prefixes must happen before the paths that
			// use them are composed.
			registerRequiredNameSpaces();
			XMPMeta xmpMeta = XMPMetaFactory.parseFromString(xmpString);
			
			int numElems = xmpMeta.countArrayItems(NS_EGDYNCONT, "structcopyelements");
			// XMP array items are 1-based, so i runs from 1 to numElems inclusive; with no items
			// the loop body never runs.
			for (int i = 1 ; i <= numElems ; i++) {
				
			    try {		    	
					// composeArrayItemPath yields the item path in the form
					// "structcopyelements[2]", and each field path below appends one struct field
					// of that item.
					String elemCorePath = XMPPathFactory.composeArrayItemPath("structcopyelements", i);
					String cpUIDPath = elemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGSTRUCTCPEL, DYN_ART_UID);
					String elemTypePath = elemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGSTRUCTCPEL, "StructCopyElementType");
					String elemInstanceIdPath = elemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGSTRUCTCPEL, DYN_ART_INSTANCE_ID);
					String elemGroupPath = elemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGSTRUCTCPEL,"Group");					
					String elemStandardPath = elemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGSTRUCTCPEL,"Standard");
					String srcRefCorePath   = elemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGSTRUCTCPEL, SOURCEREFERENCE);
					String expectedNumberOfOccurrencesPath   = elemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGSTRUCTCPEL, EXPECTED_NUMBER_OF_OCCURRENCES);

			    // Ensure each Copy Element has atleast StructCopyElementType and InstanceID, otherwise skip it
			    if (xmpMeta.doesPropertyExist(NS_EGDYNCONT, elemTypePath) && xmpMeta.doesPropertyExist(NS_EGDYNCONT, elemInstanceIdPath)) {
					
					DynamicTableElement elem = new DynamicTableElement();
					
					String elemType = xmpMeta.getPropertyString(NS_EGDYNCONT, elemTypePath);
					elem.setElementType(elemType);
					
					String instanceId = xmpMeta.getPropertyString(NS_EGDYNCONT, elemInstanceIdPath);
					elem.setInstanceId(instanceId);
					
					if (xmpMeta.doesPropertyExist(NS_EGDYNCONT, cpUIDPath)) {
						String uid = xmpMeta.getPropertyString(NS_EGDYNCONT, cpUIDPath);
						elem.setUid(uid);
					} else {
						// A generated UID keeps the element in the result, but in practice no
						// dynamic object references it, so it ends up with no locations.
						String uid = generateRamdomUID();
						elem.setUid(uid);
					}
					
					// Group and Standard are read without an existence check; getPropertyString
					// returns null for an absent property, so these setters may receive null.
					String group = xmpMeta.getPropertyString(NS_EGDYNCONT,elemGroupPath);				
					elem.setGroup(group);
					
					String standard = xmpMeta.getPropertyString(NS_EGDYNCONT, elemStandardPath);
					elem.setStandard(standard);
					
					//Adding SourceReference
					if(xmpMeta.doesPropertyExist(NS_EGDYNCONT, srcRefCorePath)){
						SourceReferenceType srcRef = getSourceReference(xmpMeta, srcRefCorePath);
						elem.setSourceReference(srcRef);
					}
					
					if(xmpMeta.doesPropertyExist(NS_EGDYNCONT, expectedNumberOfOccurrencesPath)){
						// The count is stored as a one-entry map under the key ONE. For example, a
						// value of "3" gives {"1":"3"}, and a missing property gives {"1":"1"}.
						String expectedNumberOfOccurrences = xmpMeta.getPropertyString(NS_EGDYNCONT,  expectedNumberOfOccurrencesPath);
						Map<String,String> expectedNumberOfOccurrencesMap = new HashMap<String, String>();
						expectedNumberOfOccurrencesMap.put(ONE,expectedNumberOfOccurrences);
						elem.setExpectedNumberOfOccurrences(expectedNumberOfOccurrencesMap);
					}else{
						String expectedNumberOfOccurrences=ONE;
						Map<String,String> expectedNumberOfOccurrencesMap = new HashMap<String, String>();
						expectedNumberOfOccurrencesMap.put(ONE,expectedNumberOfOccurrences);
						elem.setExpectedNumberOfOccurrences(expectedNumberOfOccurrencesMap);						
					}
					
					// The element enters the map before its copy elements are set. If the nested
					// extraction throws, the per-item catch leaves it in the result without copy
					// elements. A later item with the same UID replaces an earlier one.
					structCopyElems.put(elem.getUid(), elem);
					
					//composing the copy elements
					String copyElemsPath = elemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGSTRUCTCPEL,"CopyElements");
					// The nested copy elements are read from this item's CopyElements struct
					// field. Their locations still come from the dynamic objects of the whole
					// document, matched by UID.
					Collection<DynamicCopyElement> copyElements = extractDynamicCopyElements(xmpMeta, copyElemsPath);
					elem.setCopyElements(copyElements);
				}							
				
			    } catch (XMPException e) {
			    	// Only this item is skipped and the loop moves on to the next index; the stack
			    	// trace goes to standard error, not to the logger.
			    	_logger.log(Level.SEVERE,"Could not parse a copy element, skipping it!");
			    	e.printStackTrace();
			    }
			}		
					
			// Read this key only if available
			if (xmpMeta.doesPropertyExist(NS_EGDYNCONT, "dynobjects")) {			
				
				// With the single-reference mode, each dynamic object contributes its locations to
				// the one UID found under its StructuredCopyElement field.
				Map<String,List<CopyElementLocation>> locationForAllDynObjects = getLocationListForAllDynObjects(xmpMeta,"StructuredCopyElement", true);	
						
				for(Map.Entry<String, List<CopyElementLocation>> entry: locationForAllDynObjects.entrySet()){
					
					String uidKey = entry.getKey();
					List<CopyElementLocation> locationList = entry.getValue();
					
					// Location entries whose UID matches no extracted element are dropped.
					// Elements that no dynamic object references keep whatever location list they
					// started with.
					DynamicTableElement elem = structCopyElems.get(uidKey);
					if(elem != null){
						elem.setLocationList(locationList);
					}
				}				
			}		
		} catch (XMPException e) {
			_logger.log(Level.SEVERE, "Could not parse any dynamic content from the XMP!", e);
			// This is reached when the string can't be parsed or when the array count or location
			// scan throws outside the per-item catch. The whole XMP text is placed into the
			// exception message.
			throw new IllegalArgumentException("Wrong XMPString input - " + xmpString);
		}
		
		return structCopyElems.values();
	}
	
	
	/**
	 * Follows the same steps as getStructuredDynamicData over the "graphicelements" array, with
	 * GraphicElementTypeCode as the required type. GraphicElementReference is read with the same
	 * structure as a SourceReference. There is no Group, Standard or nested copy element.
	 * Locations come from the GraphicElement field of dynamic objects.
	 */
	public static Collection<DynamicGraphicElement> extractGraphicElements(String xmpString){
		Map<String, DynamicGraphicElement> graphicElems = new HashMap<String, DynamicGraphicElement>();
		
		try {
			registerRequiredNameSpaces();
			XMPMeta xmpMeta = XMPMetaFactory.parseFromString(xmpString);
			
			int numElems = xmpMeta.countArrayItems(NS_EGDYNCONT, "graphicelements");
			for (int i = 1 ; i <= numElems ; i++) {								
			    try {		    	
					String elemCorePath = XMPPathFactory.composeArrayItemPath("graphicelements", i);
					
					String cpUIDPath = elemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGGRAPHICEL, DYN_ART_UID);
					String elemTypePath = elemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGGRAPHICEL, "GraphicElementTypeCode");
					String elemInstanceIdPath = elemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGGRAPHICEL, DYN_ART_INSTANCE_ID);
					String srcRefCorePath   = elemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGGRAPHICEL, SOURCEREFERENCE);
					String graphicEemRefCorePath = elemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGGRAPHICEL,"GraphicElementReference");
					String expectedNumberOfOccurrencesPath   = elemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGGRAPHICEL, EXPECTED_NUMBER_OF_OCCURRENCES);

			    // Ensure each graphic element has atleast GraphicElementTypeCode and InstanceID, otherwise skip it
			    if (xmpMeta.doesPropertyExist(NS_EGDYNCONT, elemTypePath) && xmpMeta.doesPropertyExist(NS_EGDYNCONT, elemInstanceIdPath)) {
					
			    	DynamicGraphicElement elem = new DynamicGraphicElement();
					
					String elemType = xmpMeta.getPropertyString(NS_EGDYNCONT, elemTypePath);
					elem.setElementType(elemType);
					
					String instanceId = xmpMeta.getPropertyString(NS_EGDYNCONT, elemInstanceIdPath);
					elem.setInstanceId(instanceId);
					
					if (xmpMeta.doesPropertyExist(NS_EGDYNCONT, cpUIDPath)) {
						String uid = xmpMeta.getPropertyString(NS_EGDYNCONT, cpUIDPath);
						elem.setUid(uid);
					} else {
						String uid = generateRamdomUID();
						elem.setUid(uid);
					}					
					
					//Adding SourceReference
					if(xmpMeta.doesPropertyExist(NS_EGDYNCONT, srcRefCorePath)){
						SourceReferenceType srcRef = getSourceReference(xmpMeta, srcRefCorePath);
						elem.setSourceReference(srcRef);
					}
					if(xmpMeta.doesPropertyExist(NS_EGDYNCONT, graphicEemRefCorePath)){
						// GraphicElementReference is read with the same field layout as a
						// SourceReference and stored as a SourceReferenceType.
						SourceReferenceType graphicEemRef = getSourceReference(xmpMeta, graphicEemRefCorePath);
						elem.setGraphicElementReference(graphicEemRef);
					}
					if(xmpMeta.doesPropertyExist(NS_EGDYNCONT, expectedNumberOfOccurrencesPath)){
						String expectedNumberOfOccurrences = xmpMeta.getPropertyString(NS_EGDYNCONT,  expectedNumberOfOccurrencesPath);
						Map<String,String> expectedNumberOfOccurrencesMap = new HashMap<String, String>();
						expectedNumberOfOccurrencesMap.put(ONE,expectedNumberOfOccurrences);
						elem.setExpectedNumberOfOccurrences(expectedNumberOfOccurrencesMap);
					}else{
						String expectedNumberOfOccurrences=ONE;
						Map<String,String> expectedNumberOfOccurrencesMap = new HashMap<String, String>();
						expectedNumberOfOccurrencesMap.put(ONE,expectedNumberOfOccurrences);
						elem.setExpectedNumberOfOccurrences(expectedNumberOfOccurrencesMap);						
					}
					
					graphicElems.put(elem.getUid(), elem);
				}							
				
			    } catch (XMPException e) {
			    	_logger.log(Level.SEVERE,"Could not parse a copy element, skipping it!");
			    	e.printStackTrace();
			    }
			}		
					
			// Read this key only if available
			if (xmpMeta.doesPropertyExist(NS_EGDYNCONT, "dynobjects")) {			
				
				// Dynamic objects are matched on their single GraphicElement reference UID.
				Map<String,List<CopyElementLocation>> locationForAllDynObjects = getLocationListForAllDynObjects(xmpMeta,"GraphicElement", true);	
						
				for(Map.Entry<String, List<CopyElementLocation>> entry: locationForAllDynObjects.entrySet()){
					
					String uidKey = entry.getKey();
					List<CopyElementLocation> locationList = entry.getValue();
					
					DynamicGraphicElement elem = graphicElems.get(uidKey);
					if(elem != null){
						elem.setLocationList(locationList);
					}
				}				
			}		
		} catch (XMPException e) {
			_logger.log(Level.SEVERE, "Could not parse any dynamic graphic from the XMP!", e);
			throw new IllegalArgumentException("Wrong XMPString input - " + xmpString);
		}
		
		// Values of a HashMap keyed by UID; a later item with a duplicate UID replaces the earlier
		// one.
		return graphicElems.values();
	}

	/**
	 * Writes to the process-wide XMP schema registry, so every parser in the JVM sees these
	 * prefixes once any extractor has run.
	 */
	private static void registerRequiredNameSpaces() throws XMPException {
		XMPMetaFactory.getSchemaRegistry().registerNamespace(NS_EGDYNCONT, "egDynCont");		
		XMPMetaFactory.getSchemaRegistry().registerNamespace(NS_EGCPELREF, "egCpElRef"); 
		XMPMetaFactory.getSchemaRegistry().registerNamespace(NS_EGDYNELREF, "egDynElRef");
	}

	/**
	 * Collects the locations of all dynamic objects, keyed by the UID of the referenced element.
	 * @param xmpMeta
	 * @param elementPath
	 * @param locationForSingleElement 
	 * The dynmic elements (Table,Barcode and Graphic) does not have list like copyelements.This must be handled separately.
	 * If the flag is set as true, a single element reference is read instead of a list of references.
	 * @return
	 * @throws XMPException
	 */
	private static Map<String,List<CopyElementLocation>> getLocationListForAllDynObjects(XMPMeta xmpMeta,String elementPath,
			boolean locationForSingleElement) throws XMPException {
		
		// A LinkedHashMap keeps UIDs in the order they are first referenced across the dynamic
		// objects.
		Map<String,List<CopyElementLocation>> locationForAllDynObjects = new LinkedHashMap<String,List<CopyElementLocation>>();
		
		// Each dynamic object is handled on its own: its Locations array is collected first, then
		// its reference field decides which UIDs receive those locations.
		int numTextObjs = xmpMeta.countArrayItems(NS_EGDYNCONT, "dynobjects");
		for (int j = 1 ; j <= numTextObjs ; j++) {
		    try {
		    	
		    	// The map value of a UID is this list (one reference) or a copy of it (a list of
		    	// references). Later dynamic objects referencing the same UID append to that value
		    	// instead of replacing it.
		    	List<CopyElementLocation> locationList = new ArrayList<CopyElementLocation>();				
				
				String locationCorePath = XMPPathFactory.composeArrayItemPath("dynobjects", j) + 
				XMPPathFactory.composeStructFieldPath(NS_EGDYNOBJ, "Locations");
				
				if (xmpMeta.doesPropertyExist(NS_EGDYNCONT, locationCorePath)) {
					int locationCount = xmpMeta.countArrayItems(NS_EGDYNCONT, locationCorePath);
										
					for (int l = 1; l <= locationCount; l++) {						
						
						// The item path is built by hand in the same "path[l]" form that
						// composeArrayItemPath produces.
						CopyElementLocation loc = getLocationDetail(xmpMeta, locationCorePath+"["+l+"]");
						locationList.add(loc);						
					}
				}				
				
				String elemCorePath = XMPPathFactory.composeArrayItemPath("dynobjects", j) + 
					XMPPathFactory.composeStructFieldPath(NS_EGDYNOBJ, elementPath);
				
				// A dynamic object without the requested field contributes nothing, and the
				// locations just collected for it are discarded.
				if (xmpMeta.doesPropertyExist(NS_EGDYNCONT, elemCorePath)) {
					
					// Here we verify reference for only a single element (used by structured copy, graphic and barcode elements)
					if(locationForSingleElement){
						String cpRefUIDPath = XMPPathFactory.composeArrayItemPath("dynobjects", j) + 
						XMPPathFactory.composeStructFieldPath(NS_EGDYNOBJ, elementPath) + XMPPathFactory.composeStructFieldPath(NS_EGDYNELREF, DYN_ART_UID);
						// A missing UID field yields null here, so the locations are stored under
						// a null key. No extracted element has a null UID, so that entry is never
						// attached.
						String uid = xmpMeta.getPropertyString(NS_EGDYNCONT, cpRefUIDPath);
						
						if(locationForAllDynObjects.get(uid)!=null){
							locationForAllDynObjects.get(uid).addAll(locationList);
						}
						else{
							locationForAllDynObjects.put(uid, locationList);
						}
					}
					
					// Verify reference of all elements in the list
					else{
						// One dynamic object can reference several copy elements, and each one
						// receives the same locations. That is why each new UID gets its own copy
						// of the list, so appending to one UID never changes another's.
						int numCpElemRefs = xmpMeta.countArrayItems(NS_EGDYNCONT, elemCorePath);
						for (int k = 1 ; k <= numCpElemRefs ; k++) {
							
						    try {		    	
								
								String cpRefUIDPath = XMPPathFactory.composeArrayItemPath("dynobjects",j)  + 
								XMPPathFactory.composeStructFieldPath(NS_EGDYNOBJ, elementPath) + "[" + k + "]";
								
								// Prefer the copy element reference UID, fall back to the dynamic element reference UID
								String oldCpElPath =  cpRefUIDPath + XMPPathFactory.composeStructFieldPath(NS_EGCPELREF, DYN_ART_UID);	
								// The empty default is always overwritten by one of the two
								// branches below; if neither field exists, uid ends up null.
								String uid = "";
								if(xmpMeta.doesPropertyExist(NS_EGDYNCONT, oldCpElPath)){
									uid = xmpMeta.getPropertyString(NS_EGDYNCONT, oldCpElPath);								
								}else{
									String dynElPath = cpRefUIDPath + XMPPathFactory.composeStructFieldPath(NS_EGDYNELREF, DYN_ART_UID);
									uid = xmpMeta.getPropertyString(NS_EGDYNCONT, dynElPath);
								}								
								
								if(locationForAllDynObjects.get(uid)!=null){
									locationForAllDynObjects.get(uid).addAll(locationList);
								}
								else{
									locationForAllDynObjects.put(uid, new ArrayList<CopyElementLocation>(locationList));
								}															
							} catch (XMPException e) {
								_logger.log(Level.SEVERE,"Could not parse a copy element reference, skipping it!",e);
							}				
						}
					}					
				}
			} catch (XMPException e) {
				// A failure while reading the Locations array or one location drops the whole
				// dynamic object, because nothing has been added to the map for it yet.
				_logger.log(Level.SEVERE,"Could not parse a dynamic object, skipping it!",e);
			}	
		}		
		return locationForAllDynObjects;
	}

	/**
	 * Reads the six numeric fields of one location. A value that XMP core can't convert to a
	 * double raises XMPException, which the caller's per-object catch turns into skipping that
	 * dynamic object.
	 */
	private static CopyElementLocation getLocationDetail(XMPMeta xmpMeta,String locationCorePath) throws XMPException {
		
		CopyElementLocation loc = new CopyElementLocation();	
		
		String locOrgXPath = locationCorePath + XMPPathFactory.composeStructFieldPath(NS_EGDYNLOC, "orgX");
		loc.setOrgx(xmpMeta.getPropertyDouble(NS_EGDYNCONT,locOrgXPath));
		
		String locOrgYPath = locationCorePath + XMPPathFactory.composeStructFieldPath(NS_EGDYNLOC, "orgY");
		loc.setOrgy(xmpMeta.getPropertyDouble(NS_EGDYNCONT,locOrgYPath));
		
		String locSizeXPath = locationCorePath + XMPPathFactory.composeStructFieldPath(NS_EGDYNLOC, "sizeX");
		loc.setSizex(xmpMeta.getPropertyDouble(NS_EGDYNCONT,locSizeXPath));
		
		String locSizeYPath = locationCorePath + XMPPathFactory.composeStructFieldPath(NS_EGDYNLOC, "sizeY");
		loc.setSizey(xmpMeta.getPropertyDouble(NS_EGDYNCONT,locSizeYPath));
		
		String locOrientPath = locationCorePath + XMPPathFactory.composeStructFieldPath(NS_EGDYNLOC, "orientation");
		loc.setOrientation(xmpMeta.getPropertyDouble(NS_EGDYNCONT,locOrientPath));
		
		String locRotationPath = locationCorePath + XMPPathFactory.composeStructFieldPath(NS_EGDYNLOC, "rotation");
		loc.setRotation(xmpMeta.getPropertyDouble(NS_EGDYNCONT,locRotationPath));
		return loc;
	}

	
	
	
	/**
	 * The four string fields are read without existence checks, so absent ones are set to null.
	 * The version date is set only when checkForValue accepts the string and it parses as an XML
	 * date-time. A parse failure is logged and leaves the date unset, while the other fields are
	 * kept.
	 */
	private static SourceReferenceType getSourceReference(XMPMeta xmpMeta,String srcRefCorePath) throws XMPException {
		
		SourceReferenceType srcRef = new SourceReferenceType();
		
		String verIDPath = srcRefCorePath + XMPPathFactory.composeStructFieldPath(NS_EGDYNSRCREF,"VersionIdentifier" );
		srcRef.setVersionIdentifier(xmpMeta.getPropertyString(NS_EGDYNCONT, verIDPath));
		
		String srcNamePath = srcRefCorePath + XMPPathFactory.composeStructFieldPath(NS_EGDYNSRCREF,"SourceName" );
		srcRef.setSourceName(xmpMeta.getPropertyString(NS_EGDYNCONT, srcNamePath));
		
		String refIDPath = srcRefCorePath + XMPPathFactory.composeStructFieldPath(NS_EGDYNSRCREF,"ReferenceIdentifier" );
		srcRef.setReferenceIdentifier(xmpMeta.getPropertyString(NS_EGDYNCONT, refIDPath));
		
		String refURIPath = srcRefCorePath + XMPPathFactory.composeStructFieldPath(NS_EGDYNSRCREF,"ReferenceURI" );
		srcRef.setReferenceURI(xmpMeta.getPropertyString(NS_EGDYNCONT, refURIPath));
		
		
		String verTimePath = srcRefCorePath + XMPPathFactory.composeStructFieldPath(NS_EGDYNSRCREF,"VersionDateTime" );
		String verDate = xmpMeta.getPropertyString(NS_EGDYNCONT, verTimePath);
		
		if (StringUtils.checkForValue(verDate)) {
			try {
				// The broad catch covers both a DatatypeFactory that can't be created and a string
				// that is not a valid XML date-time lexical form.
				srcRef.setVersionDateTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(verDate));
			} catch (Exception ex){
				_logger.log(Level.WARNING, "Error while parsing version created date, skipping it! verDate="+ verDate, ex);				 
			}
		}
		
		return srcRef;
	}

	/**
	 * Reads the top-level "copyelements" array; unlike the other extractors, its location scan
	 * reads list-type CopyElements references.
	 */
	public static Collection<DynamicCopyElement> getDynamicContent(String xmpString) throws IllegalArgumentException {
		try {
			registerRequiredNameSpaces();
			XMPMeta meta  = XMPMetaFactory.parseFromString(xmpString);
			return extractDynamicCopyElements(meta,"copyelements");
		} catch (XMPException e) {
			_logger.log(Level.SEVERE, "Could not parse any dynamic content from the XMP!", e);
			throw new IllegalArgumentException("Wrong XMPString input - " + xmpString);
		}
		
	}

	/**
	 * copyElemsPath is either the top-level array name or the full path of a nested CopyElements
	 * field inside a structured copy element. Only CopyElementType is required; the instance ID
	 * and locale default to ONE and the body defaults to "". The dynamic-object scan at the end
	 * always covers the whole document, whichever array was read.
	 */
	private static Collection<DynamicCopyElement> extractDynamicCopyElements(XMPMeta meta,String copyElemsPath)
			throws XMPException {
		Map<String, DynamicCopyElement> cpElems = new HashMap<String, DynamicCopyElement>();
		
		int numCpElems = meta.countArrayItems(NS_EGDYNCONT, copyElemsPath);
		for (int i = 1 ; i <= numCpElems ; i++) {
			
		    try {
		    	
				String cpElemCorePath = XMPPathFactory.composeArrayItemPath(copyElemsPath, i);
				
				String cpUIDPath = cpElemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGCPEL, DYN_ART_UID);
				String cpElemTypePath = cpElemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGCPEL, "CopyElementType");
				String cpElemInstanceIdPath = cpElemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGCPEL, DYN_ART_INSTANCE_ID);
				String cpLocalePath = cpElemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGCPEL, "Locale");
				String cpBodyPath = cpElemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGCPEL, "Body");
				String srcRefCorePath   = cpElemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGCPEL, SOURCEREFERENCE);
				String forPlacementOnlyPath = cpElemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGCPEL,"ForPlacementOnly");
				String expectedNumberOfOccurrencesPath  = cpElemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGCPEL, EXPECTED_NUMBER_OF_OCCURRENCES);

				// Items without a CopyElementType are skipped silently, without a log entry.
				if (meta.doesPropertyExist(NS_EGDYNCONT, cpElemTypePath)) {
					
					DynamicCopyElement cpElem = new DynamicCopyElement();
					
					String cpElemType = meta.getPropertyString(NS_EGDYNCONT, cpElemTypePath);
					cpElem.setElementType(cpElemType);
					
					String instanceId = ONE;
					if (meta.doesPropertyExist(NS_EGDYNCONT, cpElemInstanceIdPath)) {
						instanceId = meta.getPropertyString(NS_EGDYNCONT, cpElemInstanceIdPath);
					}
					cpElem.setInstanceId(instanceId);
					
					if (meta.doesPropertyExist(NS_EGDYNCONT, cpUIDPath)) {
						String uid = meta.getPropertyString(NS_EGDYNCONT, cpUIDPath);
						cpElem.setUid(uid);
					} else {
						String uid = generateRamdomUID();
						cpElem.setUid(uid);
					}
					
					// Now read the Locale if present
					if (meta.doesPropertyExist(NS_EGDYNCONT, cpLocalePath)) {
						String locale = meta.getPropertyString(NS_EGDYNCONT, cpLocalePath);
						cpElem.setLocaleId(locale);
					} else {
						// Set to ONE if not found
						String locale=ONE;
						cpElem.setLocaleId(locale);
					}
					
					if(meta.doesPropertyExist(NS_EGDYNCONT, expectedNumberOfOccurrencesPath)){
						String expectedNumberOfOccurrences = meta.getPropertyString(NS_EGDYNCONT,  expectedNumberOfOccurrencesPath);
						Map<String,String> expectedNumberOfOccurrencesMap = new HashMap<String, String>();
						// Unlike the other element types, the count is keyed by the locale set
						// just above. For example, Locale "en" with a count of "2" gives
						// {"en":"2"}, and neither property present gives {"1":"1"}.
						expectedNumberOfOccurrencesMap.put(cpElem.getLocaleId(),expectedNumberOfOccurrences);
						cpElem.setExpectedNumberOfOccurrences(expectedNumberOfOccurrencesMap);
					}
					else{
						String expectedNumberOfOccurrences=ONE;
						Map<String,String> expectedNumberOfOccurrencesMap = new HashMap<String, String>();
						expectedNumberOfOccurrencesMap.put(cpElem.getLocaleId(),expectedNumberOfOccurrences);
						cpElem.setExpectedNumberOfOccurrences(expectedNumberOfOccurrencesMap);
					}
					//Adding ForPlacementOnly flag
					if(meta.doesPropertyExist(NS_EGDYNCONT, forPlacementOnlyPath)){
							String forPlacementOnlyStr = meta.getPropertyString(NS_EGDYNCONT,forPlacementOnlyPath);
							// Boolean.valueOf is true only for "true" in any letter case, so
							// "TRUE" gives true and "yes" or "1" give false. When the property is
							// absent, the element keeps its own default.
							boolean forPlacementOnly = Boolean.valueOf(forPlacementOnlyStr);
							cpElem.setForPlacementOnly(forPlacementOnly);
					}
					
					// Now read the body
					if (meta.doesPropertyExist(NS_EGDYNCONT, cpBodyPath)) {
						String body = meta.getPropertyString(NS_EGDYNCONT, cpBodyPath);
						// The body text is passed through the formatter's empty-paragraph
						// line-break step before it is stored.
						body = PCMRichTextFormatter.addExtraLineBreakOnEmptyParaTag(body);
						cpElem.setBody(body);
					} else {
						String body ="";
						cpElem.setBody(body);
					}
				
					//Adding SourceReference
					if(meta.doesPropertyExist(NS_EGDYNCONT, srcRefCorePath)){
						SourceReferenceType srcRef = getSourceReference(meta, srcRefCorePath);
						cpElem.setSourceReference(srcRef);
					}
							
					
					// Keyed by UID, so a later copy element with the same UID replaces the earlier
					// one in the result.
					cpElems.put(cpElem.getUid(), cpElem);
				}
				
				
		    } catch (XMPException e) {
		    	_logger.log(Level.SEVERE,"Could not parse a copy element, skipping it!");
		    	e.printStackTrace();
		    }
		}		
		
		
		// Now go through the next dynamic objects, and check if there are references to this copy element
		// Also check if there are locations for this copy element, and create list
		// Read this key only if available
		if (meta.doesPropertyExist(NS_EGDYNCONT, "dynobjects")) {			
			
			// List mode is used here: a dynamic object may reference many copy elements. Each
			// reference takes the copy element UID first and falls back to the dynamic element
			// UID.
			Map<String,List<CopyElementLocation>> locationForAllDynObjects = getLocationListForAllDynObjects(meta,"CopyElements", false);	
					
			for(Map.Entry<String, List<CopyElementLocation>> entry: locationForAllDynObjects.entrySet()){
				
				String uidKey = entry.getKey();
				List<CopyElementLocation> locationList = entry.getValue();
				
				DynamicCopyElement elem = cpElems.get(uidKey);
				if(elem != null){
					elem.setLocationList(locationList);
				}
			}				
		}		
		return cpElems.values();
	}

	/**
	 * Same steps as the other extractors over the DYN_BARCODES array, with Type and ID required.
	 * Code and Code2 are read without existence checks, so either may be null. Locations come from
	 * the single DYN_BARCODE reference of each dynamic object.
	 */
	public static Collection<? extends DynamicBarcodeElement> extractBarcodeElements(	String xmpString) {
		Map<String, DynamicBarcodeElement> barcodeElems = new HashMap<String, DynamicBarcodeElement>();
		
		try {
			registerRequiredNameSpaces();
			XMPMeta xmpMeta = XMPMetaFactory.parseFromString(xmpString);
			
			int numElems = xmpMeta.countArrayItems(NS_EGDYNCONT, DYN_BARCODES);
			for (int i = 1 ; i <= numElems ; i++) {								
			    try {		    	
					String elemCorePath = XMPPathFactory.composeArrayItemPath(DYN_BARCODES, i);
					
					String cpUIDPath = elemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGBCEL, DYN_ART_UID);
					String elemTypePath = elemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGBCEL, DYN_ART_TYPE);
					String elemInstanceIdPath = elemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGBCEL, DYN_ART_INSTANCE_ID);
					String codePath = elemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGBCEL, DYN_BARCODE1);
					String codePath2 = elemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGBCEL, DYN_BARCODE2);
					String srcRefCorePath   = elemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGBCEL, SOURCEREFERENCE);
					String expectedNumberOfOccurrencesPath   = elemCorePath + XMPPathFactory.composeStructFieldPath(NS_EGBCEL, EXPECTED_NUMBER_OF_OCCURRENCES);

					// Ensure each barcode element has atleast Type and InstanceID, otherwise skip it
					if (xmpMeta.doesPropertyExist(NS_EGDYNCONT, elemTypePath) && xmpMeta.doesPropertyExist(NS_EGDYNCONT, elemInstanceIdPath)) {
						DynamicBarcodeElement elem = new DynamicBarcodeElement();
						
						String elemType = xmpMeta.getPropertyString(NS_EGDYNCONT, elemTypePath);
						elem.setElementType(elemType);
						
						String instanceId = xmpMeta.getPropertyString(NS_EGDYNCONT, elemInstanceIdPath);
						elem.setInstanceId(instanceId);
						
						if (xmpMeta.doesPropertyExist(NS_EGDYNCONT, cpUIDPath)) {
							String uid = xmpMeta.getPropertyString(NS_EGDYNCONT, cpUIDPath);
							elem.setUid(uid);
						} else {
							String uid = generateRamdomUID();
							elem.setUid(uid);
						}
						
						String code = xmpMeta.getPropertyString(NS_EGDYNCONT, codePath);
						elem.setCode(code);
						
						String code2 = xmpMeta.getPropertyString(NS_EGDYNCONT, codePath2);
						elem.setCode2(code2);
						
						if(xmpMeta.doesPropertyExist(NS_EGDYNCONT, expectedNumberOfOccurrencesPath)){
							String expectedNumberOfOccurrences = xmpMeta.getPropertyString(NS_EGDYNCONT,  expectedNumberOfOccurrencesPath);
							Map<String,String> expectedNumberOfOccurrencesMap = new HashMap<String, String>();
							expectedNumberOfOccurrencesMap.put(ONE,expectedNumberOfOccurrences);
							elem.setExpectedNumberOfOccurrences(expectedNumberOfOccurrencesMap);
						}else{
							String expectedNumberOfOccurrences=ONE;
							Map<String,String> expectedNumberOfOccurrencesMap = new HashMap<String, String>();
							expectedNumberOfOccurrencesMap.put(ONE,expectedNumberOfOccurrences);
							elem.setExpectedNumberOfOccurrences(expectedNumberOfOccurrencesMap);		
						}

						//Adding SourceReference
						if(xmpMeta.doesPropertyExist(NS_EGDYNCONT, srcRefCorePath)){
							SourceReferenceType srcRef = getSourceReference(xmpMeta, srcRefCorePath);
							elem.setSourceReference(srcRef);
						}
						
						barcodeElems.put(elem.getUid(), elem);
					}
			    } catch (XMPException e) {
			    	_logger.log(Level.SEVERE,"Could not parse a copy element, skipping it!");
			    	e.printStackTrace();
			    }
			}	
			
			// Read this key only if available
			if (xmpMeta.doesPropertyExist(NS_EGDYNCONT, "dynobjects")) {			
				
				// Dynamic objects are matched on their single DynBarcode reference UID.
				Map<String,List<CopyElementLocation>> locationForAllDynObjects = getLocationListForAllDynObjects(xmpMeta,DYN_BARCODE, true);	
						
				for(Map.Entry<String, List<CopyElementLocation>> entry: locationForAllDynObjects.entrySet()){
					
					String uidKey = entry.getKey();
					List<CopyElementLocation> locationList = entry.getValue();
					
					DynamicBarcodeElement elem = barcodeElems.get(uidKey);
					if(elem != null){
						elem.setLocationList(locationList);
					}
				}				
			}	
		} catch (XMPException e) {
			_logger.log(Level.SEVERE, "Could not parse any dynamic barcode from the XMP!", e);
			throw new IllegalArgumentException("Wrong XMPString input - " + xmpString);
		}
		
		return barcodeElems.values();
	}

	/**
	 * Just generate a random UID to identify an element missing this tag.
	 * @return
	 */
	private static String generateRamdomUID() {
        
        // Builds 20 lowercase letters drawn uniformly from 26, giving 26^20 possible values. A new
        // Random is seeded on each call.
        char[] chars = "abcdefghijklmnopqrstuvwxyz".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 20; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        return sb.toString();
    }
	
	/**
	 * Prints the copy and structured copy elements read from one XMP file at a fixed local path;
	 * readFileToString is called without a charset, so the platform default encoding is used.
	 */
	public static void main(String[] args) throws IOException, XMPException {
		String xmpdata =org.apache.commons.io.FileUtils.readFileToString(new File("c:\\xmp.xml"));
		
		List<DynamicCopyElement> copyElementList = new ArrayList<DynamicCopyElement>(getDynamicContent(xmpdata));
		System.out.println("Copy Elements:");
		System.out.println(copyElementList.size());
		System.out.println(copyElementList);
		
		List<DynamicTableElement> structCpELems = new ArrayList<DynamicTableElement>(getStructuredDynamicData(xmpdata));
		System.out.println("Structured Copy Elements");
		System.out.println(structCpELems.size());
		System.out.println(structCpELems);
	}

}
