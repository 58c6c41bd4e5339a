package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.RenderFrameworkDataApiBean;
import com.dorviza.webcenter.renderfw.fields.SearchPagesInfoCollectionApp;
import com.dorviza.webcenter.search.fields.PublicFieldIdEncoding;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.RFDataValue;
import com.dorviza.webcenter.search.model.runtime.VisibleColumns;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.DocType;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Generic abstract base implementation for all document type subtypes.
 * It provides a set of functions that help with loading the data fields of a document version.
 */
public abstract class WebCenterJSAbstractDocType {
    /**
     * Both fields are never null, which the constructor enforces.
     */
    protected final WebCenterJSAPIContext context;
    protected final WebCenterJSDocumentVersion document;

    WebCenterJSAbstractDocType(WebCenterJSAPIContext context, WebCenterJSDocumentVersion document) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        if (document == null) {
            throw new IllegalArgumentException("Document cannot be null");
        }

        this.context = context;
        this.document = document;
    }

    /**
     * Get the first element of the list as double. If no data is available it will return a 0.
     *
     * @param data An already loaded list of RFDataValues.
     */
    protected double getFirstAsDouble(List<RFDataValue> data) {
        // data must not be null here. Only the first element is read and the rest are ignored.
        // Non-numeric text makes Double.parseDouble throw NumberFormatException.
        if (!data.isEmpty()) {
            RFDataValue valueData = data.get(0);
            String stringValue = valueData.getString("value");
            if (!StringUtils.checkForValue(stringValue)) {
                return 0;
            }

            return Double.parseDouble(stringValue);
        }

        return 0;
    }

    /**
     * Get the first element of the list as integer. If no data is available it will return a 0.
     *
     * @param data An already loaded list of RFDataValues.
     */
    protected int getFirstAsInt(List<RFDataValue> data) {
        // Text with a fraction, such as "12.5", or a value outside the int range makes
        // Integer.parseInt throw.
        if (!data.isEmpty()) {
            RFDataValue valueData = data.get(0);
            String stringValue = valueData.getString("value");
            if (!StringUtils.checkForValue(stringValue)) {
                return 0;
            }

            return Integer.parseInt(stringValue);
        }

        return 0;
    }


    /**
     * Get the first element of the list as string. If no data is available it will return an empty string.
     *
     * @param data An already loaded list of RFDataValues.
     */
    protected String getFirstAsString(List<RFDataValue> data) {
        // A null or empty list gives "". A first element whose value is null is returned as null.
        if (data == null || data.isEmpty()) {
            return "";
        }

        RFDataValue valueData = data.get(0);
        String stringValue = valueData.getString("value");
        return stringValue;
    }

    /**
     * Get all values as an array of string. If no data is available it will return an empty array.
     *
     * @param data An already loaded list of RFDataValues.
     */
    protected String[] getAllAsString(List<RFDataValue> data) {

        List<String> allStrings = new ArrayList<>();

        // Blank values are skipped, so the array can be shorter than data. The original order is
        // kept.
        if (data != null && !data.isEmpty()) {
            for (RFDataValue valueData : data) {
                String stringValue = valueData.getString("value");
                if (StringUtils.checkForValue(stringValue)) {
                    allStrings.add(stringValue);
                }
            }
        }

        return allStrings.toArray(new String[0]);
    }

    /**
     * Load the data from the ROMD for a single version of a document.
     *
     * @param searchFieldPublicID the identification of the public field.
     * @return a list of all matching data values. Only caller knows whether this returns a list with 1 or multiple elements.
     */
    protected List<RFDataValue> getData(String searchFieldPublicID) {
        // The document type comes from the ID stored on this version.
        DocType docType = this.context.getDocType(this.document.getDocumentVersion().getDocVersion().getDocTypeID());
        if (docType == null) {
            throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to load Document Type");
        }

        SearchInformationProviderFactory factory = SearchPagesInfoCollectionApp.getInstance(this.context.getAppContext());
        String basePageName = docType.getAdvSearchJSP();
        // The search provider is found by its base page name, which is the advanced search page
        // without a trailing "search.jsp". For example, "acadsearch.jsp" becomes "acad". Names
        // without that suffix are used as they are.
        if (basePageName.endsWith("search.jsp")) {
            basePageName = basePageName.substring(0, basePageName.length() - "search.jsp".length());
        }
        SearchInformationProvider info = factory.getSearchInformationProviderByBasePageName(basePageName);
        // The public ID is turned into the provider's internal field ID. An unknown ID throws
        // IllegalArgumentException.
        PublicFieldIdEncoding.ParsedPublicSearchId publicSearchID = PublicFieldIdEncoding.splitSinglePublicFieldIdOnly(searchFieldPublicID);
        String searchFieldID = info.getFields().lookupFieldIdByPublicFieldId(publicSearchID);
        if (!StringUtils.checkForValue(searchFieldID)) {
            throw new IllegalArgumentException("Search ROMD field with the id " + searchFieldPublicID + " not found.");
        }
        SearchField searchField = info.getFields().findFieldInformationByFieldId(searchFieldID);
        if (searchField == null) {
            throw new IllegalArgumentException("ROMD field with the id " + searchFieldPublicID + " not found.");
        }
        // Only this one column is requested, so each call fetches a single field.
        VisibleColumns columns = new VisibleColumns();
        columns.addColumn(searchField.getFieldId());

        RenderFrameworkDataApiBean rfDataApi = LocalBeanFinder.find(RenderFrameworkDataApiBean.class);
        if (rfDataApi == null) {
            throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to load RenderFrameworkDataApiBean");
        }

        // The search is performed with the workflow user's identity.
        AccessControlObject aco = AccessControlMgr.getWorkflowUserAco();
        // The encrypted value of the workflow user's access control object is passed to getResults
        // as the identity.
        String userIdentity = aco.getEncryptedValue();

        String docVersionID = this.document.getVersionID();
        // Result rows are keyed by the version ID with a "v" prefix, so "123" becomes "v123". The
        // same key is used for the lookup below.
        String typedID = "v" + docVersionID;
        Vector<String> ids = new Vector<>();
        ids.add(typedID);

        SearchResultsData searchResultData = rfDataApi.getResults(userIdentity, info.getTypeID(), columns, ids, null, 0, false);
        Map<String, RFDataRow> valueMap = searchResultData.getRowDisplayInformationList();
        RFDataRow versionData = valueMap.get(typedID);
        if (versionData == null) {
            throw new WebCenterRemoteException(com.valvonex.wc.ejb.GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to load ROMD data");
        }

        // Returns every value of the field. Callers decide whether they need the first one or all
        // of them.
        return versionData.getDataCell(searchFieldID).getValues();
    }
}
