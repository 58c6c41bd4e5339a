/*
 * Lists the attribute units, each with an internal name, a fixed id string, a display label and an
 * AttributeUnitTypes category, and finds a unit by its name or by its id. Each lookup builds its
 * own map from all constants on its first call and reuses it after that, so the two maps are
 * filled independently.
 */
package com.dorviza.webcenter.enums;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public enum AttributeUnits {
    /**
     * Argument order is name, id, label, type; lookups match on the first two and never on the
     * label.
     */
    TEXT("Text", "00001_0000000001", "Text", AttributeUnitTypes.TEXT),
    INTEGER("Integer", "00001_0000000002", "Integer", AttributeUnitTypes.NUMBER),
    FLOAT("Float", "00001_0000000003", "Float", AttributeUnitTypes.FLOAT),
    DISTANCE("Distance", "00001_0000000004", "Distance(in,mm)", AttributeUnitTypes.UNITS),
    AREA("Area", "00001_0000000005", "Area(sq in./sq cm)", AttributeUnitTypes.UNITS),
    VOLUME("Volume", "00001_0000000006", "Volume(cu in,cu cm)", AttributeUnitTypes.UNITS),
    WEIGHT("Weight", "00001_0000000007", "Weight(lbs,gr)", AttributeUnitTypes.UNITS),
    DISTANCE1("Distance1", "00001_0000000008", "Distance(in,m)", AttributeUnitTypes.UNITS),
    AREA1("Area1", "00001_0000000009", "Area(sq in/sq mm)", AttributeUnitTypes.UNITS),
    AREA2("Area2", "00001_0000000010", "Area(sq ft/sq m)", AttributeUnitTypes.UNITS),
    VOLUME1("Volume1", "00001_0000000011", "Volume(cu in,cu dm)", AttributeUnitTypes.UNITS),
    VOLUME2("Volume2", "00001_0000000012", "Volume(cu ft,cu dm)", AttributeUnitTypes.UNITS),
    WEIGHT1("Weight1", "00001_0000000013", "Weight(lbs,kg)", AttributeUnitTypes.UNITS),

    /**
     * Ids are compared as whole strings, so the gap after "00001_0000000013" does not affect
     * lookup.
     */
    DATETIME("DateTime", "00001_0000000020", "Date and Time", AttributeUnitTypes.DATETIME),
    RICH_TEXT("RichText", "00001_0000000021", "Rich Text", AttributeUnitTypes.RICHTEXT),
    DOCUMENT_REFERENCE("DocumentReference", "00001_0000000022", "Document Reference", AttributeUnitTypes.DOCREF);

    private final String id;

    private final String unitName;

    private final String unitLabel;

    private final AttributeUnitTypes type;

    private static Map<String, AttributeUnits> idCache;
    private static Map<String, AttributeUnits> keyCache;

    AttributeUnits(final String unitName, final String id, final String unitLabel, final AttributeUnitTypes type) {
        this.unitName = unitName;
        this.id = id;
        this.unitLabel = unitLabel;
        this.type = type;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getUnitLabel() {
        return unitLabel;
    }

    public String getId() {
        return id;
    }

    /**
     * Matches the exact, case-sensitive unitName: "Distance1" gives DISTANCE1, while its label
     * "Distance(in,m)" or "distance1" gives an empty Optional.
     */
    public static Optional<AttributeUnits> getByUnitName(final String key) {
        if (keyCache == null) {
            // All unit names are distinct, which toMap needs; a repeated name would throw
            // IllegalStateException on the first call.
            keyCache = Arrays.stream(AttributeUnits.values()).collect(Collectors.toMap(AttributeUnits::getUnitName, v -> v));
        }
        return Optional.ofNullable(keyCache.get(key));
    }


    /**
     * For example "00001_0000000020" gives DATETIME, and any id not in the list gives an empty
     * Optional.
     */
    public static Optional<AttributeUnits> getByID(final String id) {
        if (idCache == null) {
            idCache = Arrays.stream(AttributeUnits.values()).collect(Collectors.toMap(AttributeUnits::getId, v -> v));
        }
        return Optional.ofNullable(idCache.get(id));
    }
}
