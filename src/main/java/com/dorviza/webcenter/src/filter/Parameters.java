package com.dorviza.webcenter.src.filter;

import com.dorviza.webcenter.exceptions.InvalidFilterParameter;

import java.io.Serializable;

/**
 * Changing serialVersionUID makes instances serialized under the old value fail to deserialize.
 */
public class Parameters implements Serializable {

    private static final long serialVersionUID = 1L;


    /**
     * "NULL" must be a number
     */
    public static final int NULL = 0;

    /** Type of a parameter */
    public static final class Type {
        /**
         * Type codes start at 1, so none of them equals NULL (0).
         */
        public static final int INT = 1;
        public static final int FLOAT = 2;
        public static final int DATE = 3;
        public static final int STRING = 4;
        public static final int IDSET = 5;
        public static final int BOOLEAN = 6;
        public static final int DATE_BETWEEN = 7;
        public static final int INT_BITANDEQ = 8;
        public static final int INTSET = 9;
    }

    /** Category of a parameter */
    public static final class Category {

        /**
         * Inclusive bounds used by inCategory; a category added above 40 is rejected until
         * MaxField is raised.
         */
        public static final int MinField = 1;
        public static final int MaxField = 40;

        /*UNUSED 0*/
        public static final int USERS = 1;
        public static final int GROUPS = 2;
        public static final int COMPANIES = 3;
        public static final int USERS_IN_GROUPS = 4;

        public static final int POTENTIAL_USERS = 5;
        public static final int POTENTIAL_GROUPS = 6;
        public static final int ATTRIBUTES = 7;
        public static final int RESTRICTED_SETS = 8;
        public static final int USER_ROLE = 9;

        public static final int PROJECTS = 10;
        public static final int VIEW_PROJECTS = 11;

        public static final int PROJECT_USER_MEMBERS = 12;
        public static final int PROJECT_GROUP_MEMBERS = 13;
        public static final int PROJECT_POTENTIAL_USER_MEMBERS = 14;
        public static final int PROJECT_POTENTIAL_GROUP_MEMBERS = 15;
        public static final int PROJECT_CHARACTERISTICS = 16;

                                                                    // filtering design characteristics
        public static final int DESIGN_CHARACTERISTICS = 17;
        public static final int SAVEDSEARCH = 18;
        public static final int UNUSED1 = 19;

        public static final int VIEW_DOCUMENTS = 20;                // filtering documents
        public static final int VIEW_USERS = 21;                    // filtering users
        public static final int DOC_TYPES = 22;                     // filtering doc types
        public static final int FAVORITE_PROJECTS = 23;             // filtering favorite projects
        public static final int ATTRIBUTE_CATEGORY = 24;            // filtering attribute categories
                                                                    /* UNUSED 25*/
        public static final int WCTASK_TYPE = 26;
        public static final int PROJECT_WCTASK = 27;                // project metadata web center tasks
                                                                    /*UNUSED 28*/
        public static final int WC_EVENTS = 29;                     // webcenter events;
                                                                    /*UNUSED 30*/
                                                                    /*UNUSED 31*/
        public static final int BOARDS = 32;
        public static final int FLUTES = 33;
        public static final int HIERBOARDS = 34;
        public static final int CHARACTERISTICS = 35;
        public static final int LOCATIONS = 36;
        public static final int MGR_COMPANY_VIS = 37;
        public static final int WC_STATUSES = 38;
        public static final int LISTS = 39;
        public static final int DASHBOARD_SCRIPTS = 40;
    }

    /**
     * Only the numeric range is checked, so reserved gaps still pass. For example, 25 and UNUSED1
     * (19) return true, while 0 (NULL) and 41 return false.
     */
    public static boolean inCategory(int categoryID){
        // Checks that the categoryID lies within the range of the
        // parameter categories.
        if (categoryID >= Category.MinField &&
            categoryID <= Category.MaxField){
            return true;
        }else{
            return false;
        }
    }

    /** Node connectors */
    public static final class Connector {
        /**
         * Connector codes also start at 1, so neither equals NULL.
         */
        public static final int AND = 1;
        public static final int OR =  2;
    }

    /**
     * Fills the criteria's column, type and upper-case flag for a field of these parameters; the
     * subclasses map their Field constants. No field is known here.
     */
    public void setField(int fieldID, Criteria criteria) throws InvalidFilterParameter {
        throw new InvalidFilterParameter();
    }

    /** clear
     */
    public void clear(){}
}
