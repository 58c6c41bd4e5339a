/*
 * Carries the details of one table content entry as a serializable bean: an instance sequence,
 * expected occurrence counts keyed by string, element type, document and version IDs, referenced
 * attributes, a grid layout string and a free-form flag. Only the setter for the occurrence map
 * does more than store its argument.
 */
package com.dorviza.webcenter.textcontent;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableContentGS1Detail implements Serializable {

	private static final long serialVersionUID = 3592280466236986801L;	
	
	/**
	 * Null until set, whereas the string fields start out empty.
	 */
	protected BigInteger instanceSequence = null;
	protected Map<String, String> expectedNumberOfOccurrences = new HashMap<String, String>();
	protected String elementType = "";
	protected String docID = "";
	protected String docVersionID = "";
	protected List<DynElemRefAttribute> textContentRefAttributes;
	protected String gridLayout;
	protected boolean freeForm;

	public String getElementType() {
		return elementType;
	}

	public void setElementType(String elementType) {
		this.elementType = elementType;
	}

	public BigInteger getInstanceSequence() {
		return instanceSequence;
	}

	public void setInstanceSequence(BigInteger instanceSequence) {
		this.instanceSequence = instanceSequence;
	}

	public Map<String, String> getExpectedNumberOfOccurrences() {
		return expectedNumberOfOccurrences;
	}

	public void setExpectedNumberOfOccurrences(Map<String, String> expectedNumberOfOccurrences) {
		// A null argument empties the map already held, in place, instead of storing null, so the
		// getter keeps returning a non-null map; if that map was passed in by an earlier caller,
		// that caller sees it emptied too.
		if(null == expectedNumberOfOccurrences)
			this.expectedNumberOfOccurrences.clear();
		else 			
			this.expectedNumberOfOccurrences = expectedNumberOfOccurrences;
	}	

	public String getDocID() {
		return docID;
	}

	public void setDocID(String docID) {
		this.docID = docID;
	}

	public String getDocVersionID() {
		return docVersionID;
	}

	public void setDocVersionID(String docVersionID) {
		this.docVersionID = docVersionID;
	}
	
	public List<DynElemRefAttribute> getTextContentRefAttributes() {
		return textContentRefAttributes;
	}

	public void setTextContentRefAttributes(List<DynElemRefAttribute> textContentRefAttributes) {
		this.textContentRefAttributes = textContentRefAttributes;
	}

	public String getGridLayout() {
		return gridLayout;
	}

	public void setGridLayout(String gridLayout) {
		this.gridLayout = gridLayout;
	}

	/**
	 * Marks a table whose preview is missing or of type grid or none.
	 */
	public void setFreeForm(boolean freeForm) {
		this.freeForm = freeForm;
	}
}
