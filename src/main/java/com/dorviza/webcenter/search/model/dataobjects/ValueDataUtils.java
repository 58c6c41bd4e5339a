package com.dorviza.webcenter.search.model.dataobjects;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.model.io.SearchModelJsonWriter;
import com.dorviza.webcenter.src.util.XmlDomWriter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ValueDataUtils {

	/** The log object */
	private static Logger log = LogMgr.getLogger(ValueData.class);


	/**
	 * The output shape is {"prop":{id:value}, "lists":{id:[item, ...]}}, with items converted
	 * recursively. "prop" or "lists" is left out when empty, so empty data gives {}. Function
	 * values are not written. An entry that fails to convert is logged and skipped.
	 */
	public static JSONObject toJSON(ValueData data) {
		JSONObject prop = null; 
		JSONObject lists = null;
		//First part regarding simple values.
		for(String k:SearchModelJsonWriter.orderedSet(data.getValueKeys())){
			try{
				if(prop == null)
					prop = new JSONObject();
				prop.put(k, data.getValue(k));
			} catch(JSONException e){
				log.log(Level.SEVERE,"Trouble converting ValueData to JSON", e);
			}
		}
		//Second part, when lists are concerned.
		for(String k:SearchModelJsonWriter.orderedSet(data.getSubListKeys())){
			try{
				List<ValueData> sl= data.getSubList(k);
				JSONArray newsl = new JSONArray();
				for(ValueData slitem:sl)
					newsl.put(toJSON(slitem));
				if(lists == null)
					lists = new JSONObject();
				lists.put(k,newsl);
			} catch(JSONException e){
				log.log(Level.SEVERE,"Trouble converting ValueData to JSON", e);
			}
		}
		JSONObject obj = new JSONObject();
		try{
			if(prop!=null)obj.put("prop",prop);
			if(lists!=null)obj.put("lists", lists);
		}catch(JSONException e){}
		return obj;
	}

	/**
	 * This merges into data rather than replacing it. Existing simple values are overwritten only
	 * for keys present in obj, and each sublist key in obj replaces that whole list. A missing
	 * "prop" or "lists" is ignored.
	 */
	public static void fromJSON(ValueData data, JSONObject obj) {
		//First part regarding simple values.
		JSONObject prop = obj.optJSONObject("prop");
		if(prop != null){
			for(Object ko:prop.keySet()){
				String k=(String)ko;
				try{
					String s=prop.getString(k);
					data.setValue(k, s);
				} catch(JSONException e){
					log.log(Level.SEVERE,"Trouble reading ValueData from JSON", e);
				}
			}
		}
		//Second part, when lists are concerned.
		JSONObject lists = obj.optJSONObject("lists");;
		if(lists != null){
			for(Object ko:lists.keySet()){
				String k=(String)ko;
				try{
					JSONArray sl = lists.getJSONArray(k);
					List<ValueData> newsl = new ArrayList<ValueData>();
					for(int i=0;i<sl.length();i++){
						Object itemO=null;
						try{
							itemO = sl.get(i);
						}catch(JSONException e){
							//We have no clue how to build this.
							log.log(Level.SEVERE,"Trouble reading ValueData from JSON", e);
							// An unreadable item aborts the whole read, leaving data partly filled
							// with whatever was set before.
							throw new IllegalArgumentException("This JSON is not in the correct ValueData format.");
						}
						if(!(itemO instanceof JSONObject)){
							//This one has some items that aren't objects.
							//Foil it.
							throw new IllegalArgumentException("This JSON is not in the correct ValueData format.");
						}
						JSONObject item = (JSONObject)itemO;
						ValueData valdataItem = new ValueData();
						fromJSON(valdataItem,item);
						newsl.add(valdataItem);
					}
					// The list is stored only after every item parsed, so a throw inside the loop
					// leaves this key's previous list untouched.
					data.setSubList(k,newsl);
				}catch(JSONException e){
					log.log(Level.SEVERE,"Trouble reading ValueData from JSON", e);
				}
			}
		}
	}
	/**
	 * This is a deep copy made by a JSON round trip, so only simple values and sublists are
	 * copied, not function values.
	 */
	public static ValueData clone(ValueData data){
		ValueData newData = new ValueData();
		fromJSON(newData,toJSON(data));
		return newData;
	}	

	/**
	 * This is the reserved simple-value key holding an element's text content in fromXML and
	 * toXML.
	 */
	public static String XMLCONTENTFIELDNAME = "_"; 
	
	/**
	 * Reads an XML element into a ValueData: attributes become simple values,
	 * child elements become sublist items.
	 * @param data
	 * @param obj
	 */
	public static void fromXML(ValueData data, Element obj) {
		Set<String> simpleFieldsFound = new HashSet<String>();
		
		//Add attributes to this ValueData
		NamedNodeMap attributes = obj.getAttributes();
		for (int i=0; i < attributes.getLength(); i++) {
			Attr attr = (Attr)attributes.item(i);
			String attrName = attr.getName();
			String attrValue = attr.getValue();
			simpleFieldsFound.add(attrName);
			data.setValue(attrName, attrValue);			
		}
						
		//XML example:
		// <books>
		// 		<book title="a Novel" cost="3.0"/>
		//		<book title="another Novel" cost="5.0"/>
		//		<book>
		//			<title>Some book</title>
		//			<cost>2.50</cost>
		//		</book>
		//</books>
		//Model
		// books <list>
		//		->book	...
		//		->book
		//		->book
		boolean hasChildren = false;
		NodeList subnodes = obj.getChildNodes();
		for (int i=0; i < subnodes.getLength(); i++) {
			// Only element children count; text and comment nodes are skipped. Same-tag siblings
			// collect, in document order, as items of one sublist named after the tag.
			if (subnodes.item(i).getNodeType() == Element.ELEMENT_NODE) {
				hasChildren = true;
				Element subNode = (Element)subnodes.item(i);
				String tag = subNode.getTagName();
				//New item in a sublist
				ValueData subItemData = data.addNewItemToList(tag);
				fromXML(subItemData, subNode);
			}
		}
		
		
		//The specialcase
		if (simpleFieldsFound.contains(XMLCONTENTFIELDNAME)) {
			throw new IllegalStateException("ValueDataUtils.fromXML was executed on an xml where an attribute has the name \""+XMLCONTENTFIELDNAME+"\"... This is a special case which is not supported...");
		}
		
		//If the ValueData consists of simple fields, use a special tag field
		if (!hasChildren) {
			String textContent = obj.getTextContent();
			if (textContent != null && textContent.trim().length() > 0) {
				simpleFieldsFound.add(XMLCONTENTFIELDNAME);
				data.setValue(XMLCONTENTFIELDNAME, textContent);
			}
		}
	}
	
	
	/**
	 * XML Format
	 * 	<{tagName} attr=".." attr2=".." />
	 * 
	 * With the content :
	 * 		<{tagName} attr=".." attr2="..">{content}</{tagName}>
	 * @param data
	 * @param tagName
	 * @param parentNode
	 */
	public static Element toXML(ValueData data, String tagName, Node parentNode) {
		// This modifies data: the "_" value is removed once written, so a second call on the same
		// data produces no text content.
		XmlDomWriter writer = new XmlDomWriter();
		
		Element elem = writer.appendNewElement(parentNode, tagName);
		
		//Add content?
		String text = data.getValue(XMLCONTENTFIELDNAME);
		// Removing the content value before the attribute loop keeps it from also being written as
		// an attribute named "_".
		if (text != null) {
			Node textNode = elem.getOwnerDocument().createTextNode(text);
			elem.appendChild(textNode);
			//Remove the textfield
			data.setValue(XMLCONTENTFIELDNAME, null);
		}
		
		
		//All the rest can be attributes
		Set<String> valueKeys = data.getValueKeys();
		// Attribute order follows HashMap iteration order.
		for (String valueKey : valueKeys) {
			writer.addAttribute(elem, valueKey, data.getValue(valueKey));
		}
		
		//Handle sublist
		Set<String> subListKeys = data.getSubListKeys();
		for (String subListKey : subListKeys) {
			List<ValueData> subDataList = data.getSubList(subListKey);
			for (ValueData subData : subDataList) {
				toXML(subData, subListKey, elem);
			}
		}
		
		return elem;
	}

	
	/**
	 * This returns the first item, or null when data is null or the list is missing or empty.
	 */
	public static ValueData getSingleElementListData(ValueData data, String id) {
		ValueData result = null;
		if (data != null && data.getSubList(id) != null && data.getSubList(id).size() > 0) {
			result = data.getSubList(id).get(0);
		}
		return result;
	}
	
	/**
	 * Set a list of strings to attribute id. The ValueData key for the String is "v". So the the subfield would have the {v:stringX} contents representing the strings
	 * @param data
	 * @param id
	 * @param values
	 */
	public static void setStringListValue(ValueData data, String id, List<String> values) {
		// values must not be null. A null entry gives an item with no "v", which reads back as
		// null: ["a", null] round-trips to ["a", null].
		List<ValueData> valueDataList = new ArrayList<ValueData>(values.size());
		for (String val : values) {
			ValueData entry = new ValueData();
			entry.setValue("v", val);
			valueDataList.add(entry);
		}
		data.setSubList(id, valueDataList);
	}
	
	/**
	 * This returns null when the sublist is absent, but an empty list when it was set empty.
	 */
	public static List<String> getStringListValue(ValueData data, String id) {
		List<ValueData> entries = data.getSubList(id);
		if (entries != null) {
			List<String> stringList = new ArrayList<String>(entries.size());
			for (ValueData entry : entries) {
				stringList.add(entry.getValue("v"));
			}
			return stringList;
		}
		return null;
	}

    /**
     * Flatten a ValueData into a JSON object.
     * Simple values become properties, sub lists become arrays of flattened items.
     *
     * @param data the original data
     * @return the flattened object
     */
	public static JSONObject flatten(ValueData data) {
		// Unlike toJSON there is no "prop"/"lists" wrapper, so fromJSON cannot read this back. A
		// sublist sharing a key with a simple value overwrites it, since lists are put second.
		JSONObject obj = new JSONObject();

		// add 'simple' key - value pairs
		for(String s: data.getValueKeys()) {
			obj.put(s, data.getValue(s));
		}

		// flatten each sub list item recursively
		for(String s:data.getSubListKeys()) {
			obj.put(s,
				new JSONArray(data.getSubList(s).
					stream().
					map(ValueDataUtils::flatten).
					collect(Collectors.toList())));
		}

		return obj;
	}
}
