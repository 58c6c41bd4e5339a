package com.dorviza.webcenter.search.fields;

/**
 * The sections of the Excel export, in the order they are written.
 */
public enum SearchFieldExcelSection {
    BASIC_DETAILS(1), BASIC_ROLES(2), BASIC_DURATIONS(3), BASIC_ROMD(4), BASIC_ATTRIBUTES(5),
    EXTENDED_DETAILS(6), EXTENDED_ROLES(7), EXTENDED_DURATIONS(8), EXTENDED_ATTRIBUTES(9);

    private final int orderOfSection;

    private SearchFieldExcelSection(int orderOfSection) {
        this.orderOfSection = orderOfSection;
    }

    public boolean isBefore(SearchFieldExcelSection otherSection) {
        return this.orderOfSection < otherSection.orderOfSection;
    }
}
