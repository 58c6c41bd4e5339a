package com.dorviza.webcenter.src.root.usecases;

import com.dorviza.webcenter.src.root.DocVerAttrValueDB;
import com.dorviza.webcenter.src.root.DocumentReferenceAttributeDB;
import com.dorviza.webcenter.src.root.ProjectAttributeDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationDB;
import com.dorviza.webcenter.src.root.usecases.dto.ParentIdWithAttributeId;
import com.dorviza.webcenter.src.root.usecases.dto.ParentType;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Finds, for a document reference (a row of DocRef_Attributes), the attribute value it is part of:
 * the document version, project or task holding that value, and its attribute.
 */
public class FromDocumentReferenceAttributeIdToParentObjectIdUseCase {

    /** Per parent kind: the DocRef_Attributes column, the value table and its parent column. */
    private static final Object[][] PARENTS = {
            { ParentType.DOC_VERSION, DocumentReferenceAttributeDB.Columns.DOC_ATTR_ID, DocVerAttrValueDB.TABLENAME, "Version_Id" },
            { ParentType.PROJECT, "Proj_Attr_Id", ProjectAttributeDB.TABLENAME, "Project_Id" },
            { ParentType.TASK, "Task_Attr_Id", ProjectWcTaskSpecificationDB.TABLENAME, "Task_ID" } };

    /**
     * The parent of document reference documentReferenceAttributeId, or null when it has none.
     */
    public ParentIdWithAttributeId execute(String documentReferenceAttributeId, AppContext ctx) throws SQLException {
        for (Object[] parent : PARENTS) {
            String statementString = "SELECT v." + parent[3] + ", v.Attr_Id FROM " + DocumentReferenceAttributeDB.TABLENAME + " r JOIN "
                    + parent[2] + " v ON v.Id = r." + parent[1] + " WHERE r.Id = ?";
            try (PreparedStatement ps = ctx.getConnection().prepareStatement(statementString)) {
                ps.setString(1, documentReferenceAttributeId);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        return new ParentIdWithAttributeId(JdbcUtility.getID(rs, (String) parent[3]), JdbcUtility.getID(rs, "Attr_Id"),
                                (ParentType) parent[0]);
                    }
                }
            }
        }
        return null;
    }
}
