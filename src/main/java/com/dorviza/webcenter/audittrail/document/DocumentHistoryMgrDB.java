/*
 * Loads document history through the hooks of GenericProjectHistoryMgrDB, which drives them. It
 * adds the version counter, revision and project name to the selected columns. It joins the
 * document version and project tables and restricts rows to one document. Each result row is
 * mapped into a DocumentHistory, which is wrapped in a DocumentHistoryView. setupViewResultFields
 * runs the base field setup before adding its own fields.
 */
package com.dorviza.webcenter.audittrail.document;

import com.dorviza.webcenter.audittrail.GenericProjectHistoryMgrDB;
import com.dorviza.webcenter.history.filter.HistoryFilter;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.ProjectHistoryDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DocumentHistoryMgrDB extends GenericProjectHistoryMgrDB<DocumentHistoryView, HistoryFilter> {
   private static final Logger logger = LogMgr.getLogger(DocumentHistoryMgrDB.class);
   private static final String VERSIONCOLUMN = "Doc_Version_Version_counter";
   private static final String REVISIONCOLUMN = "Doc_Version_Revision";
   private static final String PROJECTNAMECOLUMN = "Projects_ProjectName";

   protected Logger getLogger() {
      return logger;
   }

   protected void setupViewResultFields(SqlSelectFormatter formatter, HistoryFilter filter) {
      super.setupViewResultFields(formatter, filter);
      // These aliases equal the constants above and the literals read back in loadHistoryRecords,
      // so renaming one side alone breaks the column lookup.
      formatter.addResultField("Doc_Version.Version_counter", "Doc_Version_Version_counter");
      formatter.addResultField("Doc_Version.Revision", "Doc_Version_Revision");
      formatter.addResultField("Projects.ProjectName", "Projects_ProjectName");
   }

   protected void addSpecificSQLClause(SqlSelectFormatter formatter, HistoryFilter filter) {
      formatter.addJoin("Doc_Version", "Doc_Version", "Doc_Version.ID", "Project_History.DocVersion_ID", (short) 0);
      formatter.addJoin("Projects", "Projects", "Project_History.Project_id", "Projects.ID", (short) 1);
      // The filter's target ID must be present. It is matched against Doc_Version.Doc_Id, so only
      // history rows for that document's versions are returned.
      formatter.addIdWhereField(filter.getTargetID().get(), "Doc_Version.Doc_Id");
   }

   protected List<DocumentHistoryView> loadHistoryRecords(AppContext ctx, String statement, HistoryFilter filter) throws SQLException {
      try {
         try (
                 Statement s = ctx.getConnection().createStatement();
                 ResultSet resultSet = s.executeQuery(statement)
         ) {
            List<DocumentHistoryView> projectHistoryList = new ArrayList<>();
            ProjectHistoryDB historyDB = new ProjectHistoryDB();

            // Page number 0 and the filter's page size go to loadHistoryView, with
            // DocumentHistoryView::new as the view factory and the lambda below as the row mapper.
            HistoryUtil.loadHistoryView(resultSet, projectHistoryList, 0, filter.getPageSize(), DocumentHistoryView::new, rs -> {
               try {
                  DocumentHistory documentHistory = new DocumentHistory();
                  // ProjectHistoryDB fills the common history columns first, then the three
                  // document-specific aliased columns are read.
                  historyDB.loadDataFromView(rs, documentHistory);
                  documentHistory.setDocumentVersion(JdbcUtility.getShort(rs, "Doc_Version_Version_counter"));
                  documentHistory.setRevision(JdbcUtility.getInt(rs, "Doc_Version_Revision"));
                  documentHistory.setProjectName(JdbcUtility.getString(rs, "Projects_ProjectName"));
                  return documentHistory;
               } catch (SQLException e) {
                  logger.log(Level.SEVERE, "DocumentHistoryMgrDB:loadHistoryRecords", e);
                  throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
               }
            });

            return projectHistoryList;
         }
      } catch (SQLException ex) {
         logger.log(Level.SEVERE, "DocumentHistoryMgrDB:loadHistoryRecords", ex);
         throw ex;
      }
   }
}
