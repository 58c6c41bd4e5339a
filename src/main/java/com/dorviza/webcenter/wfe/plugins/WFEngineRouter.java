/*
 * Sends incoming token data to named output channels chosen by a router class loaded by reflection
 * from the "filter" element of a workflow resource. Execute finds the resource named by the
 * "resourceref" task spec, builds the router, and routes either the whole token once or one
 * per-file token data for each input file, collecting results per channel in a map. "Error"
 * entries are emitted one by one, while every other channel gets its entries merged into one
 * output. toXML lists the router classes on offer, and checkResource validates a filter by loading
 * its router.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.barco.bg.core.server.Localization.Loc;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.webcenter.wfe.WFEngineFactory;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.plugins.router.WCWF_TBaseRouter;
import com.dorviza.webcenter.wfe.plugins.router.WCWF_TReasonForRejectionRouter;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.eng.WF_TWFResource;
import com.dorviza.wf.eng.WF_TWFToken;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.dorviza.wf.route.WCWF_TRouteDocumentAttribute;
import com.dorviza.wf.route.WCWF_TRouteDocumentName;
import com.dorviza.wf.route.WCWF_TRouteNumberOfDocuments;
import com.dorviza.wf.route.WCWF_TRouteProjectAttributeAttribute;
import com.dorviza.wf.route.WCWF_TRouteProjectFieldAttribute;
import com.dorviza.wf.route.WCWF_TRouteProjectStatusAttribute;
import com.dorviza.wf.route.WCWF_TRouteTaskSpecAttribute;
import com.dorviza.wf.route.WCWF_TRouteTextContentProperty;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import org.w3c.dom.Element;

public class WFEngineRouter extends WFEngineAbstractTaskExecuter
{
    /**
     * LoadRouter prepends this to the "class" attribute, so every router must live in this
     * package.
     */
    private static final String sPackage = "com.dorviza.webcenter.wfe.plugins.router.";

    static {
        // Runs once when the class loads, setting these localization context properties to empty
        // strings before any instance runs.
        Properties p = new Properties();
        p.setProperty("loc.debug", "");
        p.setProperty("dev.dat.locale", "");
        p.setProperty("bg.client.root", "");
        Loc.SetContextProperties(p);
    }

    @Override
    public String getType()
    {
        return "bsroute";
    }


    @Override
    public String getIcon()
    {
        return "/custom/workflow/wf_construct_route.png";
    }

    @Override
    public String getHelpTopic() {
        return "common/wc/concept/co_wc_Router";

    }
    
    @Override
    public void toXML(Element root) {
        super.toXML(root);
        // Each offered router class is written as a "routertype" child by full class name; the
        // text content router is only offered when isPCMEnabled is true.
        Element rTypes = root.getOwnerDocument().createElement("routertypes");
        addRouterType(WCWF_TRouteProjectFieldAttribute.class.getName(),rTypes);
        addRouterType(WCWF_TRouteProjectStatusAttribute.class.getName(),rTypes);
        addRouterType(WCWF_TRouteProjectAttributeAttribute.class.getName(),rTypes);
        addRouterType(WCWF_TRouteNumberOfDocuments.class.getName(),rTypes);
        addRouterType(WCWF_TRouteDocumentName.class.getName(),rTypes);
        addRouterType(WCWF_TRouteDocumentAttribute.class.getName(),rTypes);
        addRouterType(WCWF_TRouteTaskSpecAttribute.class.getName(),rTypes);
        addRouterType(WCWF_TReasonForRejectionRouter.class.getName(),rTypes);
        if (isPCMEnabled()) {
            addRouterType(WCWF_TRouteTextContentProperty.class.getName(),rTypes);
        }
        root.appendChild(rTypes);
    }

    private void addRouterType(String s, Element el) {
        // Created from the owner document of the given element so the new node can be appended to
        // it.
        Element rType = el.getOwnerDocument().createElement("routertype");
        rType.setTextContent(s);
        el.appendChild(rType);
    }

    @Override
    public void Execute(WF_TTaskExecution tskExec)
            throws Exception
            {
        WF_TWFToken tk = tskExec.getWFToken();

        String wfId = tk.getWFID();

        // Names the workflow resource that holds the router's filter configuration.
        String rscRef = tskExec.getTaskSpecDetail("resourceref");
        String inputs = null;
        inputs = iData.getTaskID();

        // Without a task ID there is nothing to route; consume the token
        if (inputs == null){
            tk.setConsumed();
            return;
        }

        WF_TWFResource rsc = tk.getWF().getResource(rscRef);

        if (rsc == null)
        {
            throw new WFEngineNodeExecutionException("ROUTER_NOT_CONFIGURED_OK");
        }

        try
        {
            // Only the first "filter" element of the resource is used.
            WCWF_TBaseRouter router = LoadRouter(wfId, (Element) rsc.getXML().getElementsByTagName("filter").item(0));
            // The router gets the project, the task and this executer as its context before any
            // Route call.
            router.setProject(getCurrentProject());
            router.setTask(getCurrentTask());
            router.setRouterContext(this);
            // Keyed by channel name; one token data can sit under several channels when Route
            // returns several names.
            Hashtable<String, Vector<WFEngineTokenData>> tokenDataMap = new Hashtable<String, Vector<WFEngineTokenData>>();
            // With zero files the per-file loop would run zero times and produce no output, so an
            // empty file list also takes this single-call path.
            if (router.isHandlingRouteAsOneToken() || iData.getFiles().size() == 0) { // advanced option of this router, receives the  token with the token data as usual but does not receive it one by one but altogether (no file iteration at all)
                Vector<String> partitions = router.Route(iData, getWebCenterContext());
                for (int j=0; j < partitions.size(); j++){
                    String channel = partitions.get(j);
                    Vector<WFEngineTokenData> tokens = tokenDataMap.get(channel);
                    if (tokens == null) {
                        tokens = new Vector<WFEngineTokenData>();
                        tokenDataMap.put(channel,tokens);
                    }
                    // The same iData object goes to every channel returned.
                    tokens.add(iData);
                }
            } else {
                for (int i=0; i < iData.getFiles().size(); i++)
                {
                    // Called before each file so each Route call starts from reset router outputs.
                    router.resetOutputs();
                    String docid = iData.getFiles().get(i);
                    String docname = iData.getFileNames().get(i);
                    // Refreshes the file smart names with this file's name and ID before Route
                    // runs for it.
                    reloadFileSmartNames(docname, docid);
                    // Built from iData with the flag set, then given only the current file through
                    // addFile.
                    WFEngineTokenData data = new WFEngineTokenData(iData, true);
                    data.addFile(docid, docname);
                    Vector<String> partitions = null;
                    try {
                        partitions = router.Route(data, getWebCenterContext());
                    } catch (Exception e) {
                        sLogger.log(Level.SEVERE, e.getMessage(), e);
                        data.addError(999, e.getMessage()); // We just want to use the errors container...
                        partitions = new Vector<String>();
                        partitions.add("Error");
                    }

                    for (int j=0; j < partitions.size(); j++){
                        String channel = partitions.get(j);
                        Vector<WFEngineTokenData> tokens = tokenDataMap.get(channel);
                        if (tokens == null) {
                            tokens = new Vector<WFEngineTokenData>();
                            tokenDataMap.put(channel,tokens);
                        }
                        tokens.add(data);
                    }
                }
            }
            // Hashtable keys come back in no fixed order, so the order of outputs across channels
            // is not defined.
            Enumeration<String> channels = tokenDataMap.keys();
            while (channels.hasMoreElements()) {
                String channel = channels.nextElement();
                // Error entries stay separate so each keeps its own error; for other channels,
                // files A and B both routed to "yes" give one merged "yes" output.
                if (channel.equals("Error")) {
                    Vector<WFEngineTokenData> tokens = tokenDataMap.get(channel);
                    for (int i = 0; i < tokens.size(); i++) {
                        tskExec.addOutData(channel, tokens.get(i));
                    }
                } else {
                    WFEngineTokenData channelData = iTokenDataHandler.MergeTokenData(tokenDataMap.get(channel));
                    tskExec.addOutData(channel, channelData);
                }
            }

            // Reached only after all outputs are added; on any exception the error is logged and
            // rethrown and the token stays unconsumed.
            tk.setConsumed();
        }
        catch (Exception e)
        {
            sLogger.log(Level.SEVERE, e.getMessage(), e);
            throw e;
        }

            }

    @Override
    public boolean isTransparent()
    {	
        return false;
    }

    /**
     * The "class" attribute is a simple name inside sPackage. For example
     * "WCWF_TReasonForRejectionRouter" becomes
     * "com.dorviza.webcenter.wfe.plugins.router.WCWF_TReasonForRejectionRouter".
     */
    private WCWF_TBaseRouter LoadRouter(String wfid, Element resourceContent) throws Exception
    {
        // A missing "class" attribute yields an empty string under DOM rules, so the name ends at
        // the package and loading throws.
        String routerImpl = sPackage + resourceContent.getAttribute("class");

        WCWF_TBaseRouter router = (WCWF_TBaseRouter) LoadConstructInstance(routerImpl);
        router.setWFID(wfid);
        router.setResourceContent(resourceContent);

        return router;
    }

    Object LoadConstructInstance(String classNam) throws Exception
    {
        // Loads and initializes the class through WFEngineFactory's class loader; newInstance
        // needs a public no-argument constructor.
        Class cl = Class.forName(classNam, true,   WFEngineFactory.class.getClassLoader());
        return cl.newInstance();
    }

    @Override
    protected void checkResource(Element resource, WF_TIteratorLogger logger) {
        super.checkResource(resource, logger);
        try {
            Element filter = (Element) resource.getElementsByTagName("filter").item(0);
            // The router is built with a null workflow ID only to run checkFilter; any exception
            // is printed, not passed to the logger.
            WCWF_TBaseRouter router = LoadRouter(null, filter);
            router.checkFilter(filter, logger, this);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Exposes resolveString publicly; Execute hands this executer to routers as their context.
     */
    public String resolveSmartName(String smartName){
    	    return resolveString(smartName);
    }

    @Override
    public boolean isVisible() {      
        return false;
    }
}
