/*
 * Abstract router that filters on a typed attribute: it keeps a type, TEXT by default, and an
 * optional list of allowed values. Both are stored in XML under the "filter" child, and the class
 * decides which kind of rule to create for new outputs. Changing the type, or changing the
 * restricted set when clearing applies, empties the inherited outputs and rules and then calls
 * initAfterConstruction.
 */
package com.dorviza.wf.route;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * base class for routers that filter on a typed attribute
 */

public abstract class WCWF_TRouteAbstractAttributeAttribute extends WCWF_TWCBaseRoute
{
	public static final String sTypeUnits = "UNITS";
	public static final String sTypeDateTime = "DATETIME";
	public static final String sTypeFloat = "FLOAT";
	public static final String sTypeNumber = "NUMBER";
	public static final String sTypeText = "TEXT";
	
	private String mType;
	private ArrayList<String> mRestrictedSet;
	
	public WCWF_TRouteAbstractAttributeAttribute()
	{
		mRestrictedSet = new ArrayList<String>();
		mType = sTypeText;
	}
	
	public String getType()
	{
		return mType;
	}
	
	public void setType(String inType)
	{
		// Nothing happens when the type is unchanged; inType must not be null, or equals throws
		// NullPointerException.
		if (!inType.equals(mType))
		{
			mType = inType;
			mOutputs.clear();
			mRules.clear();
			initAfterConstruction();
		}
	}
	
	public void setRestrictedSet(ArrayList<String> inRestrictedSet, boolean clear)
	{
		// An empty current set forces clearing, so the first non-empty set resets outputs and
		// rules. Otherwise, with clear false, the existing rules stay and each
		// WFR_TRouteEnumRule's mEnums is pointed at the new list.
		if(mRestrictedSet.size() == 0)
			clear = true;
		if(!inRestrictedSet.equals(mRestrictedSet))
		{
			mRestrictedSet = inRestrictedSet;
			if(clear)
			{
				mOutputs.clear();
				mRules.clear();
				initAfterConstruction();
			}
			else
			{
				Iterator<WFR_TRouteRule> theIter = mRules.iterator();
				while(theIter.hasNext())
				{
					WFR_TRouteRule rule = theIter.next();
					if(rule instanceof WFR_TRouteEnumRule)
					{
						WFR_TRouteEnumRule theRule = (WFR_TRouteEnumRule)rule;
						theRule.mEnums = inRestrictedSet;
					}
				}
			}
		}
	}
	
	public ArrayList<String> getRestrictedSet()
	{
		return mRestrictedSet;
	}

	public void fromXML(Element xmlNode) throws DataConversionException
	{
		// Type and rs values are read before super.fromXML runs. A missing filter element throws
		// NullPointerException, and with no rss element the previous restricted set is kept.
		Element filter = xmlNode.getChild("filter");
		mType = filter.getChildText("type");
		
		Element rss = filter.getChild("rss");
		if(rss != null)
		{
			@SuppressWarnings("unchecked")
			List<Element> RS = (List<Element>)rss.getChildren("rs");
			mRestrictedSet = new ArrayList<String>(RS.size());
			for (int i = 0; i < RS.size(); i++)
				mRestrictedSet.add((RS.get(i)).getText());
		}
		
		super.fromXML(xmlNode);
	}
	
	public Element toXML(Element theXMLNode)
	{
		// Base output is written first; filter is then looked up in that node, and type and rss
		// are appended to it. An empty set still writes an empty rss element.
		super.toXML(theXMLNode);
		
		Element filter = theXMLNode.getChild("filter");
		
		Element theParameterKey = new Element("type");
		theParameterKey.setText(mType);
		filter.addContent(theParameterKey);
		
		Element theRestrictedSet = new Element("rss");
		for(int i = 0;i < mRestrictedSet.size();i++)
		{
			String object = mRestrictedSet.get(i);
			Element rs = new Element("rs");
			rs.setText(object);
			theRestrictedSet.addContent(rs);
		}
		
		filter.addContent(theRestrictedSet);
		return theXMLNode;
	}

	public WFR_TRouteRule getNewRule()
	{
		// Rule choice in order: a non-empty restricted set gives an enum rule, and an existing
		// first string rule gives another string rule. NUMBER, FLOAT or UNITS give a numeric rule,
		// DATETIME a date rule, and anything else a string rule. E.g. DATETIME with an empty set
		// and no rules yields WCWF_TRouteDateRule.
		if(mType != null)
		{
			if((mRestrictedSet != null) && (!mRestrictedSet.isEmpty()))
				return new WCWF_TRouteEnumRule(mRestrictedSet, this, "");
			else if((getRulesCount() > 0) && (getRule(0) instanceof WFR_TRouteStringRule))
				return getStringRule();
			else if(mType.equals(sTypeNumber) || mType.equals(sTypeFloat) ||  mType.equals(sTypeUnits))
				return new WCWF_TRouteNumericRule(this);
			else if(mType.equals(sTypeDateTime))
				  return new WCWF_TRouteDateRule(this);
			else 
				return getStringRule();
		}
		else
			return new WCWF_TRouteStringRule(this);
	}
	
	private WFR_TRouteStringRule getStringRule() {
		WFR_TRouteStringRule theStringRule = new WCWF_TRouteStringRule(this);
		// Copies the case sensitivity of the first existing string rule, so a new output behaves
		// like the existing ones.
		if ((getRulesCount() > 0) && (getRule(0) instanceof WFR_TRouteStringRule))
        {
			theStringRule.setCaseSensitive(((WFR_TRouteStringRule)getRule(0)).getCaseSensitive());
        }
		return theStringRule;
	}
	
	public WFR_TRouteRule getRuleFromElement(Element rule)
	{
		// A stored stringrule element is honoured only when there is no restricted set; otherwise
		// the type-based choice of getNewRule applies.
		if ((mType != null) && ((mRestrictedSet == null) || (mRestrictedSet.isEmpty())) && rule.getName().equalsIgnoreCase("stringrule"))
			return getStringRule();
		else
			return getNewRule();
	}
}
