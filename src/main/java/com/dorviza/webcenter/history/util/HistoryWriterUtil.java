package com.dorviza.webcenter.history.util;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.history.HistoryStringBuilder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDB;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetDB;
import com.dorviza.webcenter.src.root.WcEvent;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.src.util.i18n.LabelEntryEncodingUtil;
import com.google.common.base.Joiner;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HistoryWriterUtil {

    private static final Logger log = LogMgr.getLogger(HistoryWriterUtil.class);

    /**
     * Determines if attributes in a list were added or removed, and updates a history string builder with info about those changes
     *
     * @param <T>               The type of attribute in the lists
     * @param hsb               The History String Builder that must be updated with the attribute list changes
     * @param label             The name used for the attributes in the history text
     * @param newAttList        The list that received all attribute updates
     * @param oldAttList        The list prior to all attribute updates
     * @param getAttID          A function that accepts an element from either oldAttList or newAttList, and
     *                          then returns the ID field from that element
     */
    public static <T> void addAttributeListChanges(HistoryStringBuilder hsb, String label, List<T> newAttList, List<T> oldAttList,
            Function<T, String> getAttID) {
        // List equality is order sensitive. Two lists holding the same IDs in a different order
        // pass this check but give empty added and removed sets, so nothing is appended. Two null
        // lists, or two equal lists, skip the block entirely.
        if (!Objects.equals(newAttList, oldAttList)) {
            // Sets collapse duplicate IDs, and names are written in hash order rather than list
            // order.
            Set<String> addedAttributes = new HashSet<>();
            Set<String> removedAttributes = new HashSet<>();
            //Add all attributes in new list to added attribute set
            if (newAttList != null) {
                for (T att : newAttList) {
                    addedAttributes.add(getAttID.apply(att));
                }
            }
            Set<String> newAttributeIDs = new HashSet<>(addedAttributes);
            // Example: new [A, B] and old [B, C] give added {A} and removed {C}. B appears in both
            // lists, so it is dropped from added.
            if (oldAttList != null) {
                for (T att : oldAttList) {
                    if (!newAttributeIDs.contains(getAttID.apply(att))) {
                        //If the old attribute is not also in the new list, it must have been removed
                        removedAttributes.add(getAttID.apply(att));
                    } else {
                        //This attribute is in both lists, meaning it wasn't actually added
                        addedAttributes.remove(getAttID.apply(att));
                    }
                }
            }
            // Every ID is resolved through AttributeDB, whatever the label says, so getAttID must
            // return attribute IDs. IDs missing from the cache are logged and skipped, so a header
            // can appear with no names under it.
            if (CollectionUtils.checkForValue(addedAttributes)) {
                hsb.addNewLineWithDash().append("The following " + label + " were added:");
                for (String s : addedAttributes) {
                    Attribute attribute = AttributeDB.getAttribute(s);
                    if (attribute != null) {
                        hsb.addNewLineWithArrow().append(attribute.getName());
                    } else {
                        log.log(Level.SEVERE, "Attribute with ID: " + s + " could not be found in the attribute cache");
                    }
                }
            }
            if (CollectionUtils.checkForValue(removedAttributes)) {
                hsb.addNewLineWithDash().append("The following " + label + " were removed:");
                for (String s : removedAttributes) {
                    Attribute attribute = AttributeDB.getAttribute(s);
                    if (attribute != null) {
                        hsb.addNewLineWithArrow().append(attribute.getName());
                    } else {
                        log.log(Level.SEVERE, "Attribute with ID: " + s + " could not be found in the attribute cache");
                    }
                }
            }
        }
    }

    /**
     * Gets an attribute unit type name from the attribute unit ID
     *
     * @param unitID The ID of the unit
     * @param isRightToLeft TRUE if the attribute is right-to-left
     * @return The unit name
     */
    public static String getAttributeUnitType(String unitID, boolean isRightToLeft) {
        // Unknown IDs are returned unchanged. A null unitID throws NullPointerException from the
        // switch. The right-to-left flag only changes the plain text unit.
        switch (unitID) {
            case "00001_0000000002":
                return "Integer";
            case "00001_0000000001":
                if (isRightToLeft) {
                    return "Text (Right to Left))";
                }
                return "Text";
            case "00001_0000000003":
                return "Float";
            case "00001_0000000005":
                return "Area(sq in.,sq cm)";
            case "00001_0000000009":
                return "Area(sq in.,sq mm)";
            case "00001_0000000010":
                return "Area(sq ft,sq m)";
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
            case "00001_0000000004":
                return "Distance(in.,mm)";
            case "00001_0000000008":
                return "Distance(in.,m)";
            case "00001_0000000020":
                return "Date and Time";
            case "00001_0000000022":
                return "Document Reference";
            case "00001_0000000021":
                return "Rich Text";
            default:
                return unitID;
        }
    }

    /**
     * Get a brief description of how an attribute obtains its value
     * @param attribute Attribute object
     * @return Description of how the attribute value is generated
     */
    public static String getValueType(Attribute attribute) {
        // A restricted set takes precedence over a default expression. The created string below
        // checks in the same order, so both descriptions agree on the value type.
        if (attribute.isRS()) {
            return "Restricted Set";
        } else if (StringUtils.checkForValue(attribute.getDefaultExpression())) {
            return "Calculated";
        } else {
            return "Prompted";
        }
    }

    /**
     * Gets the category name from the database
     * @param ctx The context associated with this user session
     * @param categoryID The ID of the category
     * @return The Category Name, or the id passed in if the Category is not Found in the Database
     */
    private static String getCategoryName(AppContext ctx, String categoryID) {
        // Any load failure is logged and swallowed. The category then stays unloaded, and the raw
        // ID is shown instead of a name.
        CategoryDB categoryDB = new CategoryDB();
        Category category = new Category();
        try {
            categoryDB.load(ctx, categoryID, category);
        } catch (Exception e) {
            log.log(Level.SEVERE, "Failed to load the category with ID " + categoryID, e);
        }
        if (category.isLoaded()) {
            return category.getName();
        } else {
            return categoryID;
        }
    }

    /**
     * Gets the name of the document reference mode from the code
     *
     * @param docReferenceMode the number code for the document referencing mode
     * @return The name of the document reference mode
     */
    public static String getDocumentReferenceMode(short docReferenceMode) {
        // Codes 0 to 2 have names. Any other code is printed as its number, for example 3 gives
        // "3".
        switch (docReferenceMode) {
            case 0:
                return "Latest Version";
            case 1:
                return "Selected Version";
            case 2:
                return "Selected Revision";
            default:
                return docReferenceMode + "";
        }
    }

    /**
     * Gets the name of a restricted set from its ID
     *
     * @param ctx The context associated with this user session
     * @param restrictedSetID The restricted set's ID
     * @return The name of the restricted set, or the passed in ID if the Restricted Set wasn't found
     */
    private static String getRestrictedSetName(AppContext ctx, String restrictedSetID) {
        RestrictedSetDB restrictedSetDB = new RestrictedSetDB();
        RestrictedSet restrictedSet = new RestrictedSet();
        // Only SQLException is caught here. Other exceptions from the load reach the caller,
        // whereas getCategoryName catches everything.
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
     * Converts a serialized LabelEntry string into a readable string
     *
     * @param languageTag The serialized label
     * @return The label entry presented in a readable format
     */
    public static String getAttributeLabel(String languageTag) {
        // Entries are joined with no separator. A keyed entry shows only its key in brackets, and
        // an unkeyed entry shows its fallback, or nothing if the fallback is null. Example: key
        // "lbl.size", then an unkeyed " mm", gives "[lbl.size] mm".
        StringBuilder sb = new StringBuilder();
        LabelEntry[] labelEntries = LabelEntryEncodingUtil.convertStringToLabelEntries(languageTag);
        for (LabelEntry labelEntry : labelEntries) {
            String key = labelEntry.getKey();
            if (key == null) {
                sb.append(labelEntry.getFallback() == null ? "" : labelEntry.getFallback());
            } else {
                sb.append("[").append(key).append("]");
            }
        }
        return sb.toString();
    }

    /**
     * Creates a brief summary describing the information about an attribute when it is first created
     *
     * @param hsb A history string builder that will be updated with the attribute information
     * @param ctx The context associated with this user session
     * @param attribute The attribute to describe
     */
    public static void appendGenericAttributeCreatedString(HistoryStringBuilder hsb, AppContext ctx, Attribute attribute) {
        // True for a task attribute that is neither a project nor a document attribute. The task
        // specification line below is written only when a task attribute is also either of those.
        boolean isSpecOnly = attribute.isTaskAttribute() && (!attribute.isProjectAttribute() && !attribute.isDocAttribute());
        if (StringUtils.checkForValue(attribute.getLanguageTag())) {
            hsb.addNewLine().append("With Label: ").append(getAttributeLabel(attribute.getLanguageTag()));
        }
        if (StringUtils.checkForValue(attribute.getDescription())) {
            hsb.addNewLine().append("With Description: ").append(attribute.getDescription());
        }
        // A null unit type ID throws NullPointerException from the switch.
        hsb.addNewLine().append("The Type is: ").append(getAttributeUnitType(attribute.getUnitTypeID(), attribute.isRightToLeft()));
        hsb.addNewLine().append("The Value is: ");
        if (attribute.isRS()) {
            hsb.append("Restricted to Restricted Set ").append("\"").append(getRestrictedSetName(ctx, attribute.getRestrictedSetID())).append(
                    "\"");
        } else if (StringUtils.checkForValue(attribute.getDefaultExpression())) {
            hsb.append("Calculated with expression ").append("\"").append(attribute.getDefaultExpression()).append("\"");
        } else {
            hsb.append("Prompted");
        }
        if (attribute.isDocReferenceType()) {
            hsb.addNewLine().append("The Document Reference points to the ").append(getDocumentReferenceMode(attribute.getDocReferenceMode()));
            // The reference category is reported only for document reference attributes that have
            // a non-empty category ID.
            if (StringUtils.checkForValue(attribute.getReferenceCategoryID())) {
                hsb.addNewLine().append("The Reference Category is ").append(getCategoryName(ctx, attribute.getReferenceCategoryID()));
            }
        }
        if (!isSpecOnly && attribute.isTaskAttribute()) {
            hsb.addNewLine().append("The Attribute is also a Task Specification");
        }
    }

    /**
     * Creates strings describing a set of attribute changes, and updates a history string builder with
     * those change information strings
     *
     * @param hsb A history string builder that will be updated with the attribute change information
     * @param ctx The context associated with this user session
     * @param oldAttribute The old attribute to use for comparison
     * @param newAttribute The new attribute to use for comparison
     */
    public static void appendAttributeChangeDetails(HistoryStringBuilder hsb, AppContext ctx, Attribute oldAttribute,
            Attribute newAttribute) {
        if (!Objects.equals(oldAttribute.getName(), newAttribute.getName())) {
            String oldOption = oldAttribute.getName();
            String newOption = newAttribute.getName();
            // Values are computed into locals before the lambdas, so each lookup runs once here
            // and the suppliers only hand the values back.
            hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The name", () -> oldOption, () -> newOption));
        }
        if (!Objects.equals(oldAttribute.getLanguageTag(), newAttribute.getLanguageTag())) {
            String oldOption = getAttributeLabel(oldAttribute.getLanguageTag());
            String newOption = getAttributeLabel(newAttribute.getLanguageTag());
            hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The label", () -> oldOption, () -> newOption));
        }
        if (!Objects.equals(oldAttribute.getDescription(), newAttribute.getDescription())) {
            String oldOption = oldAttribute.getDescription();
            String newOption = newAttribute.getDescription();
            hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The description", () -> oldOption, () -> newOption));
        }
        // The derived value type is compared here. Changes within the same type, such as a new
        // expression, are reported only by the checks that follow. A switch from calculated to
        // restricted set can therefore write several lines.
        String oldValueType = getValueType(oldAttribute);
        String newValueType = getValueType(newAttribute);
        if (!Objects.equals(oldValueType, newValueType)) {
            hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Value", () -> oldValueType, () -> newValueType));
        }
        if (!Objects.equals(oldAttribute.getRestrictedSetID(), newAttribute.getRestrictedSetID())) {
            // Each side costs a restricted set database load, and names are resolved as they are
            // at the time the history is written.
            String oldOption = getRestrictedSetName(ctx, oldAttribute.getRestrictedSetID());
            String newOption = getRestrictedSetName(ctx, newAttribute.getRestrictedSetID());
            hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Restricted Set", () -> oldOption, () -> newOption));
        }
        if (!Objects.equals(oldAttribute.getDefaultExpression(), newAttribute.getDefaultExpression())) {
            String oldOption = oldAttribute.getDefaultExpression();
            String newOption = newAttribute.getDefaultExpression();
            hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The calculated expression", () -> oldOption, () -> newOption));
        }
        // The short codes are boxed, so Objects.equals compares their numeric values.
        if (!Objects.equals(oldAttribute.getDocReferenceMode(), newAttribute.getDocReferenceMode())) {
            String oldOption = getDocumentReferenceMode(oldAttribute.getDocReferenceMode());
            String newOption = getDocumentReferenceMode(newAttribute.getDocReferenceMode());
            hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Document Reference mode", () -> oldOption, () -> newOption));
        }
        if (!IdGenerator.equals(oldAttribute.getReferenceCategoryID(), newAttribute.getReferenceCategoryID())) {
            String oldOption = getCategoryName(ctx, oldAttribute.getReferenceCategoryID());
            String newOption = getCategoryName(ctx, newAttribute.getReferenceCategoryID());
            hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Reference Category", () -> oldOption, () -> newOption));
        }
        // Only a flip of the task flag is reported, worded from the new attribute's side.
        if (!Objects.equals(oldAttribute.isTaskAttribute(), newAttribute.isTaskAttribute())) {
            if (newAttribute.isTaskAttribute()) {
                hsb.addNewLineWithDash().append("The Attribute is now also a Task Specification");
            } else {
                hsb.addNewLineWithDash().append("The Attribute is no longer a Task Specification");
            }
        }
    }

    /**
     * Creates strings describing a set of event changes, and updates a history string builder with
     * those change information strings
     *
     * @param hsb A history string builder that will be updated with the event change information
     * @param newEvent The new event configuration to use in comparison
     * @param oldEvent The old event configuration to use in comparison
     */
    public static void appendEventChangeDetails(HistoryStringBuilder hsb, WcEvent newEvent, WcEvent oldEvent) {
        // Nothing is written when auditTrailEquals reports no difference. If the events differ
        // only in fields that are not checked below, just the header line with the new event's
        // name is written.
        if (!newEvent.auditTrailEquals(oldEvent)) {
            hsb.addNewLineWithDash().append(WcEvent.getEventName(newEvent.getObjectID())).append(":");
            if (newEvent.isFireHistoryEvent() != oldEvent.isFireHistoryEvent()) {
                hsb.addNewLineWithArrow().append("Is ");
                if (!newEvent.isFireHistoryEvent()) {
                    hsb.append("not ");
                }
                hsb.append("included in the Project History");
            }
            if (newEvent.isSyncWithWorkflow() != oldEvent.isSyncWithWorkflow()) {
                hsb.addNewLineWithArrow().append("Is ");
                if (!newEvent.isSyncWithWorkflow()) {
                    hsb.append("not ");
                }
                hsb.append("synchronized with Workflow");
            }
            if (newEvent.getNotifyAt() != oldEvent.getNotifyAt()) {
                hsb.addNewLineWithArrow().append(
                        HistoryUtil.getGenericFieldChangeString("Notification recipients", () -> getRecipients(oldEvent), () -> getRecipients(newEvent), true));
            }
        }
    }

    /**
     * Gets recipients of a notification in human readable form
     *
     * @param event The event with the notifications
     * @return String describing who receives notifications
     */
    private static String getRecipients(WcEvent event) {
        // Recipients always appear in the order manager, involved people, members. Example:
        // manager and members give "Project Manager, Members". An empty list gives "nobody".
        List<String> recipients = new ArrayList<String>();
        if (event.notifyManager()) {
            recipients.add("Project Manager");
        }
        if (event.notifyInvolvedPeople()) {
            recipients.add("Involved People");
        }
        if (event.notifyMembers()) {
            recipients.add("Members");
        }
        return CollectionUtils.checkForValue(recipients) ? Joiner.on(", ").join(recipients) : "nobody";
    }
}
