package com.dorviza.webcenter.search.hotfix_WCR43479;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.SearchLayoutOptions;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.model.SetupInfoCluster;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.io.SearchModelJsonReader;
import com.dorviza.webcenter.search.model.io.SearchModelJsonWriter;
import com.dorviza.webcenter.search.model.io.SearchModelXmlReader;
import com.dorviza.webcenter.search.model.io.SearchModelXmlWriter;
import com.dorviza.webcenter.search.model.utils.SearchModelUtilsShared;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.src.util.i18n.LabelEntryEncodingUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.servlet.http.HttpServletRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for the read write utils. Takes care of the shared parts between Webcenter and Site.
 *
 */
public abstract class HotfixedSearchModelReadWriteUtilShared
{
    /**
     * Every method here is static. Malformed JSON is logged at SEVERE and returns null instead of
     * throwing, while a null origin throws IllegalArgumentException.
     */
    private static Logger log = LogMgr.getLogger(HotfixedSearchModelReadWriteUtilShared.class);

    /**
     * Loads a setup info object from a xml.
     *
     * @param info the information provider
     * @param searchXml the xml to parse
     * @return a setup info object
     */
    public static SearchSetupInformation readSearchSetupInformationFromXml(SearchInformationProvider info, String searchXml)
    {
        return SearchModelXmlReader.read(info, searchXml);
    }

    /**
     * Converts a setup info object to a xml.
     *
     * @param info the information provider
     * @param searchSetup the setup info to read
     * @return a xml string representation
     */
    public static String writeSearchSetupInformationToXml(SearchInformationProvider info, SearchSetupInformation searchSetup)
    {
        return SearchModelXmlWriter.write(info, searchSetup);
    }

    /**
     * Loads the search setup information from a request parameter.
     *
     * @param request the http request
     * @param factory the factory to load information providers with
     * @return the search setup information (or null if it could not be loaded).
     */
    public static SearchSetupInformation readSearchSetupInformationFromRequest(HttpServletRequest request, SearchInformationProviderFactory factory)
    {
        // A missing "searchSetupModel" parameter arrives as null. It is logged and returns null
        // rather than throwing.
        String searchSetupModelString = request.getParameter("searchSetupModel");

        return readSearchSetupInformationFromJson(factory, searchSetupModelString, SearchDataEntryOriginEnum.FRONTEND);
    }

    /**
     * Loads the search setup information base page name from json string.
     * The base page name is the toplevel field "type" in the converted jsonobject from the model string.
     *
     * @param searchSetupModelString the model json string
     * @return the base page name (or null if it could not be read)
     */
    public static String getBasePageNameFromJson(String searchSetupModelString)
    {
        // Malformed JSON and a missing "type" key both give null, so callers must check the
        // result.
        try
        {
            JSONObject modelJsonData = new JSONObject(searchSetupModelString);

            return getBasePageNameFromJson(modelJsonData);
        }
        catch (JSONException jsonEx)
        {
            log.log( Level.SEVERE, "Search Setup Model JSON has wrong format.", jsonEx );
        }

        return null;
    }

    /**
     * Loads the search setup information base page name.
     * The base page name is the toplevel field "type" in the jsonobject.
     *
     * @param jsonObject the model json data
     * @return the base page name (or null if it could not be read)
     */
    public static String getBasePageNameFromJson(JSONObject jsonObject)
    {
        try
        {
            // getString throws JSONException when "type" is absent. That exception is logged below
            // and turned into null.
            return jsonObject.getString("type");
        }
        catch (JSONException jsonEx)
        {
            log.log( Level.SEVERE, "Search Setup Model JSON has wrong format.", jsonEx );
        }

        return null;
    }

    /**
     * Loads the search setup information from a json string.
     *
     * @param factory
     *            the factory to load information providers with
     * @param searchSetupModelString
     *            the model json string
     * @param origin
     *            the origin of the json (persistent data of front-end?)
     * @return the search setup information (or null if it could not be loaded).
     */
    public static SearchSetupInformation readSearchSetupInformationFromJson( SearchInformationProviderFactory factory, String searchSetupModelString, SearchDataEntryOriginEnum origin )
    {
        // A null string is logged as missing from the request, even when this method is called
        // without a request.
        if (searchSetupModelString != null)
        {
            try
            {
                JSONObject modelJsonData = new JSONObject(searchSetupModelString);

                return readSearchSetupInformationFromJson(factory, modelJsonData, origin);
            }
            catch (JSONException jsonEx)
            {
                log.log( Level.SEVERE, "Search Setup Model JSON has wrong format.", jsonEx );
            }
        }
        else
        {
            log.log( Level.SEVERE, "Search Setup Model was not passed in request parameters..." );
        }

        return null;
    }

    public static SearchSetupInformation readSearchSetupInformationFromJson(SearchInformationProviderFactory factory, JSONObject modelJsonData, SearchDataEntryOriginEnum origin)
    {
        // Origin is checked before parsing. A null origin is a caller error and throws instead of
        // being logged.
        if (origin == null)
        {
            throw new IllegalArgumentException( "origin cannot be null" );
        }

        try
        {
            return SearchModelJsonReader.read(factory, modelJsonData, origin);
        }
        catch (JSONException jsonEx)
        {
            log.log( Level.SEVERE, "Search Setup Model JSON has wrong format.", jsonEx );
        }

        return null;
    }

    /**
     * This method makes a deep copy of the search setup and purges all front end entries by copying it to a json model
     * with the origin Storage, and back to a search setup instance again.
     *
     * @param factory
     *            the factory to load information providers with
     * @param setup
     *            the search setup information to copy
     * @return a deep copy of the search setup
     */
    public static SearchSetupInformation deepCopy( SearchInformationProviderFactory factory, SearchSetupInformation setup)
    {
        // make deep copy by copying to storage JSON, clearing all front entries
        return readSearchSetupInformationFromJson(
                factory,
                writeSearchSetupInformationToJson(factory, setup, SearchDataEntryOriginEnum.STORAGE),
                SearchDataEntryOriginEnum.STORAGE
        );
    }

    /**
     * Loads the search setup information cluster from json data.
     *
     * @param factory
     *            the factory to load information providers with
     * @param modelJsonData
     *            the model json data
     * @param origin
     *            the origin of the json (persistent data of front-end?)
     * @return the search setup cluster information (or null if it could not be loaded).
     */
    public static SetupInfoCluster readSearchSetupInfoClusterFromJson(SearchInformationProviderFactory factory, JSONObject modelJsonData, SearchDataEntryOriginEnum origin)
    {
        // Same contract as the single-setup reader: a null origin throws, and a JSON error returns
        // null after logging.
        if (origin == null)
        {
            throw new IllegalArgumentException( "origin cannot be null" );
        }

        try
        {
            return SearchModelJsonReader.readCluster(factory, modelJsonData, origin);
        }
        catch (JSONException jsonEx)
        {
            log.log( Level.SEVERE, "Search Setup Model JSON has wrong format.", jsonEx );
        }

        return null;
    }

    /**
     * Writes the search setup information to a json object.
     *
     * @param factory
     *            the factory to load information providers with
     * @param searchSetup
     *            the search setup information
     * @param origin
     *            the origin of the resulting json (persistent data of front-end?)
     * @return the model json data
     */
    public static JSONObject writeSearchSetupInformationToJson( SearchInformationProviderFactory factory, SearchSetupInformation searchSetup, SearchDataEntryOriginEnum origin)
    {
        // Origin is checked first so the writer never runs with a null origin.
        if (origin == null)
        {
            throw new IllegalArgumentException( "origin cannot be null" );
        }

        // The writer fills this new object in place, and the filled object is what is returned.
        JSONObject modelJsonData = new JSONObject();
        SearchModelJsonWriter.write(factory.getSearchInformationProvider(searchSetup.getSearchType()), searchSetup, modelJsonData, origin);

        return modelJsonData;
    }

    /**
     * Writes the search setup information cluster to a json object.
     *
     * @param factory
     *            the factory to load information providers with
     * @param cluster
     *            the search setup cluster information
     * @param origin
     *            the origin of the resulting json (persistent data of front-end?)
     * @return the model json data
     */
    public static JSONObject writeSearchSetupInfoClusterToJson(SearchInformationProviderFactory factory, SetupInfoCluster cluster, SearchDataEntryOriginEnum origin)
    {
        // Same contract as the single-setup writer: a null origin throws, and the writer fills a
        // new object.
        if (origin == null)
        {
            throw new IllegalArgumentException( "origin cannot be null" );
        }

        JSONObject modelJsonData = new JSONObject();
        SearchModelJsonWriter.writeCluster(factory, cluster, modelJsonData, origin);

        return modelJsonData;
    }

    /**
     *  This method loads a search setup from a XML string and returns is as XML string again.
     *
     *  This is for reloading the saved searches xml and so it get converted to the newest xml format.
     *
     */
    public static String upgradeXml(SearchInformationProvider info, String searchXml)
    {
        // Parsing and then writing back stores the setup in the current XML format. What is read
        // is only what this reader understands.
        SearchSetupInformation searchSetup = readSearchSetupInformationFromXml(info, searchXml);
        return writeSearchSetupInformationToXml(info, searchSetup);
    }

    /**
     * This method loads a search setup into the DB object while updating the db
     * fields concerned. Note that this method does not perform db operations,
     * these are done after the DB object has been updated.
     */
    public static void updateSavedSearchInfo(SearchInformationProvider info, SavedSearch savedSearch )
    {
        // The name label is taken from the setup as stored, before cleanup. Both branches below
        // overwrite this initial value.
        String newNameI18n = "";

        SearchSetupInformation searchSetup = HotfixedSearchModelReadWriteUtilShared.readSearchSetupInformationFromXml(info, savedSearch.getXmlCriteria());

        // If the title setting is on, the title option is used as the label string as it stands.
        // Otherwise the saved search's plain name is wrapped as one static label entry.
        if(    searchSetup.getLayoutOptions().getBooleanOption(SearchLayoutOptions.Setting.SEARCHTITLE_USE )  )
            newNameI18n = searchSetup.getLayoutOptions().getStringOption( SearchLayoutOptions.Setting.SEARCHTITLE_TITLE );
        else
            newNameI18n = LabelEntryEncodingUtil.convertLabelEntriesToString(new LabelEntry[]{
                    LabelEntry.makeStaticStringLabelEntry( savedSearch.getName() )} );


        // Runtime information is removed before the XML is written back, so it is never stored in
        // the saved criteria.
        searchSetup = SearchModelUtilsShared.cleanupRuntimeInformation(searchSetup);
        savedSearch.setXmlCriteria( HotfixedSearchModelReadWriteUtilShared.writeSearchSetupInformationToXml( info, searchSetup ) );

        // True when either the cell rules or the row rules have at least one style, read from the
        // cleaned setup.
        final boolean hasConditionalFormatting = searchSetup.getConditionalFormattingConfiguration().getCellRules().getStyles().size() > 0 || searchSetup.getConditionalFormattingConfiguration().getRowRules().getStyles().size() > 0;

        savedSearch.setHasConditionalFormatting( hasConditionalFormatting );

        // The smart-name flag also comes from the cleaned setup. Only savedSearch is changed here;
        // saving it to the database is left to the caller.
        savedSearch.setIsSmartNameContext( searchSetup.getFeatures().getUseSmartNames() );
        savedSearch.setNameI18nLabel( newNameI18n );
    }
}
