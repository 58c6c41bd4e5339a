package com.dorviza.wf.route;

import com.barco.bg.core.server.Localization.Loc;
import com.dorviza.webcenter.log.LogMgr;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Rule that reads the job attribute and its own values as doubles and compares them with the
 * chosen operator. The values are kept as strings so that " | " separated alternatives and the
 * exact text survive saving and loading.
 */
public class WCWF_TRouteNumericRule extends WFR_TRouteRule {
	private static final Logger log = LogMgr.getLogger(WCWF_TRouteNumericRule.class);


    public enum Operators {RN_EQUAL,RN_LESS_OR_EQUAL,RN_LESS,RN_GREATER_OR_EQUAL,RN_GREATER,RN_BETWEEN,RN_NOT_EQUAL};



    private Operators mOperator = Operators.RN_EQUAL;
    private String mValue1 = "";
    private String mValue2 = "";

	public WCWF_TRouteNumericRule(WFR_TRouteAttribute inAttribute)
	{
		super(inAttribute);
		initAfterConstruction();
	}


    public void setOperator(final Operators inOperator)
    {
        mOperator = inOperator;
    }


    public Operators getOperator()
    {
        return mOperator;
    }


    /**
     * Set value 1 that will be used.
     *
     * @param inValue The value it will test the attribute of a job with.
     */
    public void setValue1(final String inValue)
    {
        mValue1 = inValue;
    }


    /**
     * Returns the value this rule should test the attribute of a job with.
     *
     * @return String The value this rule should test the attribute of a job with.
     */
    public String getValue1()
    {
        return mValue1;
    }


    /**
     * Set value 2 that will be used. It is the upper bound for the between operator.
     *
     * @param inValue The value it will test the attribute of a job with.
     */
    public void setValue2(final String inValue)
    {
        mValue2 = inValue;
    }


    /**
     * Returns the second value this rule should test the attribute of a job with.
     *
     * @return String The second value this rule should test the attribute of a job with.
     */
    public String getValue2()
    {
        return mValue2;
    }


	@Override
	public String getDefaultOutputName()
	{
		// Null values are shown as empty, so the output name never contains "null".
		String value1=mValue1, value2=mValue2;
		if(value1==null) {
			value1="";
		}
		if(value2==null) {
			value2="";
		}
		
		switch(mOperator)
        {
            case RN_EQUAL:
                return String.format("= %s", value1);

            case RN_LESS_OR_EQUAL:
                return String.format("<= %s", value1);

            case RN_LESS:
                return String.format("< %s", value1);

            case RN_GREATER_OR_EQUAL:
                return String.format(">= %s", value1);

            case RN_GREATER:
                return String.format("> %s", value1);

            case RN_BETWEEN:
                // Both bounds are shown, e.g. "1 >< 5".
                return String.format("%s >< %s", value1, value2);
                
            case RN_NOT_EQUAL:
            	// Only the not-equal label goes through translation.
            	return String.format(Loc.translate("<> %s"), value1);
        }
        // Reached only for an operator not listed above.
        return super.getDefaultOutputName();
	}


	@Override
    public Element toXML(final Element inXML)
    {
        final Element theNumericRuleNode = new Element("numericrule");
        Element theOperator = new Element("op");
        theOperator.setText(mOperator.name());
        theNumericRuleNode.addContent(theOperator);

        Element theValue1 = new Element("value_1");
        theValue1.setText(mValue1);
        theNumericRuleNode.addContent(theValue1);

        // value_2 is written only for between; fromXML then copies value_1 into the second value
        // when value_2 is absent.
        if(mOperator == Operators.RN_BETWEEN)
        {
            Element theValue2= new Element("value_2");
            theValue2.setText(mValue2);
            theNumericRuleNode.addContent(theValue2);
        }
        return super.toXML(theNumericRuleNode);
    }


    @Override
    public void fromXML(final Element xmlNode) throws DataConversionException
    {
        super.fromXML(xmlNode);
        // Defaults are reset first, so a node without op or value_1 does not keep values from an
        // earlier load.
        mOperator = Operators.RN_EQUAL;
        final Element theOperatorNode = xmlNode.getChild("op");
        if(theOperatorNode!=null)
        {
            // The text must match an enum constant name exactly, e.g. "RN_LESS"; any other text
            // makes valueOf throw IllegalArgumentException.
            mOperator = Operators.valueOf(theOperatorNode.getTextNormalize());
        }

        mValue1 = "";
        final Element theValue1Node = xmlNode.getChild("value_1");
        if(theValue1Node != null)
        {
        	//getText(): NEVER trim spaces!
            mValue1 = theValue1Node.getText();
        }

        // first set mValue2 to mValue1
        mValue2 = mValue1;
        // if there is some data for the second value set this too.
        final Element theValue2Node = xmlNode.getChild("value_2");
        // Without value_2 both values are equal, so a between rule loaded this way matches only
        // that one number.
        if(theValue2Node != null)
        {
            mValue2 = theValue2Node.getText();
        }
         
    }


    /**
     * Both rule values are split on " | " and every pair is tried; any match wins. E.g. value 1 "1
     * | 2" and value 2 "5" tries (1,5) and (2,5). A null input logs a warning and never matches.
     */
    @Override
    public boolean valueComplies(final Object inValue)
    {
    	if(inValue==null) {
    		log.log(Level.WARNING,"Failed to check router numeric rule for value null");
    		return false;
    	}
    	
    	String routerAttributeValue = inValue.toString();
    	
    	String[] multiValuePieces1 = WCWF_TRouteUtils.getMultiValuesFromAttribute(getValue1());
    	String[] multiValuePieces2 = WCWF_TRouteUtils.getMultiValuesFromAttribute(getValue2());
    	
    	for(String ruleValue1:multiValuePieces1) {
    		for(String ruleValue2:multiValuePieces2) {
    			if(valueCompliesImpl(routerAttributeValue,ruleValue1,ruleValue2)) {
    				return true;
    			}
    		}
    	}
    	return false;
    }


	/**
	 * A value that does not parse as a double logs a warning and counts as no match; no exception
	 * leaves this method. Between includes both bounds: 3 with bounds 1 and 5 matches, and so does
	 * 5.
	 */
	private boolean valueCompliesImpl(String leftValue,String ruleValue1,String ruleValue2) {
		double leftValueDouble = 0, ruleValue1Double = 0, ruleValue2Double = 0;
        try
        {
        	leftValueDouble = Double.parseDouble(leftValue);
        }
        catch(NumberFormatException ex)
        {
            log.log(Level.WARNING,"Failed to check router numeric rule for value " + leftValue + ". Will return no match.",ex);
            return false;
        }
        
        try {
        	ruleValue1Double = Double.parseDouble(ruleValue1);
    		ruleValue2Double = (mOperator == Operators.RN_BETWEEN) ? Double.parseDouble(ruleValue2) : 0;
        }
        catch(NumberFormatException ex)
        {
        	log.log(Level.WARNING,"Failed to check router numeric rule for value " + leftValue + " and rule values " + ruleValue1 + " and " + ruleValue2 + ". Will return no match.",ex);
            return false;
		}

        switch(mOperator)
        {
            case RN_EQUAL:
                return leftValueDouble == ruleValue1Double;

            case RN_LESS_OR_EQUAL:
                return leftValueDouble <= ruleValue1Double;

            case RN_LESS:
                return leftValueDouble < ruleValue1Double;

            case RN_GREATER_OR_EQUAL:
                return leftValueDouble >= ruleValue1Double;

            case RN_GREATER:
                return leftValueDouble > ruleValue1Double;

            case RN_BETWEEN:
                return (leftValueDouble >= ruleValue1Double) && (leftValueDouble <= ruleValue2Double);
                
            case RN_NOT_EQUAL:
            	return( leftValueDouble != ruleValue1Double);
        }
        // Reached only for an operator not listed above.
        return false;
	}

}
