/*
 * Describes the Conversions table of unit pairs and their multiplication factors, and supplies
 * seed rows for it. defaultData walks the private defaultValues list in order and turns each Data
 * record into one QValue holding id, From_Tag, To_Tag and Factor. Unlike the other tables here, it
 * returns a filled Optional. Every seeded unit also has an identity row with factor 1.0, so a
 * lookup from a unit to itself finds a row.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.DoubleColumn;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;
import com.dorviza.wcr.qdsl.core.tables.data.QValue;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class QConversionsTable extends QIdTable<QConversionsTable> {

    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Conversions";
    public static final QConversionsTable TABLE = new QConversionsTable();

    @Override
    protected IntColumn getSiteIndex(QSitesTable siteTable) {
        return siteTable.lastConversionIndex;
    }

    public final StringColumn fromTag = stringColumn("From_Tag").size(16).build();
    public final StringColumn toTag = stringColumn("To_Tag").size(16).build();
    /**
     * Nullable with a 0.0 default; every seeded row supplies its own factor, so the default only
     * matters for rows inserted without one.
     */
    public final DoubleColumn factor = doubleColumn("Factor").defaultValue(0.0).nullable().build();

    @Override
    public List<QLink> foreignKeys() {
        return Collections.emptyList();
    }

    @Override
    public Optional<QDataList> defaultData() {
        // A new builder is made on each call, so every call returns a separate QDataList holding
        // all 25 seed rows.
        var dataBuilder = QDataList.builder();
        for (Data d: defaultValues) {
            // The id column is not declared in this class; each seed row sets it directly from
            // Data.id. For the mm-to-in row, 25.4 mm times 0.03937007874016 gives 1.0 in. For
            // pixels_per_mm to pixels_per_in, 10 times 25.4 gives 254.
            dataBuilder.addValue(QValue.builder()
                    .add(id, d.id)
                    .add(fromTag, d.fromTag)
                    .add(toTag, d.toTag)
                    .add(factor, d.factor)
                    .build());
        }
        // Always present, even if defaultValues were emptied, in which case callers would get an
        // empty QDataList rather than Optional.empty().
        return Optional.of(dataBuilder.build());
    }

    @Override
    public List<QIndex> indices() {
        return Collections.emptyList();
    }

    public QConversionsTable (String alias) {
        super(QConversionsTable.class, alias, TABLE_NAME);
    }

    public QConversionsTable () {
        super(QConversionsTable.class, TABLE_NAME);
    }

    /**
     * Mirrors the four seeded columns; tags must fit the 16-character limit of From_Tag and
     * To_Tag, and the longest used, pixels_per_mm, is 13 characters.
     */
    private record Data(String id, String fromTag, String toTag, double factor) { }

    // Default unit conversion factors (multiply a value in fromTag units to get toTag units)
    private static final List<Data> defaultValues = List.of (
            new Data("00001_0000000001", "blank", "blank", 1.0),
            new Data("00001_0000000002", "mm", "in", 0.03937007874016),
            new Data("00001_0000000003", "mm", "mm", 1.0),
            new Data("00001_0000000004", "cm2", "cm2", 1.0),
            new Data("00001_0000000005", "cm2", "in2", 0.15500031000062),
            new Data("00001_0000000006", "cm3", "cm3", 1.0),
            new Data("00001_0000000007", "cm3", "in3", 0.06102374409473),
            new Data("00001_0000000008", "gr", "gr", 1.0),
            new Data("00001_0000000009", "gr", "lbs", 0.0022046226),
            new Data("00001_0000000010", "cm", "in", 0.39370078740157),
            new Data("00001_0000000011", "mm", "cm", 0.1),
            new Data("00001_0000000012", "m", "in", 39.3700787401575),
            new Data("00001_0000000013", "m", "m", 1.0),
            new Data("00001_0000000014", "mm2", "in2", 0.00155000310001),
            new Data("00001_0000000015", "mm2", "mm2", 1.0),
            new Data("00001_0000000016", "m2", "ft2", 10.7639104167097),
            new Data("00001_0000000017", "m2", "m2", 1.0),
            new Data("00001_0000000018", "dm3", "in3", 61.0237440947323),
            new Data("00001_0000000019", "dm3", "dm3", 1.0),
            new Data("00001_0000000020", "m3", "ft3", 35.3146667214886),
            new Data("00001_0000000021", "m3", "m3", 1.0),
            new Data("00001_0000000022", "kg", "lbs", 2.2046226),
            new Data("00001_0000000023", "kg", "kg", 1.0),
            new Data("00001_0000000024", "pixels_per_mm", "pixels_per_mm", 1.0),
            new Data("00001_0000000025", "pixels_per_mm", "pixels_per_in", 25.4)
    );
}
