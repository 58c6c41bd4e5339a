/*
 * Builds SDK search results for document versions from bulk data already loaded for a search, and
 * returns each result as XML keyed by a typed id. Each version view yields a DocResult and a
 * DocVerResult pair. Approval, author and characteristic data are added only when their field is
 * visible; attributes, permissions, SDK characteristics and ROMD data are added when present. The
 * extended-criteria hook then appends more data. The output follows the caller's resultIdList
 * order, not the bulk-data order, and every checked failure becomes an ERROR triplet instead of a
 * thrown exception.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.document;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPXmlDumpFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPXmlDumpFormatterExtended;
import com.dorviza.webcenter.search.CrawlInformationTypeEnum;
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

/**
 * Holds no instance state besides the static logger, so one instance can serve any number of
 * calls.
 */
class DPDocumentXmlDumpFormatter implements DPXmlDumpFormatter<DPDocumentBulkData> {

  private static final Logger log = LogMgr.getLogger(DPDocumentXmlDumpFormatter.class);

  @Override
  public <E> Triplet<SearchResultsData.SDKReturnType, String, List<Pair<String, String>>> formatSDKSearchResults(
      List<String> resultIdList, DPDocumentBulkData docdata, DPXmlDumpFormatterExtended<E> dumpExtendedCriteria, E extendedData) {

    try {
      DocResultData docSearchResultData = new DocResultData();
      List<DocResult> docSearchResultList = new ArrayList<DocResult>();
      List<DocVerResult> docVerSearchResultList = new ArrayList<DocVerResult>();

      // Each view adds exactly one entry to each list at the end of the body, so both lists have
      // the same length and order.
      for (DocVersionView docVerView : docdata.docVersionViewList) {
        Document doc = docVerView.getDoc();
        DocVersion docVersion = docVerView.getDocVersion();

        DocResult docSearchResult = new DocResult();
        docSearchResult.setDoc(doc);

        DocVerResult docVerSearchResult = new DocVerResult();
        docVerSearchResult.setDocVersion(docVersion);
        docVerSearchResult.setDocSearchResult(docSearchResult);

        // With db_approval visible, a version that has no to-do entry for the user is marked as
        // not having the user as approver.
        if (docdata.isFieldVisible("db_approval")) {
          UserToDoView userToDoView = docdata.userToDoList.get(docVersion.getObjectID());
          docVerSearchResult.setIsUserDocApprover(userToDoView != null);

          boolean isApprovalOwner = docdata.docVersionsWhereUserCanChangeApprovalCycle.contains(docVersion.getObjectID());
          docVerSearchResult.setIsApprovalOwner(isApprovalOwner);

          docVerSearchResult.setDocVersionPermission(docVerView.getPerm());
        }

        // Authors are looked up by author id; if that id is missing from the map, the location and
        // creator stay unset.
        if (docdata.isFieldVisible("db_author") || docdata.isFieldVisible("db_author_location")) {
          UserView userView = docdata.docVerAuthors.get(docVersion.getAuthorID());
          if (userView != null) {
            docVerSearchResult.setAuthorLocation(userView.getLocationView());
            docVerSearchResult.setUserCreator(userView.getUser());
          }
        }

        // Characteristics are keyed by document id, so every version of one document gets the same
        // list; a missing entry gives an empty list instead of null.
        if (docdata.isFieldVisible("db_char")) {
          List<Characteristic> docChars = docdata.documentCharacteristics.get(doc.getObjectID());
          if (docChars == null) {
            docChars = new ArrayList<Characteristic>();
          }
          docVerSearchResult.setCharacteristics(docChars);
        }

        // This runs regardless of field visibility and writes the attributes onto the DocVersion
        // entity itself, using an empty list when none were loaded.
        List<DocVerAttrValue> docVerAttrValues = docdata.docVersionAttributes.get(docVersion.getObjectID());
        if (docVerAttrValues == null) {
          docVerAttrValues = new ArrayList<DocVerAttrValue>();
        }
        docVersion.setAttributeList(docVerAttrValues);

        // Sets the permission whether or not db_approval is visible, and only when it is non-null.
        if (docVerView.getPerm() != null) {
          docVerSearchResult.setDocVersionPermission(docVerView.getPerm());
        }

        // The document keeps its existing characteristic list unless the SDK map has an entry for
        // it.
        if (docdata.sdkDocumentCharacteristics.size() > 0) {
          Vector<DocumentCharacteristic> docChars = docdata.sdkDocumentCharacteristics.get(doc.getObjectID());
          if (docChars != null) {
            doc.setDocCharList(docChars);
          }
        }

        String romd = docdata.romdDataSDK.get(docVersion.getObjectID());
        if (StringUtils.checkForValue(romd)) {
          docVerSearchResult.setROMDData(romd);
        }

        // Runs after all other population, so the hook sees a fully filled result.
        dumpExtendedCriteria.appendExtendedInfo(extendedData, docVersion, docVerView.getProjectList(), docVerSearchResult, docdata.docVersionsWhereUserIsProjMgr);

        docSearchResultList.add(docSearchResult);
        docVerSearchResultList.add(docVerSearchResult);
      }

      docSearchResultData.setDocResultList(docSearchResultList);
      docSearchResultData.setDocVerResultList(docVerSearchResultList);

      // A null or empty id list, or an empty or null result table, returns null rather than an OK
      // triplet with no items.
      if (resultIdList != null && resultIdList.size() != 0) {
        Hashtable<String, DocVerResult> docVersionTable = docSearchResultData.getDocVerResultTable();
        if (docVersionTable != null && !docVersionTable.isEmpty()) {
          DocVerResultXml docVerResultXml = new DocVerResultXml();
          List<Pair<String, String>> items = new ArrayList<Pair<String, String>>();

          // For example, ids [a, b, c] where b was not loaded give items for a then c, with a
          // warning logged for b.
          for (int idIndex = 0; idIndex < resultIdList.size(); ++idIndex) {
            String curID = resultIdList.get(idIndex);
            DocVerResult curView = docVersionTable.get(curID);
            if (curView == null) {
              log.log(Level.WARNING,
                  "Document search index is out of sync with the database. Missing id: " + curID + ". Note: this could be a problem if the search crawling queue is empty.");
            } else {
              items.add(new Pair<String, String>(CrawlInformationTypeEnum.DOCVERSIONS.toTypedId(curID), docVerResultXml.getInXml(curView)));
            }
          }
          // On success the message slot is null and the items hold only the ids that resolved.
          return new Triplet<SearchResultsData.SDKReturnType, String, List<Pair<String, String>>>(SearchResultsData.SDKReturnType.OK, null, items);
        } else {
          return null;
        }
      } else {
        return null;
      }

    } catch (XmlException xmlEx) {
      // Each handler prefixes the message with the exception's type; the final Exception handler
      // also covers runtime errors raised in the loop.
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
