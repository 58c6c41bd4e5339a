package com.dorviza.wf.route;

import java.util.Iterator;
import java.util.List;

import org.jdom.DataConversionException;
import org.jdom.Element;

public abstract class WCWF_TWCBaseRoute extends WFR_TRouteAttribute
{

	public abstract String getLayoutClassName();

	/**
	 * Returns if this router is case sensitive in string comparisons.
	 * 
	 * @return boolean True if comparisons will be done case sensitive.
	 */
	public boolean getCaseSensitiveCompare()
	{
		// Read from the first rule only; false when there are no rules or the first is not a
		// string rule.
		if(getRulesCount() > 0 && getRule(0) instanceof WFR_TRouteStringRule)
		{
			return ((WFR_TRouteStringRule) getRule(0)).getCaseSensitive();
		}
		return false;
	}


	/**
	 * Sets the case sensitive comparison state of ALL rules in this router instance.
	 * 
	 * @param inCCCompare True if string comparion should be case sensitive.
	 */
	public void setCaseSensitiveCompare(final boolean inCCCompare)
	{
		// Rules that are not string rules are left unchanged.
		for(int i = 0; i < getRulesCount(); i++)
		{
			final WFR_TRouteRule theRule = getRule(i);
			if(theRule instanceof WFR_TRouteStringRule)
			{
				((WFR_TRouteStringRule) theRule).setCaseSensitive(inCCCompare);
			}
		}
	}


	/**
	 * Returns the name of the parameter, the output value of the attribute is mapped to.
	 * 
	 * @return String Name of the parameter this attribute maps its output to.
	 */
	public String getParameterKey()
	{
		return mParameterKey;
	}

	/**
	 * Sets the parameter key this attribute maps the output value to.
	 */
	public void setParameterKey(String inParameterKey)
	{
		mParameterKey = inParameterKey;
	}

	
	private String mParameterKey = new String();
	private Element subParameters;

	public WCWF_TWCBaseRoute()
	{
		super();
		// Called from the constructor, so subclass overrides run before the subclass field
		// initializers; their fields still hold null or default values here.
		initAfterConstruction();
	}

	public Element getSubParameters() {
		return subParameters;
	}
	
	public void setSubParameters(Element subParameters) {
		this.subParameters = subParameters;
	}
	
	/**
	 * Returns the Value of the first "parameter" child whose Name matches, ignoring case. Returns
	 * null when nothing matches or no sub parameters are set.
	 */
	public String getSubParameterValue(String paramName) {
		String paramValue = null;
		if(subParameters!= null) {
			List<Element> elementList = subParameters.getChildren("parameter");
			for(Element param:elementList) {
				String name = param.getChildText("Name");
				if(name != null) {
					if(name.equalsIgnoreCase(paramName)) {
						paramValue = param.getChildText("Value");
						break;
					}
				}
			}
		}
		return paramValue;
	}


	public WFR_TRouteRule getNewRule()
	{
		final WFR_TRouteStringRule theStringRule = new WCWF_TRouteStringRule(this);
		// A new rule copies the case sensitivity of the first rule, so all rules compare the same
		// way.
		if(getRulesCount() > 0 && getRule(0) instanceof WFR_TRouteStringRule)
		{
			theStringRule.setCaseSensitive(((WFR_TRouteStringRule) getRule(0)).getCaseSensitive());
		}
		return theStringRule;
	}

	
	@Override
	public Element toXML(final Element theXMLNode)
	{		
		final Element theAttributeNode = super.toXML(theXMLNode);
		final Element theParameterKey = new Element("parameter");
		theParameterKey.setText(mParameterKey);
		theAttributeNode.addContent(theParameterKey);
		if(subParameters != null) {
			theAttributeNode.addContent((Element) subParameters.clone());
		}
		return theAttributeNode;

	}


	@Override
	public void fromXML(final Element xmlNode) throws DataConversionException
	{
		super.fromXML(xmlNode);

		// The parameter key is reset, but subParameters is only replaced when a subparameters
		// child exists; otherwise the earlier element stays.
		mParameterKey = new String();
		final Element theAttributeNode = xmlNode.getChild("filter");
		if(theAttributeNode != null)
		{
			final Element theParameterKey = theAttributeNode.getChild("parameter");
			if(theParameterKey != null)
			{
				mParameterKey = theParameterKey.getText();
			}
			Element subParamsNode = theAttributeNode.getChild("subparameters");
			if(subParamsNode != null) {
				subParameters=subParamsNode;
			}
		}
	}
	
	
}
