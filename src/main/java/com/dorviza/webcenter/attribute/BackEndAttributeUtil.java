package com.dorviza.webcenter.attribute;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.OldNewValueContainer;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.view.AttributeValueView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class BackEndAttributeUtil {

	public static Vector<AttributeValueView> convertValuesToList(Hashtable<String, BaseAttrValue> attributeValues, Collection<String> attrIDs) {
		Vector<AttributeValueView> attributeValueList = new Vector<AttributeValueView>();
		
		HashSet<String> emptyAtts = new HashSet<String>();
		if(attrIDs != null) emptyAtts.addAll(attrIDs);
		
		// Add existing attribute values
		for (BaseAttrValue attrValue : attributeValues.values()) {
			String attrID = attrValue.getAttributeID();
			
			AttributeValueView attributeValueView = new AttributeValueView();
			attributeValueView.setValue(attrValue);
			attributeValueView.setAttribute(attrValue.getAttribute());
			
			attributeValueList.addElement(attributeValueView);
			
			emptyAtts.remove(attrID);
		}
		
		// Fill the rest of the attributes, but leave the value empty
		if( ! emptyAtts.isEmpty() ) {
			Iterator<String> emptyAttID = emptyAtts.iterator();
			
			while(emptyAttID.hasNext()) {
				String attID = emptyAttID.next();
				
				Attribute att = AttributeDB.getAttribute(attID);
				
				if(att != null) {
					BaseAttrValue attrValue = new BaseAttrValue();
					AttributeValueView attributeValueView = new AttributeValueView();
					attributeValueView.setAttribute(AttributeDB.getAttribute(attID));
					
					attrValue.setAttributeID(attID);
					attrValue.setModified(false);
					
					attributeValueView.setValue(attrValue);
					
					attributeValueList.addElement(attributeValueView);
				}
			}
		}
		return attributeValueList;
	}

	
	/**
	 * Checks whether given attribute lists are different or not. Order of elements within in the lists is ignored.
	 * @param oldAttributes the original list of attributes
	 * @param newAttributes the new list of attributes
	 * @return true, if new attribute list differs from or if its not contained in the old attributes; false otherwise.
	 * @param <T>
	 */
	public static <T extends BaseAttrValue> boolean isDifferentAttributeList(List<T> oldAttributes, List<T> newAttributes) {
    	return CollectionUtils.checkForValue(getChangedAttributes(oldAttributes, newAttributes, true));
	}
	
	/**
	 * Gets a map containing the attribute id and its differing values of {@link BaseAttrValue}
	 * @param oldAttributes the list containing the {@link BaseAttrValue}s which is the basis for the comparison
	 * @param newAttributes the list containing the new {@link BaseAttrValue}s
	 * @return the map containing the differing attribute information.
	 * @param <T>
	 */
	public static <T extends BaseAttrValue> Map<String, String> getChangedAttributes(List<T> oldAttributes, List<T> newAttributes) {
		return getChangedAttributes(oldAttributes, newAttributes, false);
	}

	/**
	 * Like {@link #getChangedAttributes(List, List)}, but each entry holds the attribute's old value
	 * (empty when it is new) beside its changed value, as the history and index listeners read them.
	 */
	public static Map<String, OldNewValueContainer> getChangedAttributeValues(List<? extends BaseAttrValue> oldAttributes, List<? extends BaseAttrValue> newAttributes) {
		Map<String, BaseAttrValue> oldAttMap = new HashMap<String, BaseAttrValue>();
		for (BaseAttrValue attr : oldAttributes) {
			oldAttMap.put(attr.getAttributeID(), attr);
		}
		Map<String, OldNewValueContainer> changedAttributes = new HashMap<String, OldNewValueContainer>();
		Map<String, String> changedValues = getChangedAttributes(new ArrayList<BaseAttrValue>(oldAttributes), new ArrayList<BaseAttrValue>(newAttributes));
		for (Map.Entry<String, String> entry : changedValues.entrySet()) {
			BaseAttrValue oldAttr = oldAttMap.get(entry.getKey());
			String oldValue = oldAttr == null ? "" : oldAttr.getChangedValueString(null, AttributeDB.getAttribute(entry.getKey()).getUnitTypeID());
			changedAttributes.put(entry.getKey(), new OldNewValueContainer(oldValue, entry.getValue()));
		}
		return changedAttributes;
	}

	/**
	 * Gets a map containing the attribute id and its differing values of {@link BaseAttrValue}
	 * @param subAttributeList the list containing the {@link BaseAttrValue}s which is the basis for the comparison
	 * @param allAttributeList the list containing the new {@link BaseAttrValue}s
	 * @return the map containing the differing attribute information.
	 * @param <T>
	 */
	private static <T extends BaseAttrValue> Map<String, String> getChangedAttributes(List<T> subAttributeList, List<T> allAttributeList, boolean stopIfDifferenceFound) {
    	Map<String, String> changedAttributes = new HashMap<String, String>();
    	
    	Map<String, T> newAttMap = new HashMap<String, T>();
    	for (T attr: allAttributeList) {
    		newAttMap.put(attr.getAttributeID(), attr);
    	}
    	
    	for (T oldAttr: subAttributeList) {
    		T newAttr = newAttMap.remove(oldAttr.getAttributeID());
    		if (newAttr != null) {
    			Attribute attribute = AttributeDB.getAttribute(newAttr.getAttributeID());
    			String changedValueString = newAttr.getChangedValueString(oldAttr, attribute.getUnitTypeID());
    			if (StringUtils.checkForValue(changedValueString)) {
    				changedAttributes.put(newAttr.getAttributeID(), changedValueString);
    				if (stopIfDifferenceFound) return changedAttributes;
    			}
    		}
    	}
    	
    	// Handle new attributes
    	for(String attrID: newAttMap.keySet()) {
    		T newAttr = newAttMap.get(attrID);
    		if (!newAttr.isEmptyValue(true)) {
    			Attribute attribute = AttributeDB.getAttribute(newAttr.getAttributeID());
    			changedAttributes.put(newAttr.getAttributeID(), newAttr.getChangedValueString(null, attribute.getUnitTypeID()));
    			if (stopIfDifferenceFound) return changedAttributes;
    		}
    	}
    	
    	return changedAttributes;
	}
}
