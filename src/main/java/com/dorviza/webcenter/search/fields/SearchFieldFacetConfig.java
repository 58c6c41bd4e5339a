package com.dorviza.webcenter.search.fields;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Describes one facet. It holds the base index field id, an optional search id, and whether the
 * facet is multivalued. Its data type fixes which subfacets and variations exist. Its value format
 * says how the values are read.
 */
public class SearchFieldFacetConfig implements Serializable { 

    private static final long serialVersionUID = -853856138302026350L;

    public static class SubFacet {
        private String subFacetSuffix; // Any modification of lucene query/result can be separated by a colon, e.g. CAT_VALUE_ID:1234-days
                                       // this part is also defined by this suffix (may itself contain a colon?)
        private String subFacetIndexSuffix; // Indexed part of subfacet  (might equal to subFacetSuffix)
        /**
         * Entries are subFacetSuffix values of sibling subfacets. For example, a months selection
         * is left out when querying the weeks and days facets.
         */
        private String[] ignoreSelectionOfFacetSuffixes; // When this index facet has some selection, that selection should not be applied when querying these
                                                         // other index facets
                                                         // Emtpy array here means: this index facet and its selection are always applied to query ALL other facets

        public SubFacet(String subFacetSuffix, String[] ignoreSelectionOfFacetSuffixes, String subFacetIndexSuffix) {
            this.subFacetSuffix = subFacetSuffix;
            this.subFacetIndexSuffix = subFacetIndexSuffix;
            this.ignoreSelectionOfFacetSuffixes = ignoreSelectionOfFacetSuffixes;
        }

        public String getSubFacetSuffix() {
            return subFacetSuffix;
        }

        public String getFacetIndexSuffix() {
            return subFacetIndexSuffix;
        }

        public String[] getIgnoreSelectionOfFacetSuffixes() {
            return ignoreSelectionOfFacetSuffixes;
        }

        /**
         * Null suffix and empty index suffix. As a result, getIndexFacetId(null) on a type without
         * variations returns the bare indexFacetId.
         */
        public static final SubFacet DEFAULT = new SubFacet(null, new String[0], "");

        // Date facet
        public static final SubFacet DATE_DAYS = new SubFacet("days", new String[0], "");
        /**
         * Each coarser date subfacet lists the finer ones, so its selection never narrows them.
         * All date subfacets share the empty index suffix and read the same index field.
         */
        public static final SubFacet DATE_WEEKS = new SubFacet("weeks", new String[] { "days" }, "");
        public static final SubFacet DATE_MONTHS = new SubFacet("months", new String[] { "weeks", "days" }, "");

        /**
         * A company-only selection is not applied when querying company-and-location. The index
         * suffix is appended to indexFacetId, for example "X" gives "X_facet_company".
         */
        public static final SubFacet COMPANYLOCATION_COMPANYONLY = new SubFacet("company", new String[] { "company-and-location" }, "_facet_company");
        public static final SubFacet COMPANYLOCATION_BOTH = new SubFacet("company-and-location", new String[] {}, "_facet_companylocation");

        public static final SubFacet APPROVALSTATUS_STATUS = new SubFacet("status", new String[] {}, "_status");

        /** Sub facet key of the folder facet that lists only the folders of one project. */
        public static final String FOLDERORROOT_LOCAL_SUBFACETKEY = "local";

    }

    public static class FacetVariation {
        private SubFacet subFacetInfo; // Can be null to indicate no subfacet
        private String variationId;
        private String labelKey;

        public static final String VARIATION_DATE_PAST = "past";
        public static final String VARIATION_DATE_FUTURE = "future";
        public static final String VARIATION_DATE_FUTUREANDPAST = "future-and-past";

        /**
         * Private constructor, so variations exist only as the constants below. Company and
         * approval variations have a null variationId.
         */
        private FacetVariation(SubFacet subFacetInfo, String variationId, String labelKey) {
            this.subFacetInfo = subFacetInfo;
            this.variationId = variationId;
            this.labelKey = labelKey;
        }

        /**
         * A null subfacet maps to DEFAULT, so callers, including FacetDataType, never receive null
         * here.
         */
        public SubFacet getSubFacet() {
            if (subFacetInfo == null) {
                return SubFacet.DEFAULT;
            } else {
                return subFacetInfo;
            }
        }

        public String getVariationId() {
            return variationId;
        }
        public String getLabelKey() {
            return labelKey;
        }

        public static final FacetVariation DATE_DAYS_PAST = new FacetVariation(SubFacet.DATE_DAYS, VARIATION_DATE_PAST, "SEARCH_DATE_FACET_DAYS_PAST");
        public static final FacetVariation DATE_DAYS_FUTURE = new FacetVariation(SubFacet.DATE_DAYS, VARIATION_DATE_FUTURE, "SEARCH_DATE_FACET_DAYS_FUTURE");
        public static final FacetVariation DATE_DAYS_FUTURE_AND_PAST = new FacetVariation(SubFacet.DATE_DAYS, VARIATION_DATE_FUTUREANDPAST, "SEARCH_DATE_FACET_DAYS_FUTURE_AND_PAST");

        public static final FacetVariation DATE_WEEKS_PAST = new FacetVariation(SubFacet.DATE_WEEKS, VARIATION_DATE_PAST, "SEARCH_DATE_FACET_WEEKS_PAST");
        public static final FacetVariation DATE_WEEKS_FUTURE = new FacetVariation(SubFacet.DATE_WEEKS, VARIATION_DATE_FUTURE, "SEARCH_DATE_FACET_WEEKS_FUTURE");
        public static final FacetVariation DATE_WEEKS_FUTURE_AND_PAST = new FacetVariation(SubFacet.DATE_WEEKS, VARIATION_DATE_FUTUREANDPAST, "SEARCH_DATE_FACET_WEEKS_FUTURE_AND_PAST");

        public static final FacetVariation DATE_MONTHS_PAST = new FacetVariation(SubFacet.DATE_MONTHS, VARIATION_DATE_PAST, "SEARCH_DATE_FACET_MONTHS_PAST");
        public static final FacetVariation DATE_MONTHS_FUTURE = new FacetVariation(SubFacet.DATE_MONTHS, VARIATION_DATE_FUTURE, "SEARCH_DATE_FACET_MONTHS_FUTURE");
        public static final FacetVariation DATE_MONTHS_FUTURE_AND_PAST = new FacetVariation(SubFacet.DATE_MONTHS, VARIATION_DATE_FUTUREANDPAST, "SEARCH_DATE_FACET_MONTHS_FUTURE_AND_PAST");

        public static final FacetVariation COMPANYLOCATION_COMPANYONLY = new FacetVariation(SubFacet.COMPANYLOCATION_COMPANYONLY, null, "SEARCH_COMPANY_LOCATION_FACET_COMPANY");
        public static final FacetVariation COMPANYLOCATION_COMPANYANDLOCATION = new FacetVariation(SubFacet.COMPANYLOCATION_BOTH, null, "SEARCH_COMPANY_LOCATION_FACET_COMPANY_AND_LOCATION");

        public static final FacetVariation APPROVALSTATUS_STATUS = new FacetVariation(SubFacet.APPROVALSTATUS_STATUS, null, "SEARCH_APPROVALSTATUS_FACET_STATUS");
    }

    public enum FacetDataType {
        STRING, 
        DATETIME(FacetVariation.DATE_DAYS_PAST,FacetVariation.DATE_DAYS_FUTURE,FacetVariation.DATE_DAYS_FUTURE_AND_PAST,
                 FacetVariation.DATE_WEEKS_PAST,FacetVariation.DATE_WEEKS_FUTURE,FacetVariation.DATE_WEEKS_FUTURE_AND_PAST,
                 FacetVariation.DATE_MONTHS_PAST,FacetVariation.DATE_MONTHS_FUTURE,FacetVariation.DATE_MONTHS_FUTURE_AND_PAST), 
        DATETIME_PAST(FacetVariation.DATE_DAYS_PAST,FacetVariation.DATE_WEEKS_PAST,FacetVariation.DATE_MONTHS_PAST),
        COMPANYLOCATION(FacetVariation.COMPANYLOCATION_COMPANYONLY, FacetVariation.COMPANYLOCATION_COMPANYANDLOCATION), APPROVAL(FacetVariation.APPROVALSTATUS_STATUS),
        NUMBER, FOLDERORROOT, REASONSFORREJECTION;

        /**
         * These initial values are always overwritten by the constructor.
         */
        private FacetVariation[] variations = new FacetVariation[0];
        private SubFacet[] subfacets = new SubFacet[0];

        /**
         * SubFacet defines no equals or hashCode, so the set removes duplicates only when the same
         * constant instance is reused. For example, DATETIME's nine variations collapse to three
         * subfacets: days, weeks and months. STRING has no variations and gets {DEFAULT}. The
         * array follows HashSet order, not declaration order.
         */
        private FacetDataType(FacetVariation... variations) {
            this.variations = variations;
            // Calculate all subfacets: no double subfacets and default subfacet in case of 0
            Set<SubFacet> subFacets = new HashSet<>();
            for (FacetVariation facetVariation : variations) {
                subFacets.add(facetVariation.getSubFacet());
            }
            if (variations.length == 0) {
                subFacets.add(SubFacet.DEFAULT);
            }            
            subfacets = subFacets.toArray(new SubFacet[subFacets.size()]);
        }

        public FacetVariation[] getVariations() {
            return variations;
        }
        
        public SubFacet[] getSubFacets() {
            return subfacets;
        }
    }

    
    public enum FacetValueFormat {
        USER,        // Value contains user name IDs
        USER_OR_GROUP,    // Value contains user name or user group IDs
        TASK_STATUS(SearchFieldDatabaseReference.TASK_STATUS), // TaskStatus codes, NEW, INPROGRESS, etc
        TASK_TYPE(SearchFieldDatabaseReference.TASK_TYPE), // TaskType codes, NEW, INPROGRESS, etc
        PROJECT_STATUS(SearchFieldDatabaseReference.PROJECT_STATUS), // ProjectStatus codes, DRAFT, APPROVAL, etc
        COMPANY_OR_LOCATION, // ID of a company/location
        APPROVALSTATUS,      // 3 approval statuses
        ATTRIBUTECAT(SearchFieldDatabaseReference.ATTRIBUTE_CATEGORY),         // ID of attributecategory
        PLAIN_VALUE,          // Any single value
        DATE,                // Date value
        CASE_SENSITIVE_PLAIN_VALUE,
        CASE_INSENSITIVE_PLAIN_VALUE,
        LONGRANGE,           // Whole numbers, faceted in ranges
        DOUBLERANGE,         // Decimal numbers, faceted in ranges
        FOLDERORROOT,        // ID of a folder or project root
        DOC_TYPE,
        DOC_CHECK_AND_REGISTER_STATUS,
        START_PAGE,
        TEXTCONTENTDOCUMENTSTATUS,
        TEXTCONTENTELEMENTTYPE,
        USER_TYPE,
        VERSIONUSEDTYPE;

        /** The kind of database item the values are ids of; null when they are plain values. */
        public final SearchFieldDatabaseReference databaseReference;

        private FacetValueFormat() {
            this(null);
        }

        private FacetValueFormat(SearchFieldDatabaseReference databaseReference) {
            this.databaseReference = databaseReference;
        }
    }
    
    /**
     * indexSearchId stays null with this constructor.
     */
    public SearchFieldFacetConfig(String indexFacetId, boolean isMultiValued, FacetDataType dataType, FacetValueFormat facetValueType) {
        this.indexFacetId = indexFacetId;
        this.isMultiValued = isMultiValued;
        this.dataType = dataType;
        this.facetValueType = facetValueType;
    }
    

    // Variation used in search table refinement, falls back when inexistent
    public SearchFieldFacetConfig(String indexFacetId, String indexSearchId, boolean isMultiValued, FacetDataType dataType, FacetValueFormat facetValueType) {
        this(indexFacetId, isMultiValued, dataType, facetValueType);
        this.indexSearchId = indexSearchId;
    }

    private String indexFacetId; // e.g. CAT_VALUE_ID_4634563 for attribute category or index id field in standard case
    private String indexSearchId; // For instance CAT_VALUE_ID_TEXTFIELD_4634567465 for attribute category (searchable fields provide a splitted view)

    private boolean isMultiValued = false;   // Multivalued or single valued facet
    private FacetDataType dataType;                        // Datatype
    private FacetValueFormat facetValueType;   

    /**
     * Index ID of the facet with which something can be read from the lucene index.
     * The returned id includes the index suffix of the matching subfacet.
     * 
     * @return the index facet id for the given subfacet suffix
     */
    public String getIndexFacetId(String subFacetSuffix) {
        // Localize variation
        for (SubFacet subFacet : dataType.getSubFacets()) {
            // A null suffix matches only a subfacet whose own suffix is null, which is DEFAULT.
            // Otherwise the match is an exact string match. Suffixes are unique within each data
            // type, so the unordered subfacet array does not change the result.
            if ((subFacet.getSubFacetSuffix() == null && subFacetSuffix == null)
                    || (subFacet.getSubFacetSuffix() != null && subFacet.getSubFacetSuffix().equals(subFacetSuffix))) {
                // For example, indexFacetId "X" with COMPANYLOCATION and "company-and-location"
                // gives "X_facet_companylocation". With DATETIME and "weeks" it gives plain "X".
                return indexFacetId + subFacet.getFacetIndexSuffix();
            }
        }
        // Not found? Return default value
        return indexFacetId;
    }

    /**
     * Null when the four-argument constructor was used.
     */
    public String getIndexSearchId() {
        return this.indexSearchId;
    }
    
    /**
     * The index id that a filter on this facet searches; the fallback when the facet has no search
     * id of its own. The search id gets the index suffix of the sub facet, as the facet id does.
     */
    public String getIndexSearchId(String fallbackIndexSearchId, String subFacetSuffix) {
        if (indexSearchId == null) {
            return fallbackIndexSearchId;
        }
        for (SubFacet subFacet : dataType.getSubFacets()) {
            if (subFacetSuffix != null && subFacetSuffix.equals(subFacet.getSubFacetSuffix())) {
                return indexSearchId + subFacet.getFacetIndexSuffix();
            }
        }
        return indexSearchId;
    }

    public boolean isMultiValued() {
        return isMultiValued;
    }

    public FacetDataType getDataType() {
        return dataType;
    }

    public FacetValueFormat getFacetValueType() {
        return facetValueType;
    }
}
