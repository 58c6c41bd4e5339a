/*
 * Runs a search straight against database tables: SearchSetupModelToDBQueryVisitor builds the SQL
 * from the user, execution context, field provider and search setup, and each row read becomes a
 * typed id string for the configured data object type. When the faceting shortcut flag is "1", one
 * query fetches a page plus one row and the hit count is derived from that; otherwise a page query
 * is followed by a separate count query. SQL errors are logged rather than thrown, and an SQL
 * failure leaves the hit count at Integer.MAX_VALUE.
 */
package com.dorviza.webcenter.renderfw.searchers.impl.database;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.searchers.api.Searcher;
import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.context.SearchExecutionContext;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchDisplayColumn;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.search.results.SearchResultsData;
import com.dorviza.webcenter.search12.SearchUser;
import com.dorviza.webcenter.src.search.SearchResults;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Searcher that performs searches directly on the database tables.
 */
public class SearcherDatabase implements Searcher
{

    private static final Logger logger = LogMgr.getLogger(SearcherDatabase.class);
    
    @Override
    public SearchResults search(AppContext context, SearchUser searchUser, SearchInformationProvider fieldsProvider, SearchSetupInformation searchSetup, SearchExecutionContext searchContext, int userTimeZoneOffset,
            int startRow,
            int pageSize,
            boolean loadFacetCount,
            SearchResultsData resultDataContainer,
            SearchTimingInfo timingInfo) throws WebCenterRemoteException
    {
        // Filled by readAsIds or readAsObjects in either path, then copied into a Vector for the
        // result.
        List<String> searchResultIds = new ArrayList<String>();
        // The identifiable chars from the searcher configuration select the data object type whose
        // toTypedId wraps every id or row read below.
        final String identifiablechars = fieldsProvider.getSearcherConfig().get("searcherprop_identifiablechars");
        RFDataObjectTypeEnum dataObjectType = TypedIdEncoding.findByTypeChars(identifiablechars);


        SearchSetupModelToDBQueryVisitor convertVisitor = new SearchSetupModelToDBQueryVisitor(searchUser, searchContext, fieldsProvider, searchSetup);
        if ("1".equals(fieldsProvider.getSearcherConfig().get("searcherprop_listsearchfacetingshortcut"))) {
            // Requests pageSize + 1 rows so an extra row shows whether more results exist; no
            // count query runs in this path.
            String statementString = convertVisitor.transformForFacet(context, startRow, pageSize + 1);
            int foundCount = 0;
            try (Statement s = context.getConnection().createStatement();
                 ResultSet rs = s.executeQuery(statementString)) {
                readAsObjects(fieldsProvider, searchSetup, pageSize + 1, dataObjectType, rs, searchResultIds);
                foundCount = searchResultIds.size();
                // one extra row was fetched to detect whether more results exist
                if (searchResultIds.size() > pageSize) {
                    searchResultIds.remove(searchResultIds.size() - 1);
                    // The kept ids plus 1000 are reported as the count: with pageSize 20 and 21
                    // rows read, the last id is dropped and 20 + 1000 = 1020 is reported. When
                    // pageSize or fewer rows come back, foundCount is their exact number.
                    foundCount = searchResultIds.size() + 1000;
                } 
            }
            catch (SQLException ex) {
                // The error is only logged. Ids read before the failure are still returned, with
                // foundCount Integer.MAX_VALUE to make clear something went wrong.
                logger.log(Level.SEVERE, "SearcherDatabase::search - result loading", ex);
                foundCount = Integer.MAX_VALUE;
            }
            SearchResults searchResults = new SearchResults();
            searchResults.setResults(new Vector<String>(searchResultIds));
            searchResults.setStartDoc(startRow);
            // numDocs is the requested page size, not the number of ids actually read.
            searchResults.setNumDocs(pageSize);
            searchResults.setNumHits(foundCount);
            return searchResults;
        }
        String statementString = convertVisitor.transformForResults(context, startRow, pageSize);
        // Unless columnid is "NONE", each row yields the value of that column (default "ID"); with
        // "NONE", rows are read as JSON objects of the display columns, as in the shortcut path.
        String columnID = fieldsProvider.getSearcherConfig().getOrDefault("searcherprop_columnid", "ID");
        boolean resultsFailed = false;
        try (Statement s = context.getConnection().createStatement();
             ResultSet rs = s.executeQuery(statementString)) {
            if (!"NONE".equals(columnID))
                readAsIds(fieldsProvider, searchSetup, pageSize, dataObjectType, rs, searchResultIds);
            else
                readAsObjects(fieldsProvider, searchSetup, pageSize, dataObjectType, rs, searchResultIds);
        }
        catch (SQLException ex) {
            // The failure is only logged. The page may hold fewer ids or none, and the hit count
            // is then Integer.MAX_VALUE.
            logger.log(Level.SEVERE, "SearcherDatabase::search - result loading", ex);
            resultsFailed = true;
        }
        // Get the hits count. If something goes wrong, the hit count will be Integer.MAX_VALUE to make clear something went wrong
        // When loading the results failed, the count query is skipped and the hit count stays
        // Integer.MAX_VALUE.
        int numHits = Integer.MAX_VALUE;
        // numHits is taken from the first column of the count query's first row; an empty result
        // or an SQL error keeps Integer.MAX_VALUE.
        if (!resultsFailed) {
            try (Statement s = context.getConnection().createStatement();
                 ResultSet rs = s.executeQuery(convertVisitor.transformForCount(context))) {
                if (rs.next()) {
                    numHits = rs.getInt(1);
                }
            }
            catch (SQLException ex) {
                logger.log(Level.SEVERE, "SearcherDatabase::search - count loading", ex);
            }
        }
        SearchResults searchResults = new SearchResults();
        searchResults.setResults(new Vector<String>(searchResultIds));
        searchResults.setStartDoc(startRow);
        searchResults.setNumDocs(pageSize);
        searchResults.setNumHits(numHits);
        return searchResults;
    }

    /**
     * Reads the id column from the configuration again with the same default, and stops at
     * pageSize ids even if the result set holds more rows.
     */
    private void readAsIds(SearchInformationProvider fieldsProvider, SearchSetupInformation searchSetup, int pageSize, RFDataObjectTypeEnum dataObjectType, ResultSet rs, List<String> idsOutput) throws SQLException {
        String columnID = fieldsProvider.getSearcherConfig().getOrDefault("searcherprop_columnid", "ID");
        while (rs.next() && idsOutput.size() < pageSize) {
            String resultId = JdbcUtility.getID(rs, columnID);
            idsOutput.add(dataObjectType.toTypedId(resultId));
        }
    }

    /**
     * Resolves each display column of the search setup to its SearchField once, in display order,
     * so every row is read with the same column list.
     */
    private void readAsObjects(SearchInformationProvider fieldsProvider, SearchSetupInformation searchSetup, int pageSize, RFDataObjectTypeEnum dataObjectType, ResultSet rs, List<String> idsOutput) throws SQLException {
        List<SearchField> columns = new ArrayList<>();
        List<SearchDisplayColumn> columnList = searchSetup.getDisplayColumns().getList();
        for (SearchDisplayColumn searchDisplayColumn : columnList) {
            SearchField field = fieldsProvider.getFields().findFieldInformationByFieldId(searchDisplayColumn.getFieldId());
            columns.add(field);
        }

        // each row becomes a JSON object of its display column values, used as typed id
        while (rs.next() && idsOutput.size() < pageSize) {
            JSONObject facetItemId = new JSONObject();
            for (SearchField field : columns) {
                // The field's index searching key serves both as the column name read from the
                // result set and as the JSON key.
                String result = JdbcUtility.getString(rs, field.getIndexSearchingKey());
                facetItemId.put(field.getIndexSearchingKey(), result);
            }
            idsOutput.add(dataObjectType.toTypedId(facetItemId.toString()));
        }
    }

}
