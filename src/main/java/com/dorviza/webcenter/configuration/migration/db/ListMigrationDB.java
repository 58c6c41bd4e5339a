/*
 * Adapts WcListDB for migration. insert writes to Wc_Lists and turns any failure into
 * WebCenterRemoteException. setupData adds version, location, input type and column-info XML
 * fields on top of the parent's. findListByName returns the list built from the first row whose
 * Name matches, and logs the query text at SEVERE before rethrowing a SQLException.
 */
package com.dorviza.webcenter.configuration.migration.db;

import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.data.ResolvedList;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.WcListDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ListMigrationDB extends WcListDB {
    private static final Logger _logger = LogMgr.getLogger(ListMigrationDB.class);

    @Override
    public void insert(AppContext ctx, String iid, WcList base) throws SQLException {
        // The signature declares SQLException, but every exception from the parent insert,
        // SQLException included, leaves as a WebCenterRemoteException with the unknown-exception
        // tag.
        try {
            super.insert(ctx, "Wc_Lists", iid, base);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    @Override
    public void setupData(SqlUpdateFormatter sqlf, WcList base) {
        // The parent's fields are added first, and these four columns extend the same statement.
        super.setupData(sqlf, base);
        sqlf.addStringField("Last_Doc_Version",  base.getLastDocVersion(),  false);
        sqlf.addStringField("Data_Location", base.getDataLocation(), false);
        sqlf.addShortField("Input_Type", base.getInputType());
        sqlf.addPreparedByteArrayField("Column_Info_Xml", base.getColumnInfoXML());
    }

    public Optional<WcList> findListByName(AppContext ctx, String listName) throws SQLException {
        SqlSelectFormatter sqlf = ctx.getSqlSelectFormatter();
        sqlf.clear();
        sqlf.setView("Wc_Lists");
        sqlf.addStringWhereField(listName, "Name", (short) 1, (short) 4);
        String query = sqlf.getStatement();
        try (PreparedStatement ps = ctx.getConnection().prepareStatement(query); ResultSet rs = ps.executeQuery()) {
            // Only the first matching row is read. If several lists share the name, the others are
            // ignored.
            if(!rs.next()) {
                return Optional.empty();
            }
            // The cast assumes that EntityTypes.list produces a ResolvedList.
            ResolvedList object = (ResolvedList) EntityTypes.list.newInstance();
            // If loadData rejects the row, control falls through to the empty result below, the
            // same as when nothing matches.
            if(loadData(rs, object)) {
                object.successfulUpdate();
                return Optional.of(object);
            }
        } catch (SQLException e) {
            // The failing SQL text is logged before the original exception is rethrown.
            _logger.logp(Level.SEVERE, ListMigrationDB.class.getSimpleName(), "findListByName", query);
            throw e;
        }

        return Optional.empty();
    }
}
