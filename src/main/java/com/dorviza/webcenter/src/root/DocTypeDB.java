/*
 * Maps the Doc_Types table to DocType objects and works out which document type a file should get.
 * The CRUD methods hand the table name to the BaseObjectDB base, while loadData and setupData move
 * each column between a result row or update formatter and the DocType fields. When a type is
 * loaded, its enabled flag is forced off if the licenses for that type are missing. Static helpers
 * turn a file extension into one of the fixed type IDs, checking in a set order. The instance
 * overload then falls back to Other when the stored type is disabled.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.cache.ChiliLicense;
import com.dorviza.webcenter.cache.InDesignLicense;
import com.dorviza.webcenter.cache.PCMLicense;
import com.dorviza.webcenter.cache.StructuredContentLicense;
import com.dorviza.webcenter.config.ConfigMgrUtil;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;

public class DocTypeDB extends BaseObjectDB<DocType> implements IDestroy {
    public static final String TABLENAME = "Doc_Types";

    /**
     * Column names shared by loadData and setupData, so a column renamed here changes both the
     * read and the write side.
     */
    public class Columns {
        public static final String NAME = "Type_Name";
        public static final String LABELTAG = "Label_Tag";
        public static final String CHECKIN_XSL = "CheckIn_XSL";
        public static final String ADVSEARCH_JSP = "AdvSearch_JSP";
        public static final String SEARCHDATA_XSL = "SearchData_XSL";
        public static final String DETAILS_MENU = "Details_Menu";
        public static final String VIEW_JSP = "View_JSP";
        public static final String OPEN_NEW_VIEW_WINDOW = "View_Open_New_Window";
        public static final String UPLOAD_NAME_TAG = "UploadNameTag";
        public static final String UPLOAD_HINT = "Upload_Hint";        
        public static final String CAN_RECREATE_THUMBNAIL = "CanRecreateThumbnail";
        public static final String SEARCH_GEN_XSL = "SearchGen_XSL";
        public static final String DISPLAY_ORDER = "Display_order";
        public static final String ENABLED = "Enabled";

        public static final String UPLOAD_JSP = "Upload_JSP";

        //AutonameRule
        public static final String AUTONAME_PREFIX = "Autonumber_Prefix";
        public static final String AUTONAME_SUFFIX = "Autonumber_Suffix";
        public static final String AUTONAME_LENGTH = "Autonumber_Length";
        public static final String AUTONAME_COUNTER = "Autonumber_Counter";        
    }

    public DocTypeDB() {
    }

    // the following doc type IDs are hard coded into the system
    public static class DocTypeIDValues {
        public static final String Design = "00001_0000000001";  // CAD
        public static final String Manufacturing = "00001_0000000002";  // CAM
        public static final String TreeD = "00001_0000000003";            // a3d
        public static final String Other = "00001_0000000005";
        
        
        public static final String GraphicDesign= "00001_0000000004";      // graphics
        public static final String GraphicStepNRepeat = "00001_0000000006";
        public static final String DigitalFilm = "00001_0000000007";
        public static final String Cape= "00001_0000000008";
        public static final String DesktopGraphics= "00001_0000000009"; 

        public static final String EXTERNAL_RESOURCE= "00001_0000000010"; 
        public static final String ScopeGraphics="00001_0000000011";
        public static final String ImageGraphics="00001_0000000012";
        public static final String UnknownGraphics="00001_0000000013";
        public static final String PageList="00001_0000000014";
        public static final String CustomerSpecific="00001_0000000015";
        public static final String ZippedCollada="00001_0000000016"; // zae for collada
        public static final String Collada="00001_0000000017"; // dae for collada
        public static final String Chili="00001_0000000018"; // chp for chili
        public static final String TextContent = "00001_0000000019"; //wcc and wtc for Text Content
        public static final String Canvas = "00001_0000000020"; // acd for artioscad
        public static final String Component = "00001_0000000021";
        public static final String StructuredContent = "00001_0000000022"; // dita and ditamap for Structured Content
        public static final String InDesign = "00001_0000000023"; // indd and idml for InDesign (needs PCM or Structured Content license)

    }

    
    @Override
    protected void setupResultFields(SqlSelectFormatter selectFormatter) {
    }

    @Override
    protected boolean loadData(ResultSet rs, DocType base) throws SQLException {
        boolean retval = false;

        retval = super.loadData(rs, base);

        if (retval) {
            try {

                base.setName(JdbcUtility.getString(rs, Columns.NAME));
                base.setLabelTag(JdbcUtility.getString(rs, Columns.LABELTAG));
                base.setCheckInXSL(JdbcUtility.getString(rs, Columns.CHECKIN_XSL));
                base.setAdvSearchJSP(JdbcUtility.getString(rs, Columns.ADVSEARCH_JSP));
                base.setSearchDataXSL(JdbcUtility.getString(rs, Columns.SEARCHDATA_XSL));
                base.setDetailsMenu(JdbcUtility.getString(rs, Columns.DETAILS_MENU));
                base.setViewJSP(JdbcUtility.getString(rs, Columns.VIEW_JSP));
                base.setOpenNewViewWindow(JdbcUtility.getBoolean(rs, Columns.OPEN_NEW_VIEW_WINDOW));
                base.setUploadHint(JdbcUtility.getString(rs, Columns.UPLOAD_HINT));
                base.setUploadNameTag(JdbcUtility.getString(rs, Columns.UPLOAD_NAME_TAG));                
                base.setRecreateThumbnail(JdbcUtility.getBoolean(rs, Columns.CAN_RECREATE_THUMBNAIL));                
                base.setSearchGenXSL(JdbcUtility.getString(rs, Columns.SEARCH_GEN_XSL));
                base.setDisplayOrder(JdbcUtility.getInt(rs, Columns.DISPLAY_ORDER));
                // License gating overrides the stored Enabled column. For example, an InDesign row
                // with the InDesign license and the PCM license but no Structured Content license
                // stays driven by the database, while the same row without both PCM and Structured
                // Content is always disabled.
                if ((base.getObjectID().equals(DocTypeIDValues.Chili) && !ChiliLicense.hasLicense())
                		|| (base.getObjectID().equals(DocTypeIDValues.TextContent) && !PCMLicense.hasLicense())
                		|| (base.getObjectID().equals(DocTypeIDValues.StructuredContent) && !StructuredContentLicense.hasLicense())
                		|| (base.getObjectID().equals(DocTypeIDValues.InDesign) 
                				&& (!InDesignLicense.hasLicense()
                						|| (!PCMLicense.hasLicense() && !StructuredContentLicense.hasLicense())))) {
                    
                    base.setIsEnabled(false);
                } else {
                    // Only unlicensed-type checks that all pass let the database value decide.
                    base.setIsEnabled(JdbcUtility.getBoolean(rs, Columns.ENABLED));
                }
                base.setUploadJSP(JdbcUtility.getString(rs, Columns.UPLOAD_JSP));
                
                retval = true;

            } catch (SQLException ex) {
                // Errors are logged with the method name and then rethrown, so callers still see
                // the failure.
                LogMgr.getLogger().logp(Level.SEVERE, DocTypeDB.class.getSimpleName(), "loadData", ex.getMessage());
                throw ex;
            } catch (RuntimeException ex) {
                LogMgr.getLogger().logp(Level.SEVERE, DocTypeDB.class.getSimpleName(), "loadData", ex.getMessage());
                throw ex;
            }

        }

        return retval;
    }

    public boolean load(AppContext Context, String ID, DocType orgTo)
        throws SQLException, Exception {
        // Delegates to the base load with this table; the boolean tells whether a row was read.
        return super.load(Context, TABLENAME, ID, orgTo);
    }

    @Override
    protected void setupData(SqlUpdateFormatter updateFormatter, DocType newData) {

        try {
            updateFormatter.addStringField(Columns.NAME, newData.getName(), false);
            updateFormatter.addStringField(Columns.LABELTAG, newData.getLabelTag(), false);
            updateFormatter.addStringField(Columns.CHECKIN_XSL, newData.getCheckInXSL(), false);
            updateFormatter.addStringField(Columns.ADVSEARCH_JSP, newData.getAdvSearchJSP(), false);
            updateFormatter.addStringField(Columns.SEARCHDATA_XSL, newData.getSearchDataXSL(), false);
            updateFormatter.addStringField(Columns.DETAILS_MENU, newData.getDetailsMenu(), false);
            updateFormatter.addStringField(Columns.VIEW_JSP, newData.getViewJSP(), false);
            updateFormatter.addBooleanField(Columns.OPEN_NEW_VIEW_WINDOW, newData.isOpenNewViewWindow());
            updateFormatter.addStringField(Columns.UPLOAD_HINT, newData.getUploadHint(), false);
            updateFormatter.addStringField(Columns.UPLOAD_NAME_TAG, newData.getUploadNameTag(), false);
            updateFormatter.addStringField(Columns.SEARCH_GEN_XSL, newData.getSearchGenXSL(), false);
            updateFormatter.addIntField(Columns.DISPLAY_ORDER, newData.getDisplayOrder());
            updateFormatter.addBooleanField(Columns.CAN_RECREATE_THUMBNAIL, newData.isRecreateThumbnail());
            // Writes the in-memory enabled state, which after a load may be the license-forced
            // false set in loadData rather than the stored column value.
            updateFormatter.addBooleanField(Columns.ENABLED, newData.isEnabled());
            updateFormatter.addStringField(Columns.UPLOAD_JSP, newData.getUploadJSP(), false);
            updateFormatter.addBooleanField("Deleted", newData.isDeleted());
           
        } catch (Exception ex) {
            // An exception here is logged and not rethrown, so the formatter keeps only the fields
            // added before it.
            LogMgr.getLogger().logp(Level.SEVERE, DocTypeDB.class.getSimpleName(), "setupData", ex.getMessage());
        }

    }

    @Override
    public void update(AppContext Context, DocType orgData)
        throws SQLException, Exception {
        super.update(Context, TABLENAME, orgData);
    }

    @Override
    public void insert(AppContext Context, String creatorID, DocType newData)
        throws SQLException, Exception {
        super.insert(Context, TABLENAME, creatorID, newData);
    }

    /**
     * Soft-deletes a type only when no Doc_Version or Download_Formats row still references it;
     * otherwise it throws SQLForeignKeyException before anything is changed.
     */
    public void markAsDeleted(AppContext Context, String objectID) throws SQLException, Exception, SQLForeignKeyException {
        if (isInUse(Context, objectID)) {
            throw new SQLForeignKeyException("doc type is in use by other objects");
        }
        markAsDeleted(Context, objectID, TABLENAME, Columns.NAME, false);
    }

    private boolean isInUse(AppContext ctx, String docTypeID) throws SQLException, Exception {
        // Checks Doc_Version first and queries Download_Formats only when no version uses the
        // type.
        boolean retval = existByForeignKey(ctx, "Doc_Version", "upload_doc_type_id", docTypeID);
        if (!retval) {
            retval = existByForeignKey(ctx, "Download_Formats", "Doc_Type_ID", docTypeID);
        }
        return retval;
    }

    @Override
    public void destroy(AppContext ctx, String objectID) throws SQLException, Exception {
        if ( isForceCascadeDelete(ctx) ) {
            destroyByForeignKey(ctx, "upload_doc_type_id", objectID, "Doc_Version");
            destroyByForeignKey(ctx, "Doc_Type_ID", objectID, "Download_Formats");
                    }
        destroy(ctx, objectID, TABLENAME);
    }
    
    @Override
    protected void saveSubitems(AppContext context, DocType object) throws SQLException, Exception
    {
    }

    /**
     * Loads the type, flips its enabled flag and saves the whole record. If no row is found, it
     * returns quietly without an error.
     */
    public void changeStatus(AppContext Context, String docTypeID, boolean enabled) throws SQLException,
            IllegalArgumentException, Exception {
        DocType docType = new DocType();
        if (!load(Context, docTypeID, docType)) {
            return;
        }
        docType.setIsEnabled(enabled);
        update(Context, docType);
    }

    // vector of strings contains *supported* graphic extensions; with '.' prefix
    public static String getDocTypeIdFromDocName(String documentName, boolean hasPCMLicense, boolean hasStructuredContentLicense, boolean hasInDesignLicense, Vector<String> graphicsExtensions) {
        String extension = null;
        // check for valid extension
        final int iRetval = documentName.lastIndexOf(".");
        // Requires a dot that is neither the first nor the last character. For example, "box.ard"
        // gives index 3 and extension "ard", while ".png" (index 0), "readme" (-1) and "file."
        // (last char) give no extension and end as Other.
        if ((iRetval > 0) && (iRetval < (documentName.length()-1))) {
            extension = documentName.substring(iRetval+1, documentName.length()).toLowerCase(Locale.ROOT);
        }

        if (extension != null) {
            // The checks run in order and the first match wins. The extension has been lower-cased
            // above, so "MFG" is Manufacturing.
            if (IsArtiosCADDesignFileExtension(extension)) {
                return DocTypeIDValues.Design;
            }            
            
            if (extension.equals("mfg")) {
                return DocTypeIDValues.Manufacturing;
            }            
            
            if (extension.equals("a3d")) {
                return DocTypeIDValues.TreeD;
            }
            
            if (extension.equals("acd")) {
                return DocTypeIDValues.Canvas;                
            }
            
            if (extension.equals("zae")) {
                return DocTypeIDValues.ZippedCollada;
            }
            
            if (extension.equals("dae")) {
                return DocTypeIDValues.Collada;
            }
            
            if (extension.equals("zcp")) {
                return DocTypeIDValues.Cape;
            }
            
            // chili is checked before graphics
            if(IsChiliFileExtension(extension)) {
            	return DocTypeIDValues.Chili;
            }
            
            // With an empty or null graphicsExtensions list this falls back to the built-in list,
            // which also includes zip.
            if (IsGraphicFileExtension(extension, graphicsExtensions)) {
                return DocTypeIDValues.GraphicDesign;
            }
        
            // Text Content is only chosen with a PCM license; without it, "notes.wcc" falls
            // through to the later checks and ends as Other.
            if (IsTextContentFileExtension(extension)  && hasPCMLicense) {
            	return DocTypeIDValues.TextContent;
            }
            
            if (isStructuredContentFileExtension(extension) && hasStructuredContentLicense) {
            	return DocTypeIDValues.StructuredContent;
            }

            // InDesign needs its own license plus either PCM or Structured Content, matching the
            // rule loadData applies to the stored type.
            if (isInDesignFileExtension(extension)  && hasInDesignLicense  && (hasPCMLicense || hasStructuredContentLicense )) {
        	    return DocTypeIDValues.InDesign;
            }
            
        }

        // Reached when there is no usable extension, no check matches, or a match lacks its
        // license.
        return DocTypeIDValues.Other;
    }
    
    /**
     * This is an overloaded version of documentName based getDocTypeIdFromDocName method. In this case, determination is based solely on the
     * extension, whether or not the file is a license-based, the enabled state of the DB document type, and the hard-coded determination of content type.
     * 
     * @param ctx AppContext of the request that is making this determination
     * @param documentName name of document that needs a DocumentType ID
     * @param graphicsExtensions contains list of supported graphics extensions
     * @return ID of the document type that drives this document's behavior in the system
     * @throws SQLException
     */
    public String getDocTypeIdFromDocName(AppContext ctx, String documentName, Vector<String> graphicsExtensions) throws SQLException, Exception {
        // Passes the current license states into the static mapping, then checks the stored type.
        String docType = DocTypeDB.getDocTypeIdFromDocName(documentName, (PCMLicense.hasLicense() == true), 
        		(StructuredContentLicense.hasLicense() == true), (InDesignLicense.hasLicense() == true), graphicsExtensions);

        // check if the hard-coded doc type is 'enabled' at the DB level; if not, then set doc type to 'Other'
        DocType doc_type = new DocType();
        // The load result is not checked, so the enabled test below sees whatever state load left
        // in doc_type.
        this.load(ctx, docType, doc_type);
        // A stored type that is disabled, including one forced off by loadData for missing
        // licenses, maps the document to Other.
        if ((doc_type != null) && (doc_type.isEnabled() == false))
            docType = DocTypeIDValues.Other;

        return docType;
    }
    
    // pass in graphics extensions: vector of strings contains supported graphic extensions; with '.' prefix
    /**
     * True when extension is one of the configured extensions; a leading dot and case are
     * ignored on both sides.
     */
    public static boolean isConfigExtension(String extension, Vector<String> configExtensions) {
        // A null extension or a null list returns false rather than throwing.
        if (extension == null || configExtensions == null) {
            return false;
        }
        // Strips one leading dot from each side before a case-insensitive compare. For example,
        // ".PNG" matches a configured "png" and "png" matches ".png"; null entries in the list are
        // skipped.
        String bare = extension.startsWith(".") ? extension.substring(1) : extension;
        for (String configExtension : configExtensions) {
            if (configExtension != null && bare.equalsIgnoreCase(configExtension.startsWith(".") ? configExtension.substring(1) : configExtension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The configured list holds entries with a leading dot, so the bare extension gets one
     * prepended. For example, "JPG" becomes ".JPG" and matches ".jpg" case-insensitively.
     */
    public static boolean IsGraphicFileExtension(String extension, Vector<String> graphicsExtensions) {

        // check supported graphics extensions
        if ((graphicsExtensions != null) && (graphicsExtensions.size() > 0)) {
            String temp_ext = "." + extension;
            for (int i=0; i<graphicsExtensions.size(); i++) {
                if (temp_ext.equalsIgnoreCase(graphicsExtensions.elementAt(i)))
                    return true;
            }
        }
        else { // check lowest common denominator graphics extensions
            // Used only when no configured graphics extensions are given; the comparison ignores
            // case.
            if (extension.equalsIgnoreCase("pdf") ||
                extension.equalsIgnoreCase("tif") ||
                extension.equalsIgnoreCase("grs") ||
                extension.equalsIgnoreCase("eps") ||
                extension.equalsIgnoreCase("jpg") ||
                extension.equalsIgnoreCase("ps") ||
                extension.equalsIgnoreCase("dcs") ||
                extension.equalsIgnoreCase("ai")    ||
                extension.equalsIgnoreCase("paf") ||
                extension.equalsIgnoreCase("tiff") ||
                extension.equalsIgnoreCase("psd") ||
                extension.equalsIgnoreCase("ct") ||
                extension.equalsIgnoreCase("ap") ||
                extension.equalsIgnoreCase("zip") ||
                extension.equalsIgnoreCase("gif") ||
                extension.equalsIgnoreCase("png") ||
                extension.equalsIgnoreCase("jpeg")
                ) {
                return true;
            }
        }

        return false;
    }
    
    public static boolean IsArtiosCADDesignFileExtension(String extension) {
        // Case-insensitive test for the ArtiosCAD design extensions that map to Design.
        return extension.equalsIgnoreCase("ard") || extension.equalsIgnoreCase("cf2") || extension.equalsIgnoreCase("cff2") || extension.equalsIgnoreCase("dd3") ||
                extension.equalsIgnoreCase("ds2") || extension.equalsIgnoreCase("dxf") || extension.equalsIgnoreCase("scb") || extension.equalsIgnoreCase("vlm") || extension.equalsIgnoreCase("dwg");
    }
    
    public static boolean IsChiliFileExtension(String extension) {
    	// Case-sensitive, so it relies on callers passing a lower-cased extension as
    	// getDocTypeIdFromDocName does; "CHP" would not match.
    	return extension.equals("chp");
    }
    
    public static boolean IsTextContentFileExtension(String extension) {
    	// Case-sensitive like the Chili check, so "WCC" is not recognised unless lower-cased
    	// first.
    	return (extension.equals("wcc") || extension.equals("wtc"));
    }


    public static boolean isStructuredContentFileExtension(String extension) {
		// Unlike the Chili and Text Content checks, this comparison ignores case.
		return (extension.equalsIgnoreCase("dita") || extension.equalsIgnoreCase("ditamap"));
	}

	public static boolean isInDesignFileExtension(String extension) {
		// Case-insensitive like the Structured Content check.
		return (extension.equalsIgnoreCase("indd") || extension.equalsIgnoreCase("idml"));
	}

    public static boolean Is2DViewableArtiosCADDocument(String docTypeID) {
        // Values not in ID format return false before any comparison.
        if(!IdGenerator.isIDFormat(docTypeID)) {
            return false;
        }

        //source document must be artioscad file, artwork cad and manufacturing
        return (docTypeID.equals(DocTypeIDValues.Design)
                || docTypeID.equals(DocTypeIDValues.Canvas)
                || docTypeID.equals(DocTypeIDValues.Manufacturing));
    }
    
    public static boolean IsViewableGraphics(String docTypeID) {
        if(!IdGenerator.isIDFormat(docTypeID)) {
            return false;
        }

        // Compares ignoring case against the eight graphics-family IDs; Chili and the other
        // non-graphics types are excluded.
        return ((docTypeID.equalsIgnoreCase(DocTypeIDValues.UnknownGraphics)) 
                || (docTypeID.equalsIgnoreCase(DocTypeIDValues.DesktopGraphics))
                || (docTypeID.equalsIgnoreCase(DocTypeIDValues.DigitalFilm)) 
                || (docTypeID.equalsIgnoreCase(DocTypeIDValues.GraphicDesign))
                || (docTypeID.equalsIgnoreCase(DocTypeIDValues.GraphicStepNRepeat)) 
                || (docTypeID.equalsIgnoreCase(DocTypeIDValues.ScopeGraphics))
                || (docTypeID.equalsIgnoreCase(DocTypeIDValues.ImageGraphics)) 
                || (docTypeID.equalsIgnoreCase(DocTypeIDValues.PageList)));
    }
    
    public static boolean CanGenerate3DFromDocType(String docTypeID) {
        if(!IdGenerator.isIDFormat(docTypeID)) {
            return false;
        }
        
        // Only the two Collada formats and a3d count as sources for 3D generation.
        return (docTypeID.equalsIgnoreCase(DocTypeIDValues.ZippedCollada)
                || docTypeID.equalsIgnoreCase(DocTypeIDValues.Collada)
                || docTypeID.equalsIgnoreCase(DocTypeIDValues.TreeD));
    }
    
    public static boolean IsViewableInViewer(String docTypeID, String documentName) {
        
       if(!IdGenerator.isIDFormat(docTypeID)) {
            return false;
        }
       // Checks run in order with short-circuit, so ConfigMgrUtil.isViewableOther is consulted
       // with the document name only when the type is neither viewable graphics nor a 2D ArtiosCAD
       // type.
       return (IsViewableGraphics(docTypeID)
                || Is2DViewableArtiosCADDocument(docTypeID)
                || ConfigMgrUtil.isViewableOther(docTypeID, documentName)
                || CanGenerate3DFromDocType(docTypeID));
    }
}
