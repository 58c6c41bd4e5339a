/*
 * Turns loaded document versions into XML items for the search SDK. A result object is first built
 * for every view in the bulk data's docVersionViewList, filled with only the approval, author and
 * characteristic fields the request makes visible. Then resultIdList is walked in order, and each
 * id found in the result table is paired with its typed id and its XML. The outcome is an OK
 * triplet with the items, or null when there are no ids or no results. Any exception becomes an
 * ERROR triplet whose message is prefixed with the exception's class name.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.document;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPXmlDumpFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPXmlDumpFormatterExtended;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentCharacteristic;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.XmlException;
import com.dorviza.webcenter.src.xml.sdk.DocResult;
import com.dorviza.webcenter.src.xml.sdk.DocResultData;
import com.dorviza.webcenter.src.xml.sdk.DocVerResult;
import com.dorviza.webcenter.src.xml.sdk.DocVerResultXml;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

class DPDocVersionXmlDumpFormatter implements DPXmlDumpFormatter<DPDocVersionBulkData> {
    private static final Logger log = LogMgr.getLogger(DPDocVersionXmlDumpFormatter.class);

    @Override
    public <E> Triplet<SearchResultsData.SDKReturnType, String, List<Pair<String, String>>> formatSDKSearchResults(final List<String> resultIdList, DPDocVersionBulkData docdata, DPXmlDumpFormatterExtended<E> dumpExtendedCriteria, E extendedData) {
        // Every step runs inside this try so that any failure ends as an ERROR triplet instead of
        // escaping to the caller.
        try {
            DocResultData docSearchResultData = new DocResultData();

            // Built in step with each other: each pass of the loop adds one document result and
            // one version result.
            List<DocResult> docSearchResultList = new ArrayList<DocResult>();
            List<DocVerResult> docVerSearchResultList = new ArrayList<DocVerResult>();

            // Loop over the docversion and directly copy it to the search result objects
            for (DocVersionView docVerView : docdata.docVersionViewList) {
                // docVersionViewList must already be set, since it starts as null in the bulk
                // data.
                Document doc = docVerView.getDoc();
                DocVersion docVersion = docVerView.getDocVersion();

                DocResult docSearchResult = new DocResult();
                docSearchResult.setDoc(doc);

                DocVerResult docVerSearchResult = new DocVerResult();
                docVerSearchResult.setDocVersion(docVersion);
                docVerSearchResult.setDocSearchResult(docSearchResult);

                // Approval fields are set only when the approval column is visible. The user
                // counts as an approver exactly when a to-do entry exists for this version id.
                if (docdata.isFieldVisible("db_approval")) {
                    UserToDoView userToDoView = docdata.userToDoList.get(docVersion.getObjectID());
                    docVerSearchResult.setIsUserDocApprover(userToDoView != null);
                    boolean isApprovalOwner = docdata.docVersionsWhereUserCanChangeApprovalCycle.contains(docVersion.getObjectID());
                    docVerSearchResult.setIsApprovalOwner(isApprovalOwner);
                    docVerSearchResult.setDocVersionPermission(docVerView.getPerm());
                }

                // Both author fields share one lookup by author id; if no author was loaded,
                // location and creator stay unset.
                if (docdata.isFieldVisible("db_author") || docdata.isFieldVisible("db_author_location")) {
                    UserView userView = docdata.docVerAuthors.get(docVersion.getAuthorID());
                    if (userView != null) {
                        docVerSearchResult.setAuthorLocation(userView.getLocationView());
                        docVerSearchResult.setUserCreator(userView.getUser());
                    }
                }

                if (docdata.isFieldVisible("db_char")) {
                    // A missing entry becomes an empty list, so the result always carries a
                    // characteristics list when this column is visible.
                    List<Characteristic> docChars = docdata.documentCharacteristics.get(doc.getObjectID());
                    if (docChars == null) {
                        docChars = new ArrayList<Characteristic>();
                    }

                    docVerSearchResult.setCharacteristics(docChars);
                }


                // Set on the DocVersion itself for every row, regardless of visibility, with an
                // empty list standing in for a missing entry.
                List<DocVerAttrValue> docVerAttrValues = docdata.docVersionAttributes.get(docVersion.getObjectID());
                if (docVerAttrValues == null) {
                    docVerAttrValues = new ArrayList<DocVerAttrValue>();
                }
                docVersion.setAttributeList(docVerAttrValues);

                // The permission is attached whenever present, even if the approval column is
                // hidden.
                if (docVerView.getPerm() != null) {
                    docVerSearchResult.setDocVersionPermission(docVerView.getPerm());
                }

                // Replaces the document's characteristic list only when this map holds something
                // for the document id.
                if (docdata.sdkDocumentCharacteristics.size() > 0) {
                    Vector<DocumentCharacteristic> docChars = docdata.sdkDocumentCharacteristics.get(doc.getObjectID());
                    if (docChars != null) {
                        doc.setDocCharList(docChars);
                    }
                }

                // ROMD text is attached only when checkForValue accepts it.
                String romd = docdata.romdDataSDK.get(docVersion.getObjectID());
                if (StringUtils.checkForValue(romd)) {
                    docVerSearchResult.setROMDData(romd);
                }

                // The extended-criteria hook runs for every row, with the version's project list
                // and the project-manager set, so callers can add their own data to each result.
                dumpExtendedCriteria.appendExtendedInfo(extendedData, docVersion, docVerView.getProjectList(), docVerSearchResult, docdata.docVersionsWhereUserIsProjMgr);

                docSearchResultList.add(docSearchResult);
                docVerSearchResultList.add(docVerSearchResult);
            }

            // The per-id lookup below reads results back through this object's
            // getDocVerResultTable.
            docSearchResultData.setDocResultList(docSearchResultList);
            docSearchResultData.setDocVerResultList(docVerSearchResultList);

            // An empty or null id list returns null, not an OK triplet, even though every result
            // object has already been built.
            if (resultIdList == null || resultIdList.size() == 0) {
                return null;
            }

            Hashtable<String, DocVerResult> docVersionTable = docSearchResultData.getDocVerResultTable();
            // An empty result table likewise returns null.
            if (docVersionTable == null || docVersionTable.isEmpty()) {
                return null;
            }

            DocVerResultXml docVerResultXml = new DocVerResultXml();
            List<Pair<String, String>> items = new ArrayList<>();
            // Output order follows resultIdList, not the loaded views. For example, ids [b, a]
            // give b's item and then a's. An id with no result is logged and skipped, so the item
            // list can be shorter than the id list.
            for (int idIndex = 0; idIndex < resultIdList.size(); idIndex++) {
                String curID = resultIdList.get(idIndex);
                DocVerResult curView = docVersionTable.get(curID);
                if (curView == null) {
                    // The search index may be out of sync with the database
                    log.log(Level.WARNING, "Document search index is out of sync with the database. Missing id: " + curID + ". Note: this could be a problem if the search crawling queue is empty.");
                } else {
                    // Each item pairs the id, turned into a typed DOCVERSIONS id, with that
                    // result's XML from getInXml.
                    items.add((new Pair<String,String>(RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(curID), docVerResultXml.getInXml(curView))));
                }
            }

            // Success carries a null message.
            return new Triplet<SearchResultsData.SDKReturnType, String, List<Pair<String, String>>>(SearchResultsData.SDKReturnType.OK, null, items);
        } catch (XmlException xmlEx) {
            log.log(Level.SEVERE, "Search SDK failed to generate data", xmlEx);
            return new Triplet<SearchResultsData.SDKReturnType, String, List<Pair<String, String>>>(SearchResultsData.SDKReturnType.ERROR, "XmlException:" + xmlEx.getMessage(), null);
        } catch (InvalidParameterException ipEx) {
            log.log(Level.SEVERE, "Search SDK failed to generate data", ipEx);
            return new Triplet<SearchResultsData.SDKReturnType, String, List<Pair<String, String>>>(SearchResultsData.SDKReturnType.ERROR, "InvalidParameterException:" + ipEx.getMessage(), null);
        } catch (WebCenterRemoteException ejbEx) {
            log.log(Level.SEVERE, "Search SDK failed to generate data", ejbEx);
            return new Triplet<SearchResultsData.SDKReturnType, String, List<Pair<String, String>>>(SearchResultsData.SDKReturnType.ERROR, "WebCenterRemoteException:" + ejbEx.getMessage(), null);
        } catch (Exception ex) {
            log.log(Level.SEVERE, "Search SDK failed to generate data", ex);
            return new Triplet<SearchResultsData.SDKReturnType, String, List<Pair<String, String>>>(SearchResultsData.SDKReturnType.ERROR, "Exception:" + ex.getMessage(), null);
        }
    }
}
