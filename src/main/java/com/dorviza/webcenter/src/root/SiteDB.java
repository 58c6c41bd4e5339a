package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Sites table, which holds the id counters (Last*Index columns) of each site.
 */
public class SiteDB {
    private static final Logger log = LogMgr.getLogger(SiteDB.class);

    public static final String TABLENAME = "Sites";

    /**
     * Raises the counter indexName of the context's site to the highest id index this site has
     * used in table, so the next id handed out does not collide with a row already there. A
     * counter already at or above it stays as it is.
     */
    public static void updateIndexValue(AppContext ctx, String indexName, String table) throws SQLException {
        int siteID = ctx.getSiteID();
        // Ids read "<site>_<index>" with fixed widths, so the highest id of the site is the highest index.
        String sitePrefix = IdGenerator.buildId(siteID, 0);
        sitePrefix = sitePrefix.substring(0, sitePrefix.indexOf('_') + 1);
        String maxID = null;
        try (PreparedStatement s = ctx.getConnection().prepareStatement("SELECT MAX(ID) FROM " + table + " WHERE ID LIKE ?")) {
            s.setString(1, sitePrefix + "%");
            try (ResultSet rs = s.executeQuery()) {
                if (rs.next()) {
                    maxID = rs.getString(1);
                }
            }
        } catch (SQLException ex) {
            log.logp(Level.SEVERE, "SiteDB", "updateIndexValue", table, ex);
            throw ex;
        }
        if (!IdGenerator.isIDFormat(maxID)) {
            return;
        }
        int maxIndex = IdGenerator.getIndex(maxID);
        try (PreparedStatement s = ctx.getConnection().prepareStatement(
                "UPDATE " + TABLENAME + " SET " + indexName + " = ? WHERE Id = ? AND " + indexName + " < ?")) {
            s.setInt(1, maxIndex);
            s.setInt(2, siteID);
            s.setInt(3, maxIndex);
            s.executeUpdate();
        } catch (SQLException ex) {
            log.logp(Level.SEVERE, "SiteDB", "updateIndexValue", indexName, ex);
            throw ex;
        }
    }
}
