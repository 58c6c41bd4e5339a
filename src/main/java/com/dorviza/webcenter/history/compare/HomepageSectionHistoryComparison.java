/*
 * Records how a homepage section changed, writing one old/new line each for its name, URL and
 * scope into the inherited history builder. The scope is turned into display text by
 * HomepageSectionHistoryWriterUtil. The section's new name, if present, appears quoted in the
 * heading, which uses the singular "was".
 */
package com.dorviza.webcenter.history.compare;

import com.dorviza.webcenter.comparator.HomepageSectionComparator;
import com.dorviza.webcenter.history.util.HomepageSectionHistoryWriterUtil;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.HomepageSection;

import java.util.Optional;

public class HomepageSectionHistoryComparison extends HistoryComparison<HomepageSection> implements HomepageSectionComparator {

    public HomepageSectionHistoryComparison(HomepageSection oldValue, HomepageSection newValue, boolean isImport) {
        super(oldValue, newValue, isImport);
    }

    @Override
    protected Optional<String> getName() {
        // ofNullable leaves the heading without a quoted name when the new section has none.
        return Optional.ofNullable(newValue.getName());
    }

    public void handleNameDifference(HomepageSection oldSection, HomepageSection newSection) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Name", oldSection::getName, newSection::getName));
    }

    public void handleURLDifference(HomepageSection oldSection, HomepageSection newSection) {
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The URL", oldSection::getURL, newSection::getURL));
    }

    public void handleScopeDifference(HomepageSection oldSection, HomepageSection newSection) {
        // Both sides pass through getScopeString before the change text is built, so the history
        // shows the helper's wording rather than the raw scope value.
        hsb.addNewLineWithDash().append(HistoryUtil.getGenericFieldChangeString("The Scope",
                () -> HomepageSectionHistoryWriterUtil.getScopeString(oldSection.getScope()),
                () -> HomepageSectionHistoryWriterUtil.getScopeString(newSection.getScope())));
    }

    @Override
    protected boolean isPlural() {
        return false;
    }
}
