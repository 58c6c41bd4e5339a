package com.dorviza.webcenter.src.root.indesign.core;

import com.adobe.ns.indesign.soap.IDSPScriptArg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 *  Builder/Wrapper for passing arguments to jsx scripts
 *
 */
public class InDesignScriptArgsBuilder {

    /**
     * Setting the same argument again replaces the earlier value. A HashMap keeps no order, so
     * build() and toString() list arguments in no fixed order.
     */
    private final Map<String, String> arguments = new HashMap<>();

    /**
     * Controls whether or not the contents of the idml are applied to the DOC post import.
     *
     * @param applyContent boolean applyContent
     * @return InDesignScriptArgsBuilder
     */
    public InDesignScriptArgsBuilder applyContent(boolean applyContent) {
        // Booleans reach the script as the strings "true" and "false".
        return putArg("applyContent", applyContent ? "true" : "false");
    }

    /**
     * Controls whether or not the idmt template is applied to the DOC post import.
     *
     * @param applyRule boolean applyRule
     * @return InDesignScriptArgsBuilder
     */
    public InDesignScriptArgsBuilder applyRule(boolean applyRule) {
        return putArg("applyRule", applyRule ? "true" : "false");
    }

    /**
     * sets the debug value
     *
     * @param debug boolean debug
     * @return InDesignScriptArgsBuilder
     */
    public InDesignScriptArgsBuilder debug(boolean debug) {
        return putArg("debug", debug ? "true" : "false");
    }

    /**
     * Controls whether the pre import script is deferred.
     *
     * @param shouldDefer boolean deferPreImportScript
     * @return InDesignScriptArgsBuilder
     */
    public InDesignScriptArgsBuilder deferPreImportScript(boolean shouldDefer) {
        return putArg("deferPreImportScript", shouldDefer ? "true" : "false");
    }

    /**
     * Controls whether the post import script is deferred.
     *
     * @param shouldDefer boolean deferPostImportScript
     * @return InDesignScriptArgsBuilder
     */
    public InDesignScriptArgsBuilder deferPostImportScript(boolean shouldDefer) {
        return putArg("deferPostImportScript", shouldDefer ? "true" : "false");
    }

    /**
     * Provide the docId that identifies the document in the document cache
     *
     * @param docId String docId
     * @return InDesignScriptArgsBuilder
     */
    public InDesignScriptArgsBuilder docId(String docId) {
        return putArg("docId", docId);
    }

    /**
     * Stored under the same docId key as the string form, e.g. 42 becomes "42".
     */
    public InDesignScriptArgsBuilder docId(long docId) {
        return docId(Long.toString(docId));
    }

    /**
     * Provides the document mapping file, to associate layers
     *
     * @param fileMappingPath String path of the document mapping file
     * @return InDesignScriptArgsBuilder
     */
    public InDesignScriptArgsBuilder fileMappingPath(String fileMappingPath) {
        return putArg("fileMappingPath", fileMappingPath);
    }

    /**
     * Provides the file path of the document to load.
     *
     * @param filePath String path of the document
     * @return InDesignScriptArgsBuilder
     */
    public InDesignScriptArgsBuilder filePath(String filePath) {
        return putArg("filePath", filePath);
    }

    /**
     * Returns the value set for getXML
     *
     * @return boolean get
     */
    public boolean getXML() {
        // Reads back what getXML(boolean) stored. It is false when never set.
        return getArgAsBoolean("getXML");
    }

    /**
     * Set to true, causes the XML to be exported from the document.
     *
     * @param getXML boolean getXML
     * @return InDesignScriptArgsBuilder
     */
    public InDesignScriptArgsBuilder getXML(boolean getXML) {
        return putArg("getXML", getXML ? "true" : "false");
    }

    /**
     * Provides the file path to the InDesign Content XML.
     *
     * @param icXmlPath String icXMLPath
     * @return InDesignScriptArgsBuilder
     */
    public InDesignScriptArgsBuilder icXmlPath(String icXmlPath) {
        return putArg("icXmlPath", icXmlPath);
    }

    /**
     * The full log file path
     *
     * @param logFilePath String log file path
     * @return InDesignScriptArgsBuilder
     */
    public InDesignScriptArgsBuilder logFilePath(String logFilePath) {
        return putArg("logFilePath", logFilePath);
    }

    /**
     * The list of orphaned server doc ids to close
     *
     * @param orphanedDocIds
     * @return InDesignScriptArgsBuilder
     */
    public InDesignScriptArgsBuilder orphanedDocIds(List<Long> orphanedDocIds) {
        // Joined with commas, e.g. [12, 7] becomes "12,7". An empty list gives an empty string,
        // and a null list throws NullPointerException.
        return putArg("orphanedDocIds", orphanedDocIds.stream().map(i -> i.toString()).collect(Collectors.joining(",")));
    }

    /**
     * The path to the location to save files
     *
     * @param outputPath String
     * @return InDesignScriptArgsBuilder
     */
    public InDesignScriptArgsBuilder outputPath(String outputPath) {
        return putArg("outputPath", outputPath);
    }

    /**
     * sets the outputFilePath
     *
     * @param outputFilePath String outputFilePath
     * @return InDesignScriptArgsBuilder
     */
    public InDesignScriptArgsBuilder outputFilePath(String outputFilePath) {
        return putArg("outputFilePath", outputFilePath);
    }

    /**
     * The page number to view
     *
     * @param pageNum int
     * @return InDesignScriptArgsBuilder
     */
    public InDesignScriptArgsBuilder pageNum(int pageNum) {
        return putArg("pageNum", Integer.toString(pageNum));
    }

    /**
     * The path to the location to save the pdf
     *
     * @param pdfOutputPath String
     * @return InDesignScriptArgsBuilder
     */
    public InDesignScriptArgsBuilder pdfOutputPath(String pdfOutputPath) {
        return putArg("pdfOutputPath", pdfOutputPath);
    }

    /**
     * The PDF settings
     *
     * @param pdfPresetSettings String
     * @return InDesignScriptArgsBuilder
     */
    public InDesignScriptArgsBuilder pdfPresetSettings(String pdfPresetSettings) {
        return putArg("pdfPresetSettings", pdfPresetSettings);
    }


    /**
     * The path to the JSX to run before the doc is opened
     *
     * @param preImportScript String preImportScript
     * @return InDesignScriptArgsBuilder
     */
    public InDesignScriptArgsBuilder preImportScript(String preImportScript) {
        return putArg("preImportScript", preImportScript);
    }

    /**
     * The path to the JSX to run after the doc is opened
     *
     * @param postImportScript String postImportScript
     * @return InDesignScriptArgsBuilder
     */
    public InDesignScriptArgsBuilder postImportScript(String postImportScript) {
        return putArg("postImportScript", postImportScript);
    }

    /**
     * The resolution to use for the output image
     *
     * @param resolution Resolution as ppi
     * @return InDesignScriptArgsBuilder
     */
    public InDesignScriptArgsBuilder resolution(int resolution) {
        return putArg("resolution", Integer.toString(resolution));
    }

    /**
     * sets the size
     *
     * @param size Int
     * @return InDesignScriptArgsBuilder
     */
    public InDesignScriptArgsBuilder size(int size) {
        return putArg("size", Integer.toString(size));
    }

    /**
     * The relative path to the idmt
     *
     * @param templatePath TemplatePath
     * @return InDesignScriptArgsBuilder
     */
    public InDesignScriptArgsBuilder templatePath(String templatePath) {
        return putArg("templatePath", templatePath);
    }

    /**
     * the JSON text, representing a view request
     *
     * @param viewRequest JSON text
     * @return InDesignScriptArgsBuilder
     */
    public InDesignScriptArgsBuilder viewRequest(String viewRequest) {
        return putArg("viewRequest", viewRequest);
    }

    /**
     * The server passed to the script as wcrServer
     *
     * @param wcrServer wcrServer
     * @return InDesignScriptArgsBuilder
     */
    public InDesignScriptArgsBuilder wcrServer(String wcrServer) {
        return putArg("wcrServer", wcrServer);
    }

    /**
     * The server session passed to the script as wcrServerSession
     *
     * @param wcrServerSession wcrServerSession
     * @return InDesignScriptArgsBuilder
     */
    public InDesignScriptArgsBuilder wcrServerSession(String wcrServerSession) {
        return putArg("wcrServerSession", wcrServerSession);
    }

    private InDesignScriptArgsBuilder putArg(String name, String value) {
        // A null value is stored as is. build() passes it on, and toString() shows it as "null".
        arguments.put(name, value);
        return this;
    }

    private boolean getArgAsBoolean(String name) {
        String value = arguments.get(name);
        // Compared ignoring case. An absent value or any other text counts as false.
        return "true".equalsIgnoreCase(value);
    }

    /**
     * Builds the arguments in this builder
     *
     * @return IDSPScriptArg Arguments
     * @see IDSPScriptArg
     */
    public IDSPScriptArg[] build() {
        // Makes one new IDSPScriptArg per stored name on every call, so the builder can be built
        // again after further changes.
        return arguments.entrySet().stream().map(entry -> {
            IDSPScriptArg arg = new IDSPScriptArg();
            arg.setName(entry.getKey());
            arg.setValue(entry.getValue());

            return arg;
        }).toArray(IDSPScriptArg[]::new);
    }

    /**
     * The arguments in this builder.
     */
    @Override
    public String toString() {
        // E.g. "{docId=5, pageNum=1}", in map order. InDesignServer logs this text for every
        // script run.
        return arguments.keySet().stream()
                .map(key -> key + "=" + arguments.get(key))
                .collect(Collectors.joining(", ", "{", "}"));
    }
}
