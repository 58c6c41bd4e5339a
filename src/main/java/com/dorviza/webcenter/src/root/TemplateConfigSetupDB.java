/*
 * Stores TemplateConfigSetup records in the Template_Config_Setup table. Each row holds a template
 * id, a document-creation setup blob, a landing-page JSON blob and a project-status lock flag.
 * Reads build SQL with the context's SqlSelectFormatter and pass rows to loadData, which fills
 * this class's columns only after the base class's loadData reports success. Writes use hand-built
 * prepared INSERT and UPDATE statements in which a null or empty byte array becomes SQL NULL. Soft
 * deletion, row destruction, loading by id and loading by column are delegated to the base class
 * with this table's name.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

public class TemplateConfigSetupDB extends BaseObjectDB<TemplateConfigSetup> implements IDestroy{
	private static final Logger _logger = LogMgr.getLogger(com.dorviza.webcenter.src.root.TemplateConfigSetupDB.class);
	public static final String TABLENAME = "Template_Config_Setup";
	
	/**
	 * Column names used by the queries and statements below; the id and Deleted columns are
	 * written as literals instead.
	 */
	public class Columns {
        public static final String TEMPLATEID 		= "Template_Id";
        public static final String DOCCREATIONSETUPXML 	= "DocCreation_Setup_XML";
        public static final String LANDINGPAGEJSON 		= "landing_page_JSON";
        public static final String LOCKPROJECTSTATUS = "lock_project_status";
    }
	
	/**
     * finds a TemplateConfigSetup from the DB by Template_Id.
     *
     * @param ctx the SQL context
     * @param templateId the ID of the template whose setup is wanted
     * @throws java.sql.SQLException
     */
    public Optional<TemplateConfigSetup> findByTemplateId(AppContext ctx, String templateId) throws SQLException {
        // An id not in the generator's format returns empty before any SQL is built or run.
        if (!IdGenerator.isIDFormat(templateId)) {
            return Optional.empty();
        }
        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        // The formatter comes from the context and may still hold fields from an earlier query, so
        // it is cleared before this one is built.
        formatter.clear();
        formatter.setView(TABLENAME);
        formatter.addIdWhereField(templateId, Columns.TEMPLATEID, (short) 1);
        // Rows flagged Deleted are excluded, so a setup that was marked deleted yields empty here.
        formatter.addBooleanWhereField(false, "Deleted");
        String statement = formatter.getStatement();

        try {
            try (Statement stmt = ctx.getConnection().createStatement();
                 ResultSet rs = stmt.executeQuery(statement)
            ) {
                // Only the first matching row is read; if loadData returns false the method falls
                // through to the empty result.
                if (rs.next()) {
                	TemplateConfigSetup templateConfigSetup = makeItem();
                    boolean retval = loadData(rs, templateConfigSetup);
                    if (retval) {
                        // The object has just been filled from the stored row, so it is marked
                        // loaded and not modified.
                        templateConfigSetup.setLoaded(true);
                        templateConfigSetup.setModified(false);
                        return Optional.of(templateConfigSetup);
                    }
                }
            }
        } catch (SQLException ex) {
            _logger.log(Level.SEVERE, "TemplateConfigSetupDB::findByTemplateId", ex);
            throw ex;
        }
        return Optional.empty();

    }
    
    @Override
    protected boolean loadData(ResultSet rs, TemplateConfigSetup object) throws SQLException {
        // This class's columns are read only when the base mapping succeeded; otherwise its false
        // result is returned unchanged.
        boolean retval = super.loadData(rs, object);
        if (retval) {
            try {
            	object.setTemplateID(JdbcUtility.getID(rs, Columns.TEMPLATEID));
            	// Both blobs are copied as raw bytes; nothing here parses the XML or the JSON.
            	object.setCreationSetupXML(JdbcUtility.getBytes(rs, Columns.DOCCREATIONSETUPXML));
            	
                object.setLandingPageBinaryJSON(JdbcUtility.getBytes(rs,Columns.LANDINGPAGEJSON));
                object.setLockProjectStatus(JdbcUtility.getBoolean(rs, Columns.LOCKPROJECTSTATUS));
                retval = true;
            } catch (SQLException | RuntimeException ex) {
                _logger.log(Level.SEVERE, "loadData", ex);
                throw ex;
            }
        }
        return retval;
    }
    
    /**
     * used to get only the landing page json associated with this particular template (id)
     * 
     * @param ctx the SQL context
     * @param templateID the ID of the current session template
     */
    public TemplateConfigSetup getLandingPageData(AppContext ctx, String templateID) throws SQLException {
    	// A new object is returned even when no row matches, leaving its template id and landing
    	// data unset, so callers cannot detect a missing row by a null result. Unlike
    	// findByTemplateId, the id format is not checked and no Deleted filter is added.
    	TemplateConfigSetup templateConfig = new TemplateConfigSetup();
    	
    	SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);
        // Only the landing-page column is selected, so the returned object carries no setup XML or
        // lock flag from the database.
        formatter.addResultField(Columns.LANDINGPAGEJSON);
        
        formatter.addIdWhereField(templateID, Columns.TEMPLATEID, (short) 1);
        String statement = formatter.getStatement();

        try (Statement stmt = ctx.getConnection().createStatement();
             ResultSet rs = stmt.executeQuery(statement)) {
            if(rs.next()) {
            	templateConfig.setTemplateID(templateID);
            	templateConfig.setLandingPageBinaryJSON(JdbcUtility.getBytes(rs,Columns.LANDINGPAGEJSON));
            }
            return templateConfig;
        } catch (SQLException e) {
            _logger.log(Level.SEVERE, "TemplateConfigSetupDB: getLandingPageData", e);
            throw e;
        } catch (JSONException e) {
            _logger.log(Level.SEVERE, "TemplateConfigSetupDB: getLandingPageData - JSON Issue", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }

    /**
     * Adds no result fields to the formatter.
     */
    @Override
    protected void setupResultFields(SqlSelectFormatter formatter) {
    }
    
    @Override
	public void insert(AppContext ctx, String id, TemplateConfigSetup base) throws SQLException, Exception, NameConflictException {
    	// Placeholders 1 to 5 follow the column order written here; the row id comes from the
    	// caller rather than being generated in this method.
    	String statementString = "INSERT INTO " + TABLENAME + "(id, " + Columns.TEMPLATEID + 
        		", " + Columns.DOCCREATIONSETUPXML + ", " + Columns.LANDINGPAGEJSON
        		+ ", " + Columns.LOCKPROJECTSTATUS + ") VALUES (?, ?,?,?,?)";
        TemplateConfigSetup config = base;
        try {
            try (PreparedStatement prepStatement = ctx.getConnection().prepareStatement(statementString)) {
                prepStatement.setString(1, id);
                prepStatement.setString(2, config.getTemplateID());
                byte[] documentCreationSetup = config.getCreationSetupXML();
                // A null and a zero-length array are both written as a NULL of type VARBINARY, so
                // an empty setup and an absent one are stored the same way.
                if(documentCreationSetup != null && documentCreationSetup.length > 0) {
	                ByteArrayInputStream in = new ByteArrayInputStream(documentCreationSetup);
	                // The array length is given so that the driver reads exactly that many bytes
	                // from the stream.
	                prepStatement.setBinaryStream(3, in, documentCreationSetup.length);
                }
                else {
                	prepStatement.setNull(3, java.sql.Types.VARBINARY);
                }
                byte[] landingPageBinary = config.getLandingPageBinaryJson();
                if(landingPageBinary != null && landingPageBinary.length > 0) {
                	ByteArrayInputStream in2 = new ByteArrayInputStream(landingPageBinary);
                	prepStatement.setBinaryStream(4, in2, landingPageBinary.length);
                	
                }
                else {
                	prepStatement.setNull(4, java.sql.Types.VARBINARY);
                }
                prepStatement.setBoolean(5, config.isLockProjectStatus());
                
                prepStatement.execute();
            }
        } catch (SQLException ex) {
            // The statement text is logged with the exception before it is rethrown unchanged.
            _logger.logp(Level.SEVERE, null, "insert", statementString, ex);
            throw ex;
        }catch (RuntimeException ex) {
            _logger.logp(Level.SEVERE, null, "insert", statementString, ex);
            throw ex;
        }
	}
    
    /**
     * Loads data object from the DB by ID
     * 
     * @param ctx the SQL context
     * @param id the ID of the object to load
     * @return true on success, false on failure
     */
    public boolean load(AppContext ctx, String id, TemplateConfigSetup base) throws SQLException {
        return super.load(ctx, TABLENAME, id, base);
    }
    
    /**
     * Updates the object in the DB with the values from the object
     * @param ctx the SQL context
     */
    @Override
    public void update(AppContext ctx, TemplateConfigSetup base) throws SQLException, Exception {
        // Every column is rewritten from the object, including Deleted, so saving an object whose
        // deleted flag is set marks the row deleted and saving one whose flag is clear unmarks it.
        // The row is chosen by the object's own id, not by its template id.
        String statementString = "UPDATE " + TABLENAME + " SET "
                + Columns.TEMPLATEID + "= ?, " +
                "Deleted" + "= ?, " +
                Columns.DOCCREATIONSETUPXML + "= ?, " +
                Columns.LANDINGPAGEJSON + "= ?, "+
                
                Columns.LOCKPROJECTSTATUS+ "= ?" +
                " WHERE ID = ?";

        try {
            try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
                pstmt.setString(1, base.getTemplateID());
                pstmt.setBoolean(2, base.isDeleted());
                
                byte[] baDocumentCreationSetup = base.getCreationSetupXML();
                
                if(baDocumentCreationSetup != null && baDocumentCreationSetup.length > 0) {
                    ByteArrayInputStream inDocumentCreationSetup = new ByteArrayInputStream(baDocumentCreationSetup);
                    pstmt.setBinaryStream(3, inDocumentCreationSetup, baDocumentCreationSetup.length);
                } else {
                	pstmt.setNull(3, java.sql.Types.VARBINARY);
                }
                
                byte[] baLandingPage = base.getLandingPageBinaryJson();
                

                // The landing-page blob follows the same rule as the setup blob: null or empty is
                // stored as NULL.
                if(baLandingPage != null && baLandingPage.length > 0) {
                    ByteArrayInputStream inLandingPage = new ByteArrayInputStream(baLandingPage);
                    pstmt.setBinaryStream(4, inLandingPage, baLandingPage.length);
                } else {
                	pstmt.setNull(4, java.sql.Types.VARBINARY);
                }
                pstmt.setBoolean(5, base.isLockProjectStatus());
                // The object id fills the WHERE placeholder; an id that matches no row lets
                // executeUpdate change nothing without raising an error.
                pstmt.setString(6, base.getObjectID());

                pstmt.executeUpdate();
            }
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "update", ex);
            throw ex;
        }

    }
    
    public void markAsDeleted(AppContext ctx, String id) throws SQLException, Exception, SQLForeignKeyException {
        // Marking a row as deleted is handled by the base class for this table.
        markAsDeleted(ctx, id, TABLENAME, null, false);
    }
    

	@Override
	public void destroy(AppContext ctx, String id) throws SQLException {
		destroy(ctx,id,TABLENAME);
	}

	@Override
	protected String tableName() {
		return TABLENAME;
	}

	@Override
	protected TemplateConfigSetup makeItem() {
		return new TemplateConfigSetup();
	}

	/**
	 * Adds nothing to the update formatter.
	 */
	@Override
	protected void setupData(SqlUpdateFormatter su, TemplateConfigSetup object) {
		
	}

	/**
	 * Saves nothing beyond this object's own row.
	 */
	@Override
	protected void saveSubitems(AppContext ctx, TemplateConfigSetup object) throws SQLException, Exception {
		
	}

	/**
	 * Looks up setups whose Template_Id matches the given id through the base class's column
	 * loader, which reports its results through the fetch handler.
	 */
	public FetchResult<TemplateConfigSetup> loadBytemplateID(FetchHandler fh, AppContext ctx,String id) {
		return loadByColumnId(fh, ctx, id, Columns.TEMPLATEID);
	}
}
