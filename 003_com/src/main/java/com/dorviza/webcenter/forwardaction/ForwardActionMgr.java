package com.dorviza.webcenter.forwardaction;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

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
}
