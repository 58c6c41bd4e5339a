/*
 * Defines the Attrib_units lookup table, which names an attribute's unit kind and points to two
 * rows of the conversions table. It seeds sixteen fixed rows. defaultData walks the static
 * defaultValues records and writes each as a QValue row. The two conversion references of each
 * seeded row go through the links declared in foreignKeys, and the unique index keeps unit names
 * distinct.
 */
package com.dorviza.wcr.db.schemas.definition.table;

import com.dorviza.wcr.db.definition.table.QIdTable;
import com.dorviza.wcr.qdsl.core.columns.IntColumn;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.wcr.qdsl.core.columns.ShortColumn;
import com.dorviza.wcr.qdsl.core.columns.StringColumn;
import com.dorviza.wcr.qdsl.core.tables.data.QDataList;
import com.dorviza.wcr.qdsl.core.tables.data.QIndex;
import com.dorviza.wcr.qdsl.core.tables.data.QLink;
import com.dorviza.wcr.qdsl.core.tables.data.QValue;

import java.util.List;
import java.util.Optional;

public class QAttribUnitsTable extends QIdTable<QAttribUnitsTable> {

    private static final long serialVersionUID = 1L;

    public static final String TABLE_NAME = "Attrib_units";
    public static final QAttribUnitsTable TABLE = new QAttribUnitsTable();

    public final StringColumn attribUnitName = stringColumn("Attrib_Unit_Name").size(50).build();

    /**
     * Nullable link into the conversions table; metId below targets the same table.
     */
    public final ObjectIDColumn impId = objectIDColumn("Imp_Id").nullable().build();

    public final ObjectIDColumn metId = objectIDColumn("Met_Id").nullable().build();

    /**
     * The constraint type_check allows 0 through 6. The seed uses 0 for Text, 1 for Integer, 2 for
     * Float, 3 for each measured unit such as Distance or Area, 4 for DateTime, 5 for RichText and
     * 6 for DocumentReference.
     */
    public final ShortColumn type = shortColumn("Type").defaultValue(0).restrictValues("type_check", 0, 1, 2, 3, 4, 5, 6).nullable().build();


    @Override
    protected IntColumn getSiteIndex(QSitesTable sites) {
        return sites.lastAttributeUnitIndex;
    }

    @Override
    public List<QLink> foreignKeys() {
        // One instance serves both links, since impId and metId point into the same table.
        QConversionsTable conversions = new QConversionsTable();

        return List.of(
                QLink.hardLink(impId, conversions).build(),
                QLink.hardLink(metId, conversions).build()
        );
    }

    @Override
    public Optional<QDataList> defaultData() {
        QDataList.Builder builder = QDataList.builder();

        for(Data d : defaultValues) {
            // Record fields map one to one onto columns; id is the column inherited from QIdTable.
            builder.addValue(
                    QValue.builder()
                    .add(id,d.id())
                    .add(attribUnitName, d.attribUnitName())
                    .add(impId, d.impId())
                    .add(metId, d.metId())
                    .add(type, d.type())
                    .build()
            );
        }
        return Optional.of(builder.build());
    }

    /**
     * type is an int here while the column is a ShortColumn; the seed values stay within 0 to 6,
     * the range type_check allows.
     */
    private record Data(
            String id,
            String attribUnitName,
            String impId,
            String metId,
            int type) {
    }

    /**
     * Ids are not contiguous: the row ending 0000000013 is followed by the one ending 0000000020,
     * so never derive an id from a row's position. Rows whose type is not 3 reuse one conversion
     * id for both impId and metId. Measured rows name two different ones; for example, Distance
     * uses the ids ending 2 and 3.
     */
    private static final List<Data> defaultValues = List.of(
            new Data("00001_0000000001", "Text","00001_0000000001","00001_0000000001", 0),
            new Data("00001_0000000002", "Integer","00001_0000000001","00001_0000000001",1),
            new Data("00001_0000000003", "Float","00001_0000000001","00001_0000000001",2),
            new Data("00001_0000000004", "Distance","00001_0000000002","00001_0000000003",3),
            new Data("00001_0000000005", "Area","00001_0000000005","00001_0000000004",3),
            new Data("00001_0000000006", "Volume","00001_0000000007","00001_0000000006",3),
            new Data("00001_0000000007", "Weight","00001_0000000009","00001_0000000008",3),
            new Data("00001_0000000008", "Distance1","00001_0000000012","00001_0000000013",3),
            new Data("00001_0000000009", "Area1","00001_0000000014","00001_0000000015",3),
            new Data("00001_0000000010", "Area2","00001_0000000016","00001_0000000017",3),
            new Data("00001_0000000011", "Volume1","00001_0000000018","00001_0000000019",3),
            new Data("00001_0000000012", "Volume2","00001_0000000020","00001_0000000021",3),
            new Data("00001_0000000013", "Weight1","00001_0000000022","00001_0000000023",3),
            new Data("00001_0000000020", "DateTime","00001_0000000001","00001_0000000001",4),
            new Data("00001_0000000021", "RichText","00001_0000000001","00001_0000000001",5),
            new Data("00001_0000000022", "DocumentReference","00001_0000000001","00001_0000000001",6)
    );

    @Override
    public List<QIndex> indices() {
        // Unique on attribUnitName; the longest seed name, DocumentReference, has 17 of the 50
        // characters allowed.
        return List.of(
                QIndex.builder("attribunitname").columns(attribUnitName).unique().build()
        );

    }

    public QAttribUnitsTable(String alias) {
        super(QAttribUnitsTable.class, alias, TABLE_NAME);
    }

    public QAttribUnitsTable() {
        super(QAttribUnitsTable.class, TABLE_NAME);
    }
}
