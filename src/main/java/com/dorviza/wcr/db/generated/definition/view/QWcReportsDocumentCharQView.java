/*
 * Maps the WcReports_Document_CharQ view to a typed query path of five columns. Three are IDs that
 * share their name and ObjectIDColumn type with the DocVersion views; the other two are
 * Document_CharId and Document_CharName. Each column is built by an inherited factory from its SQL
 * name and its 1-based position, after the WRelationalPath constructor returns.
 */
package com.dorviza.wcr.db.generated.definition.view;

import static com.querydsl.sql.ColumnMetadata.named;

import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;

public class QWcReportsDocumentCharQView extends WRelationalPath<QWcReportsDocumentCharQView> {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "WcReports_Document_CharQ";
    /**
     * TABLE_NAME is a compile-time constant, so it is set before this shared instance is built
     * during class initialization.
     */
    public static final QWcReportsDocumentCharQView TABLE = new QWcReportsDocumentCharQView();

    public final ObjectIDColumn documentID = createObjectIDColumn(named("Document_Id").withIndex(1));
    public final ObjectIDColumn projectID = createObjectIDColumn(named("Project_Id").withIndex(2));
    public final ObjectIDColumn projectFolderID = createObjectIDColumn(named("Project_FolderId").withIndex(3));
    public final ObjectIDColumn documentCharID = createObjectIDColumn(named("Document_CharId").withIndex(4));
    public final StringColumn documentCharName = createStringColumn(named("Document_CharName").withIndex(5));

    public QWcReportsDocumentCharQView(String alias) {
        super(QWcReportsDocumentCharQView.class, alias, TABLE_NAME);
    }

    public QWcReportsDocumentCharQView() {
        super(QWcReportsDocumentCharQView.class, TABLE_NAME);
    }
}
