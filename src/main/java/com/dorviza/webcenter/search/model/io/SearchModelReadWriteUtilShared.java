/*
 * Static entry points for converting a search setup between its model, XML text and JSON,
 * delegating to this package's XML and JSON readers and writers. The single-setup JSON readers log
 * format errors at SEVERE and still return a setup: an empty one of the provider's type when the
 * string is missing or unparsable, or the setup as the reader left it when reading fails part way.
 * The cluster reader returns null instead. The JSON-object and cluster methods reject a null
 * origin with IllegalArgumentException. deepCopy and upgradeXml are round trips through a write
 * and a read.
 */
package com.dorviza.webcenter.search.model.io;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SetupInfoCluster;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.src.util.i18n.LabelEntryEncodingUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is a helper class to read and write the search setup model as XML and JSON.
 */
public abstract class SearchModelReadWriteUtilShared {

    private static Logger log = LogMgr.getLogger(SearchModelReadWriteUtilShared.class);

    public static SearchSetupInformation readSearchSetupInformationFromXml(SearchInformationProvider info,
            String searchXml) {
        return SearchModelXmlReader.read(info, searchXml);
    }

    public static String writeSearchSetupInformationToXml(SearchInformationProvider info,
            SearchSetupInformation searchSetup) {
        return SearchModelXmlWriter.write(info, searchSetup);
    }

    public static SearchSetupInformation readSearchSetupInformationFromRequest(HttpServletRequest request,
            SearchInformationProvider info) {

        // The model arrives as a JSON string in the "searchSetupModel" request parameter and is
        // always read with FRONTEND origin. A missing parameter yields an empty setup through the
        // string reader.
        String searchSetupModelString = request.getParameter("searchSetupModel");

        return readSearchSetupInformationFromJson(info, searchSetupModelString,
                SearchDataEntryOriginEnum.FRONTEND);
    }

    /**
     * Reads the base page name ("type") from the JSON without needing a SearchInformationProvider.
     */
    public static String getBasePageNameFromJson(String searchSetupModelString) {
        try {
            // Returns null when the string is not valid JSON or has no "type" key; errors are
            // logged, not thrown.
            JSONObject modelJsonData = new JSONObject(searchSetupModelString);
            return getBasePageNameFromJson(modelJsonData);
        } catch (JSONException e) {
            log.log(Level.SEVERE, "Search Setup Model JSON has wrong format.", e);
        }

       return null;
    }

    /**
     * Reads the base page name ("type") from the JSON without needing a SearchInformationProvider.
     */
    public static String getBasePageNameFromJson(JSONObject jsonObject) {
        try {
            return jsonObject.getString("type");
        } catch (JSONException e) {
            log.log(Level.SEVERE, "Search Setup Model JSON has wrong format.", e);
        }     
        
        return null;
    }
    public static SearchSetupInformation readSearchSetupInformationFromJson(SearchInformationProvider info,
            String searchSetupModelString, SearchDataEntryOriginEnum origin) {

        // Both a missing string and unparsable JSON fall through to a fresh empty setup of the
        // provider's type, so this method does not return null.
        if (searchSetupModelString != null) {
            try {
                JSONObject modelJsonData = new JSONObject(searchSetupModelString);
                return readSearchSetupInformationFromJson(info, modelJsonData, origin);
            } catch (JSONException e) {
                log.log(Level.SEVERE, "Search Setup Model JSON has wrong format.", e);
            }
        } else {
            log.log(Level.SEVERE, "Search Setup Model was not passed in request parameters...");
        }

        return new SearchSetupInformation(info.getTypeID());
    }

    public static SearchSetupInformation readSearchSetupInformationFromJson(SearchInformationProvider info,
            JSONObject modelJsonData, SearchDataEntryOriginEnum origin) {

        if (origin == null) {
            throw new IllegalArgumentException("origin cannot be null");
        }

        // The setup is created before reading, so when the reader throws part way the caller
        // receives whatever the reader had already filled in rather than an error.
        SearchSetupInformation searchSetup = new SearchSetupInformation(info.getTypeID());

        try {
            SearchModelJsonReader.read(info, searchSetup, modelJsonData, origin);
        } catch (JSONException e) {
            log.log(Level.SEVERE, "Search Setup Model JSON has wrong format.", e);
        }

        return searchSetup;
    }

    public static JSONObject writeSearchSetupInformationToJson(SearchInformationProvider info,
            SearchSetupInformation searchSetup, SearchDataEntryOriginEnum origin) {

        if (origin == null) {
            throw new IllegalArgumentException("origin cannot be null");
        }

        JSONObject modelJsonData = new JSONObject();
        SearchModelJsonWriter.write(info, searchSetup, modelJsonData, origin);
        return modelJsonData;
    }

    /**
     * A deep copy of setup without its front-end entries: written to storage JSON and read back.
     */
    public static SearchSetupInformation deepCopy(SearchInformationProviderFactory factory, SearchSetupInformation setup) {
        // The provider is looked up by the setup's own type, which satisfies the writer's type
        // check. STORAGE is used on both sides, so the reader gets the compact stored form.
        SearchInformationProvider info = factory.getSearchInformationProvider(setup.getSearchType());
        return readSearchSetupInformationFromJson(info,
                writeSearchSetupInformationToJson(info, setup, SearchDataEntryOriginEnum.STORAGE),
                SearchDataEntryOriginEnum.STORAGE);
    }

    /**
     * The setup cluster of the JSON; null when the JSON has a wrong format.
     */
    public static SetupInfoCluster readSearchSetupInfoClusterFromJson(SearchInformationProviderFactory factory,
            JSONObject modelJsonData, SearchDataEntryOriginEnum origin) {
        if (origin == null) {
            throw new IllegalArgumentException("origin cannot be null");
        }
        try {
            return SearchModelJsonReader.readCluster(factory, modelJsonData, origin);
        } catch (JSONException e) {
            log.log(Level.SEVERE, "Search Setup Model JSON has wrong format.", e);
            return null;
        }
    }

    public static JSONObject writeSearchSetupInfoClusterToJson(SearchInformationProviderFactory factory,
            SetupInfoCluster cluster, SearchDataEntryOriginEnum origin) {
        if (origin == null) {
            throw new IllegalArgumentException("origin cannot be null");
        }

        JSONObject modelJsonData = new JSONObject();
        SearchModelJsonWriter.writeCluster(factory, cluster, modelJsonData, origin);
        return modelJsonData;
    }

    /**
     * Upgrades a xml search setup to a new version by reading it in and writing it again
     * So any upgrades done when reading will be written out again.
     */
    public static String upgradeXml(SearchInformationProvider info, String searchXml) {
        SearchSetupInformation searchSetup = readSearchSetupInformationFromXml(info, searchXml);
        return writeSearchSetupInformationToXml(info, searchSetup);
    }

    public static void updateSavedSearchInfo(SearchInformationProvider info, SavedSearch savedSearch) {
        // The label stays empty when info is null, so the saved search then gets an empty label
        // and its conditional formatting flag is left unchanged.
        String newNameI18n = "";
        if (info != null) {
            SearchSetupInformation searchSetup = SearchModelReadWriteUtilShared.readSearchSetupInformationFromXml(info,
                    savedSearch.getXmlCriteria());

            // With a custom title enabled, the title option becomes the label as is. Otherwise the
            // saved search's plain name is wrapped as one static label entry and encoded into the
            // label string format.
            if (searchSetup.getLayoutOptions().getBooleanOption(SearchLayoutOptions.Setting.SEARCHTITLE_USE)) {
                newNameI18n = searchSetup.getLayoutOptions().getStringOption(
                        SearchLayoutOptions.Setting.SEARCHTITLE_TITLE);
            } else {
                newNameI18n = LabelEntryEncodingUtil.convertLabelEntriesToString(new LabelEntry[] { LabelEntry
                        .makeStaticStringLabelEntry(savedSearch.getName()) });
            }

            // The flag is true when either the cell rules or the row rules define at least one
            // custom style.
            boolean hasConditionalFormatting = searchSetup.getConditionalFormattingConfiguration().getCellRules()
                    .getStyles().size() > 0
                    || searchSetup.getConditionalFormattingConfiguration().getRowRules().getStyles().size() > 0;
            savedSearch.setHasConditionalFormatting(hasConditionalFormatting);
        }

        savedSearch.setNameI18nLabel(newNameI18n);
    }

}
