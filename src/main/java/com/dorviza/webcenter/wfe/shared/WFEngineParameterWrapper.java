/*
 * Holds one workflow engine parameter: its name, a type tag from WFEngineConstants, a default and
 * a current value. The type tag decides how setValue parses a String and how toXML writes the
 * value. setValuefromXML reads the layout that toXML writes: a Value element holding either text
 * or nested parameter elements with Name and Value children. The type must be non-null before
 * setValue gets a String or toXML runs, since both call equals on it.
 */
package com.dorviza.webcenter.wfe.shared;

import com.dorviza.webcenter.shared.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jdom.Element;

public class WFEngineParameterWrapper {

	/**
	 * Picks a tag from the value's runtime class. null and any unlisted class, such as Long, fall
	 * through to "String".
	 */
	public static String getType(Object aValue) {
		if (aValue instanceof Integer)
			return WFEngineConstants.sParameterTypeInteger;
		if (aValue instanceof String[])
			return WFEngineConstants.sParameterTypeEnum;
		if (aValue instanceof Date)
			return WFEngineConstants.sParameterTypeDate;
		if (aValue instanceof Boolean)
			return WFEngineConstants.sParameterTypeBoolean;

		return WFEngineConstants.sParameterTypeString;
	}

	public WFEngineParameterWrapper(String aName, String aType, Object aValue) {
		this(aName, aType, aValue, (String)null);
	}
	
	/**
	 * The value starts as the same object reference as the default. Later setValue calls replace
	 * only iValue, so getDefaultValue keeps returning the constructor's argument.
	 */
	public WFEngineParameterWrapper(String aName, String aType, Object aValue, String aSubComponentState) {
		this.iName = aName;
		this.iType = aType;
		this.iDefault = aValue;
		this.iValue = aValue;
		this.iSubComponentState = aSubComponentState;
	}

	public String getName() {
		return iName;
	}

	public String getType() {
		return iType;
	}

	public Object getValue() {
		return iValue;
	}

	public Object getDefaultValue() {

		return iDefault;
	}

	public String getSubComponentState() {
		return iSubComponentState;
	}

	public void setSubComponentState(String s) {
		this.iSubComponentState = s;
	}

	/**
	 * Expects the Value element. If it has child elements, the method builds Name/Value pairs (a
	 * missing child gives null) and stores them directly, skipping the type parsing in setValue.
	 */
	public void setValuefromXML(Element v) {

		List<Element> children = v.getChildren();

		if (!children.isEmpty()) {
			List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
			for (Element c : children) {
				String name = c.getChildText(WFEngineConstants.sParameterName);
				String value = c.getChildText(WFEngineConstants.sParameterValue);
				list.add(new Pair<String, String>(name, value));
			}
			iValue = list;
		} else {
			String value = v.getText();
			// this will avoid empty parameters to be false
			if (!value.equals("")) {
				// Skipping empty text leaves the current value in place. It also keeps a Number
				// parameter from passing "" to Integer.parseInt, which would throw.
				setValue(value);
			}
		}
	}

	/**
	 * Only a String is parsed by type; any other object, such as a List or a String[], is stored
	 * as given. For a Number parameter, setValue("7") stores Integer 7.
	 */
	public void setValue(Object aValue) {

		if (aValue instanceof String) {
			String lValue = (String) aValue;
			if (iType.equals(WFEngineConstants.sParameterTypeInteger)) {
				iValue = Integer.parseInt(lValue);
			} else if (iType.equals(WFEngineConstants.sParameterTypeBoolean)) {
				iValue = Boolean.parseBoolean(lValue);
			} else
				iValue = lValue;
		} else
			iValue = aValue;
	}

	public void setType(String aType) {
		this.iType = aType;
	}

	public void setName(String aName) {
		this.iName = aName;
	}

	public Element toXML() {

		Element parameter = new Element(WFEngineConstants.sParameter);
		Element pname = new Element(WFEngineConstants.sParameterName);
		Element pvalue = new Element(WFEngineConstants.sParameterValue);
		pname.setText(iName);

		// If setType changes a parameter holding a String to Number, the cast throws
		// ClassCastException. The exception is printed, and the Value element is left empty.
		if (iType.equals(WFEngineConstants.sParameterTypeInteger)) {
			try {
				pvalue.setText(Integer.toString((Integer) iValue));
			} catch (ClassCastException ex) {
				ex.printStackTrace();
			}
		} else if (iValue instanceof String) {
			pvalue.setText((String) iValue);
		} else if (iValue instanceof List<?>) {
			List<Pair<String, String>> parameters = (List<Pair<String, String>>) iValue;
			for (Pair<String, String> subParameter : parameters) {
				Element subP = new Element(WFEngineConstants.sParameter);
				Element subPName = new Element(WFEngineConstants.sParameterName);
				Element subPValue = new Element(WFEngineConstants.sParameterValue);
				subPName.setText(subParameter.getLeft());
				subPValue.setText(subParameter.getRight());
				subP.addContent(subPName);
				subP.addContent(subPValue);
				pvalue.addContent(subP);
			}

		} else if (iValue instanceof String[]) {
			// An enum still holding its option list has no value chosen yet.
			pvalue.setText("");
		} else {
			pvalue.setText((iValue != null) ? iValue.toString() : "");
		}
		parameter.addContent(pname);
		parameter.addContent(pvalue);

		return parameter;
	}

	private String iName;
	private Object iDefault, iValue;
	private String iType;
	private String iSubComponentState;

	@Override
	public String toString() {
		return "WFEngineParameterWrapper [iName=" + iName + ", iValue=" + iValue + ", iType=" + iType
				+ ", subComponentState=" + iSubComponentState + "]";
	}
}
