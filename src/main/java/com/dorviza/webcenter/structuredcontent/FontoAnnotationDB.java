package com.dorviza.webcenter.structuredcontent;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

/**
 * SC_Annotation rows of Fonto annotations, loaded together with one of their SC_Annotation_Version
 * rows. Saving an annotation also saves its version row (see {@link FontoAnnotationVersionDB}).
 */
public class FontoAnnotationDB extends BaseObjectDB<FontoAnnotation>
{
    public static final String TABLE = "SC_Annotation";
    public static final String CREATED_IN_DOCVER_ID = "Created_In_DocVer_ID";
    public static final String AUTHOR_ID = "Author_ID";
    public static final String STATUS = "Status";

    private static final String REVISION_ID = "Revision_ID";

    private static final String SELECT = "SELECT a." + ID + ", a." + DELETED + ", a." + LAST_MODIFIED + ", a." + CREATED_IN_DOCVER_ID
            + ", a." + AUTHOR_ID + ", a." + STATUS + ", v." + ID + " AS " + REVISION_ID + ", v." + FontoAnnotationVersionDB.DOCVERSION_ID
            + ", v." + FontoAnnotationVersionDB.JSON_DATA + " FROM " + TABLE + " a JOIN " + FontoAnnotationVersionDB.TABLE + " v ON v."
            + FontoAnnotationVersionDB.ANNOTATION_ID + " = a." + ID;

    /** Versions of the annotations of one document, newest doc version (and newest row) first. */
    private static final String SELECT_OF_DOC = SELECT + " JOIN Doc_Version dv ON dv." + ID + " = v."
            + FontoAnnotationVersionDB.DOCVERSION_ID + " WHERE a." + DELETED + " = 0 AND v." + DELETED + " = 0 AND dv.Doc_Id = ?";

    private static final String ORDER_OF_DOC = " ORDER BY dv.Version_counter DESC, v." + LAST_MODIFIED + " DESC";

    @Override
    protected String tableName()
    {
        return TABLE;
    }

    @Override
    protected FontoAnnotation makeItem()
    {
        return new FontoAnnotation();
    }

    @Override
    protected void setupData(SqlUpdateFormatter formatter, FontoAnnotation annot)
    {
        formatter.addIdField(CREATED_IN_DOCVER_ID, annot.getCreatedInDocVersionId());
        formatter.addIdField(AUTHOR_ID, annot.getAuthor() == null ? null : annot.getAuthor().getId());
        formatter.addShortField(STATUS, annot.getStatus());
    }

    /** Writes the annotation's version row: over its revision when that belongs to the same doc version, else as a new one. */
    @Override
    protected void saveSubitems(AppContext ctx, FontoAnnotation annot) throws SQLException, Exception
    {
        FontoAnnotationVersionDB versionDB = new FontoAnnotationVersionDB();
        String revisionId = annot.getRevisionId();
        if (revisionId != null && annot.getDocVersionId() != null
                && annot.getDocVersionId().equals(versionDB.loadDocVersionId(ctx, revisionId))) {
            versionDB.update(ctx, annot);
        } else {
            versionDB.insert(ctx, ctx.getIdGenerator().getNextSCAnnotationVersionID(ctx.getSiteID()), annot);
        }
    }

    @Override
    protected boolean loadData(ResultSet rs, FontoAnnotation annot) throws SQLException
    {
        boolean loaded = super.loadData(rs, annot);
        annot.setCreatedInDocVersionId(JdbcUtility.getID(rs, CREATED_IN_DOCVER_ID));
        annot.setAuthor(new FontoAnnotation.Author(JdbcUtility.getID(rs, AUTHOR_ID), null));
        annot.setStatus(JdbcUtility.getShort(rs, STATUS));
        annot.setRevisionId(JdbcUtility.getID(rs, REVISION_ID));
        annot.setDocVersionId(JdbcUtility.getID(rs, FontoAnnotationVersionDB.DOCVERSION_ID));
        byte[] json = rs.getBytes(FontoAnnotationVersionDB.JSON_DATA);
        annot.fromJSONObj(new JSONObject(json == null ? "{}" : new String(json, StandardCharsets.UTF_8)));
        return loaded;
    }

    /** Loads the annotation holding the version row annotRevisionId, deleted or not. */
    public boolean loadFontoAnnotationByRevisionID(AppContext ctx, String annotRevisionId, FontoAnnotation annot) throws SQLException
    {
        annot.clear();
        return loadInto(ctx, SELECT + " WHERE v." + ID + " = ?", annot, annotRevisionId);
    }

    /** Loads the current (not deleted) version of annotation annotId that belongs to doc version docVersionId. */
    public boolean loadAnnotationByIDForDocVersion(AppContext ctx, String annotId, String docVersionId, FontoAnnotation annot)
            throws SQLException
    {
        annot.clear();
        return loadInto(ctx, SELECT + " WHERE a." + ID + " = ? AND v." + FontoAnnotationVersionDB.DOCVERSION_ID + " = ? AND v."
                + DELETED + " = 0 AND a." + DELETED + " = 0 ORDER BY v." + LAST_MODIFIED + " DESC", annot, annotId, docVersionId);
    }

    /** Adds annotation annotId as it stands in docVersion: its newest version of that or an older version of the document. */
    public void loadAnnotationByIDOfDocTillVersion(AppContext ctx, String annotId, DocVersion docVersion, List<FontoAnnotation> annotList)
            throws SQLException
    {
        loadLatest(ctx, SELECT_OF_DOC + " AND dv.Version_counter <= ? AND a." + ID + " = ?" + ORDER_OF_DOC, annotList,
                docVersion.getDocumentID(), docVersion.getVersionCounter(), annotId);
    }

    /** Adds every annotation of the document as it stands in docVersion (see loadAnnotationByIDOfDocTillVersion). */
    public void loadAllAnnotationsOfDocTillVersion(AppContext ctx, DocVersion docVersion, List<FontoAnnotation> annotList)
            throws SQLException
    {
        loadLatest(ctx, SELECT_OF_DOC + " AND dv.Version_counter <= ?" + ORDER_OF_DOC, annotList, docVersion.getDocumentID(),
                docVersion.getVersionCounter());
    }

    /** Adds every annotation of the document of docVersion in its newest version, whatever doc version that is in. */
    public void loadLatestAnnotationsOfDoc(AppContext ctx, DocVersion docVersion, List<FontoAnnotation> annotList) throws SQLException
    {
        loadLatest(ctx, SELECT_OF_DOC + ORDER_OF_DOC, annotList, docVersion.getDocumentID());
    }

    private boolean loadInto(AppContext ctx, String statementString, FontoAnnotation annot, Object... values) throws SQLException
    {
        try (PreparedStatement pstmt = prepare(ctx, statementString, values); ResultSet rs = pstmt.executeQuery()) {
            if (rs.next() && loadData(rs, annot)) {
                annot.successfulUpdate();
                return true;
            }
            return false;
        }
    }

    /** Adds the first row of each annotation; the statement orders the newest first. */
    private void loadLatest(AppContext ctx, String statementString, List<FontoAnnotation> annotList, Object... values) throws SQLException
    {
        Set<String> seen = new HashSet<>();
        try (PreparedStatement pstmt = prepare(ctx, statementString, values); ResultSet rs = pstmt.executeQuery()) {
            while (rs.next()) {
                if (seen.add(JdbcUtility.getID(rs, ID))) {
                    FontoAnnotation annot = makeItem();
                    if (loadData(rs, annot)) {
                        annot.successfulUpdate();
                    }
                    annotList.add(annot);
                }
            }
        }
    }

    private static PreparedStatement prepare(AppContext ctx, String statementString, Object... values) throws SQLException
    {
        PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString);
        for (int i = 0; i < values.length; i++) {
            pstmt.setObject(i + 1, values[i]);
        }
        return pstmt;
    }
}
