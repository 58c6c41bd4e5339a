/*
 * Gives each search Excel section a fixed rank from 1 to 7, and isBefore compares those ranks:
 * BASIC_ROMD (3) is before EXTENDED_DETAILS (5).
 */
package com.dorviza.webcenter.search.fields;

public enum SearchExcelSection {
    BASIC_DETAILS(1), BASIC_ROLES(2), BASIC_ROMD(3), BASIC_ATTRIBUTES(4), EXTENDED_DETAILS(5), EXTENDED_ROLES(6), EXTENDED_ATTRIBUTES(7);
    
    private int orderOfSection; 
    
    private SearchExcelSection(int orderOfSection) {
        this.orderOfSection = orderOfSection;
    }
    
    private int getOrderOfSection() {
        return orderOfSection;
    }
    
    /**
     * The comparison is strict, so a section is never before itself.
     */
    public boolean isBefore(SearchExcelSection otherSection) {
        return this.getOrderOfSection() < otherSection.getOrderOfSection();
    }
}
