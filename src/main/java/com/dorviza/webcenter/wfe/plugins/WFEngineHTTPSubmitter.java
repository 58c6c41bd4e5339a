/*
 * Workflow task that describes an HTTP-submit node to the editor and reads its settings.
 * getParameterKeys, getParameterClasses and getParameterTypes give four index-aligned parameters:
 * method, URL, post-fetch action and output. Each radio parameter is a Hashtable that maps an
 * option key to its sub-parameter wrappers. Execute reads the URL, method and post-fetch action
 * and prints them to standard output. It adds no out data and does not touch the token.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.shared.WFEngineParameterWrapper;
import com.dorviza.wf.eng.WF_TTaskExecution;

import java.util.Hashtable;

public class WFEngineHTTPSubmitter extends WFEngineAbstractTaskExecuter {

	private static String sMethod = "httpsubmitter.method";
	/**
	 * The POST and GET strings are the choice values offered for the method parameter, not
	 * parameter keys.
	 */
	private static String sPOSTMethod = "httpsubmitter.post";
	private static String sGETMethod = "httpsubmitter.get";
	
	private static String sURL = "httpsubmitter.url";
	
	private static String sPOSTFetchAction = "httpsubmitter.postfetchaction";
	
	private static String sDoNothing = "httpsubmitter.donothing";
	private static String sSaveInProject = "httpsubmitter.saveinproject";
	
	private static String sFolder = "httpsubmitter.folder";
	private static String sDocument = "httpsubmitter.documentname";
	
	private static String sOutput = "httpsubmitter.output";
	private static String sHTTPState = "httpsubmitter.httpstate";
	private static String sAdvanced = "httpsubmitter.wadvanced";
	
	private static String sXPath = "httpsubmitter.xpath";
	private static String sXPathValue = "httpsubmitter.xpathvalue";
	
	
	public String getType() {
		return "httpsubmitter";
	}

	public String getIcon() {
		return "/workflow/images/AutomaticTask-get-data-from-webserver.png";
	}

	public boolean isTransparent() {
		return false;
	}

	public void Execute(WF_TTaskExecution iExecution) throws Exception {

		String url = (String) getParameter(iExecution, sURL);
		String method = (String) getParameter(iExecution, sMethod);
		String postfetch = (String) getParameter(iExecution, sPOSTFetchAction);
		
		System.out.println(url);
		System.out.println(method);
		System.out.println(postfetch);
		
	}

	public String[] getParameterKeys() {
		// The order here must match getParameterClasses and getParameterTypes: Enum method, String
		// URL, then two radio parameters.
		return new String[] { sMethod, sURL, sPOSTFetchAction,sOutput};
	}

	
	public Object[] getParameterClasses() {
		// Choices for the "Enum" method parameter.
		String[] choices = new String[2];
		choices[0] = sPOSTMethod;
		choices[1] = sGETMethod;
		
		String helpURL = "http://example.com/GetDocument/";
		
		Hashtable<String, WFEngineParameterWrapper[]> response = new Hashtable<String, WFEngineParameterWrapper[]>();
			
				// Sub-parameters shown when "save in project" is picked, with a "[root]" folder
				// default and a "<filename/>" document default.
				WFEngineParameterWrapper folder = new WFEngineParameterWrapper(sFolder,"String", "[root]");
				WFEngineParameterWrapper document = new WFEngineParameterWrapper(sDocument, "String", "<filename/>");
				
		// An empty wrapper array means the option has no sub-parameters.
		response.put( sDoNothing, new WFEngineParameterWrapper[0] );		
		response.put( sSaveInProject, new WFEngineParameterWrapper[] { document, folder } );
		
		
		// Output radio: plain HTTP state, or the advanced option with an XPath and an expected
		// value, both empty by default.
		Hashtable<String, WFEngineParameterWrapper[]> output = new Hashtable<String, WFEngineParameterWrapper[]>();
			
		WFEngineParameterWrapper xpath = new WFEngineParameterWrapper(sXPath,"String", "");
		WFEngineParameterWrapper xpathvalue = new WFEngineParameterWrapper(sXPathValue, "String", "");
		
		output.put( sHTTPState, new WFEngineParameterWrapper[0] );		
		output.put( sAdvanced, new WFEngineParameterWrapper[] { xpath, xpathvalue } );
		
		
		// A Hashtable gives no iteration order, so the order in which radio options are enumerated
		// is not fixed by this code.
		return new Object[] {choices, helpURL, response, output };
	}

	public String[] getParameterTypes() {
		return new String[] { "Enum" , "String" ,"radio","radio"};
	}
	
	
	public String getHelpTopic(){
		return "common/wc/topic/to_systemandautonodetypes";
	}
}
