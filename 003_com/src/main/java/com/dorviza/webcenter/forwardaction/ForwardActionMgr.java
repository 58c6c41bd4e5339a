package com.dorviza.webcenter.forwardaction;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Manager of the forward actions: the documents forwarded to a user.
 */
public class ForwardActionMgr {

    /**
     * Loads the document versions that an active, not deleted forward action hands to userID.
     */
    public List<DocVersion> loadForwardedDocuments(AppContext ctx, String userID) throws SQLException {
        List<String> versionIDs = new ArrayList<>();
        try (PreparedStatement ps = ctx.getConnection().prepareStatement("SELECT DISTINCT "
                + ForwardActionDB.Columns.VERSION + " FROM " + ForwardActionDB.TABLENAME + " WHERE Deleted = 0 AND "
                + ForwardActionDB.Columns.ACTIVE + " = 1 AND " + ForwardActionDB.Columns.FORWARDED_TO + " = ?")) {
            ps.setString(1, userID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    versionIDs.add(JdbcUtility.getID(rs, ForwardActionDB.Columns.VERSION));
                }
            }
        }
        DocVersionDB docVersionDB = new DocVersionDB();
        List<DocVersion> versions = new ArrayList<>(versionIDs.size());
        for (String versionID : versionIDs) {
            DocVersion version = new DocVersion();
            if (docVersionDB.load(ctx, versionID, version) && !version.isDeleted()) {
                versions.add(version);
            }
        }
        return versions;
    }

    /**
     * Through the fetch handler: the users that an active, not deleted forward action hands a
     * version of document docID to.
     */
    public FetchResult<Set<String>> getDocForwardedUserIDs(FetchHandler fh, AppContext ctx, String docID) {
        return fh.requestItem(ctx, docID, new Fetcher<AppContext, String, Set<String>>() {
            @Override
            public String getBulkIdentifier() {
                return ForwardActionMgr.class.getName() + ":getDocForwardedUserIDs";
            }

            @Override
            public Map<String, Set<String>> load(AppContext c, List<String> docIDs) throws Exception {
                Map<String, Set<String>> result = new HashMap<>();
                for (String id : docIDs)
                    result.put(id, getDocForwardedUserIDs(c, id));
                return result;
            }
        });
    }

    /**
     * The users that an active, not deleted forward action hands a version of document docID to.
     */
    public Set<String> getDocForwardedUserIDs(AppContext ctx, String docID) throws SQLException {
        Set<String> userIDs = new HashSet<>();
        try (PreparedStatement ps = ctx.getConnection().prepareStatement("SELECT DISTINCT fa."
                + ForwardActionDB.Columns.FORWARDED_TO + " FROM " + ForwardActionDB.TABLENAME + " fa JOIN "
                + DocVersionDB.TABLENAME + " dv ON fa." + ForwardActionDB.Columns.VERSION + " = dv.ID WHERE fa.Deleted = 0 AND fa."
                + ForwardActionDB.Columns.ACTIVE + " = 1 AND dv." + DocVersionDB.Columns.DOCUMENT_ID + " = ?")) {
            ps.setString(1, docID);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    userIDs.add(JdbcUtility.getID(rs, ForwardActionDB.Columns.FORWARDED_TO));
                }
            }
        }
        return userIDs;
    }
}
