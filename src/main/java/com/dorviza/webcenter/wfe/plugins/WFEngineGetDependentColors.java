/*
 * Workflow node that, for each input document version, takes the ordered master color references
 * held in one document-reference attribute and asks the color manager, through a configured DAM
 * cloud connection, for their dependent standards under the given substrate, printing technique,
 * ink type and optional finishing. The dependent color replaces each master in a target attribute,
 * masters with an empty dependent list are also listed in an optional missing-colors attribute,
 * and the version is saved. Each version is then routed to the ok output or the
 * missing-dependent-colors output. Execute is the synchronous entry and simply runs executeAsync;
 * the parameter methods describe the three configuration tabs and how their stored values are
 * resolved.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.CloudColorLicense;
import com.dorviza.webcenter.color.ColorMgrBean;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.dam.DAMConnection;
import com.dorviza.webcenter.src.dam.DAMConnectionDB;
import com.dorviza.webcenter.src.documentreference.DocumentReferenceAttributeUtil;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.DocumentReferenceAttributeMgrDB;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuterWithParameter;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineConstants;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.w3c.dom.Element;

public class WFEngineGetDependentColors extends WFEngineColorAbstractTask implements IAsyncNodeTrait
{
    private static final Logger			 log				         = LogMgr.getLogger(WFEngineGetDependentColors.class);

    /**
     * Menu tab keys returned by getMenus; parameters() selects each tab's parameter list by these
     * same strings.
     */
    private final static String			 INPUT				         = "dependentcolors.tab.input";
    private final static String			 OUTPUT				         = "dependentcolors.tab.output";
    private final static String			 CONFIGURATION		         = "dependentcolors.tab.configuration";

    /**
     * Parameter keys read by executeAsync through getParameter and matched again in
     * checkParameterStringValue to choose how a stored value is resolved.
     */
    private final static String			 sMasterColors		         = "dependentcolors.mastercolors";
    private final static String			 sDependentColors	         = "dependentcolors.dependentcolors";
    private final static String			 sMissingColors		         = "dependentcolors.missingcolors";
    private final static String			 sCloudConnectionID	         = "dependentcolors.connectionname";
    private final static String          sInkType                    = "dependentcolors.inktype";
    private final static String          sPrintingTechnique          = "dependentcolors.printingtechnique";
    private final static String          sSubstrate                  = "dependentcolors.substrate";
    private final static String          sFinishing                  = "dependentcolors.finishing";

    @Override
    public void Execute(WF_TTaskExecution iTaskExec) throws Exception
    {
        // A null trigger is passed because the synchronous path has no async trigger to react to.
        WFExecutionOutput output = executeAsync(iTaskExec, null);

        /*
         * Attach the execution output to the task.
         */
        addExecutionOutputToTaskAndSetConsumed(iTaskExec, output);
    }


    @Override
    public WFExecutionOutput executeAsync(WF_TTaskExecution iTaskExec, String asyncTrigger) throws Exception {
        // files and fileNames are read as parallel vectors: the same index gives a version ID and
        // its display name.
        Vector<String> files = iData.getFiles();
        Vector<String> fileNames = iData.getFileNames();

        /*
         * INPUT
         */
        if (files.isEmpty())
        {
            throw new WFEngineNodeExecutionException("wferror.noInputDocuments");
        }

        // The master and dependent attributes are mandatory, so a missing lookup stops the task
        // before any document is touched.
        String docMasterAttributeID = (String) getParameter(iTaskExec, sMasterColors);
        Attribute masterColorLocationAttributes = AttributeDB.getAttribute(docMasterAttributeID);
        if (masterColorLocationAttributes == null)
        {
            throw new WFEngineNodeExecutionException("wferror.noAttributeForColorReference");
        }

        String docReferenceAttributeID = (String) getParameter(iTaskExec, sDependentColors);

        Attribute targetColorLocationAttributes = AttributeDB.getAttribute(docReferenceAttributeID);
        if (targetColorLocationAttributes == null)
        {
            throw new WFEngineNodeExecutionException("wferror.noAttributeForColorReference");
        }

        // The missing-colors attribute is optional: when the stored value is not in ID format and
        // no attribute is found, docReferenceMissingColors stays null and the per-document lookup
        // for it is skipped.
        String docReferenceMissingColorsID = (String) getParameter(iTaskExec, sMissingColors);

        Attribute docReferenceMissingColors = AttributeDB.getAttribute(docReferenceMissingColorsID);
        if (IdGenerator.isIDFormat(docReferenceMissingColorsID) && docReferenceMissingColors == null) {
            // A non-default destination attribute was defined that can not be found
            throw new WFEngineNodeExecutionException("wferror.noAttributeForColorReference");
        }

        // The connection is loaded once up front and reused for every document's color lookup.
        String cloudConnectionID = (String) getParameter(iTaskExec, sCloudConnectionID);
        /*
         * Get the specified cloud connection
         */
        DAMConnection eskoCloud = new DAMConnection();

        DAMConnectionDB dAMConnectionDB = new DAMConnectionDB();
        if (!dAMConnectionDB.load(getWebCenterContext(), cloudConnectionID, eskoCloud))
        {
            throw new WFEngineNodeExecutionException("wferror.dependentcolors.nocloudconnection");
        }

        String substrate = (String) getParameter(iTaskExec, sSubstrate);
        String inktype = (String) getParameter(iTaskExec, sInkType);
        String printingTech = (String) getParameter(iTaskExec, sPrintingTechnique);
        String finishing = (String) getParameter(iTaskExec, sFinishing);

        // Substrate, ink type and printing technique are required conditions for the
        // dependent-standard lookup; finishing alone may be absent and is sent as an empty string.
        if (!StringUtils.checkForValue(substrate) || !StringUtils.checkForValue(inktype) || !StringUtils.checkForValue(printingTech)) {
            throw new WFEngineNodeExecutionException("wferror.missingConditions");
        }

        // set default for optional finishing
        finishing = finishing == null ? "" : finishing;

        DocumentMgrTMBean docMgrTMBean = getDocumentMgrTMBean();

        ColorMgrBean colorMgrBean = getColorMgrBean();
        // Results are gathered in hash sets, so the order of files on the outputs is not
        // guaranteed to match the input order.
        Collection<Pair<String, String>> okFiles = new HashSet<>();
        Collection<Pair<String, String>> warningFiles = new HashSet<>();
        for (int i = 0; i < files.size(); i++)
        {
            // Get the specified document and load it using the attribute name specified.
            String versionID = files.elementAt(i);
            String docName = fileNames.elementAt(i);

            // Each document is saved inside this loop, so an exception thrown for a later document
            // leaves the changes to earlier documents already saved.
            DocVersion docVersion = docMgrTMBean.findDocVersionByIdLocal(versionID);
            // referenceValue and missingColorsValue below are elements of this vector, and the
            // vector is set back on the version before saving, which is how their new references
            // reach the database.
            Vector<DocVerAttrValue> targetDocVerAttrValues = getDocumentMgrTMBean().loadAttributeByCategoryLocal(docVersion.getDocumentID(), docVersion.getObjectID());

            // Attributes are matched by name, ignoring case, and the first match wins.
            Optional<DocVerAttrValue> masterRefAttr = targetDocVerAttrValues.stream().filter(docAttr -> docAttr.getAttribute().getName().equalsIgnoreCase(masterColorLocationAttributes.getName())).findFirst();
            if(!masterRefAttr.isPresent()){
                log.log(Level.SEVERE,"The attribute you specified does not exist on the document version ID " + docVersion.getObjectID());
                throw new WFEngineNodeExecutionException("wferror.noColorReferenceAttribute");
            }

            Collection<String> colorIDs = new ArrayList<>(); // master color version IDs
            DocVerAttrValue masterValues = masterRefAttr.get();
            Vector<DocumentReferenceAttributeView> docRefValues = masterValues.getDocReferences();
            // Sorting by reference order fixes the order of colorIDs, which in turn fixes the
            // order of the written dependent and missing references.
            DocumentReferenceAttributeUtil.sortByOrder(docRefValues);
            if (docRefValues != null) {
                docRefValues.forEach( value -> colorIDs.add(value.getDocVersionID()));
            }

            // A document without any master reference fails the whole task rather than being
            // routed to an output.
            if(colorIDs.isEmpty()) {
                log.log(Level.SEVERE,"There are no master colors on the document " + docVersion.getObjectID());
                throw new WFEngineNodeExecutionException("wferror.dependentcolors.nomastercolors");
            }

            // The target attribute must exist on every document; there is no skip for documents
            // lacking it.
            Optional<DocVerAttrValue> docRefAttr = targetDocVerAttrValues.stream().filter(docAttr -> docAttr.getAttribute().getName().equalsIgnoreCase(targetColorLocationAttributes.getName())).findFirst();
            if(!docRefAttr.isPresent()){
                log.log(Level.SEVERE,"The attribute you specified does not exist on the document version ID " + docVersion.getObjectID());
                throw new WFEngineNodeExecutionException("wferror.noColorReferenceAttribute");
            }
            DocVerAttrValue referenceValue = docRefAttr.get();

            DocVerAttrValue missingColorsValue = null;
            // Only looked up when a missing-colors attribute was configured; otherwise
            // missingColorsValue stays null.
            if (docReferenceMissingColors != null)
            {

                Optional<DocVerAttrValue> missingColorsAttr = targetDocVerAttrValues.stream().filter(docAttr -> docAttr.getAttribute().getName().equalsIgnoreCase(docReferenceMissingColors.getName())).findFirst();
                if(!missingColorsAttr.isPresent()){
                    log.log(Level.SEVERE,"The attribute you specified does not exist on the document version ID " + docVersion.getObjectID());
                    throw new WFEngineNodeExecutionException("wferror.noColorReferenceAttribute");
                }

                missingColorsValue = missingColorsAttr.get();

            }

            // Look up the dependent colors of the master colors.
            HashMap<String, Collection<String>> colorMap = colorMgrBean.getDependentStandards(getWebCenterContext(), eskoCloud, colorIDs, substrate, printingTech, inktype, finishing);
            // colorVersionIDs keeps one entry per master in master order; missingColorVersionIDs
            // holds only masters that the lookup returned with an empty dependent list.
            List<String> colorVersionIDs = new ArrayList<String>();
            List<String> missingColorVersionIDs = new ArrayList<>();
            // Example: masters [A, B, C] with colorMap {A: [a1], B: []} and no key C give
            // colorVersionIDs [a1, B, C] and missingColorVersionIDs [B]; C keeps its master ID but
            // is not reported missing because it is absent from the map.
            colorIDs.forEach(masterID -> {
                String dependentColorID = null;
                if(colorMap.containsKey(masterID)) {
                    Collection<String> dependentIDs = colorMap.get(masterID);
                    if(dependentIDs.size() == 1) {
                        dependentColorID = dependentIDs.iterator().next();
                    }
                    else if(dependentIDs.size() > 1) {
                        log.log(Level.SEVERE, "There are multiple Dependent Colors for the given Master Color. Document version ID " + docVersion.getObjectID() + ", Master color ID: " + masterID);
                        throw new WFEngineNodeExecutionException("wferror.dependentcolors.multipledependentcolors");
                    }
                }
                if(dependentColorID != null) {
                    colorVersionIDs.add(dependentColorID);
                }
                else {
                    colorVersionIDs.add(masterID);
                    if(colorMap.containsKey(masterID))
                        missingColorVersionIDs.add(masterID);
                }
            });

            // The target attribute receives the substituted list, one entry per master.
            DocumentReferenceAttributeMgrDB.addDocumentReferenceValues(getWebCenterContext(), referenceValue, colorVersionIDs);
            DocumentReferenceAttributeMgrDB.addDocumentReferenceValues(getWebCenterContext(), missingColorsValue, missingColorVersionIDs);

            /*
             * Enable the modified values on the document version
             */
            docVersion.setAttributeList(targetDocVerAttrValues);
            getDocumentMgrTMBean().saveLocal(getWebCenterContext(), docVersion, false, new Operator("00001_0000000004"));

            // A single missing dependent is enough to route the document to the warning output.
            if(missingColorVersionIDs.size() > 0) {
                warningFiles.add(new Pair(docVersion.getObjectID(), docName));
            }
            else {
                okFiles.add(new Pair(docVersion.getObjectID(), docName));
            }
        }

        // Both output tokens start as copies of the incoming token data with the flag set to true,
        // and each receives only the files of its own set.
        WFEngineTokenData outDataOK = new WFEngineTokenData(iData, true);
        WFEngineTokenData outDataWarning = new WFEngineTokenData(iData, true);

        WFExecutionOutput output = new WFExecutionOutput();

        for(Pair<String,String> okFile : okFiles) {
            outDataOK.addFile(okFile.getLeft(), okFile.getRight());
        }
        // An output is attached only when it has files, so an empty branch emits nothing.
        if(!okFiles.isEmpty()) output.addOutputData("wfoutput.ok", outDataOK);

        for(Pair<String,String> warningFile : warningFiles) {
            outDataWarning.addFile(warningFile.getLeft(), warningFile.getRight());
        }
        if(!warningFiles.isEmpty()) output.addOutputData(WFEngineConstants.sMissingDependentColors, outDataWarning);

        return output;
    }

    @Override
    public Object[] getWorkflowOutputs()
    {
        // Each entry pairs an output name with its index; the error output is declared here but
        // executeAsync never adds data to it.
        return new Object[] { new Object[] { "wfoutput.ok", 0 },
                new Object[] { WFEngineConstants.sMissingDependentColors, 1 },
                new Object[] { WFEngineConstants.sOutputError, 2 } };
    }

    @Override
    public String getHelpTopic()
    {
        return "common/wc/reference/re_wc_GetDependentColors";
    }

    @Override
    public String getType()
    {
        return "dependentcolors";
    }

    @Override
    public String getIcon()
    {
        return  "/workflow/images/Color-Master-Dependent.png" ;
    }

    @Override
    public String[] getMenus() {
        return new String[]{INPUT, OUTPUT, CONFIGURATION};
    }

    @Override
    protected List<WFEngineAbstractTaskExecuterWithParameter.Parameter<?>> parameters(String menu) {
        List<WFEngineAbstractTaskExecuterWithParameter.Parameter<?>> list;
        // The INPUT tab carries the master attribute and the lookup conditions, OUTPUT the two
        // destination attributes, CONFIGURATION the DAM connection; any other menu string yields
        // an empty list.
        switch (menu) {
            case INPUT:
                list = WFEngineAbstractTaskExecuterWithParameter.Parameter.toList(
                        WFEngineAbstractTaskExecuterWithParameter.Parameter.defaultDocRefAttribute(sMasterColors, ""),
                        WFEngineAbstractTaskExecuterWithParameter.Parameter.string(sInkType, ""),
                        WFEngineAbstractTaskExecuterWithParameter.Parameter.string(sPrintingTechnique, ""),
                        WFEngineAbstractTaskExecuterWithParameter.Parameter.string(sSubstrate, ""),
                        WFEngineAbstractTaskExecuterWithParameter.Parameter.string(sFinishing, ""));
                break;
            case OUTPUT:
                list = WFEngineAbstractTaskExecuterWithParameter.Parameter.toList(
                        WFEngineAbstractTaskExecuterWithParameter.Parameter.defaultDocRefAttribute(sDependentColors, ""),
                        WFEngineAbstractTaskExecuterWithParameter.Parameter.defaultDocRefAttribute(sMissingColors, ""));
                break;
            case CONFIGURATION:
                list = WFEngineAbstractTaskExecuterWithParameter.Parameter.toList(
                        WFEngineAbstractTaskExecuterWithParameter.Parameter.damConnection(sCloudConnectionID, ""));
                break;
            default:
                list = Collections.emptyList();
        }
        return list;
    }

    @Override
    protected void checkParameterStringValue(Map<String, Object> nodeParameters, String key, String value, WF_TIteratorLogger iteratorLogger)
    {
        // Connection values are resolved with the damconnection. prefix and the three
        // document-reference attribute keys with docrefatt.; every other key falls back to the
        // parent's handling.
        if (Objects.equals(key, sCloudConnectionID))
        {
            resolveAndSetParameterValueOnly(nodeParameters, key, value, "damconnection.", iteratorLogger);
        }
        else if (key.equals(sMasterColors) || key.equals(sMissingColors) || key.equals(sDependentColors))
        {
            // Document Reference Attribute
            resolveAndSetParameterValueOnly(nodeParameters, key, value, "docrefatt.", iteratorLogger);
        }
        else
        {
            super.checkParameterStringValue(nodeParameters, key, value, iteratorLogger);
        }
    }

    @Override
    public Map<String, Collection<Element>> getParameterCustomData(Element node)
    {
        // Custom data is supplied only for the connection parameter: a JSON array naming the
        // accepted DAM provider and a labelOnTop flag set to 1, both built as elements of the
        // node's own XML document.
        Map<String, Collection<Element>> results =  new HashMap<>();
        Collection<Element>  elements = new HashSet<>();
        Element damProviders = node.getOwnerDocument().createElement("damProviders");
        JSONArray json = new JSONArray();
        json.put("EskoCloud-Color");
        damProviders.setTextContent(json.toString());
        elements.add(damProviders);

        Element labelOnTop = node.getOwnerDocument().createElement("labelOnTop");
        labelOnTop.setTextContent("1");
        elements.add(labelOnTop);

        results.put(sCloudConnectionID, elements);
        return results;
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    @Override
    public boolean isEnabled()
    {
        // The node is available only when the advanced cloud color license is present.
        return CloudColorLicense.hasAdvancedLicense();
    }

    @Override
    public int getDefaultMaxConcurrentExecutions() {
        // By default at most one execution of this node runs at a time.
        return 1;
    }
}
