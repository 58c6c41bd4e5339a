/*
 * Reads the connected SQL Server's product version and edition and decides from them whether
 * document reference queries get an optimizer hint. loadSupportHintsImpl runs on each
 * loadSupportHints call and stores the hint in a field. documentReferenceHint exposes that field
 * as an Optional, which is empty when no load has run or the server does not qualify.
 */
package com.dorviza.webcenter.queryhint;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

public final class SQLServerQueryHints extends IQueryHints {

    private static final int SQL_SERVER_2017_MAJOR_VERSION = 14;

    private String documentReferenceHint;


    private record SQLServerVersion(int major) {
    }

    private static SQLServerVersion parseServerVersion(String versionString) {
        // Splits on a literal dot, so "14.0.3456.2" gives major 14. A string made only of dots
        // yields no parts and is rejected below, and a non-numeric first part fails parsing.
        String[] splitted = versionString.split("\\.");

        if (splitted.length < 1) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Unable to parse SQL Server version: "
                    + versionString);
        }

        try {
            int major = Integer.parseInt(splitted[0]);
            return new SQLServerVersion(major);
        } catch (NumberFormatException e) {
            throw new WebCenterRemoteException(
                GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
                    "Unable to parse SQL Server version: "
                            + versionString, e);
        }

    }

    @Override
    protected void loadSupportHintsImpl(AppContext ctx) throws SQLException {
        try (Statement s = ctx.getConnection().createStatement();
             ResultSet rs = s.executeQuery("SELECT SERVERPROPERTY('productversion'), SERVERPROPERTY ('edition')")) {

            if (rs.next()) {
                SQLServerVersion version = parseServerVersion(rs.getString(1));

                String edition = rs.getString(2);

                // The hint is set only for major version 14 or above on an edition whose name does
                // not contain "express" in any case. A hint set by an earlier load is never
                // cleared here.
                if (version.major() >= SQL_SERVER_2017_MAJOR_VERSION && !edition.toLowerCase().contains("express")) {
                    // makes the optimizer use compatibility level 130 rules for document reference queries
                    this.documentReferenceHint = " option(use hint('QUERY_OPTIMIZER_COMPATIBILITY_LEVEL_130'), optimize for unknown)";
                }
            }
        }
    }

    @Override
    public Optional<String> documentReferenceHint() {
        return Optional.ofNullable(documentReferenceHint);
    }
}
