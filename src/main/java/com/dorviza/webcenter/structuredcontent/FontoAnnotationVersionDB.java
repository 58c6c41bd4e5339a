package com.dorviza.webcenter.structuredcontent;

import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;

/**
 * SC_Annotation_Version rows: one state of a Fonto annotation in one doc version, its JSON in
 * JSON_data. The row ID is the annotation's revision ID; the annotation keeps its own object ID.
 */
public class FontoAnnotationVersionDB extends BaseObjectDB<FontoAnnotation>
{
    public static final String TABLE = "SC_Annotation_Version";
    public static final String ANNOTATION_ID = "Annotation_ID";
    public static final String DOCVERSION_ID = "DocVersion_ID";
    public static final String JSON_DATA = "JSON_data";

    @Override
    protected String tableName()
    {
        return TABLE;
    }

    /** Inserts the annotation's current state as version row Id; Id becomes its revision ID. */
    @Override
    public void insert(AppContext ctx, String view, String Id, FontoAnnotation annot) throws SQLException, Exception
    {
        String statementString = "INSERT INTO " + view + " (" + ID + ", " + DELETED + ", " + LAST_MODIFIED + ", " + ANNOTATION_ID + ", "
                + DOCVERSION_ID + ", " + JSON_DATA + ") VALUES (?, 0, ?, ?, ?, ?)";
        try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
            pstmt.setString(1, Id);
            pstmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            pstmt.setString(3, annot.getObjectID());
            pstmt.setString(4, annot.getDocVersionId());
            pstmt.setBytes(5, jsonData(annot));
            pstmt.executeUpdate();
        }
        annot.setRevisionId(Id);
    }

    /** Writes the annotation's current state over its revision's row. */
    @Override
    public void update(AppContext ctx, String view, FontoAnnotation annot) throws SQLException, Exception
    {
        String statementString = "UPDATE " + view + " SET " + LAST_MODIFIED + " = ?, " + JSON_DATA + " = ? WHERE " + ID + " = ?";
        try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(statementString)) {
            pstmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            pstmt.setBytes(2, jsonData(annot));
            pstmt.setString(3, annot.getRevisionId());
            pstmt.executeUpdate();
        }
    }

    public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
    {
        markAsDeleted(ctx, Id, TABLE);
    }

    /** The doc version of version row Id, or null when there is none. */
    public String loadDocVersionId(AppContext ctx, String Id) throws SQLException
    {
        try (PreparedStatement pstmt = ctx.getConnection().prepareStatement(
                "SELECT " + DOCVERSION_ID + " FROM " + TABLE + " WHERE " + ID + " = ?")) {
            pstmt.setString(1, Id);
            try (ResultSet rs = pstmt.executeQuery()) {
                return rs.next() ? JdbcUtility.getID(rs, DOCVERSION_ID) : null;
            }
        }
    }

    private static byte[] jsonData(FontoAnnotation annot)
    {
        return annot.toJSONObj().toString().getBytes(StandardCharsets.UTF_8);
    }
}
