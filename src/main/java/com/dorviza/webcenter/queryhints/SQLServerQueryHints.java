/*
 * Picks the SQL Server hint for document reference queries from the server's product version and
 * edition, which loadSupportHintsImpl reads with one query; documentReferenceHint then wraps the
 * stored hint in an Optional. The hint is set only when the major version is 14 or higher and the
 * edition name does not contain "express". In every other case, or when the query returns no row,
 * the field stays null and the Optional is empty.
 */
package com.dorviza.webcenter.queryhints;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

/** Query hints for SQL Server, depending on the server version and edition. */
public final class SQLServerQueryHints extends IQueryHints {

  private static final int SQL_SERVER_2017_MAJOR_VERSION = 14;

  private String documentReferenceHint;

  // major version number of the connected SQL Server
  private static class SQLServerVersion {

    private final int major;

    public SQLServerVersion(final int major) {
      this.major = major;
    }

    public int major() {
      return major;
    }
  }

  private static SQLServerVersion parseServerVersion(final String versionString) {
    // Only the part before the first dot is used: "14.0.1000.169" splits into four parts, and
    // parseInt of "14" gives major 14, while a non-numeric first part such as "abc" ends in the
    // exception below.
    final String[] splitted = versionString.split("\\.");
    if (splitted.length < 1) {
      throw new WebCenterRemoteException(
          GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
          "Unable to parse SQL Server version: " + versionString);
    }
    try {
      final int major = Integer.parseInt(splitted[0]);
      return new SQLServerVersion(major);
    } catch (final NumberFormatException e) {
      throw new WebCenterRemoteException(
          GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
          "Unable to parse SQL Server version: " + versionString,
          e);
    }
  }

  @Override
  protected void loadSupportHintsImpl(final AppContext ctx) throws SQLException {
    try (final Statement statement = ctx.getConnection().createStatement()) {
      try (final ResultSet resultSet =
          statement.executeQuery(
              "SELECT SERVERPROPERTY('productversion'), SERVERPROPERTY ('edition')")) {
        if (resultSet.next()) {
          final SQLServerVersion version = SQLServerQueryHints.parseServerVersion(resultSet.getString(1));
          final String edition = resultSet.getString(2);
          // The edition is lowercased so the match ignores case; major 13, or an edition such as
          // "Express Edition", leaves the hint null.
          if (version.major() >= SQL_SERVER_2017_MAJOR_VERSION && !edition.toLowerCase().contains("express")) {
            this.documentReferenceHint =
                " option(use hint('QUERY_OPTIMIZER_COMPATIBILITY_LEVEL_130'), optimize for unknown)";
          }
        }
      }
    }
  }

  @Override
  public Optional<String> documentReferenceHint() {
    return Optional.ofNullable(this.documentReferenceHint);
  }
}
