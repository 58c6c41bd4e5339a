/*
 * Resolves a company ID to a display name for history messages, through one shared instance
 * returned by get().
 */
package com.dorviza.webcenter.history.util;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CompanyDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CompanyHistoryWriterUtil {
  static final Logger log = LogMgr.getLogger(CompanyHistoryWriterUtil.class);

  private static CompanyHistoryWriterUtil SINGLETON = null;

  public static CompanyHistoryWriterUtil get() {
    if (SINGLETON == null) {
      SINGLETON = new CompanyHistoryWriterUtil();
    }
    return SINGLETON;
  }

  protected CompanyHistoryWriterUtil() {
  }

  /**
   * The ID itself comes back when it fails the ID-format check, when the load throws SQLException
   * (which is logged), or when the company is not loaded or is deleted. Only a loaded, undeleted
   * company yields its name. Other exception types are not caught here and reach the caller.
   */
  public String getCompanyName(AppContext ctx, String companyID) {

    if(IdGenerator.isIDFormat(companyID))
    {
      try
      {
        Company company = new Company();
        new CompanyDB().load(ctx,companyID,company);
        if(!company.isLoaded() || company.isDeleted())
          return companyID;
        return company.getName();
      }
      catch (SQLException e)
      {
        log.log(Level.SEVERE,"CompanyHistoryWriterUtil::getCompanyName", e);
        return companyID;
      }
    }
    return companyID;
  }
}
