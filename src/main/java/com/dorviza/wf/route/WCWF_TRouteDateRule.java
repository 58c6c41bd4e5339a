/*
 * Router rule that compares an attribute value with thresholds, both parsed as long integers, as
 * either earlier (<) or later (>=). The threshold string may hold several values, split by
 * WCWF_TRouteUtils.getMultiValuesFromAttribute, and the rule matches if any one of them matches.
 * Operator and threshold are written under a numericrule element.
 */
package com.dorviza.wf.route;

import com.dorviza.webcenter.log.LogMgr;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.DataConversionException;
import org.jdom.Element;

public class WCWF_TRouteDateRule extends WFR_TRouteRule
{
    private static final Logger log = LogMgr.getLogger(WCWF_TRouteDateRule.class);

    
	public enum Operators {RD_LATER, RD_EARLIER};
	
	private Operators mOperator;
	private String mValue1;
	
	public WCWF_TRouteDateRule(WFR_TRouteAttribute inAttribute)
	{
		super(inAttribute);
		mOperator = Operators.RD_LATER;
		mValue1 = "";
		initAfterConstruction();
	}

	public void setOperator(Operators inOperator)
	{
		mOperator = inOperator;
	}

	public Operators getOperator()
	{
		return mOperator;
	}

	public void setValue1(String inValue)
	{
		mValue1 = inValue;
	}

	public String getValue1()
	{
		return mValue1;
	}

	public String getDefaultOutputName()
	{
		// Builds the default label from the operator and the threshold; e.g. "100" gives "< 100"
		// for RD_EARLIER and ">= 100" for RD_LATER.
		String defValue = mValue1;
		if (null == defValue)
			defValue = "";
		switch (mOperator)
		{
		case RD_EARLIER:
			return "< " + defValue;
		case RD_LATER:
			return ">= " + defValue;
		default:
			return super.getDefaultOutputName();
		}
	}
	
	public Element toXML(Element inXML)
	{
		Element theNumericRuleNode = new Element("numericrule");
		
		Element theOperator = new Element("op");
		theOperator.setText(mOperator.name());
		theNumericRuleNode.addContent(theOperator);
		
		Element theValue1 = new Element("value_1");
		theValue1.setText(mValue1);
		theNumericRuleNode.addContent(theValue1);
		
		return super.toXML(theNumericRuleNode);
	}
	
	public void fromXML(Element xmlNode) throws DataConversionException
	{
		super.fromXML(xmlNode);

		// With no op element the operator falls back to RD_EARLIER, unlike the constructor's
		// RD_LATER. Op text that is not an enum name makes valueOf throw IllegalArgumentException.
		mOperator = Operators.RD_EARLIER;
		Element theOperatorNode = xmlNode.getChild("op");
		if (null != theOperatorNode)
		{
			mOperator = Operators.valueOf(theOperatorNode.getTextNormalize());
		}

		mValue1 = "";
		Element theValue1Node = xmlNode.getChild("value_1");
		if (null != theValue1Node)
		{
			mValue1 = theValue1Node.getText();
		}
	}

	public boolean valueComplies(Object inValue)
	{
		// A null value never matches and is logged as a warning; any other value is compared
		// through its toString text.
		if (null == inValue)
		{
			log.log(Level.WARNING, "Failed to check router date rule for value null");
			return false;
		}
		
		String stringValue = inValue.toString();
		
		String[] multiValuePieces = WCWF_TRouteUtils.getMultiValuesFromAttribute(getValue1());		

		for (String ruleValue : multiValuePieces)	{
			if (valueCompliesImpl(stringValue, ruleValue))		{
				return true;
			}
		}                
		return false;
	}
		                
	private boolean valueCompliesImpl(String leftValue, String ruleValue) {
		try
		{
			// Both sides must parse as long; e.g. "50" against "100" matches RD_EARLIER (50 < 100)
			// and fails RD_LATER. Unparsable text is logged and counts as no match, so the
			// remaining pieces are still tried.
			long leftValueLong = Long.parseLong(leftValue);
			long rightValueLong = Long.parseLong(ruleValue);
			switch (mOperator)
			{
			case RD_EARLIER:
				return (leftValueLong < rightValueLong);
			case RD_LATER:
				return (leftValueLong >= rightValueLong);
			}
		}
		catch (NumberFormatException ex)
		{
			log.log(Level.WARNING, "Failed to check router date rule for value " + leftValue + " and rule value " + ruleValue + ". Will return no match.", ex);
			return false;
		}
		return false;
	}
}
