package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.src.root.DocVerAttrValue;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Refers to a barcode document: its barcode type and value, the attributes of the barcode
 * document by name (BARCODE_TYPE, BARCODE_BASECODE, BARCODE_COMPOSITE_COMPONENT, ...), the parsed
 * linear and 2D composite components, and the technical parameters by name.
 */
public class BarcodeElementGS1Detail extends DynElemRefAttribute implements Serializable {

	private static final long serialVersionUID = 1L;

	private String barcodeType;
	private String barcodeValue;
	private Map<String, String> barcodeAttributes = new LinkedHashMap<String, String>();
	private List<BarcodeComponent> barcodeLinearComponentList;
	private List<BarcodeComponent> barcode2DCompositeComponentList;
	private Map<String, String> technicalParameters = new LinkedHashMap<String, String>();

	public BarcodeElementGS1Detail() {
		this.setElementType(TextContentConstants.BARCODE);
	}

	/**
	 * Takes the barcode attributes from the attribute values of the barcode document version; an
	 * attribute listed twice keeps its last value.
	 */
	public BarcodeElementGS1Detail(BigInteger instanceSequence, String localeId, Map<String, String> expectedNumberOfOccurrences,
			String docVersionId, String documentId, Vector<DocVerAttrValue> docAttributes) {
		this();
		this.setInstanceSequence(instanceSequence);
		this.setLocaleId(localeId);
		this.setExpectedNumberOfOccurrences(expectedNumberOfOccurrences);
		this.setDocVersionID(docVersionId);
		this.setDocID(documentId);
		if (docAttributes != null) {
			for (DocVerAttrValue attrValue : docAttributes) {
				barcodeAttributes.put(attrValue.getAttribute().getName(), attrValue.getValueAsString());
			}
		}
	}

	public String getBarcodeType() {
		return barcodeType;
	}

	public void setBarcodeType(String barcodeType) {
		this.barcodeType = barcodeType;
	}

	public void setBarcodeValue(String barcodeValue) {
		this.barcodeValue = barcodeValue;
	}

	public Map<String, String> getBarcodeAttributes() {
		return barcodeAttributes;
	}

	/** The barcode attributes as a JSON object. */
	public JSONObject getBarcodeProps() {
		return new JSONObject(barcodeAttributes);
	}

	public List<BarcodeComponent> getBarcodeLinearComponentList() {
		return barcodeLinearComponentList;
	}

	public void setBarcodeLinearComponentList(List<BarcodeComponent> barcodeLinearComponentList) {
		this.barcodeLinearComponentList = barcodeLinearComponentList;
	}

	public List<BarcodeComponent> getBarcode2DCompositeComponentList() {
		return barcode2DCompositeComponentList;
	}

	public void setBarcode2DCompositeComponentList(List<BarcodeComponent> barcode2DCompositeComponentList) {
		this.barcode2DCompositeComponentList = barcode2DCompositeComponentList;
	}

	public Map<String, String> getTechnicalParameters() {
		return technicalParameters;
	}

	public void addTechnicalParameter(String name, String value) {
		technicalParameters.put(name, value);
	}

	/** The value is stored with its unit after a space, for example "0.33 mm". */
	public void addTechnicalParameter(String name, String value, String unit) {
		technicalParameters.put(name, value + " " + unit);
	}
}
