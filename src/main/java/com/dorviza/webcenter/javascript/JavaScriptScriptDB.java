package com.dorviza.webcenter.javascript;

import com.dorviza.util.StringUtils;
import com.dorviza.util.io.GZipUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.IDestroy;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Class JavaScript_ScriptDB.
 */
public class JavaScriptScriptDB extends BaseObjectDB implements IDestroy {

	/** The Constant TABLENAME. */
	public static final String TABLENAME = "JavaScript_Script";

	/**
	 * The Class Columns.
	 */
	public class Columns {

		/** The Constant NAME. */
		public static final String NAME = "Name";

		/** The Constant DESCRIPTION. */
		public static final String DESCRIPTION = "Description";

		/** The Constant SCRIPT. */
		public static final String SCRIPT = "Script";
	}

	/** The Constant _logger. */
	private static final Logger _logger = LogMgr.getLogger(JavaScriptScriptDB.class);

	/**
	 * Insert.
	 *
	 * @param appContext
	 *            the app context
	 * @param Id
	 *            the id
	 * @param object
	 *            the object
	 * @throws SQLException
	 *             the SQL exception
	 * @throws Exception
	 *             the exception
	 */
	public void insert(AppContext appContext, String Id, BaseObject object) throws SQLException, Exception {
		super.insert(appContext, TABLENAME, Id, object);
	}

	/**
	 * Update.
	 *
	 * @param appContext
	 *            the app context
	 * @param obj
	 *            the obj
	 * @throws SQLException
	 *             the SQL exception
	 * @throws Exception
	 *             the exception
	 */
	public void update(AppContext appContext, BaseObject obj) throws SQLException, Exception {
		super.update(appContext, TABLENAME, obj);
	}

	/**
	 * Load.
	 *
	 * @param appContext
	 *            the app context
	 * @param jsActionId
	 *            the js action id
	 * @param jsAction
	 *            the js action
	 * @return true, if successful
	 * @throws SQLException
	 *             the SQL exception
	 */
	public boolean load(AppContext appContext, String jsActionId, BaseObject jsAction) throws SQLException {
		return super.load(appContext, TABLENAME, jsActionId, jsAction);
	}

	/**
	 * Load js action by id.
	 *
	 * @param appContext
	 *            the app context
	 * @param scriptList
	 *            the script list
	 * @return List
	 * @throws SQLException
	 *             the SQL exception
	 */
	public List<JavaScriptScript> loadByIds(AppContext appContext, Collection<String> scriptList) throws SQLException {
		SqlSelectFormatter sqlFormatter = appContext.getSqlSelectFormatter();
		// Cleared first so no fields from an earlier use of this formatter end up in the query.
		sqlFormatter.clear();

		sqlFormatter.setView(TABLENAME);
		// Scripts marked deleted are excluded, so such ids are simply absent from the result.
		sqlFormatter.addBooleanWhereField(false, "Deleted");
		sqlFormatter.addIdSetWhereField(scriptList, "ID");

		String query = sqlFormatter.getStatement();

		try (Statement s = appContext.getConnection().createStatement();
				ResultSet res = s.executeQuery(query)) {
			// Rows come back in database order, not in scriptList order. Each object is fully
			// loaded, including the decompressed script.
			List<JavaScriptScript> scriptlist = new ArrayList<>();
			while (res.next()) {
				JavaScriptScript jsScript = new JavaScriptScript();
				loadData(res, jsScript);
				scriptlist.add(jsScript);
			}

			return scriptlist;
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "JavaScriptScriptDB:loadByIds", e);
			throw e;
		}
	}

	/**
	 * Every script that is not deleted: with loadScripts fully loaded, script included, otherwise
	 * with only its id, name and description.
	 */
	public List<JavaScriptScript> loadJavaScripts(AppContext appContext, boolean loadScripts) throws SQLException {
		List<JavaScriptScript> baseInfo = loadJavaScriptBaseInfo(appContext);
		if (!loadScripts || baseInfo.isEmpty()) {
			return baseInfo;
		}
		return loadByIds(appContext, baseInfo.stream().map(JavaScriptScript::getObjectID).toList());
	}

	/**
	 * Sets the up result fields.
	 *
	 * @param sqlFormatter
	 *            the new up result fields
	 */
	protected void setupResultFields(SqlSelectFormatter sqlFormatter) {
	}

	/*
	 * Loads the JS_Action object from within the ResultSet res.
	 */
	@Override
	protected boolean loadData(ResultSet res, BaseObject object) throws SQLException {
		boolean retval = false;
		retval = super.loadData(res, object);

		JavaScriptScript jsAction = (JavaScriptScript) object;

		// When the base loader returns false, no columns are read here and false is returned.
		if (retval) {
			try {
				// Fields of a fresh object start as null, so these setters mark it modified unless
				// the column is also null.
				jsAction.setName(JdbcUtility.getString(res, Columns.NAME));
				jsAction.setDescription(JdbcUtility.getString(res, Columns.DESCRIPTION));
				// The column holds gzip-compressed UTF-8 bytes, the inverse of setupData.
				jsAction.setScript(
						new String(GZipUtil.unGzip(JdbcUtility.getBytes(res, Columns.SCRIPT)), StandardCharsets.UTF_8));

				jsAction.setLoaded(true);
				retval = true;
			} catch (SQLException e) {
				_logger.log(Level.SEVERE, "JavaScript_ScriptDB: loadData", e);
				throw e;
			} catch (RuntimeException e) {
				_logger.log(Level.SEVERE, "JavaScript_ScriptDB: loadData", e);
				throw e;
			} catch (IOException e) {
				_logger.log(Level.SEVERE, "JavaScript_ScriptDB: loadData", e);
				retval = false;
			}
		}
		return retval;
	}

	/**
	 * Sets up the data that has to be saved.
	 */
	protected void setupData(SqlUpdateFormatter sqlFormatter, BaseObject object) {
		JavaScriptScript jsAction = (JavaScriptScript) object;
		sqlFormatter.addStringField(Columns.NAME, jsAction.getName(), false);
		sqlFormatter.addStringField(Columns.DESCRIPTION, jsAction.getDescription(), false);

		// Requires a non-null script. It is stored as UTF-8 bytes compressed with gzip; loadData
		// reverses both steps.
		byte[] zipped = GZipUtil.gzip(jsAction.getScript().getBytes(StandardCharsets.UTF_8));
		sqlFormatter.addPreparedByteArrayField(Columns.SCRIPT, zipped);
	}

	/**
	 * There are no subitems to save.
	 */
	protected void saveSubitems(AppContext appContext, BaseObject object) throws SQLException, Exception {

	}

	/**
	 * loadJSBaseInfo : load JS Actions with only base info (id, name and
	 * description) without the script.
	 *
	 * @param appContext
	 *            the app context
	 * @return the list of JS actions with base info
	 * @throws SQLException
	 *             in case of errors
	 */
	public List<JavaScriptScript> loadJavaScriptBaseInfo(AppContext appContext) throws SQLException {
		// Returns every non-deleted script with ID, name and description only. The script text is
		// not read and the objects are not marked loaded.
		List<JavaScriptScript> jsActions = new ArrayList<>();

		// first get base info only (id,name,description)
		String query = getBaseInfoQuery(appContext, null);
		Statement s = null;
		ResultSet res = null;

		JavaScriptScript jsScript;

		try {
			s = appContext.getConnection().createStatement();
			res = s.executeQuery(query);
			while (res.next()) {
				jsScript = new JavaScriptScript();
				jsScript.setObjectID(JdbcUtility.getID(res, "ID"));
				jsScript.setName(JdbcUtility.getString(res, Columns.NAME));
				jsScript.setDescription(JdbcUtility.getString(res, Columns.DESCRIPTION));
				jsActions.add(jsScript);
			}
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "loadJavaScriptBaseInfo: JavaScript_ScriptDB", e);
			throw e;
		} finally {
			if (s != null) {
				try {
					s.close();
				} catch (SQLException e) {
				}
			}
			if (res != null) {
				try {
					res.close();
				} catch (SQLException e) {
				}
			}
		}
		return jsActions;
	}

	/**
	 * Gets the query to retrieve the java template base info i.e.:
	 * id,name,description The javascript source code is not retrieved when
	 * using this method to get base info.
	 *
	 * @param appContext
	 *            the app context
	 * @param scriptName
	 *            the script name
	 * @return the base info query
	 */
	private String getBaseInfoQuery(AppContext appContext, String scriptName) {

		SqlSelectFormatter sqlFormatter = appContext.getSqlSelectFormatter();
		sqlFormatter.clear();

		sqlFormatter.setView(TABLENAME);
		// Only these three columns are selected, so the compressed script is neither transferred
		// nor unzipped.
		sqlFormatter.addResultField("ID");
		sqlFormatter.addResultField(Columns.DESCRIPTION);
		sqlFormatter.addResultField(Columns.NAME);

		sqlFormatter.addBooleanWhereField(false, "Deleted");

		// Without a name, every non-deleted script matches. With one, only rows filtered on that
		// name.
		if (StringUtils.checkForValue(scriptName)) {
			sqlFormatter.addStringWhereField(scriptName, Columns.NAME);
		}

		return sqlFormatter.getStatement();
	}

	/**
	 * Find by name.
	 *
	 * @param appContext
	 *            the app context
	 * @param scriptName
	 *            the script name
	 * @return the java script script
	 * @throws SQLException
	 *             in case of database errors
	 */
	public JavaScriptScript findByName(AppContext appContext, String scriptName) throws SQLException {
		JavaScriptScript jsScript = null;
		// An empty name skips the query and returns null, the same result as a name with no match.
		if (StringUtils.checkForValue(scriptName)) {
			// first get base info only (id,name,description)
			String query = getBaseInfoQuery(appContext, scriptName);
			Statement s = null;
			ResultSet res = null;
			try {
				s = appContext.getConnection().createStatement();
				res = s.executeQuery(query);
				// Only the first row is used when several non-deleted scripts share the name. The
				// object is marked loaded although its script stays null.
				if (res.next()) {
					jsScript = new JavaScriptScript();
					jsScript.setObjectID(JdbcUtility.getID(res, "ID"));
					jsScript.setName(JdbcUtility.getString(res, Columns.NAME));
					jsScript.setDescription(JdbcUtility.getString(res, Columns.DESCRIPTION));
					jsScript.setLoaded(true);
				}
			} catch (SQLException e) {
				_logger.log(Level.SEVERE, "findByName: JavaScript_ScriptDB", e);
				throw e;
			} finally {
				if (s != null) {
					try {
						s.close();
					} catch (SQLException e) {
					}
				}
				if (res != null) {
					try {
						res.close();
					} catch (SQLException e) {
					}
				}
			}
		}
		return jsScript;
	}

	/**
	 * Find by name; with withScript the whole script is loaded, not only its base info.
	 */
	public JavaScriptScript findByName(AppContext appContext, String scriptName, boolean withScript) throws SQLException {
		JavaScriptScript jsScript = findByName(appContext, scriptName);
		if (withScript && jsScript != null) {
			load(appContext, jsScript.getObjectID(), jsScript);
		}
		return jsScript;
	}

	/**
	 * Mark the Javascript as deleted.
	 *
	 * @param appContext
	 *            the app context
	 * @param scriptId
	 *            the java script id
	 * @throws SQLException
	 *             the sQL exception
	 */
	public void markAsDeleted(AppContext appContext, String scriptId) throws SQLException, Exception {
		try {
			// The row is only flagged. The queries in this class skip it through their Deleted =
			// false filter, while destroy removes the row itself.
			super.markAsDeleted(appContext, scriptId, TABLENAME, Columns.NAME, false);
		} catch (SQLException e) {
			_logger.log(Level.SEVERE, "markAsDeleted: JavaScript_ScriptDB", e);
			throw e;
		}
	}

	/**
	 * Destroy(AppContext, String) - Completely deletes a JsActionScript from
	 * database.
	 *
	 * @param appContext
	 *            the app context
	 * @param objectId
	 *            the object id
	 * @throws SQLException
	 *             Thrown in case of sql errors
	 * @throws Exception
	 *             the exception
	 */
	public void destroy(AppContext appContext, String objectId) throws SQLException, Exception {
		super.destroy(appContext, objectId, TABLENAME);
	}

}
