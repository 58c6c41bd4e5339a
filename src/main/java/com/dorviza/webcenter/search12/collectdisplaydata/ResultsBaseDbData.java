package com.dorviza.webcenter.search12.collectdisplaydata;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.fields.SearchFieldGroupTag;
import com.dorviza.webcenter.src.root.BaseAttrValue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/********************************************************************
@Description Data object used to store a collection point for RDBMS
relationship data needed to build the search result display data.
*******************************************************************/
abstract class ResultsBaseDbData
{
	//The search fields of the results
	List<SearchField> fields;
	/**
	 * Null until initRequiredData runs, so isFieldVisible throws a NullPointerException if called
	 * first.
	 */
	private Set<String> fieldIds;
	//list of all the different attribute ids that are needed
	Vector<String> attributeIds;
	Vector<String> referencePropIds;
	Vector<String> roleIds;
    //ID list of all items being queried and loaded into the display
    Vector<String> itemIdsToLoad;
	//Is romd field used???
	boolean hasRomdFields = false;
	int startSearchIndex = 0;

	//Attribute value information
	Map<String, Map<String,BaseAttrValue>> attrValueMap = new HashMap<String, Map<String,BaseAttrValue>>();

	//set the global system list data
	GlobalSystemListDbData systemwideData;

	/**
	 * Each call replaces the id collections, but hasRomdFields is never reset, so it stays true
	 * once set. The fields and itemsToLoad lists are stored by reference, not copied.
	 */
	public void initRequiredData(List<SearchField> fields, Vector<String> itemsToLoad) {
		this.fields = fields;

		//init field data
		fieldIds     = new HashSet<String>();
		attributeIds = new Vector<String>();
		referencePropIds = new Vector<String>();
		roleIds      = new Vector<String>();

		// collect the referenced ids of the fields
		for (SearchField field : fields) {
			fieldIds.add(field.getSectionSpecificFieldId());
			if(field.getFieldTag() == SearchFieldGroupTag.ATTRIBUTE) {
				// The collections are Vectors, so an id referenced by two fields is added twice.
				attributeIds.addAll(field.getExternalReferenceIds(SearchFieldDatabaseReference.ATTRIBUTE));
			}
			if(field.getFieldTag() == SearchFieldGroupTag.REFERENCEPROP) {
				// Reference property fields are looked up with the ATTRIBUTE reference type, the
				// same as attribute fields.
				referencePropIds.addAll(field.getExternalReferenceIds(SearchFieldDatabaseReference.ATTRIBUTE));
			}
			if(field.getFieldTag() == SearchFieldGroupTag.ROLE) {
				roleIds.addAll(field.getExternalReferenceIds(SearchFieldDatabaseReference.ROLE));
			}
			if(field.getFieldTag() == SearchFieldGroupTag.ROMD) {
				hasRomdFields = true;
			}
		}

        itemIdsToLoad = itemsToLoad;
	}

	public boolean isFieldVisible(String sectionLocalFieldId) {
		// Matches against section-specific field ids, as collected in initRequiredData.
		return fieldIds.contains(sectionLocalFieldId);
	}

}
