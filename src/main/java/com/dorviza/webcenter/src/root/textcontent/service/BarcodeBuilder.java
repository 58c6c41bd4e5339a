package com.dorviza.webcenter.src.root.textcontent.service;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.lists.BarcodeParametersList;
import com.dorviza.webcenter.pcm.lists.UnitConversionUtil;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ContentLanguagesTMBean;
import com.dorviza.webcenter.src.root.ContentMgrTMBean;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.TextContentMgrTMBean;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.structuredcontent.StructuredContentTMBean;
import com.dorviza.webcenter.textcontent.BarcodeComponent;
import com.dorviza.webcenter.textcontent.BarcodeElementGS1Detail;
import com.dorviza.webcenter.textcontent.BarcodeItem;
import com.dorviza.webcenter.textcontent.DynElemRefAttribute;
import com.dorviza.webcenter.textcontent.GS1BarcodeFormat;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.inject.Inject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds GS1 barcode detail elements from document version attributes. It splits GS1 barcode
 * content into Application Identifier components, maps barcode technical parameter JSON onto
 * output keys, and filters or generates the barcodes referenced by a document.
 */
public class BarcodeBuilder {

	private static final Logger _logger = LogMgr.getLogger(BarcodeBuilder.class);
	@Inject
	private DocumentMgrTMBean _documentMgrTMBean;

	@Inject
	protected ContentMgrTMBean _contentMgrTMBean;

	@Inject
	protected StructuredContentTMBean structuredContentTMBean;

	@Inject
	protected ContentLanguagesTMBean contentLanguagesTMBean;

	/** Utility class for WebCenter setup parameters */
	protected EjbSetup _setupUtil = new EjbSetup();

	/**
	 * This is a static cache of GS1 Application Identifier formats, shared by all instances. It is
	 * filled from the resource file on the first GS1 parse and then sorted, and it is reused
	 * unchanged on later calls.
	 */
	private static final List<GS1BarcodeFormat> barcodeCsvData = new ArrayList<>();

	/**
	 * Creates barcode elements for both linear and 2D barcodes if barcode type and barcode content exist.
	 * Handles barcodes without locales and locale-dependent barcodes.
	 * Adds instance occurrence details to the all bar code instance sequence list.
	 *
	 * @param docVersionIdsRefPair Reference pair containing document ID and version ID
	 * @param docVersionId Version ID of the document
	 * @param textContentRefAttribute Document attribute reference for text content
	 * @param docVersion Document version object containing metadata
	 * @param docID Document ID
	 * @param context Build context containing language mappings and barcode lists
	 * @throws WebCenterRemoteException if there are issues accessing the barcode data
	 */	
	public void processBarcodes(Pair<String, DynElemRefAttribute> docVersionIdsRefPair, String docVersionId,
			DynElemRefAttribute textContentRefAttribute, DocVersion docVersion,
			String docID, GS1BuildContext context) {

		// The result is null when the version has no BARCODE_TYPE attribute, so non-barcode
		// documents add nothing to either context list.
		BarcodeElementGS1Detail barcodeElement = createBarcodeElement(docVersion);
		if (barcodeElement != null) {
			List<TextContentLanguage> barcodeLanguages = _contentMgrTMBean.getLocaleLanguages(
					textContentRefAttribute, docVersion, true);

			// Without locale languages, exactly one element is added and its locale id is the
			// empty string. Otherwise one element is added per locale id.
			if ((barcodeLanguages == null || barcodeLanguages.isEmpty())) {
				context.getAllBarcodeGS1List().add(createBarcodeElementForGS1(docVersion, docID,
						docVersionId, textContentRefAttribute, ""));
			} else {
				List<String> localeIdList = _contentMgrTMBean.getLocaleLanguageIdList(context.getLanguageMap(),
						barcodeLanguages);
				for (String localeId : localeIdList) {
					context.getAllBarcodeGS1List().add(createBarcodeElementForGS1(docVersion, docID,
							docVersionId, textContentRefAttribute, localeId));
				}
			}

			// The reference pair is recorded once per document version, however many locale
			// elements were added above.
			context.getAllBarCodeInstanceSequence().add(docVersionIdsRefPair);
		}
	}

	/**
	 * The attributes are read in two passes because BARCODE_TYPE decides how the content
	 * attributes are parsed, and it may appear after them in the list. If several BARCODE_TYPE
	 * attributes exist, the last one wins. Without one, null is returned.
	 */
	private BarcodeElementGS1Detail createBarcodeElement(DocVersion docVersion) throws WebCenterRemoteException {
		BarcodeElementGS1Detail barcodeElementGS1Detail = new BarcodeElementGS1Detail();
		Vector<DocVerAttrValue> attrList = _documentMgrTMBean.loadAttributeValuesLocal(
				docVersion.getDocumentID(), docVersion.getObjectID());
		boolean isBarcodeDoc = false;
		String barcodeType = "";

		for (DocVerAttrValue docVerAttrValue : attrList) {
			String attrName = docVerAttrValue.getAttribute().getName();

			if (attrName.equalsIgnoreCase("BARCODE_TYPE")) {
				barcodeType = docVerAttrValue.getValueAsString().trim();
				barcodeElementGS1Detail.setBarcodeType(barcodeType);
				isBarcodeDoc = true;
			}
		}

		if (isBarcodeDoc) {
			for (DocVerAttrValue docVerAttrValue : attrList) {
				String attrName = docVerAttrValue.getAttribute().getName();
				if (attrName.equalsIgnoreCase("BARCODE_BASECODE")) {
					String barcodeContent1 = docVerAttrValue.getValueAsString().trim();
					List<BarcodeComponent> barcodeLinearComponentList = getBarcodeComponentList(barcodeType, barcodeContent1);
					barcodeElementGS1Detail.setBarcodeLinearComponentList(barcodeLinearComponentList);
				} else if (attrName.equalsIgnoreCase("BARCODE_COMPOSITE_COMPONENT")) {
					String barcodeContent2 = docVerAttrValue.getValueAsString().trim();
					List<BarcodeComponent> twoDBarcodeComponentList = getBarcodeComponentList(barcodeType, barcodeContent2);
					barcodeElementGS1Detail.setBarcode2DCompositeComponentList(twoDBarcodeComponentList);					
				} else if (attrName.equalsIgnoreCase("BARCODE_PARAMETERS")) {
					_logger.log(Level.INFO, "Processing Barcode Parameters attribute: {0}", attrName);
					List<DocumentReferenceAttributeView> tempRefs = docVerAttrValue.getDocReferences();
					if (tempRefs != null && !tempRefs.isEmpty()) {
						_logger.log(Level.INFO, "Found {0} document reference(s) for Barcode Parameters.", tempRefs.size());
						// Only the first document reference is used for technical parameters.
						DocumentReferenceAttributeView docRef = tempRefs.get(0);
						String jsonDocVersionId = docRef.getDocVersionID();
						_logger
							.log(Level.INFO, "Fetching barcode technical parameters for docVersionID: {0}", jsonDocVersionId);
						JSONObject jsonParams = _contentMgrTMBean
							.getBarcodeTechnicalParams(_setupUtil.getWebCenterContext(), jsonDocVersionId);
						if (jsonParams != null && !jsonParams.isEmpty()) {
							_logger.log(Level.INFO,
									"Successfully retrieved barcode technical parameters for docVersionID: {0}",
									jsonDocVersionId);
						
							// Use the specific barcode type for filtering
							barcodeType = barcodeElementGS1Detail.getBarcodeType();
							Set<String> supportedTypes = BarcodeParametersList.getInstance().getSupportedBarcodeTypes();
							// Technical parameters are only added for types listed in
							// BarcodeParametersList. Unsupported types still return the element
							// with its parsed components.
							if (supportedTypes.contains(barcodeType)) {
								addTechnicalParametersFromJson(jsonParams, barcodeElementGS1Detail, barcodeType);
							} else {
								_logger.log(Level.INFO, "Barcode type not supported for GS1 mapping: {0}", barcodeType);
							}

						}
					}
				}
			}
			return barcodeElementGS1Detail;
		}
		return null;
	}

	/**
	 * Walks the JSON breadth-first, joining nested keys with dots: key "b" inside "a" becomes
	 * "a.b". Lookups use the lower-cased full key. A nested object is only visited when its own
	 * key is declared as a Dictionary in paramMap.
	 */
	private void addTechnicalParametersFromJson(JSONObject jsonObj,
												BarcodeElementGS1Detail barcodeElementGS1Detail,
												String barcodeType) {
		Map<String, BarcodeParametersList.BarcodeParameter> paramMap = BarcodeParametersList.getInstance()
				.getParametersForType(barcodeType);
	
		class QueueItem {
			String parentKey;
			JSONObject obj;
			QueueItem(String parentKey, JSONObject obj) {
				this.parentKey = parentKey;
				this.obj = obj;
			}
		}
		LinkedList<QueueItem> queue = new LinkedList<>();
		queue.add(new QueueItem("", jsonObj));
	
		while (!queue.isEmpty()) {
			QueueItem item = queue.poll();
			JSONObject currentObj = item.obj;
			String parentKey = item.parentKey;
			for (String key : currentObj.keySet()) {
				Object value = currentObj.get(key);
				String fullKey = (parentKey != null && !parentKey.isEmpty()) ? parentKey + "." + key : key;

				// Handle arrays with indexed keys
				if (value instanceof JSONArray) {
					// Array elements are checked under indexed keys such as "a[0]" even when the
					// array key itself is not in paramMap. The lookup below still runs for the
					// array key.
					handleArrayParameter((JSONArray) value, fullKey, paramMap, barcodeElementGS1Detail);
				}

				// Predetermined parameter handling: only process if in paramMap
				BarcodeParametersList.BarcodeParameter param = paramMap.get(fullKey.toLowerCase());
				if (param == null) continue;

				String pdfType = param.getPdfType();

				// Dictionaries are handled before the switch so that their children can be queued
				// for the next level of the walk.
				if ("Dictionary".equalsIgnoreCase(pdfType)) {
					JSONObject childObj = handleDictionaryParameter(value, fullKey, param, barcodeElementGS1Detail);
					if (childObj != null) {
						queue.add(new QueueItem(fullKey, childObj));
					}
					continue;
				}

				// A parameter with a null or unrecognised pdf type is ignored.
				switch (pdfType != null ? pdfType : "") {
					case "Number":
						handleNumberParameter(value, fullKey, param, barcodeElementGS1Detail);
						break;
					case "String":
						handleStringParameter(value, fullKey, param, barcodeElementGS1Detail);
						break;
					case "Boolean":
						handleBooleanParameter(value, fullKey, param, barcodeElementGS1Detail);
						break;
					default:
						// Unknown type, skip
						break;
				}
			}
		}
	}
	
	/**
	 * Only elements whose pdf type and DC type are both Number are emitted. Objects or arrays
	 * inside the array are not descended into.
	 */
	private void handleArrayParameter(JSONArray arr, String baseKey,
			Map<String, BarcodeParametersList.BarcodeParameter> paramMap,
			BarcodeElementGS1Detail target) {
		for (int i = 0; i < arr.length(); i++) {
			Object el = arr.get(i);
			String idxKey = baseKey + "[" + i + "]";
			BarcodeParametersList.BarcodeParameter childParam = paramMap.get(idxKey.toLowerCase());
			if (childParam == null || !childParam.isDcSupported()) continue;

			// Determine DC key for output, falling back to the indexed key
			String mappedKey = (childParam.getDcKey() != null && !childParam.getDcKey().isEmpty()) ?
			childParam.getDcKey() : idxKey;

			// Type validation and conversion
			String childType = childParam.getPdfType();
			String valueStr = el != null ? el.toString() : "";

			// Check for null, empty string or non-numeric value before number validation
			if (!"Number".equalsIgnoreCase(childType) || valueStr == null || valueStr.trim().isEmpty() || !"Number".equalsIgnoreCase(childParam.getDcType())) {
				continue;
			}

			if (!(el instanceof Number)) {
				_logger.log(Level.WARNING, "Type mismatch for {0}: expected Number, got {1}",
						new Object[]{idxKey, el != null ? el.getClass().getSimpleName() : "null"});
				continue;
			}

			// Unit conversion
			String pdfUnit = childParam.getPdfUnit();
			String dcUnit = childParam.getDcUnit();
			String outUnit = null;
			String outValue = valueStr;
			// When both units are set, the value is converted. When only one unit is set, the raw
			// value is passed through labelled with that unit. When neither is set, the value is
			// added without a unit.
			if (StringUtils.checkForValue(pdfUnit) && StringUtils.checkForValue(dcUnit)) {
				try {
					outValue = UnitConversionUtil.convert(valueStr, pdfUnit, dcUnit);
					outUnit = dcUnit;
				} catch (Exception ex) {
					_logger.log(Level.WARNING, "Unit conversion failed for {0} from {1} to {2}. Using raw value. Error: {3}",
							new Object[]{idxKey, pdfUnit, dcUnit, ex.getMessage()});
					outUnit = pdfUnit; // Keep source unit since the raw value is used
				}
			} else if (StringUtils.checkForValue(dcUnit)) {
				outUnit = dcUnit;
			} else if (StringUtils.checkForValue(pdfUnit)) {
				outUnit = pdfUnit;
			}

			// Add parameter with mapped key
			if (StringUtils.checkForValue(outUnit)) {
				target.addTechnicalParameter(mappedKey, outValue, outUnit);
			} else {
				target.addTechnicalParameter(mappedKey, outValue);
			}
		}
	}


	/**
	 * A non-empty dictionary is returned for traversal even when it is not DC-supported. A
	 * DC-supported one is also recorded with the value "true" to mark that it is present. Empty or
	 * non-object values are neither recorded nor traversed.
	 */
	private JSONObject handleDictionaryParameter(Object value, String fullKey, BarcodeParametersList.BarcodeParameter param,
												BarcodeElementGS1Detail target) {
		if (!(value instanceof JSONObject)) {
			_logger.log(Level.WARNING, "Type mismatch for {0}: expected Dictionary (JSONObject), got {1}",
					new Object[]{fullKey, value != null ? value.getClass().getSimpleName() : "null"});
			return null;
		}
		JSONObject childObj = (JSONObject) value;
		if (childObj.isEmpty()) {
			_logger.log(Level.WARNING, "Dictionary {0} is empty, skipping", fullKey);
			return null;
		}
		if (param.isDcSupported() && value != null) {
			String mappedKey = (param.getDcKey() != null && !param.getDcKey().isEmpty()) ? param.getDcKey() : fullKey;
			target.addTechnicalParameter(mappedKey, "true");
		}
		return childObj;
		}

	private void handleNumberParameter(Object value, String fullKey, BarcodeParametersList.BarcodeParameter param,
										BarcodeElementGS1Detail target) {
		if (!"Number".equalsIgnoreCase(param.getPdfType())) {
			return;
		}
		// The type-mismatch warning is logged before the DC-support check, so unsupported
		// parameters still warn.
		if (!(value instanceof Number)) {
			_logger.log(Level.WARNING, "Type mismatch for {0}: expected Number, got {1}",
					new Object[]{fullKey, value != null ? value.getClass().getSimpleName() : "null"});
			return;
		}

		// Determine which key to use for output
			String mappedKey = (param.getDcKey() != null && !param.getDcKey().isEmpty()) ? param.getDcKey() : fullKey;

		String valueStr = value != null ? value.toString() : "";

		// Check for null, empty string
		if (!param.isDcSupported() || valueStr == null || valueStr.trim().isEmpty()) {
			return;
		}

		String pdfUnit = param.getPdfUnit();
		String dcUnit = param.getDcUnit();
		String outUnit = null;
		String outValue = valueStr;
		// Same unit rules as in handleArrayParameter.
		if (StringUtils.checkForValue(pdfUnit) && StringUtils.checkForValue(dcUnit)) {
			try {
				outValue = UnitConversionUtil.convert(valueStr, pdfUnit, dcUnit);
				outUnit = dcUnit;
			} catch (Exception ex) {
				_logger.log(Level.WARNING, "Unit conversion failed for {0} from {1} to {2}. Using raw value. Error: {3}",
						new Object[]{fullKey, pdfUnit, dcUnit, ex.getMessage()});
				outUnit = pdfUnit; // Keep source unit since the raw value is used
			}
		} else if (StringUtils.checkForValue(dcUnit)) {
			outUnit = dcUnit;
		} else if (StringUtils.checkForValue(pdfUnit)) {
			outUnit = pdfUnit;
		}
		if (StringUtils.checkForValue(outUnit)) {
			target.addTechnicalParameter(mappedKey, outValue, outUnit);
		} else {
			target.addTechnicalParameter(mappedKey, outValue);
		}
	}

	private void handleStringParameter(Object value, String fullKey, BarcodeParametersList.BarcodeParameter param,
										BarcodeElementGS1Detail target) {
		if (!"String".equalsIgnoreCase(param.getPdfType())) {
			return;
		}
		if (!(value instanceof String)) {
			_logger.log(Level.WARNING, "Type mismatch for {0}: expected String, got {1}",
					new Object[]{fullKey, value != null ? value.getClass().getSimpleName() : "null"});
			return;
		}
		// Determine which key to use for output
		String mappedKey = (param.getDcKey() != null && !param.getDcKey().isEmpty()) ? param.getDcKey() : fullKey;

		String valueStr = value != null ? value.toString() : "";

		// Check for null, empty string
		if (!param.isDcSupported() || valueStr.trim().isEmpty()) {
			return;
		}

		// Handle special case for Boolean DC type
		String dcType = param.getDcType();
		String outputValue;
		// For a Boolean DC type, any non-blank string counts as present and is emitted as "true".
		if ("Boolean".equalsIgnoreCase(dcType)) {
			// Auto-convert to true for Boolean DC type
			outputValue = "true";
		} else {
			// Pass string directly as-is
			outputValue = valueStr;
		}
		
		target.addTechnicalParameter(mappedKey, outputValue);
	}

	private void handleBooleanParameter(Object value, String fullKey, BarcodeParametersList.BarcodeParameter param,
										BarcodeElementGS1Detail target) {
		if (!"Boolean".equalsIgnoreCase(param.getPdfType())) {
			return;
		}
		if (!(value instanceof Boolean)) {
			_logger.log(Level.WARNING, "Type mismatch for {0}: expected Boolean, got {1}",
					new Object[]{fullKey, value != null ? value.getClass().getSimpleName() : "null"});
			return;
		}
		// Determine which key to use for output
		String mappedKey = (param.getDcKey() != null && !param.getDcKey().isEmpty()) ? param.getDcKey() : fullKey;

		String valueStr = value != null ? value.toString() : "";

		// Check for null, empty string
		if (!param.isDcSupported() || valueStr == null || valueStr.trim().isEmpty()) {
			return;
		}

		// The emitted value is always "true" or "false".
		valueStr = (("true".equalsIgnoreCase(valueStr) || "1".equals(valueStr)) ? "true" : "false");

		target.addTechnicalParameter(mappedKey, valueStr);
	}

	/**
	 * Gets barcode components for linear or 2D barcodes, processes barcode content according
	 * to specific rules based on barcode type and content format.
	 *
	 * @param barcodeType Type of barcode (e.g., GS1_US_Coupon_Interim, GS1_*)
	 * @param barcodeContent Content of the barcode to be processed
	 * @return List of processed barcode components
	 * @throws WebCenterRemoteException if there are issues with barcode content processing
	 */
	public  List<BarcodeComponent> getBarcodeComponentList(String barcodeType, String barcodeContent) throws WebCenterRemoteException {	

		List<BarcodeComponent> barcodeLinearComponentList = new ArrayList<>();


		// GS1_ types other than the coupon interim type are parsed into AI components, and the
		// prefix check is case-sensitive. Bracketed AIs become FNC1 markers, so "(01)123(10)AB"
		// becomes "[F1]01123[F1]10AB". All other types give one component holding the content
		// unchanged.
		if (!barcodeType.equalsIgnoreCase("GS1_US_Coupon_Interim")
				&& barcodeType.startsWith("GS1_")) {
			if (barcodeContent.contains("(")) {
				barcodeContent = barcodeContent.replaceAll("\\(","[F1]");
				barcodeContent = barcodeContent.replaceAll("\\)","");
			}
			barcodeLinearComponentList = createBarcodeComponentsInGS1Format(barcodeContent);
		} else {
			BarcodeComponent barcodeComponent = new BarcodeComponent();
			barcodeComponent.setDataCarrierContent(barcodeContent);
			barcodeLinearComponentList.add(barcodeComponent);
		}
		return barcodeLinearComponentList;
	}

	/**
	 * Creates barcode components by parsing barcode content according to GS1 format specifications.
	 * Reads GS1 Application Identifiers from CSV configuration file and processes barcode content
	 * based on these formats.
	 * 
	 * @param barcodeContent Raw barcode content to be parsed
	 * @return List of BarcodeComponent objects representing the parsed barcode parts
	 * @throws WebCenterRemoteException if there are issues reading or parsing barcode data
	 */
	private List<BarcodeComponent> createBarcodeComponentsInGS1Format(String barcodeContent) throws WebCenterRemoteException {

		List<BarcodeComponent> barcodeComponentList = new ArrayList<>();

		try {
			// The resource is resolved relative to TextContentMgrTMBean's package. The stream is
			// opened on every call, even when the cache is already filled.
			try (InputStream csvInStream = TextContentMgrTMBean.class.getResourceAsStream("GS1_ApplicationIdentifiers.txt");
				BufferedReader reader = new BufferedReader(new InputStreamReader(csvInStream));) {

				// The first line is a header. Each row needs at least four columns: the AI with
				// any '{' characters removed, then the AI size, the minimum size and the maximum
				// size. A shorter row aborts the parse with an exception.
				synchronized (barcodeCsvData) {
					if (barcodeCsvData.isEmpty()) {
						// read header - First line
						reader.readLine(); 

						String line;
						while ((line = reader.readLine()) != null) {
							String[] dataRow = line.split(",");
							if (dataRow.length < 4) {
								throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "CSV file format is incorrect");
							}
							GS1BarcodeFormat barcodeFormatObj = new GS1BarcodeFormat();
							barcodeFormatObj.setApplicationIdentifier(dataRow[0].replaceAll("\\{", "").trim());
							barcodeFormatObj.setApplicationIdentifierSize(Integer.parseInt(dataRow[1].trim()));
							barcodeFormatObj.setMinSize(Integer.parseInt(dataRow[2].trim()));
							barcodeFormatObj.setMaxSize(Integer.parseInt(dataRow[3].trim()));

							barcodeCsvData.add(barcodeFormatObj);
						}

						//Sort the list in descending order based on the Application Identifier Size property as the GS1 format data contains a few
						//Application IDs that can be read as 3-digit AI but are actually 4-digit AI, ensuring correct processing or parsing
						//logic (e.g., the 3207 to 3209 AI range includes AI 321 as possible match for values e.g. 3207/0231)
						barcodeCsvData.sort(Collections.reverseOrder());
					}
				}

				// Content that starts with "[F1]" yields an empty first segment, which
				// findBarcodeComponent ignores.
				String[] dataContentList = barcodeContent.split("\\[F1\\]");
				for (String barcode : dataContentList) {
					findBarcodeComponent(barcode, barcodeCsvData, barcodeComponentList);
				}			
			}
		} catch (IOException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,  "Error in reading csv file", e);
		}
		return barcodeComponentList;
	}

	/**
	 * Recursively processes barcode content to identify and extract GS1 components.
	 * Matches barcode content against GS1 format rules and creates appropriate components.
	 * 
	 * @param barcodeContent Content to process
	 * @param barcodeCsvData List of GS1 format definitions
	 * @param barcodeComponentList List to store identified barcode components
	 */
	public void findBarcodeComponent(String barcodeContent, List<GS1BarcodeFormat> barcodeCsvData, List<BarcodeComponent> barcodeComponentList) {

		if (barcodeContent.isEmpty()) {
			return;
		}

		Iterator<GS1BarcodeFormat> itr = barcodeCsvData.iterator();

		while (itr.hasNext()) {

			GS1BarcodeFormat barcodeFormatObj = itr.next();

			if (barcodeContent.startsWith(barcodeFormatObj.getApplicationIdentifier())) {

				int appIdentifierLength = barcodeFormatObj.getApplicationIdentifierSize();
				int dataContentLength = barcodeFormatObj.getMaxSize();
				dataContentLength = dataContentLength + appIdentifierLength;
				dataContentLength = (barcodeContent.length() > dataContentLength) ? dataContentLength
						: barcodeContent.length();

				BarcodeComponent barcodeObj = new BarcodeComponent();
				barcodeObj.setApplicationIdentifier(barcodeContent.substring(0, appIdentifierLength));
				barcodeObj.setDataCarrierContent(barcodeContent.substring(appIdentifierLength, dataContentLength));
				barcodeComponentList.add(barcodeObj);
				barcodeContent = barcodeContent.substring(dataContentLength);

				findBarcodeComponent(barcodeContent, barcodeCsvData, barcodeComponentList);
				break;
			}
		}
	}

	/**
	 * This reloads the attributes for every locale. It relies on createBarcodeElement returning
	 * non-null, which processBarcodes has already checked for the same version.
	 */
	private BarcodeElementGS1Detail createBarcodeElementForGS1(DocVersion docVersion, String docID, String docVersionId,
			DynElemRefAttribute textContentRefAttribute, String localeId) {
		BarcodeElementGS1Detail barcodeElementDetails = createBarcodeElement(docVersion);
		barcodeElementDetails.setInstanceSequence(textContentRefAttribute.getInstanceSequence());
		barcodeElementDetails.setLocaleId(localeId);
		barcodeElementDetails.setExpectedNumberOfOccurrences(textContentRefAttribute.getExpectedNumberOfOccurrences());
		barcodeElementDetails.setContentApproved(docVersion.isApproved());
		barcodeElementDetails.setDocID(docID);
		barcodeElementDetails.setDocVersionID(docVersionId);
		return barcodeElementDetails;
	}

	public BarcodeElementGS1Detail createBarcodeElementDetailsForGS1(DynElemRefAttribute textContentRefAttribute, DocVersion docVersion,
			String docVersionId, String docID, Vector<DocVerAttrValue> docAttributes, String localeId) {

		BarcodeElementGS1Detail barcodeElementGS1Detail = new BarcodeElementGS1Detail(textContentRefAttribute.getInstanceSequence(), localeId,
				textContentRefAttribute.getExpectedNumberOfOccurrences(), docVersionId, docID,
				docAttributes);
		barcodeElementGS1Detail.setAttributeName(textContentRefAttribute.getAttributeName());
		// The type is read from the attribute map built by the constructor, using the exact key
		// "BARCODE_TYPE".
		barcodeElementGS1Detail.setBarcodeType(barcodeElementGS1Detail.getBarcodeAttributes().get("BARCODE_TYPE"));

		return barcodeElementGS1Detail;	
	}

	/**
	 * Filters barcode content to include only matching barcodes from available barcode elements.
	 * Sorts both barcode elements and referenced barcode contents based on barcode type 
	 * and instance sequence for proper matching. Updates referenced barcode contents list
	 * to contain only the matching barcodes with their instance sequences.
	 * 
	 * @param barcodeElements List of available barcode elements
	 * @param referencedBarcodeContents List of barcode contents referenced in the document
	 */
	public void filterNonMatchingBarcodeContent(
			List<Map<String, JSONObject>> barcodeElements,
			List<DynElemRefAttribute> referencedBarcodeContents) {
		// With nothing to match against, or nothing referenced, the referenced list ends up empty.
		if(barcodeElements == null || barcodeElements.isEmpty() || referencedBarcodeContents.isEmpty()) {
			referencedBarcodeContents.clear();
			return;
		}
		List<BarcodeItem> barcodeItems = getBarcodeItemsFromBarcodeElements(barcodeElements);
		// Sorting by instance sequence means a reference without a sequence matches the
		// lowest-sequence item of its type and locale.
		barcodeItems.sort(Comparator.comparing(BarcodeItem::getInstanceSequence));
		sortBarcodesOnTypeAndInstance(referencedBarcodeContents);
		List<DynElemRefAttribute> referencedBarcodesFilteredList = new ArrayList<>();
		for (DynElemRefAttribute barcodeDynRefAttribute : referencedBarcodeContents) {
			BarcodeItem barcodeItem = getMatchedBarcodeItem(barcodeItems, barcodeDynRefAttribute);
			if(barcodeItem != null) {
				referencedBarcodesFilteredList.add(barcodeDynRefAttribute);
				// A reference without a sequence adopts the matched item's sequence. Items are not
				// consumed, so several such references can match the same item.
				if(barcodeDynRefAttribute.getInstanceSequence() == null) {
					barcodeDynRefAttribute.setInstanceSequence(barcodeItem.getInstanceSequence());
				}
			}
		}
		referencedBarcodeContents.clear();
		if( !referencedBarcodesFilteredList.isEmpty()) {
			referencedBarcodeContents.addAll(referencedBarcodesFilteredList);
		}
	}

	private void sortBarcodesOnTypeAndInstance(
			List<DynElemRefAttribute> referencedBarcodeContents) {
		Collections.sort(referencedBarcodeContents, (barcodeDoc1, barcodeDoc2) -> {
			// Every referenced element must be a BarcodeElementGS1Detail. Types are compared
			// case-sensitively here, and instance sequences sort with nulls last.
			Map<String, String> barcodeAttr1 = ((BarcodeElementGS1Detail) barcodeDoc1).getBarcodeAttributes();
			Map<String, String> barcodeAttr2 = ((BarcodeElementGS1Detail) barcodeDoc2).getBarcodeAttributes();

			String barcodeDoc1type = barcodeAttr1.get("BARCODE_TYPE");
			String barcodeDoc2type = barcodeAttr2.get("BARCODE_TYPE");

			int typeComparison = barcodeDoc1type.compareTo(barcodeDoc2type);
			if (typeComparison != 0) {
				return typeComparison; 
			}

			return Comparator.nullsLast(BigInteger::compareTo).compare(barcodeDoc1.getInstanceSequence(),
					barcodeDoc2.getInstanceSequence()); // Compare instance sequence if types are the same
		});
	}

	/**
	 * Types are matched case-insensitively, and a null instance sequence matches any item. An
	 * empty locale id takes the first item of that type and sequence. Otherwise the text after the
	 * first "_L" in the item name must equal the locale id: name "X_I1_Len" matches locale "en".
	 */
	private BarcodeItem getMatchedBarcodeItem(List<BarcodeItem> barcodeItems, DynElemRefAttribute barcodeDynRefAttribute) {
		String barcodeType = ((BarcodeElementGS1Detail) barcodeDynRefAttribute).getBarcodeType();
		for (BarcodeItem barcodeItem : barcodeItems) {
			if (barcodeItem.getType().equalsIgnoreCase(barcodeType)) {
				BigInteger instanceSeq = barcodeDynRefAttribute.getInstanceSequence();
				boolean instanceMatch = (instanceSeq == null) || instanceSeq.equals(barcodeItem.getInstanceSequence());
				if (!instanceMatch) {
					continue;
				}
				String dynLocaleId = barcodeDynRefAttribute.getLocaleId();
				if (!StringUtils.checkForValue(dynLocaleId)) {
					return barcodeItem;
				}
				String name = barcodeItem.getName();
				if (name != null) {
					int localeIndex = name.indexOf("_L");
					if (localeIndex != -1 && dynLocaleId.equals(name.substring(localeIndex + 2))) {
						return barcodeItem;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Generates barcodes with updated values based on provided barcode elements.
	 * If barcode list exists, processes referenced barcode contents and adds them to the referenced text contents list.
	 *
	 * @param ctx                   Application context
	 * @param barcodeElements       List of barcode elements
	 * @param isCloudServiceAllowed Whether cloud service is allowed
	 * @param resultMap             Result map containing barcode information
	 * @param referencedTextContents List of referenced text contents to be updated
	 */
	public void generateBarCodesWithUpdatedValues(AppContext ctx,
			List<Map<String, JSONObject>> barcodeElements, boolean isCloudServiceAllowed,
			Map<String, List<BarcodeItem>> resultMap, List<DynElemRefAttribute> referencedTextContents) {
		// generateUniqueBarcodes fills resultMap, and its "barcode" entry is read. Only items that
		// actually carry a barcode are appended.
		if (barcodeElements != null && !barcodeElements.isEmpty()) {
			StructuredContentTMBean.generateUniqueBarcodes(ctx, barcodeElements, isCloudServiceAllowed, resultMap);
			List<BarcodeItem> barcodeList = resultMap.get("barcode");
			if (barcodeList != null) {
				List<DynElemRefAttribute> referencedBarcodeContents = new ArrayList<DynElemRefAttribute>();
				for (BarcodeItem item : barcodeList) {
					if(item.hasBarcode()) {
						referencedBarcodeContents.add(item);
					}
				}
				if(!referencedBarcodeContents.isEmpty()) {
					referencedTextContents.addAll(referencedBarcodeContents);
				}
			}
		}
	}

	public void addBarcodesToReferencedTextContents(AppContext ctx, List<Map<String, JSONObject>> barcodeElements,
			boolean isCloudServiceAllowed, Map<String, List<BarcodeItem>> resultMap,
			boolean shouldGenerateBarcodes, List<DynElemRefAttribute> referencedTextContents,
			List<DynElemRefAttribute> referencedBarcodeContents) {
		// Barcode properties are updated only when barcodeElements exist, and only for GS1 detail
		// references.
		if (!referencedBarcodeContents.isEmpty() && barcodeElements != null) {
			for (DynElemRefAttribute refItem : referencedBarcodeContents) {
				if (refItem instanceof BarcodeElementGS1Detail) {
					// The tag is the element type, "_I" and the instance sequence, plus "_L" and
					// the locale id when one is present. For example, type "BARCODE", sequence 3
					// and locale "fr" give "BARCODE_I3_Lfr", the same "_L" form that
					// getMatchedBarcodeItem reads from item names.
					String tag;
					if(refItem.getLocaleId().isEmpty()) {
						tag = refItem.getElementType() + "_I" +  refItem.getInstanceSequence();
					} else {
						tag = refItem.getElementType() + "_I" + refItem.getInstanceSequence()
						+ "_" + "L" + refItem.getLocaleId();
					}
					Document doc = _documentMgrTMBean.findByIdLocal(refItem.getDocID());
					if(shouldGenerateBarcodes) {
						StructuredContentTMBean.updateBarcodeProps(barcodeElements, refItem, tag, doc.getName(), isCloudServiceAllowed);
					}
				}
			}
		}
		// Without generation, the references are passed through unchanged. With generation, only
		// the generated items are added and the references themselves are not.
		if(!shouldGenerateBarcodes) {
			referencedTextContents.addAll(referencedBarcodeContents);
		} else {
			generateBarCodesWithUpdatedValues(ctx, barcodeElements, isCloudServiceAllowed, resultMap, referencedTextContents);
		}
	}
	
	private List<BarcodeItem> getBarcodeItemsFromBarcodeElements(List<Map<String, JSONObject>> barcodeElements) {
		List<BarcodeItem> barcodeItems = new ArrayList<>();
		for (Map<String, JSONObject> barcodeElement : barcodeElements) {
			BarcodeItem barcodeItem = new BarcodeItem(barcodeElement);
			barcodeItems.add(barcodeItem);
		}
		return barcodeItems;
	}
}
