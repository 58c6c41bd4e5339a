/*
 * Reads and updates template configuration rows and the Projects rows that point at them, building
 * each SQL string with a formatter taken from the AppContext and running it on the context's
 * connection. Each method clears its formatter first, so that fields from an earlier use don't end
 * up in the new statement. Lookups join a configuration to Projects on its template ID to pick up
 * the template's name. checkDependency chains the other methods: it loads a template's
 * configuration, refuses while projects still use it, marks it deleted, then clears the reference
 * on remaining projects. SQL and runtime errors are logged at SEVERE and rethrown.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.TemplateInUse;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extends BaseMgr, where the unqualified static cleanup overload called at the end must come from,
 * since this class declares no such overload and has no static imports.
 */
public class TemplateConfigSetupMgrDB extends BaseMgr {

	/**
	 * Shared by every method; each catch block logs with a method label before rethrowing, so
	 * callers still see the original exception.
	 */
	private static final Logger _logger = LogMgr.getLogger(TemplateConfigSetupMgrDB.class);

	public TemplateConfigSetupMgrDB() {}

	/**
	 * Only the first matching row is read. Returns null when no row matches. When a row exists but
	 * loadData reports failure, a bare TemplateConfigSetupExt comes back without successfulUpdate
	 * or a template name. With getDeleted true, configurations flagged deleted are found as well.
	 */
	public TemplateConfigSetupExt loadConfigByTemplateID(AppContext ctx, String templateConfigID, boolean getDeleted) throws SQLException {
		SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
		formatter.clear();
		String projectAs = "Projects";
		formatter.setView(TemplateConfigSetupDB.TABLENAME);
		// The template ID column joins to Projects.ID, so a template is itself a project row, and
		// that row's ProjectName becomes the template name set below.
		formatter.addJoin("Projects", projectAs, TemplateConfigSetupDB.TABLENAME + "." + TemplateConfigSetupDB.Columns.TEMPLATEID, "Projects.ID", (short) 1);
		if (!getDeleted)
			formatter.addBooleanWhereField(false, TemplateConfigSetupDB.TABLENAME + ".Deleted");
		formatter.addIdWhereField(templateConfigID, TemplateConfigSetupDB.Columns.TEMPLATEID, (short) 1);
		String query = formatter.getStatement();
		try (Statement s = ctx.getConnection().createStatement()) {
			try (ResultSet rs = s.executeQuery(query)) {
				TemplateConfigSetupDB templateConfigSetupDB = new TemplateConfigSetupDB();
				TemplateConfigSetupExt templateConfigSetupExt = null;
				if (rs.next()) {
					templateConfigSetupExt = new TemplateConfigSetupExt();
					if (templateConfigSetupDB.loadData(rs, templateConfigSetupExt)) {
						templateConfigSetupExt.successfulUpdate();
						templateConfigSetupExt.setTemplateName(JdbcUtility.getString(rs, "ProjectName"));
					}
				}
				return templateConfigSetupExt;
			}
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "loadEventDefaults", ex);
			throw ex;
		} catch (RuntimeException ex) {
			_logger.log(Level.SEVERE, "loadEventDefaults", ex);
			throw ex;
		}
	}

	/**
	 * Defaults getDeleted to false, so a deleted configuration yields null.
	 */
	public TemplateConfigSetupExt loadConfigByTemplateID(AppContext ctx, String templateConfigID) throws SQLException, Exception {
		return loadConfigByTemplateID(ctx, templateConfigID, false);
	}

	/**
	 * Returns every undeleted configuration that has document-creation XML, sorted by template
	 * name.
	 */
	public Vector<TemplateConfigSetupExt> loadDocumentCreationTemplates(AppContext ctx) throws SQLException, Exception {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		Vector<TemplateConfigSetupExt> templates = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			String alias = "Projects";
			formatter.setView(TemplateConfigSetupDB.TABLENAME);
			formatter.addBooleanWhereField(false, TemplateConfigSetupDB.TABLENAME + ".Deleted");
			formatter.addJoin("Projects", alias, TemplateConfigSetupDB.TABLENAME + "." + TemplateConfigSetupDB.Columns.TEMPLATEID, "Projects.ID", (short) 1);
			// Both the configuration and its template project must be undeleted; a configuration
			// whose project is deleted is left out.
			formatter.addBooleanWhereField(false, alias + "." + "Deleted");
			formatter.addIsNotNullWhereField(TemplateConfigSetupDB.Columns.DOCCREATIONSETUPXML);
			formatter.addOrderByField("ProjectName");
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			TemplateConfigSetupDB templateConfigSetupDB = new TemplateConfigSetupDB();
			TemplateConfigSetupExt templateConfigSetupExt = null;
			templates = new Vector<TemplateConfigSetupExt>();
			// Rows for which loadData fails are skipped, so the vector can hold fewer entries than
			// rows returned. With no matches it is empty rather than null.
			while (rs.next()) {
				templateConfigSetupExt = new TemplateConfigSetupExt();
				if (templateConfigSetupDB.loadData(rs, templateConfigSetupExt)) {
					templateConfigSetupExt.successfulUpdate();
					templateConfigSetupExt.setTemplateName(JdbcUtility.getString(rs, "ProjectName"));
					templates.addElement(templateConfigSetupExt);
				}
			}
			return templates;
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "loadTemplates", ex);
			throw ex;
		} catch (RuntimeException ex) {
			_logger.log(Level.SEVERE, "loadTemplates", ex);
			throw ex;
		} finally {
			// Close errors are swallowed so they neither replace the returned value nor hide an
			// exception already thrown.
			try {
				if (null != rs)
					rs.close();
				if (null != s)
					s.close();
			} catch (SQLException e) {}
		}
	}

	/**
	 * Returns the integer in the first column of the first row, or 0 when the query returns no row
	 * at all. Only undeleted projects whose TemplateConfigID equals templateId are considered.
	 */
	public int countProjectsUsingTemplate(AppContext ctx, String templateId) throws SQLException, Exception {
		Statement s = null;
		ResultSet rs = null;
		try {
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("Projects");
			formatter.addResultField("ID", (short) 9);
			formatter.addBooleanWhereField(false, "Deleted");
			formatter.addStringWhereField(templateId, "TemplateConfigID");
			formatter.addStringWhereField(templateId, "ID", (short) 11, (short) -1);
			String statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			if (!rs.next())
				return 0;

			return JdbcUtility.getInt(rs, 1);
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "countProjectsUsingTemplate", ex);
			throw ex;
		} catch (RuntimeException ex) {
			_logger.log(Level.SEVERE, "countProjectsUsingTemplate", ex);
			throw ex;
		} finally {
			try {
				if (null != rs)
					rs.close();
				if (null != s)
					s.close();
			} catch (SQLException e) {}
		}
	}

	/**
	 * Points every undeleted project whose TemplateConfigID equals origTemplateID at
	 * newTemplateID. Deleted projects keep the old value. checkDependency passes null as the new
	 * ID.
	 */
	public void replaceTemplateConfigID(AppContext ctx, String origTemplateID, String newTemplateID) throws SQLException, Exception {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {
			SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
			formatter.clear();
			formatter.clear();
			formatter.setView("Projects");
			formatter.addIdField("TemplateConfigID", newTemplateID);
			formatter.addIdWhereField(origTemplateID, "TemplateConfigID", (short) 1);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getUpdateStatement();
			s = ctx.getConnection().createStatement();
			s.executeUpdate(statementString);
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "replaceTemplateConfigID", ex);
			throw ex;
		} catch (RuntimeException ex) {
			_logger.log(Level.SEVERE, "replaceTemplateConfigID", ex);
			throw ex;
		} finally {
			try {
				if (null != rs)
					rs.close();
				if (null != s)
					s.close();
			} catch (SQLException e) {}
		}
	}

	public void updateTemplateConfigIDForProject(AppContext ctx, String projectId, String templateId) throws SQLException, Exception {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {
			SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
			formatter.clear();
			formatter.clear();
			formatter.setView("Projects");
			formatter.addIdField("TemplateConfigID", templateId);
			// A projectId not in ID format returns before any statement is built or run, so the
			// call silently changes nothing.
			if (!IdGenerator.isIDFormat(projectId))
				return;
			formatter.addIdWhereField(projectId, "ID", (short) 1);
			formatter.addBooleanWhereField(false, "Deleted");
			statementString = formatter.getUpdateStatement();
			s = ctx.getConnection().createStatement();
			s.executeUpdate(statementString);
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "updateTemplateConfigID", ex);
			throw ex;
		} catch (RuntimeException ex) {
			_logger.log(Level.SEVERE, "updateTemplateConfigID", ex);
			throw ex;
		} finally {
			try {
				if (null != rs)
					rs.close();
				if (null != s)
					s.close();
			} catch (SQLException e) {}
		}
	}

	/**
	 * The template is loaded as a Project only so its name and object ID can go into the
	 * TemplateInUse exception.
	 */
	public void checkDependency(AppContext ctx, String templateId) throws SQLException, Exception {
		ProjectDB projectDB = new ProjectDB();
		Project template = new Project();
		projectDB.load(ctx, templateId, template);
		TemplateConfigSetupExt templateConfigSetupExt = loadConfigByTemplateID(ctx, templateId);
		if (templateConfigSetupExt != null) {
			// The count is checked before markAsDeleted, so a configuration still in use is never
			// flagged deleted. The exception also skips the reference clearing below.
			if (countProjectsUsingTemplate(ctx, templateId) > 0)
				throw new TemplateInUse("Details: template \"" + template.getName() + "\" is in use by other projects.", template.getObjectID(), template.getName());
			TemplateConfigSetupDB templateConfigSetupDB = new TemplateConfigSetupDB();
			templateConfigSetupDB.markAsDeleted(ctx, templateConfigSetupExt.getObjectID());
		}
		// Runs even when no configuration was found, so project references to the template are
		// cleared either way.
		replaceTemplateConfigID(ctx, templateId, null);
	}

	/**
	 * Passes age and the termination flag unchanged to the inherited cleanup, along with this
	 * manager's table name and a fresh TemplateConfigSetupDB.
	 */
	public static void cleanup(AppContext ctx, int age, AtomicBoolean _shouldTerminate) throws SQLException, Exception {
		cleanup(ctx, age, _shouldTerminate, TemplateConfigSetupDB.TABLENAME, new TemplateConfigSetupDB());
	}
}
