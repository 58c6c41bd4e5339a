/*
 * Maps the Project_Wc_EventQ view to typed column fields, so queries can name its 21 columns
 * through final fields instead of strings. Each field is built from the column's name and its
 * 1-based position, and the whole set is created once per instance. The shared TABLE instance
 * serves ordinary queries. The alias constructor yields a separately aliased copy, for example
 * when one query needs the view twice.
 */
package com.dorviza.wcr.db.generated.definition.view;

import com.dorviza.wcr.qdsl.core.columns.BooleanColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.views.expressions.WRelationalPath;
import com.querydsl.sql.ColumnMetadata;

public class QProjectWcEventQView extends WRelationalPath<QProjectWcEventQView> {
    
	private static final long serialVersionUID = 1L;

	public static final String TABLE_NAME = "Project_Wc_EventQ";

	/**
	 * Built during class initialisation with the no-alias constructor. Every caller shares this
	 * one instance, which works because each column field is final.
	 */
	public static final QProjectWcEventQView TABLE = new QProjectWcEventQView();

	public QProjectWcEventQView(String alias) {
        super(QProjectWcEventQView.class, alias, TABLE_NAME);
    }

    public QProjectWcEventQView() {
    	super(QProjectWcEventQView.class, TABLE_NAME);
    }
    
    /**
     * Field initialisers run after the super constructor and in the order written, so the columns
     * are created in index order 1 to 21. A new column belongs at the end with index 22.
     */
    public final ObjectIDColumn peID = createObjectIDColumn(ColumnMetadata.named("PE_ID").withIndex(1));
    
    /**
     * The PE_ flags are small integers, while E_Deleted at index 12 is boolean, so filters on
     * these fields compare short values rather than true or false.
     */
    public final ShortColumn peDeleted = createSmallIntColumn(ColumnMetadata.named("PE_Deleted").withIndex(2));
    
    public final TimestampColumn pELastModified = createTimestampColumn(ColumnMetadata.named("PE_Last_Modified").withIndex(3));
    
    public final ObjectIDColumn peProjectID = createObjectIDColumn(ColumnMetadata.named("PE_project_id").withIndex(4));
    
    public final ObjectIDColumn peFolderID = createObjectIDColumn(ColumnMetadata.named("PE_folder_id").withIndex(5));
    
    public final ObjectIDColumn peEventID = createObjectIDColumn(ColumnMetadata.named("PE_event_id").withIndex(6));
    
    public final ShortColumn peFireHistoryEvent = createSmallIntColumn(ColumnMetadata.named("PE_Fire_history_event").withIndex(7));
    
    public final ShortColumn peFireMailEvent = createSmallIntColumn(ColumnMetadata.named("PE_Fire_mail_event").withIndex(8));
    
    public final IntColumn peNotifyAt = createIntColumn(ColumnMetadata.named("PE_NotifyAt").withIndex(9));
    
    public final ShortColumn peSyncToWF = createSmallIntColumn(ColumnMetadata.named("PE_SYNCTOWF").withIndex(10));
    
    /**
     * From index 11 the names switch from the PE_ prefix to E_, so each row holds both groups side
     * by side.
     */
    public final ObjectIDColumn eID = createObjectIDColumn(ColumnMetadata.named("E_ID").withIndex(11));
    
    public final BooleanColumn eDeleted = createBooleanColumn(ColumnMetadata.named("E_Deleted").withIndex(12));
    
    public final TimestampColumn eLastModified = createTimestampColumn(ColumnMetadata.named("E_Last_Modified").withIndex(13));
    
    public final StringColumn eEventName = createStringColumn(ColumnMetadata.named("E_Event_Name").withIndex(14));
    
    public final StringColumn eLanguageString = createStringColumn(ColumnMetadata.named("E_LanguageString").withIndex(15));
    
    public final StringColumn eDisplayLangStr = createStringColumn(ColumnMetadata.named("E_Display_Lang_Str").withIndex(16));
    
    public final ShortColumn eEventType = createSmallIntColumn(ColumnMetadata.named("E_event_Type").withIndex(17));
    
    public final ShortColumn eFireHistoryEvent = createSmallIntColumn(ColumnMetadata.named("E_Fire_history_event").withIndex(18));
    
    public final ShortColumn eFireMailEvent = createSmallIntColumn(ColumnMetadata.named("E_Fire_mail_event").withIndex(19));
    
    public final IntColumn eNotifyAt = createIntColumn(ColumnMetadata.named("E_NotifyAt").withIndex(20));
    
    public final IntColumn eDisplayOrder = createIntColumn(ColumnMetadata.named("E_Display_Order").withIndex(21));
}
