/*
 * Records content mapping changes and, unlike the other comparisons here, supplies its own compare
 * that checks the type and the generator definition directly. A type change is written as an
 * old/new pair. A generator definition change writes both mappings in full, as formatted by
 * ContentMappingHistoryFormatter, under "Old:" and "New:" headings. The optional userID is
 * appended once at the end when anything changed.
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.ContentMappingComparator;
import com.dorviza.webcenter.contentmapping.pojo.ContentMapping;
import com.dorviza.webcenter.history.ContentMappingHistoryFormatter;
import com.dorviza.webcenter.notification.HistoryUtil;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

public class ContentMappingHistoryComparison extends HistoryComparison<ContentMapping> implements ContentMappingComparator {
    private final String userID;

    /**
     * The two-argument form leaves userID null, so no user suffix is ever written. Both
     * constructors pass isImport as false.
     */
    public ContentMappingHistoryComparison(ContentMapping oldValue, ContentMapping newValue) {
        this(oldValue, newValue, null);
    }

    public ContentMappingHistoryComparison(ContentMapping oldValue, ContentMapping newValue, String userID) {
        super(oldValue, newValue, false);
        this.userID = userID;
    }

    public void handleTypeDifference(ContentMapping oldType, ContentMapping newType) {
        // A null type is written as "<null>" instead of calling name() on it.
        hsb.addNewLineWithDash().append(
                HistoryUtil.getGenericFieldChangeString("The Type",
                        ()-> oldType.getType() == null ? "<null>" : oldType.getType().name(),() -> newType.getType() == null ? "<null>" : newType.getType().name()));
    }


    protected void handleGeneratorDefinitionDifference(ContentMapping oldObj, ContentMapping newObj) {
        hsb.addNewLineWithDash().append("Contentmapping details changed:").addNewLine();

        String oldFormatted = ContentMappingHistoryFormatter.format(oldObj);
        String newFormatted = ContentMappingHistoryFormatter.format(newObj);

        hsb.append("Old:").addNewLine();
        // Splitting on \r?\n accepts both Unix and Windows line endings. Each formatted line is
        // indented by two spaces under its heading.
        for (String line : oldFormatted.split("\\r?\\n")) {
            hsb.append("  ").append(line).addNewLine();
        }

        hsb.append("New:").addNewLine();
        for (String line : newFormatted.split("\\r?\\n")) {
            hsb.append("  ").append(line).addNewLine();
        }
    }

    @Override
    protected Optional<String> getName() {
        // Empty when newValue or its type is null; otherwise the enum constant's name.
        return Optional.ofNullable(newValue)
                .map(ContentMapping::getType)
                .map(Enum::name);
    }

    @Override
    protected boolean isPlural() {
        return false;
    }

    @Override
    public void compare(ContentMapping obj1, ContentMapping obj2) {
        // If either mapping is null, nothing is written at all.
        if (obj1 == null || obj2 == null) return;
        boolean changed = false;
        if (!Objects.equals(obj1.getType(), obj2.getType())) {
            handleTypeDifference(obj1, obj2);
            changed = true;
        }
        // Arrays.equals compares the definitions element by element, and two null definitions
        // count as equal.
        if (!Arrays.equals(obj1.getGeneratorDefinition(), obj2.getGeneratorDefinition())) {
            handleGeneratorDefinitionDifference(obj1, obj2);
            changed = true;
        }
        // Example: the same type but a different definition, with userID "u1", gives the Old/New
        // block followed by "Changed by user: u1;". A null or blank userID, or no change at all,
        // adds nothing.
        if (changed && userID != null && !userID.isBlank()) {
            hsb.append("Changed by user: ").append(userID).append(";");
        }
    }
}
