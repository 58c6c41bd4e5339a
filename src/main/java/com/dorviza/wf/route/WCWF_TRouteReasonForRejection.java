/*
 * Reason-for-rejection router: on top of the base string-rule router it reads one flag from XML,
 * exposed through shouldRouteReasonsSeperately. It also builds rules from XML elements without
 * reading their content.
 */
package com.dorviza.wf.route;

import com.dorviza.webcenter.wfe.shared.Loc;

import org.jdom.DataConversionException;
import org.jdom.Element;

public class WCWF_TRouteReasonForRejection extends WCWF_TWCBaseRoute
{
	@Override
	public String getLayoutClassName() {
		return "com.dorviza.wf.ui.plugin.route.WCWF_TRouteReasonForRejectionLayout";
	}
	
	public String getID() {
		return "WCWF_TReasonForRejectionRouter";
	}

	public String getName() {
		return Loc.translate("router.reasonforrejection");
	}
	
	boolean routeReasonsSeperately;
	
	public boolean shouldRouteReasonsSeperately() {
		return routeReasonsSeperately;
	}
	
	@Override
	public void fromXML(Element xmlNode) throws DataConversionException {
		super.fromXML(xmlNode);
		
		 // The flag is reset first, so reloading XML without filter/handlepipesseperately yields
		 // false. Only the exact normalized text "TRUE" sets it, so "true" leaves it false.
		 routeReasonsSeperately=false;
         final Element theAttributeNode = xmlNode.getChild("filter");
         if(theAttributeNode != null)
         {
             final Element hanlePipesSeperatelyElement = theAttributeNode.getChild("handlepipesseperately");
             if(hanlePipesSeperatelyElement != null)
             {
            	 if(hanlePipesSeperatelyElement.getTextNormalize().equals("TRUE")) {
            		 routeReasonsSeperately=true;
            	 }
             }
         }    
	}
	
	/**
	 * The element's content is ignored and a fresh default rule is returned.
	 */
	public WFR_TRouteRule getRuleFromElement(Element rule) {
		return getNewRule();
	}

}
