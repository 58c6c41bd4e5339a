/*
 * Shared base for workflow routers. Each subclass's Route calls setAttribute with a fresh route
 * attribute. That call parses the stored resource XML into the attribute and resolves router
 * smartnames in its rules. Route then feeds values to routeObject, which gathers the distinct
 * output names in mOutputs. The resource content, project and router context are set through the
 * setters before Route runs. checkFilter is a separate path that rewrites rule values and
 * parameters inside a DOM filter in place, using resolveRuleValue and resolveParameterValue, which
 * subclasses may override.
 */
package com.dorviza.webcenter.wfe.plugins.router;

import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.wfe.plugins.WFEngineRouter;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.dorviza.wf.route.WCWF_TRouteDateRule;
import com.dorviza.wf.route.WCWF_TRouteEnumRule;
import com.dorviza.wf.route.WCWF_TRouteNumericRule;
import com.dorviza.wf.route.WCWF_TRouteStringRule;
import com.dorviza.wf.route.WFR_TRouteAttribute;
import com.dorviza.wf.route.WFR_TRouteRule;
import com.dorviza.wf.route.WFR_TRouteUnmatchedRule;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.input.DOMBuilder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class WCWF_TBaseRouter {

	/**
	 * Attribute built by setAttribute; while it is null, routeObject adds nothing.
	 */
	protected WFR_TRouteAttribute mAttribute;
	/**
	 * Distinct output names added by routeObject and error. Route returns this same vector, and it
	 * keeps growing across calls until resetOutputs empties it.
	 */
	protected Vector<String> mOutputs = new Vector<String>();
	/**
	 * DOM element that setAttribute converts to JDOM and loads into the attribute.
	 */
	protected Element iResourceContent;
	protected String iWFID;

	protected Logger sLogger = LogMgr.getLogger(WCWF_TBaseRouter.class);

	protected Project iProject;
	protected ProjectWcTask iTask;
	/**
	 * Engine router used for smartname resolution; when null, resolveRouterSmartnamesInRules
	 * leaves every rule value unchanged.
	 */
	protected WFEngineRouter iRouterContext;

	/**
	 * Implementations add outputs through routeObject and return mOutputs.
	 */
	public abstract Vector<String> Route(WFEngineTokenData inToken,
			AppContext ac) throws Exception;

	public void setRouterContext(WFEngineRouter context) {
		iRouterContext = context;
	}

	public void setProject(Project project) {
		this.iProject = project;
	}

	public void setTask(ProjectWcTask task) {
		this.iTask = task;
	}

	public void setResourceContent(Element resourceContent) {
		if (iResourceContent == null) {// only the first resource content is kept;
										// later calls do not overwrite it
			iResourceContent = resourceContent;
		}
	}

	public void setWFID(String id) {
		iWFID = id;
	}

	/**
	 * Route hands out this vector itself, so clearing it also empties any result a caller still
	 * holds.
	 */
	public void resetOutputs() {
		mOutputs.removeAllElements();
	}

	/**
	 * The order matters: the rules only exist after fromXML has read the wrapped copy of the
	 * resource content, and only then can their smartnames be resolved.
	 */
	protected void setAttribute(WFR_TRouteAttribute inAttribute, AppContext ctx) {
		mAttribute = inAttribute;

		try {
			DOMBuilder builder = new DOMBuilder();
			// DOMBuilder turns the w3c DOM element into a JDOM element.
			org.jdom.Element filter = builder.build(iResourceContent);

			org.jdom.Element theIncludeExtension = new org.jdom.Element(
					"wrapper");
			theIncludeExtension.addContent((org.jdom.Element) filter.clone());
			mAttribute.fromXML(theIncludeExtension);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Rule values are smartnames. These smartnames can be router-specific, but are not resolved by the generic exit plugin
		// Resolve all router-specific smartnames in the rule values
		resolveRouterSmartnamesInRules(ctx);
	}
	
	/**
	 * Replaces rule values with the router context's smartname resolution. String and enum rules
	 * have one value, date rules only value1, and numeric rules both value1 and value2. Unmatched
	 * rules are skipped silently, and any other rule type is logged as a warning and left as is.
	 */
	protected void resolveRouterSmartnamesInRules(AppContext ctx) {
		if (iRouterContext != null) {
			for (int i = 0; i < mAttribute.getRulesCount(); i++) {
				WFR_TRouteRule rule = mAttribute.getRule(i);
				if (rule instanceof WCWF_TRouteStringRule) {
					WCWF_TRouteStringRule stringRule = (WCWF_TRouteStringRule)rule;
					String resolvedValue = iRouterContext.resolveSmartName(stringRule.getValue());
					stringRule.setValue(resolvedValue);
				} else if (rule instanceof WCWF_TRouteDateRule) {
					WCWF_TRouteDateRule dateRule = (WCWF_TRouteDateRule)rule;
					String resolvedValue = iRouterContext.resolveSmartName(dateRule.getValue1());
					dateRule.setValue1(resolvedValue);
				} else if (rule instanceof WCWF_TRouteNumericRule) {
					WCWF_TRouteNumericRule numericRule = (WCWF_TRouteNumericRule)rule;
					String resolvedValue = iRouterContext.resolveSmartName(numericRule.getValue1());
					numericRule.setValue1(resolvedValue);
					resolvedValue = iRouterContext.resolveSmartName(numericRule.getValue2());
					numericRule.setValue2(resolvedValue);
				} else if (rule instanceof WCWF_TRouteEnumRule) {
					WCWF_TRouteEnumRule enumRule = (WCWF_TRouteEnumRule)rule;
					String resolvedValue = iRouterContext.resolveSmartName(enumRule.getValue());
					enumRule.setValue(resolvedValue);
				} else if (!(rule instanceof WFR_TRouteUnmatchedRule)) {
					sLogger.log(Level.WARNING, "Unknown rule instance " + rule.getClass() + ". This rule will not have resolved smartnames.");
				}
			}
		}
		
	}

	/**
	 * Maps one value to an output through the attribute and adds that output only once. For
	 * example, two file names that map to the same output leave a single entry. A string that
	 * still holds unresolved names goes to "Error" instead.
	 */
	protected void routeObject(Object inObject) {
		if (mAttribute == null)
			return;

		if (inObject instanceof String &&
				!T_TName.IsFullyResolved((String)inObject)) {

			// Log an error and perform handling for the "no match
			// found" case.
			sLogger.log(Level.WARNING, "String route object is not fully resolved " + inObject);			
			error();
			return;
		}

		String theOutput = mAttribute.determineOutputForValue(inObject);

		if (!mOutputs.contains(theOutput))
			mOutputs.add(theOutput);
	}

	/**
	 * "Error" is added at most once, however many values fail.
	 */
	protected void error() {
		if (!mOutputs.contains("Error"))
			mOutputs.add("Error");
	}
	
	/**
	 * Returns the value unchanged here; the attribute routers override it to resolve with the
	 * "att." prefix.
	 */
	protected String resolveParameterValue(String paramValue, WF_TIteratorLogger logger, WFEngineRouter router) {
		return paramValue;
	}

	/**
	 * The router writes its result into a throwaway map under the key "value". If nothing is
	 * stored there, the original text is returned.
	 */
	protected String resolveRuleValue(String ruleValue, WF_TIteratorLogger logger, WFEngineRouter router) {
		Map<String, Object> params = new HashMap<String, Object>();
		router.resolveAndSetParameterValueOnlyWithSmartnames(params, "value", ruleValue, logger);
		String out = (String) params.get("value");
		if (out != null) {
			return out;
		} else {
			return ruleValue;
		}
		
		
	} //resolveRuleValue

	/**
	 * For each element named ruletag anywhere in the filter, resolves the text of the first
	 * descendant under each listed value name. The text is written back only when the resolution
	 * changed it.
	 */
	private void checkRule(String ruletag, String[] ruleValueNames,
			Element filter, WF_TIteratorLogger logger, WFEngineRouter router) {
		NodeList ruleList = filter.getElementsByTagName(ruletag);
		for (int i = 0; i < ruleList.getLength(); i++) {
			Element theRule = (Element) ruleList.item(i);
			for (String ruleValueName : ruleValueNames) {
				NodeList values = theRule
						.getElementsByTagName(ruleValueName);
				if (values.getLength() > 0) {
					Element value = (Element) values.item(0);
					String ruleValue = value.getTextContent();
					String newValue = resolveRuleValue(ruleValue, logger,
							router);

					// Update the rule content only if the new value is
					// different from the current value
					if (!newValue.equals(ruleValue)) {
						value.setTextContent(newValue);
					}
				}
			}
		}

	} //checkRule
	

	/**
	 * Expects Name and Value descendants. The name text is resolved first. If Value contains
	 * parameter elements, each one is handled by recursion; otherwise the Value text itself is
	 * resolved. An element not named "parameter" (in any case) is ignored.
	 */
	private void resolveParameter(Element paramElem,
			WF_TIteratorLogger logger, WFEngineRouter router) {

		if (paramElem == null)
			return;

		if (paramElem.getNodeName().equalsIgnoreCase("parameter")) {
			// Get the parameter name and value elements
			Element paramNameElem = (Element) paramElem
					.getElementsByTagName("Name").item(0);
			Element paramValueElem = (Element) paramElem
					.getElementsByTagName("Value").item(0);

			String paramName = paramNameElem.getTextContent();
			if (!paramName.equals("")) {

				String newName = resolveRuleValue(paramName, logger,
						router);
				if (!paramName.equals(newName)) {
					paramNameElem.setTextContent(newName);
				}
			}

			// Resolve the nested parameters of this parameter, if any
			NodeList subParamNodes = paramValueElem
					.getElementsByTagName("parameter");
			if (subParamNodes.getLength() > 0) {
				for (int sub = 0; sub < subParamNodes.getLength(); sub++) {
					Element subParamElem = (Element) subParamNodes
							.item(sub);

					// Call this method recursively
					resolveParameter(subParamElem, logger, router);
				}
			} else {
				String paramValue = paramValueElem.getTextContent();
				if (!paramValue.equals("")) {
					// normal value, resolve it
					String newValue = resolveRuleValue(paramValue, logger,
							router);
					if (!paramValue.equals(newValue)) {
						paramValueElem.setTextContent(newValue);
					}
				}
			}
		}

	} //resolveParameter
	 
	 
	/**
	 * Rewrites the filter in place. Enum, string and numeric rule values go through
	 * resolveRuleValue. The text of the first parameter element goes through
	 * resolveParameterValue. Each parameter under the first subparameters element goes through
	 * resolveParameter. Date rules are not visited here.
	 */
	public void checkFilter(Element filter,
			WF_TIteratorLogger logger,
			WFEngineRouter router) {
		
		// Rule values
		checkRule("enumrule", new String[]{"value"}, filter, logger, router);
		checkRule("stringrule", new String[]{"value"}, filter, logger, router);
		checkRule("numericrule", new String[]{"value_1", "value_2"}, filter, logger, router);

		// Handle the first "parameter" element
		NodeList parameterlist = filter.getElementsByTagName("parameter");
		if (parameterlist.getLength() > 0) {
			Element parameterEl = (Element) parameterlist.item(0);
			String parameterValue = parameterEl.getTextContent();
			if (!parameterValue.equals("")) {
					// normal value, resolve it
					String newValue = resolveParameterValue(parameterValue, logger, router);
					//if script return value starts with < and ends with /> remove both
					if ( newValue.startsWith("<") && newValue.endsWith("/>") ) {
						// For "<abc/>" the length is 6 and indexOf("/>") is 4, so substring(1, 4)
						// gives "abc". Only text before the first "/>" is kept.
						newValue = newValue.substring("<".length(),newValue.indexOf("/>"));
					}
					if (!parameterValue.equals(newValue)) {
						parameterEl.setTextContent(newValue);
					}
			}
		}

		// Process the "subparameters" element
		NodeList subParameters = filter.getElementsByTagName("subparameters");
		if (subParameters.getLength() > 0) {
			Element suParamsElem = (Element)subParameters.item(0);
			NodeList subParamlist = suParamsElem.getElementsByTagName("parameter");
			for (int s = 0; s < subParamlist.getLength(); s++) {
				Element paramElem = (Element)subParamlist.item(s);
				resolveParameter(paramElem, logger, router);
			}
		}
	} //checkFilter
	
	/**
	 * Returns false here; the document-count router overrides this to true.
	 */
	public boolean isHandlingRouteAsOneToken() {
		return false;
	} //isHandlingRouteAsOneToken


}
