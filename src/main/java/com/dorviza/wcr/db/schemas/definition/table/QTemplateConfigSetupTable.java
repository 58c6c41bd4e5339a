/*
 * Declares the schema of the Template_Config_Setup table: a required template reference, two
 * optional binary payloads and a short flag that defaults to 0. Each constructor hands the
 * superclass the class and the table name. The overrides then supply the sites-table column, one
 * foreign key to the projects table, no default rows and one index.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.BinaryColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;

import java.util.List;
import java.util.Optional;

@SuppressWarnings("Serial")
public class QTemplateConfigSetupTable extends QIdTable<QTemplateConfigSetupTable> {

    private static final long serialVersionUID = 1L;

    public static final String  TABLE_NAME = "Template_Config_Setup";

    /**
     * Shared instance built with the no-alias constructor; code that needs a separately aliased
     * copy uses the String constructor instead.
     */
    public static final QTemplateConfigSetupTable TABLE = new QTemplateConfigSetupTable();

    public final ObjectIDColumn templateId 			    = objectIDColumn("Template_Id").build();
    public final BinaryColumn 	docCreationSetupXML 	= binaryColumn("DocCreation_Setup_XML").nullable().build();
    public final BinaryColumn   landingPageJSON         = binaryColumn("landing_page_JSON").nullable().build();
    /**
     * A row inserted without this column gets 0 rather than null.
     */
    public final ShortColumn 	lockProjectStatus       = shortColumn("lock_project_status").defaultValue(0).build();

    @Override
    protected IntColumn getSiteIndex(QSitesTable s) {
        return s.lastTemplateConfigSetupIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // A new projects-table instance is created on every call rather than reusing that class's
        // TABLE constant.
        QProjectsTable pro = new QProjectsTable();
        return List.of( QLink.hardLink( templateId, pro )
                            .build() );            
    }

    @Override
    public Optional<QDataList> defaultData() {
        return Optional.empty();
    }
    
    @Override
    public List<QIndex> indices() {
        // The index is not marked unique, so several rows may share one templateId.
        return List.of( QIndex.builder("Template_Config_Setup_index")
                        .columns(templateId)
                        .build() );
    }

	public QTemplateConfigSetupTable(String subAlias) {
		super(QTemplateConfigSetupTable.class, subAlias , TABLE_NAME);
	}

    public QTemplateConfigSetupTable() {
        super(QTemplateConfigSetupTable.class, TABLE_NAME);
    }

}
