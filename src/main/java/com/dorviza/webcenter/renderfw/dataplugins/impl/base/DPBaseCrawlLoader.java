/*
 * Provides a shared base for crawl loaders that turn application objects into search index
 * documents. Subclasses call its helpers to write user, group, location, attribute, duration,
 * rejection-reason and approval-status fields into an IndexDocumentBuilder. The framework calls
 * init once with the crawl configuration, then calls startBatch and endBatch around each batch.
 * Both batch hooks drop the lazily loaded project status list, so each batch reloads it once on
 * first use. Attribute unit types are cached in a separate map that only clearAttributeTypeCache
 * empties. The remaining caches and ID sets are only held here and exposed through getters and
 * setters for other code to fill.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.base;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.HTMLUtil;
import com.dorviza.util.StringUtils;
import com.dorviza.wcr.sso.mgmt.SSOInstanceConfigRecord;
import com.dorviza.webcenter.duration.Duration;
import com.dorviza.webcenter.flexibleadmin.FlexibleAdminRight;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPCrawlLoader;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectStatusesDB;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.search.IndexConstants;
import com.dorviza.webcenter.src.search.IndexCrawlConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public abstract class DPBaseCrawlLoader implements DPCrawlLoader, IndexConstants {

    private final static Logger log = LogMgr.getLogger(DPBaseCrawlLoader.class);

    /**
     * Loaded on demand by getAllProjectStatuses and reset to null by clearSharedCaches, so one
     * loaded list lives for at most one crawl batch.
     */
    private List<CustomProjectStatus> allProjStatuses = null;

    /**
     * This field and the user, group-rights, profile, SSO and admin-ID fields below are only read
     * and replaced through the getters and setters at the end of the class. clearSharedCaches
     * leaves them untouched, so whatever a setter stores here survives from one batch to the next.
     */
    private Set<String> flexAdminUserIds = new HashSet<>();

    private Map<String, User> userCache = new HashMap<>();
    private Map<String, Set<FlexibleAdminRight>> groupRightsCache = new HashMap<>();
    private ProfileDefault profileDefaults = null;
    private List<SSOInstanceConfigRecord> ssoInstancesConfigured = null;

    private Set<String> adminUserIds = new HashSet<>();

    /**
     * Set by init. storeAttributes reads the document-reference exclude list from it, so init must
     * run before any attribute of that unit type is stored.
     */
    protected IndexCrawlConfig indexCrawlConfig;

    @Override
    public void init(IndexCrawlConfig indexCrawlConfig) {
        this.indexCrawlConfig = indexCrawlConfig;
    }

    @Override
    public void startBatch(AppContext ctx, RFDataObjectTypeEnum type, Collection<String> ids) throws Exception {
        //At the start of each crawl batch clear out all cached values
        //The cache is only intended for sharing within the same crawl batch!
        clearSharedCaches();
    }

    @Override
    public void endBatch() {
        //At the end of each crawl batch clear out all cached values
        //The cache is only intended for sharing within the same crawl batch!
        clearSharedCaches();
    }

    /**
     * Clear shared caches
     *
     */
    private void clearSharedCaches() {
        // Only the project status list is reset here; the attribute type map and the
        // setter-managed caches keep their contents.
        allProjStatuses = null;
    }

    /**
     * Preload semi static objects needed by multiple documents in a batch
     */
    protected List<CustomProjectStatus> getAllProjectStatuses(AppContext ctx) {
        // Null means the list is not yet loaded in this batch. An empty result is cached as an
        // empty list and is not reloaded until the next clear, though getArchivedProjectStatusIDs
        // rejects such a list.
        if (allProjStatuses == null) {
            try {
                // The result is copied into a new ArrayList before caching. Callers still receive
                // that cached instance, so changing the returned list changes what later callers
                // in the same batch see.
                allProjStatuses = new ArrayList<>(new ProjectStatusesDB().getAllCustomProjectStatuses(ctx));
            } catch (SQLException e) {
                // SQL failures get their own error tag and any other failure a generic one. Both
                // are wrapped in an unchecked WebCenterRemoteException, which is why this method
                // needs no throws clause.
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "Loading all Project Statuses in the system failed.", e);
            } catch (Exception e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Loading all Project Statuses in the system failed.", e);
            }
        }

        return allProjStatuses;
    }

    /**
     * Maps an attribute ID to its unit type ID across storeAttributes calls. An entry is only
     * added when the unit type is non-empty, so attributes without one are looked up again on
     * every call. Only clearAttributeTypeCache empties this map.
     */
    private final HashMap<String, String> _AttributeTypes = new HashMap<>();

    /**
     * Returns the user's search form of the full name, or null when the id is null or empty or
     * when no user loads for it.
     */
    protected String getUser(String id, AppContext ctx) throws Exception
    {
        String userStr = null;

        if (null != id && id.length() > 0)
        {
            UserDB lUserDB = new UserDB();
            User user = new User();
            if (lUserDB.load(ctx, id, user))
            {
                userStr = user.getFullNameForSearch();
            }
        }

        return userStr;
    }

    /**
     * Returns the loaded User, or null for a null or empty id or a failed load, so callers must
     * check for null.
     */
    protected User getUserObject(String id, AppContext ctx) throws Exception
    {
        if (null != id && id.length() > 0)
        {
            User user;
            UserDB lUserDB = new UserDB();
            user = new User();
            if (!lUserDB.load(ctx, id, user))
            {
                user = null;
            }
            return user;
        }
        return null;
    }

    /**
     * Builds the display string "legal name/location name" from whichever of the two is loaded and
     * indexes it for tokenized search, for sorting under key + "_sort", and as a company/location
     * facet. If neither object is loaded, nothing is written.
     */
    protected void putUserLocation(IndexDocumentBuilder doc, String key, Company comp, Location loc)
    {
        String userStr = null;
        String companyID = null;
        String locationID = null;

        if (comp != null && comp.isLoaded()) {
            userStr = comp.getLegalName();
            companyID = comp.getObjectID();
        }

        if (loc != null && loc.isLoaded()) {
            if (userStr != null) {
                userStr = userStr + "/" + loc.getName();
            } else {
                userStr = loc.getName();
            }
            locationID = loc.getObjectID();
        }

        // Equals "/" only when both names are empty strings, as in "" + "/" + "". That case and
        // the nothing-loaded case both skip all indexing, including the facet.
        if (userStr == null || userStr.equals("/")) {
            return;
        }

        String location = userStr;
        // A single loaded part with an empty name gives "", which skips the search and sort fields
        // but still reaches the facet below.
        if (null != location && location.length() > 0) {
            doc.putSearchingInformationTokenized(key, location);
            doc.putSortingInformationString(key + "_sort", location);
        }

        // The facet is written even if one of the two IDs is still null because only the company
        // or only the location was loaded.
        doc.putFacetInformationCompanyLocation(key, companyID, locationID);
    }

    /**
     * Resolves the user's company and location through the user view, then delegates to the
     * overload above. A null or empty userId passes two nulls, so nothing gets indexed.
     */
    protected void putUserLocation(IndexDocumentBuilder doc, String key, String userId, AppContext ctx) throws Exception
    {
        Company comp = null;
        Location loc = null;

        if (null != userId && userId.length() > 0)
        {
            UserDB lUserDB = new UserDB();
            UserView userView = new UserView();
            userView = lUserDB.loadUserView(ctx, userId);
            comp = userView.getLocationView().getCompany();
            loc = userView.getLocationView().getLocation();
        }

        putUserLocation(doc, key, comp, loc);
    }

    /**
     * Returns the group's name, or null for a null or empty id or a group that fails to load.
     */
    protected String getGroup(String id, AppContext ctx) throws Exception
    {
        String groupStr = null;

        if (null != id && id.length() > 0)
        {
            GroupDB lGroupDB = new GroupDB();
            Group group;
            group = new Group();
            if (lGroupDB.load(ctx, id, group))
            {
                groupStr = group.getName();
            }
        }

        return groupStr;
    }

    /**
     * Returns the loaded Group, or null for a null or empty id or a failed load.
     */
    protected Group getGroupObject(String id, AppContext ctx) throws Exception
    {
        if (null != id && id.length() > 0)
        {
            Group group;
            GroupDB lGroupDB = new GroupDB();
            group = new Group();
            if (!lGroupDB.load(ctx, id, group))
            {
                group = null;
            }
            return group;
        }
        return null;
    }


    /**
     * False for a null or empty id or an unloaded group; otherwise the loaded group's role flag.
     */
    protected boolean isRole(String id, AppContext ctx) throws Exception
    {
        boolean isRole = false;

        if (null != id && id.length() > 0)
        {
            GroupDB lGroupDB = new GroupDB();
            Group group;
            group = new Group();
            if (lGroupDB.load(ctx, id, group))
            {
                isRole = group.isRole();
            }
        }

        return isRole;
    }

    /**
     * Convert a date value string in yyyy-mm-dd format to a java timestamp in
     * milliseconds.
     *
     * @param val Date value string in yyyy-mm-dd format
     * @return Java Timestamp in milliseconds (or original date string if no
     * conversion was possible, for backward compatibility
     */
    protected String getDateValue(String val)
    {
        // Input must not be null, because indexOf on null throws a NullPointerException.
        String dateVal = null;
        Timestamp date = null;

        // Only a dash after the first character counts as a date. A leading dash, as in "-5", has
        // index 0 and falls through to the trim branch, returning "-5".
        int dishIndex = val.indexOf('-');
        if (dishIndex > 0) //if dashIndex<=0, the date has already been conveted to a timestamp
        {
            // Reads fixed positions 0-4, 5-7 and 8-10. A dashed value shorter than ten characters
            // throws StringIndexOutOfBoundsException, and non-digits in those positions throw
            // NumberFormatException. The resulting time is local midnight of that day, per the
            // default GregorianCalendar time zone.
            Calendar calTime = new GregorianCalendar(Integer.parseInt(val.substring(0, 4)),
                    Integer.parseInt(val.substring(5, 7)) - 1, //month in a Calendar is counted from 0, in the db from 1
                    Integer.parseInt(val.substring(8, 10)));

            date = new Timestamp(calTime.getTimeInMillis());
            //the java timestamps are in milliseconds, an analyzed field must only store single tokens
            dateVal = new String(String.valueOf(date.getTime()));
        }
        else
        {
            // A value without a usable dash is returned trimmed, for example " 12345 " gives
            // "12345".
            dateVal = new String(String.valueOf(val.trim()));
        }

        return dateVal;
    }

    /**
     * Indexes one attribute value under "db_attr_" + attribute ID, choosing the field kind by the
     * attribute's unit type ID. Some unit types also add to the shared "db_keyword" text field or
     * the global "db_referenceddocs" fields. An attribute whose unit type cannot be resolved to a
     * non-empty ID writes nothing.
     */
    protected void storeAttributes(IndexDocumentBuilder doc, BaseAttrValue attrValue, AppContext ctx) throws Exception
    {
        //convert to base attribute and get possible options
        Attribute lAttr = new Attribute();
        String lAttrID = attrValue.getAttributeID();
        String lAttrVal = attrValue.getValueAsString();
        // A cache miss loads the attribute definition. The first assignment of lAttr is replaced
        // here, and it is only used for that lookup.
        String attribUnitID = _AttributeTypes.get(lAttrID);

        if (attribUnitID == null)
        {
            lAttr = AttributeDB.getAttribute(lAttrID);
            if (lAttr != null && lAttr.isLoaded())
            {
                attribUnitID = lAttr.getUnitTypeID();
                if (attribUnitID != null && attribUnitID.length() > 0)
                {
                    _AttributeTypes.put(lAttrID, attribUnitID);
                }
            }
        }

        // Empty values are skipped except for the unit type checked here, which is let through so
        // its empty branch below can still mark the field as existing.
        if (!attrValue.isEmptyValue(false) || (attribUnitID != null && (attribUnitID.compareTo("00001_0000000022") == 0)))
        {
            if (StringUtils.checkForValue(attribUnitID))
            {
                String indexFieldId = "db_attr_" + lAttrID;
                //if there are more than 1 values and the type is keyword: concatenation + tokenization of all values
                if (attribUnitID.compareTo("00001_0000000001") == 0)
                {
                    doc.putSearchingInformationTokenized("db_keyword", lAttrVal);
                    doc.putSearchAndSortingNonTokenizedString(indexFieldId, lAttrVal);

                    // A value holding " | " is treated as several choices. For "red | blue" the
                    // whole string is still stored above as one non-tokenized value, while each
                    // trimmed part, "red" and "blue", is added separately for exact search and as
                    // a facet.
                    if (lAttrVal.contains(" | ")) //multiselect field
                    {
                        String[] multiAttrs = lAttrVal.split("\\|");

                        for (int j = 0; j < multiAttrs.length; j++) {
                            String trimmedValue = multiAttrs[j].trim();

                            doc.putSearchingInformationNonTokenized("db_attr_" + lAttrID, trimmedValue);
                            doc.putFacetInformationString("db_attr_" + lAttrID, trimmedValue);
                        }
                    } else {
                        doc.putFacetInformationString("db_attr_" + lAttrID, lAttrVal);
                    }

                }
                else if (attribUnitID.compareTo("00001_0000000021") == 0)
                {
                    // HTML is converted to plain text first, so markup is not tokenized or used as
                    // the sort key.
                    lAttrVal = HTMLUtil.getPlainTextFromHTML2(lAttrVal);

                    doc.putSearchingInformationTokenized("db_keyword", lAttrVal);
                    doc.putSearchingInformationTokenized("db_attr_" + lAttrID, lAttrVal);
                    doc.putSortingInformationString(indexFieldId, lAttrVal);
                }
                else if (attribUnitID.compareTo("00001_0000000022") == 0)
                {
                    // Attributes listed in the crawl configuration's exclude list go to the empty
                    // branch even when they hold references.
                    List<String> excludeRefIds = IdGenerator.getIdListFromString(indexCrawlConfig.getExcludeDocRefsListReference());
                    boolean exclude = CollectionUtils.checkForValue(excludeRefIds) ? excludeRefIds.contains(lAttrID) : false;

                    if (!exclude && attrValue.hasDocReferences())
                    {
                        for (DocumentReferenceAttributeView docRefAttrView : attrValue.getDocReferences())
                        {
                            lAttrVal = docRefAttrView.getDocumentName();
                            doc.putSearchingInformationTokenized("db_keyword", lAttrVal);
                            doc.putSearchAndSortingNonTokenizedString(indexFieldId, lAttrVal);

                            doc.putSearchingInformationNonTokenized("db_attr_" + lAttrID + "_docid", docRefAttrView.getDocumentId());
                            // The version ID is stored in typed form via DOCVERSIONS.toTypedId,
                            // next to the raw document ID one line above.
                            doc.putSearchingInformationNonTokenized("db_attr_" + lAttrID + "_id", RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(docRefAttrView.getDocVersionID()));
                            // global document reference field to be searchable by ID
                            doc.putSearchingInformationNonTokenized("db_referenceddocs", lAttrVal);
                            doc.putSearchingInformationNonTokenized("db_referenceddocs_docid", docRefAttrView.getDocumentId());
                            doc.putSearchingInformationNonTokenized("db_referenceddocs_id", RFDataObjectTypeEnum.DOCVERSIONS.toTypedId(docRefAttrView.getDocVersionID()));
                        }
                    } else {
                        //avoid this attribute from showing in the list of exposed fields
                        doc.putSearchingInformationNonTokenized("db_attr_" + lAttrID + "_empty", "exists_but_empty");
                        // Reached when excluded or without references. A single-space sort value
                        // is written so the field still has a sort entry.
                        doc.putSortingInformationString(indexFieldId, " ");
                    }
                }
                else
                {
                    try
                    {
                        long lAttrValLong = 0;
                        // Only NumberFormatException is caught by the handler below. A
                        // StringIndexOutOfBoundsException from getDateValue on a short dashed
                        // value propagates to the caller.
                        if (attribUnitID.compareTo("00001_0000000020") == 0)
                        {
                            // getDateValue turns a dashed date into millisecond text; a value
                            // without a dash is parsed as it stands after trimming.
                            lAttrValLong = Long.parseLong(getDateValue(lAttrVal));
                            doc.putSearchAndSortingInformationNumericLong(indexFieldId, lAttrValLong);
                        }
                        else if (attribUnitID.compareTo("00001_0000000002") == 0)
                        {
                            lAttrValLong = Long.parseLong(lAttrVal);
                            doc.putSearchAndSortingInformationNumericLong(indexFieldId, lAttrValLong);
                        }
                        else if ((attribUnitID.compareTo("00001_0000000003") == 0) ||
                                 AttributeUnit.isMeasurementType(attribUnitID)) {
                            //this unit type and all measurement units are DOUBLE values
                            double lAttrValDouble = Double.parseDouble(lAttrVal);
                            doc.putSearchAndSortingInformationNumericDouble(indexFieldId, lAttrValDouble);
                        }
                        else  //all numbers have been treated. Other text fields are converted as they are in the else branch
                        {
                            // Any other unit type is stored as a single non-tokenized string used
                            // for both search and sort.
                            doc.putSearchAndSortingNonTokenizedString(indexFieldId, lAttrVal);
                        }
                    }
                    catch (NumberFormatException ex)
                    {
                        // The bad value is only logged, and this attribute gets no numeric field.
                        // Fields written earlier for the document are kept.
                        log.log(Level.WARNING, "Attribute value " + lAttrVal + " of attribute " + lAttrID + " is not a number. Value not added to search index.", ex);
                    }
                }
            }
        }
    }

    /**
     * Optionally stores the duration's initial date as "db_startDate" + suffix, then the metrics
     * under "db_duration". An empty Optional writes nothing.
     */
    protected void storeObjectDuration(String suffix, IndexDocumentBuilder doc, Optional<Duration> duration, boolean storeStartDate) {
        if (duration.isPresent()) {
            Duration objectDuration = duration.get();

            if (storeStartDate) {
                storeStartDate(suffix, doc, objectDuration.getInitalDate());
            }
            storeObjectDurationMetrics(suffix, "db_duration", doc, duration);
        }
    }

    /**
     * Same as storeObjectDuration but under "db_duration_overdue". The optional "db_dueDate" +
     * suffix field is filled from the duration's started date.
     */
    protected void storeObjectDurationOverdue(String suffix, IndexDocumentBuilder doc, Optional<Duration> duration, boolean storeDueDate) {
        if (duration.isPresent()) {
            Duration objectDuration = duration.get();

            if (storeDueDate) {
                storeDueDate(suffix, doc, objectDuration.getStartedDate());
            }

            storeObjectDurationMetrics(suffix, "db_duration_overdue", doc, duration);
        }
    }

    /**
     * A null timestamp writes nothing. Otherwise the epoch milliseconds go into a numeric long
     * field used for both search and sort.
     */
    protected void storeStartDate(String suffix, IndexDocumentBuilder doc, Timestamp startDate) {
        if (startDate != null) {
            long dateVal = startDate.getTime();
            doc.putSearchAndSortingInformationNumericLong("db_startDate" + suffix, dateVal);
            log.finest("db_startDate" + suffix + ": " + dateVal);
        }
    }

    /**
     * Same pattern as storeStartDate, under the "db_dueDate" prefix.
     */
    protected void storeDueDate(String suffix, IndexDocumentBuilder doc, Timestamp dueDate) {
        if (dueDate != null) {
            long dateVal = dueDate.getTime();
            doc.putSearchAndSortingInformationNumericLong("db_dueDate" + suffix, dateVal);
            log.finest("db_dueDate" + suffix + ": " + dateVal);
        }
    }

    private void storeObjectDurationMetrics(String suffix, String basekey, IndexDocumentBuilder doc, Optional<Duration> duration) {
        // Only the two base keys used by the callers above are accepted; any other key returns
        // without writing.
        if (!basekey.equals("db_duration") && !basekey.equals("db_duration_overdue")) {
            return;
        }

        if (duration.isPresent()) {
            Duration objectDuration = duration.get();

            boolean itemCompleted = objectDuration.getEndDate() != null;

            boolean itemIsInactive = objectDuration.getStartedDate() == null;

            // The searchable duration is written only for completed items (end date set) or
            // inactive items (no started date), so a running item is not found by duration.
            if (objectDuration.isDurationSet() && (itemCompleted || itemIsInactive)) {
                doc.putSearchInformationNumericDouble(basekey + suffix, objectDuration.getDurationOfCompletedItems());
            }

            if (objectDuration.isDurationSet()) {
                // The sort value is the duration multiplied by the duration's inverse factor,
                // while the search value above uses the raw duration.
                double durationCompletedItems = objectDuration.getDurationOfCompletedItems() * objectDuration.getInverseFactor();
                doc.putSortingInformationDouble(basekey + suffix + "_sort", durationCompletedItems);
            }

            // Completed items get a completed-date field instead of the week/day/hour and
            // filtering fields below. Those fields are only written for items that are started and
            // not ended.
            if (objectDuration.getEndDate() != null) {
                long dateVal = objectDuration.getEndDate().getTime();
                doc.putSearchAndSortingInformationNumericLong("db_completedDate" + suffix, dateVal);
                log.finest("db_completedDate" + suffix + ": " + dateVal);
            } else if (objectDuration.getStartedDate() != null) {
                // Week, day, hour metrics for stamp: sorting only
                Optional<Triplet<Integer, Integer, Double>> dateMetrics = TimestampUtility.getDateMetrics(objectDuration.getStartedDate());
                // The metrics are written only when TimestampUtility returns them. The week and
                // day indexes are stored as longs and the hour index as a double.
                if (dateMetrics.isPresent()) {
                    Triplet<Integer, Integer, Double> dateMetricsTriplet = dateMetrics.get();
                    String sortKey = basekey + suffix + "_sort";
                    doc.putSortingInformationLong(sortKey + "_weekIndex", dateMetricsTriplet.getA().intValue());
                    doc.putSortingInformationLong(sortKey + "_dayIndex", dateMetricsTriplet.getB().intValue());
                    doc.putSortingInformationDouble(sortKey + "_hourIndex", dateMetricsTriplet.getC().doubleValue());
                    log.finest(sortKey + "_weekIndex:" + dateMetricsTriplet.getA());
                    log.finest(sortKey + "_dayIndex:" + dateMetricsTriplet.getB());
                    log.finest(sortKey + "_hourIndex:" + dateMetricsTriplet.getC());
                }

                // Fiter start date: Current days, hours, minutes - the size of the total duration metric
                Timestamp startDateFiltering = objectDuration.getStartedDate();

                // The duration is read in days. Example: for 1.51, numberOfDays is 1 and
                // hourFraction is 0.51. numberOfHours is (int)(12.24), which is 12, and
                // numberOfMinutes is (0.51 - 12/24) * 1440, which is 14.4. The started date is
                // then shifted by the negated values -1 day, -12 hours and -14.4 minutes. A
                // duration of zero or less keeps the started date unchanged.
                if (objectDuration.getDurationOfCompletedItems() > 0.0d) {
                    // Get the integer part as the days - then fraction could be expressed in hours
                    int numberOfDays = (int) objectDuration.getDurationOfCompletedItems();
                    double hourFraction = objectDuration.getDurationOfCompletedItems() - numberOfDays;
                    int numberOfHours = (int) (hourFraction * 24.0d);

                    // Get minute part: kept as a double to retain fractions of a minute
                    double numberOfMinutes = (hourFraction - ((double) numberOfHours / (double) 24)) * (double) 60 * (double) 24;

                    // Also calculate to the minute and convert back to include hour part
                    long startDateFilteringLong = TimestampUtility.generateNDaysMHoursFromTimestamp(objectDuration.getStartedDate(), "",
                            numberOfDays * -1, numberOfHours * -1, numberOfMinutes * -1, true);

                    startDateFiltering = new Timestamp(startDateFilteringLong);
                }

                // Search-only field; no sort entry is written for the filtering timestamp.
                doc.putSearchInformationNumericLong(basekey + suffix + "_filtering", startDateFiltering.getTime());
            }
        }
    }

    /**
     * Index the reasons for rejection
     */
    protected static void storeReasonsForRejection(IndexDocumentBuilder doc,
            List<Pair<String, String>> reasons, String field)
    {
        // Each pair's left value is the reason and its right value the category. Pairs with no
        // reason are skipped entirely, even if they have a category.
        for (Pair<String, String> reasonPair : reasons) {
            String rfrCategory = reasonPair.getRight();
            String rfrReason = reasonPair.getLeft();
            if (StringUtils.checkForValue(rfrReason)) {
                // Example with reason "Typo" and category "Text": sort key "Text~Typo", facet and
                // combination "Typo @ Text", and plain search value "Typo (Text)".
                if (StringUtils.checkForValue(rfrCategory)) {
                    doc.putSearchingInformationNonTokenized(field + "_category", rfrCategory);
                    doc.putFacetInformationStringPartiallyCaseSensitive(field + "_category", rfrCategory);
                }

                doc.putSearchingInformationNonTokenized(field + "_reason", rfrReason);
                doc.putFacetInformationStringPartiallyCaseSensitive(field + "_reason", rfrReason);

                //All the different combinations for displaying the reasons
                if (StringUtils.checkForValue(rfrCategory)) {
                    //Sort with the category first, then the reason
                    doc.putSortingInformationString(field, rfrCategory + "~" + rfrReason);
                    //Show in a list of reasons and categories
                    doc.putFacetInformationStringPartiallyCaseSensitive(field, rfrReason + " @ " + rfrCategory);
                    //Search using reason + category at the same time
                    doc.putSearchingInformationNonTokenized(field + "_combination", rfrReason + " @ " + rfrCategory);
                    //And just search for the old value
                    doc.putSearchingInformationNonTokenized(field, rfrReason + " (" + rfrCategory + ")");
                } else {
                    // Without a category the sort key is "~Typo" for reason "Typo", and the facet,
                    // combination and plain values are the bare reason.
                    doc.putSortingInformationString(field, "~" + rfrReason);
                    //Show it, and search it
                    doc.putFacetInformationStringPartiallyCaseSensitive(field, rfrReason);
                    doc.putSearchingInformationNonTokenized(field + "_combination", rfrReason);
                    //And just search for the old value
                    doc.putSearchingInformationNonTokenized(field, rfrReason);
                }
            }
        }
    }

    /**
     * Empties the attribute unit type map used by storeAttributes. The batch hooks do not call
     * this, so subclasses decide when to clear it.
     */
    protected void clearAttributeTypeCache()
    {
        _AttributeTypes.clear();
    }

    /**
     * Indexes the document approval status
     */
    protected void putDocApprovalStatus(IndexDocumentBuilder doc, String indexStatus, String indexField)
    {
        //General approval indexing
        if (indexStatus.equals("approved") ||
            indexStatus.equals("force_approved") ||
            indexStatus.equals("approved_with_comments") ||
            indexStatus.equals("force_approved_with_comments")) {
            // Any of the four approved variants also gets the grouped values "all_approved" and
            // "all_completed" in the same field. A null indexStatus throws a NullPointerException
            // on the first comparison.
            doc.putSearchingInformationNonTokenized(indexField, "all_approved");
            doc.putSearchingInformationNonTokenized(indexField, "all_completed");
        }

        if (indexStatus.equals("rejected") ||
            indexStatus.equals("force_rejected")) {
            // Both rejected variants get "all_rejected" and also "all_completed". Any other status
            // gets only its own value, indexed below.
            doc.putSearchingInformationNonTokenized(indexField, "all_rejected");
            doc.putSearchingInformationNonTokenized(indexField, "all_completed");
        }


        //Index the status, for searching, facet search/display, sorting
        doc.putSearchingInformationNonTokenized(indexField, indexStatus);
        doc.putFacetInformationString(indexField, indexStatus);
        doc.putSortingInformationString(indexField + "_sort", indexStatus);
    }

    protected boolean isArchivedProjectVisibleToNonAdmins()
    {

        // Reads the cached profile default from ProfileDefaultDB, not the profileDefaults field.
        // Objects.equals makes a null setting count as not visible.
        return Objects.equals(ProfileDefaultDB.getCachedProfileDefault().getArchivedProjectVisibleNonAdmins(), "1");
    }

    protected boolean isProjectInArchivedStatus(AppContext ctx, Project proj) {
        // Uses the batch's cached status list, so it throws WebCenterRemoteException when no
        // project statuses exist.
        List<String> archivedProjStatusIDs = getArchivedProjectStatusIDs(ctx);
        return archivedProjStatusIDs.contains(proj.getStatusID());
    }

    /**
     * filter project from the projects that are in the archived state
     * @param sourceProjects
     * @return a filtered list of project that only contains project statuses that has not got a status of type 'Archived'
     */
    protected List<Project> filterProjectsOnArchivedStatus(AppContext ctx, List<Project> sourceProjects)
    {
        // Always returns a new list. A null or empty input yields an empty list without loading
        // any statuses.
        List<Project> filteredProjects = new ArrayList<>();

        if (CollectionUtils.checkForValue(sourceProjects)) {
            filteredProjects.addAll(sourceProjects);
            List<String> archivedProjStatusIDs = getArchivedProjectStatusIDs(ctx);

            // With no archived statuses defined, the full copy is returned unchanged.
            if (CollectionUtils.checkForValue(archivedProjStatusIDs)) {
                //Loop over the archived project status ids and remove the project that are in this state
                filteredProjects =  filteredProjects.stream()
                        .filter(project -> !archivedProjStatusIDs.contains(project.getStatusID()))
                        .collect(Collectors.toList());
            }
        }

        return filteredProjects;
    }

    /**
     * Get all archived project status IDs
     * @param ctx   AppContext
     * @return      list of status IDs
     */
    protected List<String> getArchivedProjectStatusIDs(AppContext ctx){
        // Uses the per-batch cached list, so repeated calls within one batch cost no extra
        // database load.
        List<CustomProjectStatus> allStatuses = getAllProjectStatuses(ctx);
        if (!CollectionUtils.checkForValue(allStatuses)) {
            // A null or empty status list is treated as invalid rather than as "nothing archived".
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid list of system Project Statuses.");
        }

        // status type 3 marks an archived project status
        List<String> archivedProjStatusIDs = allStatuses.stream()
                .filter(status -> status.getProjectStatusType() == 3)
                .map(archivedStatus -> archivedStatus.getObjectID()).collect(Collectors.toList());

        return archivedProjStatusIDs;
    }

    /**
     * These getters return the held objects themselves, not copies, so callers that change them
     * change the state this loader keeps.
     */
    public Set<String> getFlexAdminUserIds() {
        return flexAdminUserIds;
    }

    public void setFlexAdminUserIds(Set<String> flexAdminUserIds) {
        this.flexAdminUserIds = flexAdminUserIds;
    }

    public Map<String, User> getUserCache() {
        return userCache;
    }

    public void setUserCache(Map<String, User> userCache) {
        this.userCache = userCache;
    }

    public ProfileDefault getProfileDefaults() {
        return profileDefaults;
    }

    public void setProfileDefaults(ProfileDefault profileDefaults) {
        this.profileDefaults = profileDefaults;
    }

    public List<SSOInstanceConfigRecord> getSsoInstancesConfigured() {
        return ssoInstancesConfigured;
    }

    public void setSsoInstancesConfigured(List<SSOInstanceConfigRecord> ssoInstancesConfigured) {
        this.ssoInstancesConfigured = ssoInstancesConfigured;
    }

    public Set<String> getAdminUserIds() {
        return adminUserIds;
    }

    public void setAdminUserIds(Set<String> adminUserIds) {
        this.adminUserIds = adminUserIds;
    }

    public Map<String, Set<FlexibleAdminRight>> getGroupRightsCache() {
        return groupRightsCache;
    }

    public void setGroupRightsCache(Map<String, Set<FlexibleAdminRight>> groupRightsCache) {
        this.groupRightsCache = groupRightsCache;
    }
}
