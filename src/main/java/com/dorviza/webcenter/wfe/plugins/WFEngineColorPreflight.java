/*
 * Checks, for each file in the workflow token, whether the color documents it references match an
 * expected color set, and records the result on the file. executeAsync reads and validates every
 * node parameter first, then executePreflightChecks loops over the files. For each file,
 * getActualColorDocList splits the referenced colors into actual and ignored sets using the ignore
 * rules, and the file is routed to the succeeded or warning output. The file's status and report
 * attributes are then written and the document version saved. One color-properties map is shared
 * by the whole run: it is filled for the expected colors, extended with each referenced color, and
 * read for display names.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.barco.bg.core.server.templatenames.T_EIncompatibleTypeException;
import com.barco.bg.core.server.templatenames.T_ENoSuchKeyException;
import com.barco.bg.core.server.templatenames.T_TName;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.CategoryCache;
import com.dorviza.webcenter.cache.CloudColorLicense;
import com.dorviza.webcenter.color.ColorMgrUtil;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.wfe.WFEngineNodeExecutionException;
import com.dorviza.webcenter.wfe.WFExecutionOutput;
import com.dorviza.webcenter.wfe.nodetraits.IAsyncNodeTrait;
import com.dorviza.webcenter.wfe.shared.WFEngineConstants;
import com.dorviza.webcenter.wfe.shared.WFEngineCustomSmartnameWrapper;
import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.wf.eng.WF_TTaskExecution;
import com.dorviza.wf.iterator.WF_TIteratorLogger;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.naming.NamingException;

public class WFEngineColorPreflight extends WFEngineColorAbstractTask implements IAsyncNodeTrait {

    /**
     * Menu keys returned by getMenus; parameters(menu) switches on them to pick the node
     * parameters each tab shows.
     */
    private static final String SPECIFICATIONS = "colorpreflight.tab.spec";
    private static final String ACTUALCOLORS = "colorpreflight.tab.actual";
    private static final String IGNORE = "colorpreflight.tab.Ignore";
    private static final String RESULT = "colorpreflight.tab.Result";

    /**
     * Parameter keys read through getParameter or getRawParameter at execution time, and matched
     * by name in checkParameterStringValue when the node configuration is resolved.
     */
    private static final String sDocColors = "colorpreflight.docColors";
    private static final String sDirectcolorSpec = "colorpreflight.colorSpec";
    private static final String spaletteSpec = "colorpreflight.paletteSpec";
    private static final String spaletteColor = "colorpreflight.paletteColor";
    private static final String sIgnoreColorsSpec = "colorpreflight.ignoreColor";
    private static final String sPreflightStatusAtt = "colorpreflight.preflightStatusAtt";
    private static final String sPreflightReportAtt = "colorpreflight.preflightResultAtt";
    private static final String sPreflightReportValue = "colorpreflight.preflightResult";

    /**
     * Keys inside each ignore-rule row map read by parseAndValidateIgnoreColorRow; ignoreAttField
     * is also resolved as an attribute ID in checkParameterStringValue.
     */
    private static final String ignoreAttField = "attributes_dropdown";
    private static final String ignoreConditionField = "condition_dropdown";
    private static final String ignoreValueField = "value_smartinput";
    /**
     * Texts written to the status attribute by setPreflightStatus, chosen by which of the
     * additional and missing name lists have a value.
     */
    private static final String preflightStatusAdditionalColors = "Additional Colors";
    private static final String preflightStatusMissingColors = "Missing Colors";
    private static final String preflightStatusBothAdditionalAndMissingColors = "Both Additional & Missing Colors";
    private static final String preflightStatusMatchedColors = "Matched Colors";

    /**
     * One ignore rule: the attribute whose value in a referenced color's properties is tested, the
     * condition (only "Contains" and "Matches" have an effect in getActualColorDocList) and the
     * text it is compared with.
     */
    private class IgnoreColorFieldRow {
        private String attribute;
        private String condition;
        private String value;

        public String getAttribute() {
            return this.attribute;
        }

        public void setAttribute(String attribute) {
            this.attribute = attribute;
        }

        public String getCondition() {
            return this.condition;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }

        public String getValue() {
            return this.value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    @Override
    public void Execute(WF_TTaskExecution task) throws Exception {
        // Runs the same check as the async entry point, with no trigger, and hands the result
        // straight to the task.
        WFExecutionOutput executionOutput = executeAsync(task, null);
        addExecutionOutputToTaskAndSetConsumed(task, executionOutput);
    }

    @Override
    public WFExecutionOutput executeAsync(WF_TTaskExecution task, String asyncTrigger) throws Exception {
        // All configuration is read and validated before any file is touched, so a misconfigured
        // node throws before any document is saved.
        Attribute incomingDocColorRefAtt = getIncomingDocColorRefAtt(task);
        Set<String> expectedColorsSet = getColorSpecifications(task, sDirectcolorSpec, spaletteSpec, spaletteColor, true);
        Object ignoreColors = getParameter(task, sIgnoreColorsSpec);
        List<IgnoreColorFieldRow> ignoreColorsFieldList = parseAndValidateIgnoreColorRow(ignoreColors);
        Attribute preflightStatusAtt = getPreflightStatusAtt(task);
        Attribute preflightReportAtt = getPreflightReportAtt(task);
        String preflightReportValue = getPreflightReportValue(task);
        // getActualColorDocList adds each referenced color's properties to this same map, and
        // getColorsNameList later reads display names from it for both expected and referenced
        // colors.
        Map<String, Properties> colorProps = ColorMgrUtil.getColorsProperties(getWebCenterContext(), expectedColorsSet);
        return executePreflightChecks (
            incomingDocColorRefAtt, 
            ignoreColorsFieldList,
            colorProps,
            expectedColorsSet,
            preflightStatusAtt,
            preflightReportAtt,
            preflightReportValue);
    }

    /**
     * Compares and records the colors of every file in iData, returning outputs that hold the
     * files under succeeded or warning.
     */
    private WFExecutionOutput executePreflightChecks(Attribute incomingDocColorRefAtt, List<IgnoreColorFieldRow> ignoreColorsFieldList, Map<String, Properties> colorProps, Set<String> expectedColorsSet, Attribute preflightStatusAtt, Attribute preflightReportAtt, String preflightReportValue) throws Exception {
        
        WFExecutionOutput output = new WFExecutionOutput();

        // Files are processed one by one; a missing version throws at that file, after earlier
        // files in the loop were already saved.
        for (String docVersionID : iData.getFiles()) {
            DocVersion docVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(docVersionID);
            if (docVersion == null) {
                throw new WFEngineNodeExecutionException("wferror.docnotfound");
            }
            String docName = iData.getFileName(docVersionID);
            // The file's attribute values are loaded once and reused: the color reference is read
            // from them, and the status and report are written back into the same vector before
            // saving.
            Vector<DocVerAttrValue> targetDocVerAttrValues = getDocumentMgrTMBean().loadAttributeByCategoryLocal(docVersion.getDocumentID(), docVersion.getObjectID());
            Set<String> actualColorsSet = new HashSet<String>();
            Set<String> ignoredColorsSet = new HashSet<String>();
            getActualColorDocList(targetDocVerAttrValues, incomingDocColorRefAtt, ignoreColorsFieldList, actualColorsSet, ignoredColorsSet, colorProps);
            /* Comparing expected colors with actual colors. */
            Set<String> additionalColorsSet = null;
            Set<String> missingColorsSet = null;
            Set<String> matchedColorsSet = null;
            // Set equality ignores order and duplicates. For example, expected {A,B} and actual
            // {B,A} go to succeeded, while actual {A} goes to warning with B missing. Because an
            // ignored color never enters the actual set, ignoring an expected color reports it as
            // missing.
            boolean isEqual = expectedColorsSet.equals(actualColorsSet);
            if (isEqual == true) {
                additionalColorsSet = new HashSet<String>();
                missingColorsSet = new HashSet<String>();
                matchedColorsSet = expectedColorsSet;
                /* If documents does not have any additional and missing colors then document will be added in SUCEESS output of node. */
                WFEngineTokenData succeededOutput = output.getFirstOutputData(WFEngineConstants.sOutputSucceeded);
                if (succeededOutput == null) {
                    succeededOutput = new WFEngineTokenData(iData, true);
                    output.addOutputData(WFEngineConstants.sOutputSucceeded, succeededOutput);
                }
                succeededOutput.addFile(docVersionID, docName);
            } 
            else {
                /* Retriving all Additional Colors used in document */
                additionalColorsSet = getAdditionalColorDocList(expectedColorsSet, actualColorsSet);
                /* Retriving all Missing Colors not used in document */
                missingColorsSet = getMissingColorDocList(expectedColorsSet, actualColorsSet);
                /* Retriving all Matched Colors used in document */
                matchedColorsSet = getMatchedColorDocList(expectedColorsSet, actualColorsSet);
                /* If document has any additional or missing colors then document will be added in WARNING output of node. */
                WFEngineTokenData failedOutput = output.getFirstOutputData(WFEngineConstants.sOutputWarning);
                if (failedOutput == null) {
                    failedOutput = new WFEngineTokenData(iData, true);
                    output.addOutputData(WFEngineConstants.sOutputWarning, failedOutput);
                }
                failedOutput.addFile(docVersionID, docName);
            }
            /* Converting Sets to string list */
            String additionalColorsNameList = getColorsNameList(additionalColorsSet, colorProps);
            String missingColorsNameList = getColorsNameList(missingColorsSet, colorProps);
            String matchedColorsNameList = getColorsNameList(matchedColorsSet, colorProps);
            String ignoredColorsNameList = getColorsNameList(ignoredColorsSet, colorProps);
            // The version is saved only when at least one attribute was written, after the setters
            // have put the changed vector back on it.
            boolean saveNeeded = false;
            if (preflightStatusAtt != null) {
                setPreflightStatus(docVersion, targetDocVerAttrValues, preflightStatusAtt, additionalColorsNameList, missingColorsNameList);
                saveNeeded = true;
            }
            if (preflightReportAtt != null) {
                setPreflightReportValue(targetDocVerAttrValues, preflightReportAtt, additionalColorsNameList, missingColorsNameList, matchedColorsNameList, ignoredColorsNameList, preflightReportValue, docVersion);
                saveNeeded = true;
            }
            if (saveNeeded) {
                // The save runs once per file inside the loop, so every file handled before a
                // later failure keeps its written status and report.
                getDocumentMgrTMBean().saveLocal(getWebCenterContext(), docVersion, false, new Operator("00001_0000000004"));
            }
        }
        return output;
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    /**
     * Resolves the document-reference attribute that lists a file's actual colors; an empty ID and
     * an unknown attribute fail with different error keys.
     */
    private Attribute getIncomingDocColorRefAtt(WF_TTaskExecution task) throws Exception {
        String docColorRefAttID = (String) getParameter(task, sDocColors);
        if (!StringUtils.checkForValue(docColorRefAttID)) {
            throw new WFEngineNodeExecutionException("wferror.colorpreflight.doccolornotconf");
        }
        Attribute incomingDocColorRefAtt = getAttribute(docColorRefAttID);
        if (incomingDocColorRefAtt == null) {
            throw new WFEngineNodeExecutionException("wferror.noAttributeForColorReference");
        }
        return incomingDocColorRefAtt;
    }

    private Attribute getPreflightStatusAtt(WF_TTaskExecution task) throws Exception {
        String preflightStatusAttID = (String) getParameter(task, sPreflightStatusAtt);
        // The status attribute is required, and an unset ID reports an invalid node
        // configuration.
        if (!StringUtils.checkForValue(preflightStatusAttID)) {
            throw new WFEngineNodeExecutionException("wferror.invalidNodeConfiguration");
        }
        Attribute preflightStatusAtt = getAttribute(preflightStatusAttID);
        if (preflightStatusAtt == null) {
            throw new WFEngineNodeExecutionException("wferror.attnotfound");
        }
        return preflightStatusAtt;
    }

    /**
     * Same pattern as the status attribute, but an empty ID fails with a report-specific error
     * key.
     */
    private Attribute getPreflightReportAtt(WF_TTaskExecution task) throws Exception {
        String preflightReportAttID = (String) getParameter(task, sPreflightReportAtt);
        if (!StringUtils.checkForValue(preflightReportAttID)) {
            throw new WFEngineNodeExecutionException("wferror.colorpreflight.reportattnotconf");
        }
        Attribute preflightReportAtt = getAttribute(preflightReportAttID);
        if (preflightReportAtt == null) {
            throw new WFEngineNodeExecutionException("wferror.attnotfound");
        }
        return preflightReportAtt;
    }

    /**
     * The report template is read with getRawParameter and must have a value;
     * setPreflightReportValue later replaces its bracketed smart names separately for each file.
     */
    private String getPreflightReportValue(WF_TTaskExecution task) {
        String preflightReportValue = getRawParameter(task, sPreflightReportValue);
        if (!StringUtils.checkForValue(preflightReportValue)) {
            throw new WFEngineNodeExecutionException("wferror.invalidNodeConfiguration");
        }
        return preflightReportValue;
    }

    @Override
    public int getDefaultMaxConcurrentExecutions() {
        return 1;
    }

    @Override
    protected void checkParameterStringValue(Map<String, Object> nodeParameters, String name, String value, WF_TIteratorLogger logger) {
        // Color-reference parameters are passed to resolveAndSetParameterValueOnly with the
        // docrefatt. prefix. Attribute parameters, including each ignore row's attribute field,
        // are passed with att.
        if (name.equals(sDocColors) || name.equals(spaletteColor)) {
            resolveAndSetParameterValueOnly(nodeParameters, name, value, "docrefatt.", logger);
        } else if (name.equals(sPreflightStatusAtt) || name.equals(sPreflightReportAtt) || name.equals(ignoreAttField)) {
            resolveAndSetParameterValueOnly(nodeParameters, name, value, "att.", logger);
        } else if (name.equals(sPreflightReportValue)) {
            // In the report template, each smart name outside the fixed set is looked up with
            // getValueForKey and renamed inside its brackets when the result differs. For example,
            // [old] becomes [new] if getValueForKey("old") returns "new". Unknown keys are logged
            // and left unchanged, and the template is stored either way.
            Vector<String> smartnames = getSmartNames(value);
            for (int j = 0; j < smartnames.size(); j++) {
                String sm = smartnames.get(j);
                if (!WFEngineConstants.sTNameFixedSmartNames.contains(sm)) {
                    try {
                        String newvalue = getValueForKey(sm);
                        if (!newvalue.equals(sm)) {
                            value = value.replace("[" + sm + "]", "[" + newvalue + "]");
                        }
                    } catch (T_ENoSuchKeyException e) {
                        logger.reportValueNotFound(sm);
                    }
                }
            }
            nodeParameters.put(name, value);
        } else {
            super.checkParameterStringValue(nodeParameters, name, value, logger);
        }
    }

    @Override
    public Collection<WFEngineCustomSmartnameWrapper> getNodeCustomSmartnames() {
        Collection<WFEngineCustomSmartnameWrapper> customSmartNames = new ArrayList<WFEngineCustomSmartnameWrapper>();
        customSmartNames.add(new WFEngineCustomSmartnameWrapper("colors.additionalcolors", "colors"));
        customSmartNames.add(new WFEngineCustomSmartnameWrapper("colors.missingcolors", "colors"));
        customSmartNames.add(new WFEngineCustomSmartnameWrapper("colors.matchedcolors", "colors"));
        customSmartNames.add(new WFEngineCustomSmartnameWrapper("colors.ignoredcolors", "colors"));
        return customSmartNames;
    }

    @Override
    public String[] getMenus() {
        return new String[] { SPECIFICATIONS, ACTUALCOLORS, IGNORE, RESULT };
    }

    @Override
    protected List<Parameter<?>> parameters(String menu) {
        // Each tab key from getMenus gets its own parameter list; any other menu gets an empty
        // list.
        final List<Parameter<?>> list;
        switch (menu) {
            case SPECIFICATIONS:
                list = Parameter.toList(
                        Parameter.string(sDirectcolorSpec, ""),
                        Parameter.string(spaletteSpec, ""),
                        Parameter.defaultDocRefAttribute(spaletteColor, ""));
                break;
            case ACTUALCOLORS:
                list = Parameter.toList(
                        Parameter.defaultDocRefAttribute(sDocColors, ""));
                break;
            case IGNORE:
                list = Parameter.toList(
                        new Parameter<>(sIgnoreColorsSpec, "MultiParametersColorPreflight", ""));
                break;
            case RESULT:
                list = Parameter.toList(
                        Parameter.defaultTextAttribute(sPreflightStatusAtt, ""),
                        Parameter.defaultRichTextAttribute(sPreflightReportAtt, ""),
                        Parameter.html(sPreflightReportValue, ""));
                break;
            default:
                list = Collections.emptyList();
        }
        return list;
    }

    @Override
    public Object[] getWorkflowOutputs() {
        // Output indices are 0, 1 and 2. Files with exactly the expected colors go to succeeded
        // and all others to warning. executePreflightChecks never fills the error output; its
        // failures are thrown as exceptions.
        return new Object[] { new Object[] { WFEngineConstants.sOutputSucceeded, Integer.valueOf(0) }, new Object[] { WFEngineConstants.sOutputWarning, Integer.valueOf(1) }, new Object[] { "wfoutput.error", Integer.valueOf(2) } };
    }

    @Override
    public String getHelpTopic() {
        return "common/wc/reference/re_wc_ColorPreflight";
    }

    @Override
    public String getType() {
        return "colorpreflight";
    }

    @Override
    public String getIcon() {
        return "/workflow/images/AutomaticTask-ColorPreflight.png";
    }

    @SuppressWarnings("unchecked")
    private List<IgnoreColorFieldRow> parseAndValidateIgnoreColorRow(Object ignoreColorFieldRowParam) {
        List<IgnoreColorFieldRow> ignoreColorFieldList = new ArrayList<IgnoreColorFieldRow>();
        if (ignoreColorFieldRowParam != null && ignoreColorFieldRowParam instanceof Map<?, ?>) {
            Map<String, Object> ignoreColorFieldParam = (Map<String, Object>) ignoreColorFieldRowParam;
            for (Map.Entry<String, Object> ignoreColorEntry : ignoreColorFieldParam.entrySet()) {
                Map<String, String> ignoreColorObj = (HashMap) ignoreColorEntry.getValue();
                IgnoreColorFieldRow ignoreColorRow = new IgnoreColorFieldRow();
                String att = ignoreColorObj.get(ignoreAttField);
                if (StringUtils.checkForValue(att)) {
                    ignoreColorRow.setAttribute(att);
                    ignoreColorRow.setCondition(ignoreColorObj.get(ignoreConditionField));
                    ignoreColorRow.setValue(ignoreColorObj.get(ignoreValueField));
                    ignoreColorFieldList.add(ignoreColorRow);
                }
            }
        }
        return ignoreColorFieldList;
    }

    /**
     * Fills the two out-parameters, actual and ignored, with the document version IDs referenced
     * by one file's color reference attribute, and caches each referenced color's properties in
     * colorProps.
     */
    private void getActualColorDocList(Vector<DocVerAttrValue> targetDocVerAttrValues, Attribute incomingDocColorRefAtt, List<IgnoreColorFieldRow> ignoreColorsFieldList, Set<String> actualColorsList, Set<String> ignoredColorsList, Map<String, Properties> colorProps) throws WebCenterRemoteException, NamingException, Exception {
        // The attribute is matched by case-insensitive name and the first match wins; a file
        // without it fails the node.
        Optional<DocVerAttrValue> colorRefAttr = targetDocVerAttrValues.stream().filter(docAttr -> docAttr.getAttribute().getName().equalsIgnoreCase(incomingDocColorRefAtt.getName())).findFirst();
        if (!colorRefAttr.isPresent()) {
            throw new WFEngineNodeExecutionException("wferror.noColorReferenceAttribute");
        }
        Vector<DocumentReferenceAttributeView> colorRefValues = colorRefAttr.get().getDocReferences();
        // A null reference list leaves both sets empty, so every expected color of this file
        // counts as missing.
        if (colorRefValues != null) {
            for (DocumentReferenceAttributeView colorRefValue : colorRefValues) {
                boolean isIgnored = false;
                DocVersion colorDocVersion = getDocumentMgrTMBean().findDocVersionByIdLocal(colorRefValue.getDocVersionID());
                if (colorDocVersion == null) {
                    throw new WFEngineNodeExecutionException("wferror.docnotfound");
                }
                // The color document's category is loaded so each ignore rule's attribute can be
                // checked against its attribute list below.
                Category category = CategoryCache.get(getWebCenterContext(), colorDocVersion.getAttributeCategoryID());
                if (category == null) {
                    throw new WFEngineNodeExecutionException("wferror.attcatnotfound");
                }
                // Properties are fetched once per color document and kept in the shared map, so
                // later files and getColorsNameList reuse them.
                if (!colorProps.containsKey(colorRefValue.getDocVersionID())) {
                    Properties values = ColorMgrUtil.getColorProperties(getWebCenterContext(), colorRefValue.getDocVersionID());
                    colorProps.put(colorRefValue.getDocVersionID(), values);
                }
                // Rules are tried in order and the first match stops the loop. Each rule reached
                // must name an attribute that exists and belongs to the color's category (when
                // that list is non-null); otherwise the node fails rather than skipping the rule.
                for (IgnoreColorFieldRow ignoreColorsField : ignoreColorsFieldList) {
                    Attribute ignoreAtt = getAttribute(ignoreColorsField.getAttribute());
                    if (ignoreAtt == null) {
                        throw new WFEngineNodeExecutionException("wferror.attnotfound");
                    }
                    Vector<Attribute> attributes = category.getAttributeList();
                    if (attributes != null) {
                        Optional<Attribute> att = attributes.stream().filter(attr -> attr.getObjectID().equals(ignoreAtt.getObjectID())).findFirst();
                        if (!att.isPresent()) {
                            throw new WFEngineNodeExecutionException("wferror.attnotfound");
                        }
                    }
                    // The rule's attribute name is used as the key into the color's properties; a
                    // color without that property is not ignored by this rule.
                    String ignoreAttrValue = (String) colorProps.get(colorRefValue.getDocVersionID()).get(ignoreAtt.getName());
                    if (ignoreAttrValue != null) {
                        // Both conditions ignore case. "Contains" with value "blue" ignores "Dark
                        // Blue", because "DARK BLUE" contains "BLUE". "Matches" needs the whole
                        // text to be equal. Any other condition text ignores nothing.
                        switch(ignoreColorsField.getCondition()) {
                            case "Contains":
                                if (ignoreAttrValue.toUpperCase().contains(ignoreColorsField.getValue().toUpperCase())) {
                                    isIgnored = true;
                                }
                                break;
                            case "Matches":
                                if (ignoreAttrValue.equalsIgnoreCase(ignoreColorsField.getValue())) {
                                    isIgnored = true;
                                }
                                break;
                        }
                    }
                    if (isIgnored) {
                        break;
                    }
                }
                // Each referenced color lands in exactly one of the two sets, and duplicate
                // references collapse into one entry.
                if (isIgnored) {
                    ignoredColorsList.add(colorRefValue.getDocVersionID());
                } else {
                    actualColorsList.add(colorRefValue.getDocVersionID());
                }
            }
        }
    }

    /**
     * Expected colors absent from the actual set; for example, expected {A,B} and actual {B,C}
     * give {A}.
     */
    private Set<String> getMissingColorDocList(Set<String> expectedColorsList, Set<String> actualColorsList) {
        Set<String> missingColorsList = expectedColorsList.stream().filter(expectedColor -> !actualColorsList.contains(expectedColor)).collect(Collectors.toSet());
        return missingColorsList;
    }

    /**
     * Actual colors not expected; with expected {A,B} and actual {B,C} the result is {C}.
     */
    private Set<String> getAdditionalColorDocList(Set<String> expectedColorsList, Set<String> actualColorsList) {
        Set<String> additionalColorsList = actualColorsList.stream().filter(actualColor -> !expectedColorsList.contains(actualColor)).collect(Collectors.toSet());
        return additionalColorsList;
    }

    /**
     * Expected colors also present in the actual set; with expected {A,B} and actual {B,C} the
     * result is {B}.
     */
    private Set<String> getMatchedColorDocList(Set<String> expectedColorsList, Set<String> actualColorsList) {
        Set<String> matchedColorsList = expectedColorsList.stream().filter(expectedColor -> actualColorsList.contains(expectedColor)).collect(Collectors.toSet());
        return matchedColorsList;
    }

    /**
     * Joins the "#COLOR NAME" property of each color ID with <br>. For example, colors named Red
     * and Blue give "Red<br>Blue", in the set's iteration order, and an empty set gives "". Every
     * ID is looked up in colorProps, which gets expected colors in executeAsync and referenced
     * colors in getActualColorDocList.
     */
    private String getColorsNameList(Set<String> colorList, Map<String, Properties> colorProps) {
        String colorNames = "";
        int count = 0;
        for (Iterator<String> i = colorList.iterator(); i.hasNext();) {
            if (count > 0) {
                colorNames = colorNames + "<br>";
            }
            String key = i.next();
            colorNames = colorNames + colorProps.get(key).getProperty("#COLOR NAME");
            count++;
        }
        return colorNames;
    }

    /**
     * Picks the status from which name lists have a value. Both give the combined text, only one
     * gives that one, and neither gives Matched Colors; for example, additional "Red" with missing
     * "" gives Additional Colors.
     */
    private void setPreflightStatus(DocVersion docVersion, Vector<DocVerAttrValue> targetDocVerAttrValues, Attribute preflightStatusAtt, String additionalColorsList, String missingColorsList) throws WebCenterRemoteException, NamingException, Exception {
        String value = null;
        Optional<DocVerAttrValue> preflightStatusAttVal = targetDocVerAttrValues.stream().filter(docAttr -> docAttr.getAttribute().getName().equalsIgnoreCase(preflightStatusAtt.getName())).findFirst();
        if (!preflightStatusAttVal.isPresent()) {
            throw new WFEngineNodeExecutionException("wferror.attnotfound");
        }
        if (StringUtils.checkForValue(additionalColorsList) && StringUtils.checkForValue(missingColorsList)) {
            value = preflightStatusBothAdditionalAndMissingColors;
        } else if (StringUtils.checkForValue(additionalColorsList)) {
            value = preflightStatusAdditionalColors;
        } else if (StringUtils.checkForValue(missingColorsList)) {
            value = preflightStatusMissingColors;
        } else {
            value = preflightStatusMatchedColors;
        }
        // The value goes into the loaded vector, which is set back on the version; nothing is
        // persisted until saveLocal in executePreflightChecks.
        preflightStatusAttVal.get().setStringValue(value);
        docVersion.setAttributeList(targetDocVerAttrValues);
    }

    /**
     * Builds one file's report from the template and writes it into the report attribute; the file
     * must already carry that attribute.
     */
    private void setPreflightReportValue(Vector<DocVerAttrValue> targetDocVerAttrValues, Attribute preflightReportAtt, String additionalColorsList, String missingColorsList, String matchedColorsList, String ignoredColorsList, String preflightReportValue, DocVersion docVersion) throws WebCenterRemoteException, NamingException, T_ENoSuchKeyException, T_EIncompatibleTypeException, Exception {
        Optional<DocVerAttrValue> preflightResultAttVal = targetDocVerAttrValues.stream().filter(docAttr -> docAttr.getAttribute().getName().equalsIgnoreCase(preflightReportAtt.getName())).findFirst();
        if (!preflightResultAttVal.isPresent()) {
            throw new WFEngineNodeExecutionException("wferror.attnotfound");
        }
        // The four name lists are placed in a name bag under the smart names advertised by
        // getNodeCustomSmartnames. Each bracketed smart name in the template is then replaced,
        // brackets included, by what resolveDateFirstKey returns from the bag. For example,
        // "[colors.missingcolors]" becomes the missing names when it resolves to the value set
        // here.
        T_TName bag = getTName();
        addSmartNamesToBag(bag, additionalColorsList, missingColorsList, matchedColorsList, ignoredColorsList);
        Vector<String> smartnames = getSmartNames(preflightReportValue);
        for (int j = 0; j < smartnames.size(); j++) {
            String sm = smartnames.get(j);
            String value = resolveDateFirstKey(bag, sm, null, null);
            preflightReportValue = preflightReportValue.replace("[" + sm + "]", value);
        }
        preflightResultAttVal.get().setStringValue(preflightReportValue);
        docVersion.setAttributeList(targetDocVerAttrValues);
    }

    private void addSmartNamesToBag(T_TName bag, String additionalColorsNames, String missingColorsNames, String matchedColorsNames, String ignoredColorsNames) throws T_ENoSuchKeyException, T_EIncompatibleTypeException, Exception {
        // Names are defined only when absent, so a bag that already has them is reused. Values are
        // overwritten on every call, so one file's lists do not carry over to the next.
        if (!bag.IsDefined("colors.additionalcolors")) {
            bag.Define("colors.additionalcolors", T_TName.sName, T_TName.sTable);
        }
        if (!bag.IsDefined("colors.missingcolors")) {
            bag.Define("colors.missingcolors", T_TName.sName, T_TName.sTable);
        }
        if (!bag.IsDefined("colors.matchedcolors")) {
            bag.Define("colors.matchedcolors", T_TName.sName, T_TName.sTable);
        }
        if (!bag.IsDefined("colors.ignoredcolors")) {
            bag.Define("colors.ignoredcolors", T_TName.sName, T_TName.sTable);
        }
        bag.SetValue("colors.additionalcolors", additionalColorsNames);
        bag.SetValue("colors.missingcolors", missingColorsNames);
        bag.SetValue("colors.matchedcolors", matchedColorsNames);
        bag.SetValue("colors.ignoredcolors", ignoredColorsNames);
    }

    @Override
    public boolean isEnabled() {
        // The node is offered only when the cloud color license reports a basic license.
        return CloudColorLicense.hasBasicLicense();
    }
}
