package com.dorviza.webcenter.search;

import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Enumeration with all the types of objects understood by the application, as
 * well as specific translations for those types.
 */
public enum RFDataObjectTypeEnum
{
    /**
     * Each constant passed as a redirect target is declared before the constant that lists it.
     * DOCVERSIONS comes before DOCUMENTS, and PROJECTS and TASKS come before REFPROPLINK. Java
     * rejects a simple-name reference to a constant declared further down, so moving one of them
     * needs a matching move. TASKS, STAGEAPPROVER and FORCESTAGEAPPROVER share one index name, so
     * a reverse lookup by that name can only yield TASKS.
     */
    DOCVERSIONS("v", "00000_0000000003"), DOCUMENTS("d", null,
            Collections.singletonList(DOCVERSIONS)), PROJECTS("p",
                    "00000_0000000001"), TASKS("t",
                            "00000_0000000002"), REFPROPLINK("rl", null,
                                    Arrays.asList(DOCVERSIONS, PROJECTS,
                                            TASKS)), DISCUSSIONTHREADS("dt",
                                                    "00000_0000000004"), STAGEAPPROVER(
                                                            "a",
                                                            "00000_0000000002"), FORWARDEDAPPROVER(
                                                                    "fw",
                                                                    null), FORCESTAGEAPPROVER(
                                                                            "f",
                                                                            "00000_0000000002"), PAGECONTENT(
                                                                                    "c",
                                                                                    "00000_0000000005"), PROJECTSTATUS(
                                                                                            "ps",
                                                                                            null), TASKSTATUS(
                                                                                                    "ts",
                                                                                                    null), TASKTYPE(
                                                                                                            "tt",
                                                                                                            null), RESTRICTEDSET(
                                                                                                                    "rs",
                                                                                                                    null), RESTRICTEDSETVALUES(
                                                                                                                            "rv",
                                                                                                                            null), ATTRIBUTECATEGORY(
                                                                                                                                    "ac",
                                                                                                                                    null), LIST(
                                                                                                                                            "li",
                                                                                                                                            null), LISTVALUE(
                                                                                                                                                    "lv",
                                                                                                                                                    null), CASCADINGLISTCONFIG(
                                                                                                                                                            "cl",
                                                                                                                                                            null), ATTRIBUTES(
                                                                                                                                                                    "at",
                                                                                                                                                                    null), USERS("u",
                                                                                                                                                                            "00000_0000000006"), GROUPS(
                                                                                                                                                                                    "g",
                                                                                                                                                                                    null), COMPANIES(
                                                                                                                                                                                            "co",
                                                                                                                                                                                            null), SAVEDSEARCH(
                                                                                                                                                                                                    "s",
                                                                                                                                                                                                    null), DASHBOARDS(
                                                                                                                                                                                                            "ds",
                                                                                                                                                                                                            null), MENUS(
                                                                                                                                                                                                                    "m",
                                                                                                                                                                                                                    null), TEMPLATE(
                                                                                                                                                                                                                            "tp",
                                                                                                                                                                                                                            null), DASHBOARDSCRIPTS(
                                                                                                                                                                                                                                    "sc",
                                                                                                                                                                                                                                    null);

    /**
     * Startup constructor to associate a character sequence to an object type.
     * This character sequence will identify it in all id values that pass
     * through the application. The sequence should not exceed 2 characters at
     * the moment.
     *
     * @param idChars Assigned identifyable characters
     */
    RFDataObjectTypeEnum(final String idChars,
            final String indexName)
    {
        // This runs once per constant while the enum class initializes. A longer value therefore
        // stops the whole enum from loading with ExceptionInInitializerError instead of failing
        // one constant. Only lengths above two are refused, and a null value fails here with
        // NullPointerException.
        if (idChars.length() > 2)
        {
            throw new IllegalArgumentException("Not supported yet.");
        }
        this.identifyingChars = idChars;
        this.indexName = indexName;
        // A null list is stored instead of a singleton of this, and getRedirectedTo substitutes
        // the singleton when asked.
        this.redirectedTo = null;
    }

    /**
     * Startup constructor to associate a character sequence to an object type.
     * This character sequence will identify it in all id values that pass
     * through the application. The sequence should not exceed 2 characters at
     * the moment.
     *
     * @param idChars Assigned identifyable characters
     * @param redirectedTo list of types to redirect to
     */
    RFDataObjectTypeEnum(final String idChars,
            final String indexName,
            final List<RFDataObjectTypeEnum> redirectedTo)
    {
        if (idChars.length() > 2)
        {
            throw new IllegalArgumentException("Not supported yet.");
        }
        this.identifyingChars = idChars;
        this.indexName = indexName;
        // The list is kept as passed, and getRedirectedTo hands out this same instance.
        this.redirectedTo = redirectedTo;
    }

    private final String identifyingChars;

    /**
     * This is null for most constants, and getNameForIndexName depends on its null check to skip
     * them.
     */
    private final String indexName;

    private final List<RFDataObjectTypeEnum> redirectedTo;

    /**
     * Returns the string with all the characters identifying one particular
     * data object type. These identifying characters are used throughout the
     * application in all kind of places and always make the association between
     * a data id and the object type of data that id refers to.
     *
     * @return A sequence of characters understandable by the data engine, and
     *         which relate to one of the elements of this enumeration.
     * @see #toTypedId(String)
     */
    public String getIdentifyingChars()
    {
        return this.identifyingChars;
    }

    /**
     * Retrieves the index name as defined in CatalogDef/Web Center index
     * definition files.
     *
     * @return the index name, or null if the datatype is not supported in the
     *         search index configuration mechanism.
     */
    public String getIndexName()
    {
        return this.indexName;
    }

    /**
     * Whether the crawler puts items of this type into the search index under the configuration:
     * only types with an index of their own, and only while crawling is enabled.
     */
    public boolean isCrawlingEnabled(IndexCrawlConfig indexCrawlConfig)
    {
        return this.indexName != null && indexCrawlConfig != null && indexCrawlConfig.isEnabled();
    }

    /**
     * Transforms the given data base identifier into an RiverFront Console
     * identifier of that particular data object type.
     *
     * @param dataBaseId DataBase identifier
     * @return RiverFront Console identifier for this data object type
     *         represented by the given data base identifier
     */
    public String toTypedId(final String dataBaseId)
    {
        // This constant is passed along, so the type in the result is the one the call is made on.
        return TypedIdEncoding.toTypedId(this, dataBaseId);
    }

    /**
     * Retrieves the list of data object types to which access should be granted
     * when this type is being accessed. <tt>null</tt> means
     * <tt>Collections.singletonList(this)</tt> for that matter.
     *
     * @return the list of data object types as explained
     */
    public List<RFDataObjectTypeEnum> getRedirectedTo()
    {
        // For types without a stored list, each call builds a new one-element list. Results for
        // those types are equal but not identical between calls.
        if (this.redirectedTo != null)
        {
            return this.redirectedTo;
        }
        return Collections.singletonList(this);
    }

    /**
     * Returns the Data Object type name associated with the given index name
     *
     * @param indexName the index name used to retrieve the object type name
     * @return The name of the object type, or null if the given index name is
     *         not known to the application.
     */
    @Nullable
    public static String getNameForIndexName(final String indexName)
    {
        for (final RFDataObjectTypeEnum type : RFDataObjectTypeEnum.values())
        {
            // The null check keeps equals from running on the many constants without an index
            // name. A null argument matches nothing and yields null. Declaration order settles
            // shared names: for "00000_0000000002" the loop stops at TASKS, so STAGEAPPROVER and
            // FORCESTAGEAPPROVER are never returned.
            if (type.getIndexName() != null
                    && type.getIndexName().equals(indexName))
            {
                // Returns the constant name, not the index name or the identifying chars. For
                // "00000_0000000003" the result is "DOCVERSIONS".
                return type.name();
            }
        }
        // Reached when no constant carries the given index name, including when that name is null.
        return null;
    }
}
