/*
 * Describes Profile_Defaults and the rows it seeds: each row maps a default name to a nullable
 * string value of up to 250 characters. defaultData turns the private defaultValues list into a
 * QDataList, adding one value per record after two column options, so the seed set changes by
 * editing that list alone. Because defaultName is the primary key, names in the list must be
 * distinct. It has no links or indices.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.qdsl.core.columns.IColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.columns.TimestampColumn;
import com.dorviza.wcr.qdsl.core.enums.DataFeature;
import com.dorviza.wcr.qdsl.core.tables.QTable;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QDataListOption;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;
import com.dorviza.wcr.qdsl.core.tables.data.QValue;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Default values for profile settings
 */
public class QProfileDefaultsTable extends QTable<QProfileDefaultsTable> {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Profile_Defaults";

//==================================================================================================
    public static final QProfileDefaultsTable TABLE = new QProfileDefaultsTable();
//==================================================================================================

    public final StringColumn defaultName = stringColumn("DefaultName").size(60).build();
    public final TimestampColumn lastModified = defaultLastModifiedColumn();
    public final StringColumn value = stringColumn("Value").size(250).nullable().build();

    @Override
    public List<IColumn<?, ?>> primaryKey() {
        return Collections.singletonList(defaultName);
    }

    @Override
    public List<QLink> foreignKeys() {
        return Collections.emptyList();
    }

    @Override
    public Optional<QDataList> defaultData() {
        final QDataList.Builder builder = QDataList.builder();
        // Options are registered before any value is added; defaultName gets UPPERCASE only
        // through oracleFeature, while value gets MUTABLE through feature.
        builder.addOption(QDataListOption.builder(defaultName).oracleFeature(DataFeature.UPPERCASE).build());
        builder.addOption(QDataListOption.builder(value).feature(DataFeature.MUTABLE).build());
        // Each Data record becomes one QValue that sets only defaultName and value, with
        // lastModified left out of these rows; the five entries below give five values, for
        // example wc_Unit with metric.
        for (final Data d : defaultValues) {
            builder.addValue(QValue.builder()
                    .add(defaultName, d.defaultName)
                    .add(value, d.value)
                    .build());
        }
        return Optional.of(builder.build());
    }

    /**
     * Every entry is a string, so "00001" keeps its leading zeros and "5" stays text; the longest
     * name, wc_Thumbnail_columns, is 20 characters, well within the 60-character key.
     */
    private static final List<Data> defaultValues = List.of(
        new Data("wc_Language", "en"),
        new Data("wc_Unit", "metric"),
        new Data("wc_Thumbnail_rows", "5"),
        new Data("wc_Thumbnail_columns", "3"),
        new Data("wc_SiteID", "00001")
    );

    @Override
    public List<QIndex> indices() {
        return Collections.emptyList();
    }

    public QProfileDefaultsTable(String alias) {
        super(QProfileDefaultsTable.class, alias, TABLE_NAME);
    }
    public QProfileDefaultsTable() {
        super(QProfileDefaultsTable.class, TABLE_NAME);
    }

    /**
     * Pairs a name with its value only to feed defaultData; it is private to this class.
     */
    private record Data(String defaultName, String value) {}
}
