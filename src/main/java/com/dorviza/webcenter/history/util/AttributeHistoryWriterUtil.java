/*
 * Supplies readable text for attribute history records: a label for a unit type ID, and attribute
 * and restricted set names looked up by ID. Each of these lookups returns the raw ID when nothing
 * can be resolved. It also writes the detail lines for a created attribute into a caller-owned
 * HistoryStringBuilder, combining these lookups with HistoryWriterUtil and
 * CategoryHistoryWriterUtil. One shared instance is returned by get().
 */
package com.dorviza.webcenter.history.util;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("Duplicates")
public class AttributeHistoryWriterUtil {

    private final static Logger log = LogMgr.getLogger(AttributeHistoryWriterUtil.class);

    private static final AttributeHistoryWriterUtil instance = new AttributeHistoryWriterUtil();
    public static AttributeHistoryWriterUtil get() { return instance; }

    protected AttributeHistoryWriterUtil() {
    }

    /**
     * Maps a fixed set of unit type IDs to labels and returns any other ID unchanged. unitID must
     * not be null, since a switch on a null String throws NullPointerException. isRightToLeft
     * matters only for the text unit type, where it selects the right-to-left label.
     */
    public String getAttributeUnitType(String unitID, boolean isRightToLeft){
        switch (unitID) {

            case "00001_0000000005":
                return "Area(sq in.,sq cm)";
            case "00001_0000000009":
                return "Area(sq in.,sq mm)";
            case "00001_0000000010":
                return "Area(sq ft,sq m)";
            case "00001_0000000020":
                return "Date and Time";
            case "00001_0000000004":
                return "Distance(in.,mm)";
            case "00001_0000000008":
                return "Distance(in.,m)";
            case "00001_0000000022":
                return "Document Reference";
            case "00001_0000000003":
                return "Float";
            case "00001_0000000002":
                return "Integer";
            case "00001_0000000021":
                return "Rich Text";
            case "00001_0000000001":
                if (isRightToLeft) {
                    return "Text (Right to Left))";

                } else {
                    return "Text";
                }
            case "00001_0000000006":
                return "Volume(cu in., cu cm)";
            case "00001_0000000011":
                return "Volume(cu in., cu dm)";
            case "00001_0000000012":
                return "Volume(cu ft, cu m)";
            case "00001_0000000007":
                return "Weight(lbs,gr)";
            case "00001_0000000013":
                return "Weight(lbs,kg)";

            default:
                return unitID;
        }

    }

    /**
     * Returns the attribute's name only when attributeID is in ID format and AttributeDB finds an
     * attribute; otherwise it returns attributeID itself.
     */
    public String getAttributeName(AppContext ctx, String attributeID) {
        String attrName = attributeID;
        if (IdGenerator.isIDFormat(attributeID)) {

            com.dorviza.webcenter.src.root.Attribute attr = AttributeDB.getAttribute(attributeID);
            if (attr != null) {
                attrName = attr.getName();
            }

        }
        return attrName;

    }

    /**
     * A load failure is logged at SEVERE and not rethrown. Whenever the set did not load, for that
     * reason or any other, the ID is returned in place of a name.
     */
    public String getRestrictedSetName(AppContext ctx, String restrictedSetID) {
        RestrictedSetDB restrictedSetDB = new RestrictedSetDB();
        RestrictedSet restrictedSet = new RestrictedSet();
        try {
            restrictedSetDB.load(ctx, restrictedSetID, restrictedSet);
        } catch (SQLException e) {
            log.log(Level.SEVERE, "Failed to load the restricted set with ID " + restrictedSetID, e);
        }

        if (restrictedSet.isLoaded()) {
            return restrictedSet.getName();
        } else {
            return restrictedSetID;
        }

    }

    /**
     * Appends the detail lines for a new attribute, each on its own line. Label and description
     * come first, when set. Type and value lines are always written. Document reference lines
     * follow for document reference attributes, and the task specification note comes last.
     * Example: a restricted-set attribute with no label or description gets The Type is: <unit
     * label>, then The Value is: Restricted to Restricted Set "<set name>".
     */
    public void appendGenericAttributeCreatedString(HistoryStringBuilder hsb, AppContext ctx, com.dorviza.webcenter.src.root.Attribute attribute) {
        // Try to calculate if this attribute is meant to be only task related
        boolean isSpecOnly = attribute.isTaskAttribute() && !attribute.isProjectAttribute() && !attribute.isDocAttribute();

        if (StringUtils.checkForValue(attribute.getLanguageTag())) {
            hsb
                    .addNewLine()
                    .append("With Label: ")
                    .append(HistoryWriterUtil.getAttributeLabel(attribute.getLanguageTag()));
        }
        if (StringUtils.checkForValue(attribute.getDescription())) {
            hsb
                    .addNewLine()
                    .append("With Description: ")
                    .append(attribute.getDescription());
        }
        hsb
                .addNewLine()
                .append("The Type is: ")
                .append(getAttributeUnitType(attribute.getUnitTypeID(), attribute.isRightToLeft()));
        hsb
                .addNewLine()
                .append("The Value is: ");
        // The value text has a fixed precedence: a restricted set wins over a default expression,
        // and with neither one the value reads Prompted.
        if (attribute.isRS()) {
            hsb
                    .append("Restricted to Restricted Set \"")
                    .append(getRestrictedSetName(ctx, attribute.getRestrictedSetID()))
                    .append("\"");
        } else if (StringUtils.checkForValue(attribute.getDefaultExpression())) {
            hsb
                    .append("Calculated with expression \"")
                    .append(attribute.getDefaultExpression())
                    .append("\"");
        } else {
            hsb
                    .append("Prompted");
        }
        if (attribute.isDocReferenceType()) {
            hsb
                    .addNewLine()
                    .append("The Document Reference points to the ")
                    .append(HistoryWriterUtil.getDocumentReferenceMode(attribute.getDocReferenceMode()));
            // The reference category line is written only when a category ID is set; its name is
            // resolved through CategoryHistoryWriterUtil.
            if (StringUtils.checkForValue(attribute.getReferenceCategoryID())) {
                hsb
                        .addNewLine()
                        .append("The Reference Category is ")
                        .append(CategoryHistoryWriterUtil.get().getCategoryName(ctx, attribute.getReferenceCategoryID()));
            }
        }
        // Reached only by task attributes that are also project or document attributes, so they
        // get the extra line.
        if (!isSpecOnly) {
            if (attribute.isTaskAttribute()) {
                hsb
                        .addNewLine()
                        .append("The Attribute is also a Task Specification");
            }
        }
    }
}
