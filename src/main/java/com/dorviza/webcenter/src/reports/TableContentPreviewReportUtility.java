package com.dorviza.webcenter.src.reports;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.pcm.report.setup.ContentSheetReportLayoutSetup;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TableLanguageLayoutView;
import com.dorviza.webcenter.textcontent.TablePreview;
import com.dorviza.webcenter.textcontent.TableTextContent;
import com.dorviza.webcenter.textcontent.TextContentLanguage;
import com.dorviza.webcenter.textcontent.TextContentLanguageSet;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.openhtmltopdf.bidi.support.ICUBidiReorderer;
import com.openhtmltopdf.bidi.support.ICUBidiSplitter;
import com.openhtmltopdf.outputdevice.helper.BaseRendererBuilder;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.xml.parsers.ParserConfigurationException;

import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Renders table content previews to PDF by filling an HTML template and passing it through
 * openhtmltopdf. Fonts and preview maps are kept in static fields and shared across all reports.
 */
public class TableContentPreviewReportUtility {

    private static final Logger _logger = LogMgr.getLogger(TableContentPreviewReportUtility.class);

    private static final String GRID = "Grid";
    private static final String NONE = "None";

    /** The name used to reference the element type HTML attribute. */
    private static final String DATA_ELEMTYPE_ATTR = "data-elemtype";
    private static final String ELEMTYPE_ATTR = "elemtype";

    /** The name used to reference the element instance HTML attribute. */
    private static final String DATA_INSTANCE_ATTR = "data-instance";

    /** The name used to reference the locale HTML attribute. */
    private static final String DATA_LOCALE_ATTR = "data-locale";

    private static final String INSTANCE_ATTR = "instance";

    private static final String DEFAULT_FOLDER = "default\\";

    private static final String DEFAULT_PREVIEW_JSON_FILE_NAME = "previews.json";

    private static final String CUSTOM_FOLDER = "custom\\";

    private static final String CUSTOM_PREVIEW_XML_FILE_NAME = "list.xml";

    private static final String FONT_FOLDER = "fonts\\";

    private static final String NAME_KEY = "name";

    private static final String TYPE_KEY = "type";

    private static final String PATH_KEY = "path";

    private static final String PREVIEW_LAYOUT_KEY = "layout";

    private static final String PATH_SEPERATOR = "\\";

    private static final String PATH_SEPERATOR_FORWARD = "/";

    private static final String FILE_PATH_PREFIX = "file:///";

    /** The Constant used to reference the TextContent elemtype indentation symbol HTML attribute */
    private static final String INDENTATIONSYMBOL_ATTR = "custom-indentationsymbol";

    /** List of fonts present in the custom and default fonts directories */
    private static List<AutoFont.CSSFont> fonts;

    /** CSS Font families string which is escaped. Used for preview HTML. */
    private static String fontFamilies = "";

    /** Default Preview Info map. Used to avoid re-parsing the JSON file again and again for each report generated. */
    private static Map<String, String> tableDefaultPreviews;

    /** Custom Preview Info map. Used to avoid re-parsing the XML file again and again for each report generated. */
    private static Map<String, String> tableCustomPreviews;

    /** Last Updated Time Stamp for Custom Preview Info Map. Used to verify if the Custom Preview XML file is updated or not. */
    private static long customPreviewsLastUpdatedTime;

    static {
        fonts = new ArrayList<>();

        // Fonts are scanned once, when the class loads, with custom fonts listed before default
        // ones. An IOException leaves the list partly filled and fontFamilies empty.
        try {
            // Adds the files available in the custom and default fonts folders to a list
            Path customFontPath = Paths.get(AppConfig.getInstance().getTablePreviewDir() + PATH_SEPERATOR + CUSTOM_FOLDER + FONT_FOLDER);
            Path defaultFontPath = Paths.get(AppConfig.getInstance().getTablePreviewDir() + PATH_SEPERATOR + DEFAULT_FOLDER + FONT_FOLDER);

            final boolean customFontPathExists = Files.exists(customFontPath);
            final boolean defaultFontPathExists = Files.exists(defaultFontPath);

            if (customFontPathExists) {
                fonts.addAll(AutoFont.findFontsInDirectory(customFontPath));
            }

            if (defaultFontPathExists) {
                fonts.addAll(AutoFont.findFontsInDirectory(defaultFontPath));
            }

            fontFamilies = AutoFont.toCSSEscapedFontFamily(fonts);
        } catch (IOException e) {
            _logger.log(Level.SEVERE, e.getMessage(), e);
        }

        tableDefaultPreviews = null;
        tableCustomPreviews = null;
        customPreviewsLastUpdatedTime = 0;
    }

    private static Map<String, String> getPreviews() {
        Map<String, String> previews = new HashMap<>();
        // Custom entries are added after the defaults, so a custom layout with the same type+name
        // key replaces the default one. A new map is returned on every call.
        previews.putAll(getDefaultPreviews());

        Map<String, String> customPreviews = getCustomPreviews();
        if (customPreviews != null) {
            previews.putAll(customPreviews);
        }

        return previews;
    }

    private static synchronized Map<String, String> getDefaultPreviews() {
        // The default map is rebuilt whenever it is null or empty. A missing or empty
        // previews.json is therefore re-read on every call instead of being cached.
        if (tableDefaultPreviews == null || tableDefaultPreviews.isEmpty()) {
            tableDefaultPreviews = new HashMap<>();
            String tablePreviewDir = AppConfig.getInstance().getTablePreviewDir() + PATH_SEPERATOR;
            try (JsonReader reader = new JsonReader(new FileReader(tablePreviewDir + DEFAULT_FOLDER + DEFAULT_PREVIEW_JSON_FILE_NAME))) {

                Gson gson = new Gson();
                JsonArray previews = gson.fromJson(reader, JsonArray.class);

                int noOfPreviews = previews.size();
                for (int i = 0; i < noOfPreviews; ++i) {
                    JsonObject preview = previews.get(i).getAsJsonObject();
                    // The key is type followed by name with no separator, e.g. type "Custom" and
                    // name "Label" give "CustomLabel". The path is resolved against the default
                    // folder.
                    tableDefaultPreviews.put(preview.get(TYPE_KEY).getAsString() + preview.get(NAME_KEY).getAsString(), tablePreviewDir + DEFAULT_FOLDER + preview.get(PATH_KEY).getAsString());
                }
            } catch (IOException e) {
                _logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }

        return tableDefaultPreviews;
    }

    private static synchronized Map<String, String> getCustomPreviews() {
        try {
            String tablePreviewDir = AppConfig.getInstance().getTablePreviewDir() + PATH_SEPERATOR;
            File file = new File(tablePreviewDir + CUSTOM_FOLDER + CUSTOM_PREVIEW_XML_FILE_NAME);
            long customPreviewlastModified = file.lastModified();
            // File.lastModified() returns 0 for a missing file, which equals the initial stamp.
            // With no custom list.xml, the map stays null and getPreviews skips it. Any change of
            // the stamp, even to an earlier time, triggers a reload.
            if (customPreviewlastModified != customPreviewsLastUpdatedTime) {
                // The map is replaced before parsing, but the stamp is only advanced after a full
                // parse. A failed parse leaves a partial map, and the next call tries again.
                tableCustomPreviews = new HashMap<>();
                Document document = SecureXmlProcessingFactoryProvider.parseXMLDocument(file);

                NodeList layouts = document.getElementsByTagName(PREVIEW_LAYOUT_KEY);
                int noOfLayouts = layouts.getLength();
                for (int i = 0; i < noOfLayouts; ++i) {
                    Element layout = (Element) layouts.item(i);
                    NodeList types = layout.getElementsByTagName(TYPE_KEY);
                    String type = "";
                    if (types.getLength() > 0) {
                        type = types.item(0).getTextContent();
                    }

                    // A layout with no type element, or an empty one, is filed under type
                    // "Custom".
                    if (type == null || type.isEmpty()) {
                        type = "Custom";
                    }

                    // The name and path elements are required. A missing one throws a
                    // NullPointerException that this catch does not handle.
                    String name = layout.getElementsByTagName(NAME_KEY).item(0).getTextContent();
                    String path = layout.getElementsByTagName(PATH_KEY).item(0).getTextContent();

                    tableCustomPreviews.put(type + name, tablePreviewDir + CUSTOM_FOLDER + path);
                }

                customPreviewsLastUpdatedTime = customPreviewlastModified;
            }
        } catch (SecurityException | SAXException | IOException | ParserConfigurationException e) {
            _logger.log(Level.SEVERE, e.getMessage(), e);
        }

        return tableCustomPreviews;
    }

    /**
     * outputFiles must hold exactly one file per generated page: one per locale in multi-report
     * mode, otherwise one.
     */
    public static void generateTableContentPreviewPDF(TableContent tableContent, TextContentLanguageSet allLanguages, Map<Integer, String> localeMapping, Integer pageWidth, Integer pageHeight,
            List<TempFile> outputFiles, Boolean isMultiReport, ContentSheetReportLayoutSetup pdfSetup) throws WebCenterRemoteException, IOException {
        TablePreview preview = tableContent.getPreview();
        String previewType = preview.getType();
        String previewPath = "";

        if (!previewType.equals(GRID)) {

            // create preview type and name key and fetch its path using it from custom and default previews
            Map<String, String> previews = getPreviews();
            String previewName = preview.getName();
            // This is null when no custom or default preview is registered under type+name.
            previewPath = previews.get(previewType + previewName);
            if (previewPath == null) {
                throw new WebCenterRemoteException(ContentErrorTags.PREVIEW_TEMPLATE_NOT_FOUND);
            }

        } else {
            // if preview type is GRID, use path used for grid template.
            previewPath = AppConfig.getInstance().getTablePreviewDir() + PATH_SEPERATOR + CUSTOM_FOLDER;
        }

        List<String> outputHTML = generateTableContentPreviewHTML(tableContent, allLanguages, localeMapping, pageWidth, pageHeight, previewPath, isMultiReport, pdfSetup);
        String previewFilePath = previewPath.replace(PATH_SEPERATOR, PATH_SEPERATOR_FORWARD);

        if (outputHTML.size() != outputFiles.size()) {
            throw new WebCenterRemoteException(ContentErrorTags.FAILED_TO_GENERATE);
        }

        for (int i = 0; i < outputHTML.size(); ++i) {
            generatePDFfromHTML(outputHTML.get(i), outputFiles.get(i), FILE_PATH_PREFIX + previewFilePath);
        }
    }

    private static List<String> generateTableContentPreviewHTML(TableContent tableContent, TextContentLanguageSet allLanguages, Map<Integer, String> localeMapping, Integer pageWidth, Integer pageHeight,
            String previewPath, Boolean isMultiReport, ContentSheetReportLayoutSetup layoutSetup) throws WebCenterRemoteException, IOException {

        List<String> previewList = new ArrayList<String>();
        TablePreview preview = tableContent.getPreview();
        String previewType = preview.getType();
        boolean isGrid = previewType.equals(GRID);

        if (localeMapping == null) {
            localeMapping = getLocaleMapping(tableContent);
        }

        List<AbstractTablePreviewBuilder> tablePreviewBuilderList = new ArrayList<>();
        if (isGrid) {

            TextContentLanguage masterLanguage = getMasterLanguage(allLanguages, tableContent);
            // A grid with no chosen locales falls back to the master language as locale 1. This
            // writes into the map that was passed in or derived above.
            if (localeMapping.size() == 0) {
                localeMapping.put(1, masterLanguage.getLanguageCode());
            }

            TableLanguageLayoutView layoutView = tableContent.getLanguageLayout();
            // In multi-report mode each locale gets its own builder, with its language moved to
            // locale number 1. Each PDF then shows one language in the template's first locale
            // slot.
            if (isMultiReport) {
                for (Map.Entry<Integer, String> entry : localeMapping.entrySet()) {
                    Map<Integer, String> localeMap = new HashMap<>();
                    localeMap.put(1, entry.getValue());
                    AbstractTablePreviewBuilder tablePreviewBuilder = new GridTablePreviewBuilder(layoutView, localeMap, fontFamilies);
                    tablePreviewBuilderList.add(tablePreviewBuilder);
                }
            } else {
                AbstractTablePreviewBuilder tablePreviewBuilder = new GridTablePreviewBuilder(layoutView, localeMapping, fontFamilies);
                tablePreviewBuilderList.add(tablePreviewBuilder);
            }

        } else {
            // return error if preview not selected
            if (previewType.equals(NONE)) {
                throw new WebCenterRemoteException(ContentErrorTags.PREVIEW_TEMPLATE_NOT_FOUND);
            }

            String previewHTML = FileUtils.readFileAsString(new File(previewPath));

            if (isMultiReport) {
                for (Map.Entry<Integer, String> entry : localeMapping.entrySet()) {
                    Map<Integer, String> localeMap = new HashMap<>();
                    localeMap.put(1, entry.getValue());
                    AbstractTablePreviewBuilder tablePreviewBuilder = new DefaultTablePreviewBuilder(previewHTML, localeMap);
                    tablePreviewBuilderList.add(tablePreviewBuilder);
                }
            } else {
                AbstractTablePreviewBuilder tablePreviewBuilder = new DefaultTablePreviewBuilder(previewHTML, localeMapping);
                tablePreviewBuilderList.add(tablePreviewBuilder);
            }
        }

        // allLanguages must be set before the content is filled, because setTablePreviewContent
        // reads it for the direction check.
        for (AbstractTablePreviewBuilder tablePreviewBuilder : tablePreviewBuilderList) {
            tablePreviewBuilder.setAllLanguages(allLanguages);
            setTablePreviewContent(tableContent, tablePreviewBuilder);
            String previeHTML = tablePreviewBuilder.getPreviewHTMLForPDF(tableContent.getDocName(), preview, pageWidth, pageHeight, layoutSetup);

            previewList.add(previeHTML);
        }

        return previewList;
    }

    /**
     * Returns the first code in the master list that resolves to a known language. Throws when the
     * table has no language lists or none of the codes match.
     */
    public static TextContentLanguage getMasterLanguage(TextContentLanguageSet allLanguages, TableContent tableContent) throws WebCenterRemoteException {
        TextContentLanguage masterLanguage = null;
        if (tableContent.getMasterAndTransLangsAdded() == null) {
            throw new WebCenterRemoteException(ContentErrorTags.TABLE_CONTENT_NO_ELEMENTS);
        }

        List<String> masterLanguageCodes = tableContent.getMasterAndTransLangsAdded().getLeft();
        for (String masterLangCode : masterLanguageCodes) {
            masterLanguage = allLanguages.getLanguageByCode(masterLangCode, true);
            if (masterLanguage != null) {
                break;
            }
        }

        if (masterLanguage == null) {
            throw new WebCenterRemoteException(ContentErrorTags.MASTER_LANGUAGE_NOT_FOUND);
        }
        return masterLanguage;
    }

    /**
     * Fetch localeMapping from Table Preview
     */
    public static Map<Integer, String> getLocaleMapping(TableContent tableContent) {
        Map<Integer, String> localeMapping = new HashMap();
        if (tableContent.getPreview() != null && tableContent.getPreview().getLocaleMapping() != null) {
            localeMapping = tableContent.getPreview().getLocaleMapping();
        }

        // handling if the locales are not chosen - remove the empty locales
        localeMapping = localeMapping.entrySet().stream().filter(x -> !x.getValue().equals("")).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));

        return localeMapping;
    }

    /**
     * Updates contents for all elements of a content sheet along with setting the style.
     * 
     * @param tableContent
     * @param tablePreviewBuilder
     */
    private static void setTablePreviewContent(TableContent tableContent, AbstractTablePreviewBuilder tablePreviewBuilder) {
        // If any mapped locale is RTL, every cell is updated with the RTL flag, not just the cells
        // of that locale.
        boolean isRTLLanguagePresent = false;

        // Check for the Language Direction based on the Locale Mapping and assign style to cell
        for (Map.Entry<Integer, String> localeEntry : tablePreviewBuilder.localeMapping.entrySet()) {
            String langCode = localeEntry.getValue();
            TextContentLanguage language = tablePreviewBuilder.allLanguages.getLanguageByCode(langCode);

            if (language == null) {
                continue;
            }

            String direction = language.getDirection();
            if (direction == null || direction.isEmpty()) {
                continue;
            }

            direction = direction.toLowerCase();
            if (direction.equals("rtl")) {
                isRTLLanguagePresent = true;
                break;
            }
        }

        // Set to remember the Data Element Types that are available in the Preview Template
        Set<String> dataElemTypesPresent = new HashSet<>();

        // Retrieve the table cells that are present in the table preview
        Elements cells = tablePreviewBuilder.getTableCells();
        org.jsoup.nodes.Element tableElement = tablePreviewBuilder.tableElement;

        // Identify the indentation symbol
        String indentationSymbol = tableElement.attr(INDENTATIONSYMBOL_ATTR);

        // iterate the cells available in the table preview
        for (org.jsoup.nodes.Element cell : cells) {

            // Extract the data Element type from the cell
            String elementType = cell.attr(DATA_ELEMTYPE_ATTR);
            // jsoup returns "" for a missing attribute. The data-prefixed name takes precedence
            // over the plain one.
            if (elementType == null || elementType.isEmpty()) {
                // Fallback - try to extract elementType from "elemtype" which is used in preview
                elementType = cell.attr(ELEMTYPE_ATTR);
            }

            // Extract the instance id from the cell, if not derive from default "instance"
            String instanceId = cell.attr(DATA_INSTANCE_ATTR);

            if (instanceId == null || instanceId.isEmpty()) {
                instanceId = cell.attr(INSTANCE_ATTR);
            }

            // If it is not available for some reason, use 1 as the default instance.
            int instance = 0;
            // A missing or non-numeric instance, including "", falls back to instance 1.
            try {
                instance = Integer.parseInt(instanceId);
            } catch (NumberFormatException e) {
                instance = 1;
            }

            // Extract the locale for this element type, if not present set "1" as default
            String localeNumberStr = cell.attr(DATA_LOCALE_ATTR);
            int localeNumber = 1;
            // A missing data-locale attribute comes back as "", which fails to parse and selects
            // locale 1.
            if (localeNumberStr != null) {
                try {
                    localeNumber = Integer.parseInt(localeNumberStr);
                } catch (NumberFormatException e) {
                    localeNumber = 1;
                }
            }

            // If we don't have any textContent, the Table is completely empty, don't continue
            if (tableContent.getTextContents() != null && tableContent.getTextContents().size() > 0) {

                // Extract the textContent for the combination of ElementType and Instance
                TableTextContent textContent = tableContent.getTextContentForElemCode(elementType, instance);

                // update the cell
                boolean isUpdateValue = tablePreviewBuilder.updateCellValue(cell, textContent, tableContent.getType(), localeNumber, indentationSymbol, isRTLLanguagePresent);
                // The key joins element type and instance, e.g. "title" and 2 give "title2". Rows
                // with no recorded key are removed below.
                if (isUpdateValue) {
                    // We have set a value in this cell, this ElementType is present, record it.
                    dataElemTypesPresent.add(elementType + instance);
                }
            }
        }

        // Do we have any Rows that don't need to be shown? If so, remove them from the view.
        tablePreviewBuilder.removeUnwantedRows(dataElemTypesPresent);

    }

    /**
     * Failures are logged and thrown as FAILED_TO_GENERATE, so the caller does not take an empty or
     * partial output file for a report.
     */
    private static void generatePDFfromHTML(String outputHTML, TempFile outputFile, String baseDirectoryUrl) throws WebCenterRemoteException {
        try (OutputStream outputStream = outputFile.openOutputStream()) {
            PdfRendererBuilder builder = new PdfRendererBuilder();
            // The secure factories are passed by class name, so openhtmltopdf parses the HTML with
            // the same settings.
            builder.useDocumentBuilderFactoryImplementationClass(SecureXmlProcessingFactoryProvider.getDocumentBuilderFactoryInstance().getClass().getName());
            builder.useTransformerFactoryImplementationClass(SecureXmlProcessingFactoryProvider.getTransformerFactoryInstance().getClass().getName());

            // Load the font files found in the custom and default fonts folders
            if (fonts.size() > 0) {
                String fontFamily = AutoFont.toCSSEscapedFontFamily(fonts);
                _logger.log(Level.INFO, "Loaded font files for the following font families: " + fontFamily);
                AutoFont.toBuilder(builder, fonts);
            }
            builder.useFastMode();

            // The ICU splitter and reorderer handle mixed-direction text. The default direction is
            // LTR unless the HTML sets its own.
            builder.useUnicodeBidiSplitter(new ICUBidiSplitter.ICUBidiSplitterFactory());
            builder.useUnicodeBidiReorderer(new ICUBidiReorderer());
            builder.defaultTextDirection(BaseRendererBuilder.TextDirection.LTR);

            // Relative image and stylesheet references in the template are resolved against the
            // preview folder URL.
            builder.withHtmlContent(outputHTML, baseDirectoryUrl);
            builder.toStream(outputStream);
            builder.run();

        } catch (Exception e) {
            _logger.log(Level.SEVERE, e.getMessage(), e);
            throw new WebCenterRemoteException(ContentErrorTags.FAILED_TO_GENERATE, e);
        }
    }
}
