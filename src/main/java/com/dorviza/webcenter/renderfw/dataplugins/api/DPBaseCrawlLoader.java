package com.dorviza.webcenter.renderfw.dataplugins.api;

import com.dorviza.util.HTMLUtil;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.duration.Duration;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search.CrawlInformationTypeEnum;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.GroupDB;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.root.view.UserView;
import com.dorviza.webcenter.src.search.IndexConstants;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.TimestampUtility;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base implementation for data plugins which create or update a search index using a 
 * crawler job. It offers helper methods to put users, groups, attributes, durations
 * and approval states into a search index document.
 */
public abstract class DPBaseCrawlLoader implements DPCrawlLoader, IndexConstants {
	/**
	 * Logger for this class
	 */
	public final static Logger log = LogMgr.getLogger(DPBaseCrawlLoader.class);
	
	/**
	 * Prepares a crawler batch by clearing the caches.
	 */
	public void startBatch(final Collection<String> ids) {
		// The caches are cleared both before and after a batch, so nothing looked up in an earlier
		// batch is reused in this one.
		clearCaches();
	}
	
	/**
	 * Clean up after processing a crawler batch by clearing the caches.
	 */
	@Override
	public void endBatch() {
		clearCaches();
	}
	
	/**
	 * _AttributeTypes is emptied only through clearAttributeTypeCache, so an implementation that
	 * does not call it keeps attribute unit types across batches.
	 */
	public abstract void clearCaches();
	
	/**
	 * Cache of attribute types looked up by attribute id to increase performance
	 */
	private final HashMap<String, String> _AttributeTypes = new HashMap<String, String>();

	/**
	 * Returns the user name of the given user id.
	 * 
	 * @param id the user id
	 * @param ctx the application context
	 * @return either the full user name or a null value if the user cannot be
	 *         found
	 * 
	 * @throws Exception
	 */
	protected String getUser(String id, AppContext ctx) throws Exception {
		// A null or empty id returns null without touching the database, the same result as an id
		// that cannot be loaded.
		String userStr = null;
		if (null != id && id.length() > 0) {
			UserDB lUserDB = new UserDB();
			User user = new User();
			if (lUserDB.load(ctx, id, user)) {
				userStr = user.getFullNameForSearch();
			}
		}

		return userStr;
	}
	
	/**
	 * Returns the user object with information about the given user id.
	 * 
	 * @param id the user id
	 * @param ctx the application context
	 * @return either the user or a null value if the user cannot be
	 *         found
	 * 
	 * @throws Exception
	 */
	protected User getUserObject(String id, AppContext ctx) throws Exception {
		if (null != id && id.length() > 0) {
			UserDB lUserDB = new UserDB();
			User user = new User();
			// A fresh User is built on every call, so a failed load never leaks a half-filled
			// object to the caller.
			if (! lUserDB.load(ctx, id, user))
				user = null;

			return user;
		}

		return null;
	}
	
    /**
     * Puts the given company and location and their IDs into the given search
     * document using the given unique prefix for the document fields.
     */
    protected void putUserLocation(IndexDocumentBuilder doc, String key, Company comp, Location loc) {
        String userStr = null;
        String companyID = null;
        String locationID = null;
        // An unloaded company or location counts as absent. With both present the value reads
        // company name, then "/", then location name.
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
        // if there is no company or location name
        // don't add anything to the search index
        // otherwise "/" values will appear
        if (userStr == null || userStr.equals("/")) return;

        String location = userStr;
        if (null != location && location.length() > 0) {
            doc.putSearchingInformationTokenized(key, location);
            doc.putSortingInformationString(key + "_sort", location);
        }
        // The facet is written only when some name exists. Either ID can still be null when only
        // one of the two objects is loaded.
        doc.putFacetInformationCompanyLocation(key, companyID, locationID);
    }

    /**
     * Looks up the given user ID and puts the company and location of the
     * matching user into the given search document using the given unique
     * prefix for the document fields.
     */
    protected void putUserLocation(IndexDocumentBuilder doc, String key, String userId, AppContext ctx) throws Exception {

        Company comp = null;
        Location loc = null;
        if (null != userId && userId.length() > 0) {
            UserDB lUserDB = new UserDB();
            UserView userView = new UserView();
            userView = lUserDB.loadUserView(ctx, userId);
            comp = userView.getLocationView().getCompany();
            loc = userView.getLocationView().getLocation();
        }
        // With no user id both objects stay null, and the overload below returns without writing
        // anything.
        putUserLocation(doc, key, comp, loc);
    }


	/**
	 * Returns the group name of the given group id.
	 * 
	 * @param id the id of the group
	 * @param ctx the application context
	 * @return either the group name or a null value if the group cannot be
	 *         found
	 * 
	 * @throws Exception
	 */
	protected String getGroup(String id, AppContext ctx) throws Exception {
		String groupStr = null;
		if (null != id && id.length() > 0) {
			GroupDB lGroupDB = new GroupDB();
			Group group = new Group();
			if (lGroupDB.load(ctx, id, group)) {
				groupStr = group.getName();
			}
		}

		return groupStr;
	}
	
	/**
	 * Returns the group object of the given group id.
	 * 
	 * @param id the id of the group
	 * @param ctx the application context
	 * @return either the group object or a null value if the group cannot be
	 *         found
	 * 
	 * @throws Exception
	 */
	protected Group getGroupObject(String id, AppContext ctx) throws Exception {
		if (null != id && id.length() > 0) {
			GroupDB lGroupDB = new GroupDB();
			Group group = new Group();
			if (! lGroupDB.load(ctx, id, group))
				group = null;

			return group;
		}

		return null;
	}
	
	
	/**
	 * Determine whether the given group is a role
	 *  
	 * @param id
	 * 			the group-id
	 * @param ctx
	 * 			the app context
	 * @return true if the group is a role, false otherwise
	 * @throws Exception
	 */
	protected boolean isRole(String id, AppContext ctx) throws Exception {
		// A missing id and an unknown group both give false, the same answer as for a group that
		// is not a role.
		boolean isRole = false;
		if (null != id && id.length() > 0) {
			GroupDB lGroupDB = new GroupDB();
			Group group = new Group();
			if (lGroupDB.load(ctx, id, group)) {
				isRole = group.isRole();
			}
		}
		
		return isRole;
	}
	
	/**
	 * Tries to parse/get a date value from the given string
	 * 
	 * @param val
	 *            the string to convert into a date value
	 * 
	 * @return either a valid date string (milliseconds since the beginning of
	 *         the epoch) or a string that contains the given string (i.e. if it
	 *         is not a date)
	 */
	protected String getDateValue(String val) {
		String dateVal = null;
		Timestamp date = null;
		// A '-' at index 0 is not taken as a date, so a negative number such as "-5" is returned
		// trimmed and unchanged.
		int dishIndex = val.indexOf('-');
		if (dishIndex > 0) {
			// This expects a yyyy-MM-dd layout: characters 0-3 are the year, 5-6 the month and 8-9
			// the day. Shorter input throws an index exception, which the caller does not catch.
			// One is subtracted because Calendar months start at 0. The result is local midnight
			// in the default time zone.
			Calendar calTime = new GregorianCalendar(Integer.parseInt(val.substring(0,
					4)), Integer.parseInt(val.substring(5, 7)) - 1, Integer
					.parseInt(val.substring(8, 10)));
			date = new Timestamp(calTime.getTimeInMillis());
			dateVal = new String(String.valueOf(date.getTime()));
		} else {
			dateVal = new String(String.valueOf(val.trim()));
		}
		
		return dateVal;
	}

	/**
	 * Puts an attribute value in the given search document, depending on the
	 * unit type of the attribute. Attributes of string based type will be
	 * tokenized in the search information of the document. The method will
	 * also add facets using the faceting information of the document.
	 * 
	 * @param doc
	 *            the search document
	 * @param attrValue
	 *            the attribute value to store
	 * @param ctx
	 *            the application context
	 */
	protected void storeAttributes(IndexDocumentBuilder doc, BaseAttrValue attrValue, AppContext ctx) throws Exception {
	    Attribute lAttr = new Attribute();
        String lAttrID = attrValue.getAttributeID();
        String lAttrVal = attrValue.getValueAsString();
        
        // look up the unit type of the attribute in the cache first
		String attribUnitID = _AttributeTypes.get(lAttrID);
		if (attribUnitID == null) {
			lAttr = AttributeDB.getAttribute(lAttrID);
			if (lAttr != null && lAttr.isLoaded()) {
				attribUnitID = lAttr.getUnitTypeID();
				if (attribUnitID != null && attribUnitID.length() > 0) {
					_AttributeTypes.put(lAttrID, attribUnitID);
				}
			}
		}

        // do not store empty attributes unless they are single link attributes
        if ( attrValue.isEmptyValue(false) && (attribUnitID == null || attribUnitID.compareTo("00001_0000000022") != 0))
        	return;

        // only store the attribute if we are able to determine the type of the
        // attribute
        if (!StringUtils.checkForValue(attribUnitID)) {
        	return;
        }

        // The sort field has the same name as the search field; the builder keeps them apart by
        // the kind of information put.
        String sortFieldId = "db_attr_" + lAttrID;
        if (attribUnitID.compareTo("00001_0000000001") == 0) {
			// make sure that the string based values get tokenized and that they appear in the keyword field for the undifferentiated search
			
	        doc.putSearchingInformationTokenized("db_keyword", lAttrVal);
			
			// add attribute values to the search index
			// index and facets require the same format for storing, thus the split up
			// is done at this point
			doc.putSearchingInformationNonTokenized("db_attr_" + lAttrID, lAttrVal);
			
			// Splitting happens only when " | " appears, but the split is on the bare pipe. For
			// example, "a | b|c" becomes "a", "b" and "c". The unsplit value was already stored
			// above, so exact matches on the whole string still work.
			if (lAttrVal.contains(" | ")) {
				// split the value at the pipe symbol
				String[] multiAttrs = lAttrVal.split("\\|");
				for (int j = 0; j < multiAttrs.length; j++) {
					String trimmedValue = multiAttrs[j].trim();
					doc.putSearchingInformationNonTokenized("db_attr_" + lAttrID, trimmedValue);
					doc.putFacetInformationString("db_attr_" + lAttrID, trimmedValue);
				}
			} else {
				doc.putFacetInformationString("db_attr_" + lAttrID, lAttrVal);
			}
			
			doc.putSortingInformationString(sortFieldId, lAttrVal);
			
        } else if (attribUnitID.compareTo("00001_0000000021") == 0) {
			// value may contain html
			lAttrVal = HTMLUtil.getPlainTextFromHTML2(lAttrVal);
			
	        doc.putSearchingInformationTokenized("db_keyword", lAttrVal);
			doc.putSearchingInformationTokenized("db_attr_" + lAttrID, lAttrVal);
			
			doc.putSortingInformationString(sortFieldId, lAttrVal);
			
        } else if (attribUnitID.compareTo("00001_0000000022") == 0) {
        	// With no references a single space is indexed and used for sorting, so the attribute
        	// still has a value to negate in searches.
        	if (!attrValue.hasDocReferences()) {
        		// add empty string to index to make "not" searches possible
        		// (not <attribute> don't_know_this_value) of either strings, which don't appear in the
        		// directory or any value which has been deleted
    			doc.putSearchingInformationNonTokenized("db_attr_" + lAttrID, " ");
    			doc.putSortingInformationString(sortFieldId, " ");
        	} else {
                // Each reference adds another value to the same multi-valued fields, including the
                // sort field, and also feeds the shared db_referenceddocs fields.
                for (DocumentReferenceAttributeView docRefAttrView : attrValue.getDocReferences()) {
                	lAttrVal = docRefAttrView.getDocumentName();
                	
                	// add the value to the keyword field, tokenized to allow
                	// searching on its parts
			        doc.putSearchingInformationTokenized("db_keyword", lAttrVal);
        			
        			// add the full value to the db_attr_XXX field
        			doc.putSearchingInformationNonTokenized("db_attr_" + lAttrID, lAttrVal);
        			
        			// add the referenced doc id to the field db_attr_XXX_docid
        			doc.putSearchingInformationNonTokenized("db_attr_" + lAttrID + "_docid", docRefAttrView.getDocumentId());
        			
        			// add the referenced doc version id to the field db_attr_XXX_id
        			doc.putSearchingInformationNonTokenized("db_attr_" + lAttrID + "_id", CrawlInformationTypeEnum.DOCVERSIONS.toTypedId(docRefAttrView.getDocVersionID()));
        			
        			doc.putSortingInformationString(sortFieldId, lAttrVal);
        			
                	// add the value to the general referenced field db_referenceddocs
			        doc.putSearchingInformationNonTokenized("db_referenceddocs", lAttrVal);
        			
        			// add the referenced doc id
        			doc.putSearchingInformationNonTokenized("db_referenceddocs_docid", docRefAttrView.getDocumentId());
        			
        			// add the referenced doc version id to the field db_referenceddocs_id
        			doc.putSearchingInformationNonTokenized("db_referenceddocs_id", CrawlInformationTypeEnum.DOCVERSIONS.toTypedId(docRefAttrView.getDocVersionID()));
                }
        	}
        } else {
        	// A value that fails to parse skips both the search field and the sort field for this
        	// attribute only; the warning logs the raw value.
        	try {
	    		if (attribUnitID.compareTo("00001_0000000020") == 0) {
	    			// convert the value into milliseconds since the epoch
	    			long dateVal = Long.parseLong(getDateValue(lAttrVal));
	    			
	    			doc.putSearchInformationNumericLong("db_attr_" + lAttrID, dateVal);

	    			doc.putSortingInformationDateTimeLong(sortFieldId, dateVal);
	    			
	    		} else if (attribUnitID.compareTo("00001_0000000002") == 0) {
	    			long lAttrValLong = Long.parseLong(lAttrVal);
	    			doc.putSearchInformationNumericLong("db_attr_" + lAttrID, lAttrValLong);
					doc.putSortingInformationLong(sortFieldId, lAttrValLong);
					
	    		} else if (attribUnitID.compareTo("00001_0000000003") == 0 ||
	    				   AttributeUnit.isMeasurementType(attribUnitID) ) {
	    			double lAttrValDouble = Double.parseDouble(lAttrVal);
	    			doc.putSearchInformationNumericDouble("db_attr_" + lAttrID, lAttrValDouble);
					doc.putSortingInformationDouble(sortFieldId, lAttrValDouble);
	    		} else {
	    			// all other kinds of attribute types will simply be interpreted as the String based attribute types
	    			
	    			doc.putSearchingInformationNonTokenized("db_attr_" + lAttrID, lAttrVal);
	    			doc.putSortingInformationString(sortFieldId, lAttrVal);
	    		}
	    	}
	    	catch (NumberFormatException ex) {
				log.log(Level.WARNING, "Attribute value " + lAttrVal + " of attribute " + lAttrID + " is not a number. Value not added to search index.", ex );
	    	}
        }
	}
	

	/**
	 * Stores the initial date and the duration metrics of an object in the index.
	 * This method is to support duration-based filtering and grouping of search results
	 * in the search framework.
	 *
	 * @param suffix		Suffix for database fields to distinguish different types of duration.
	 * @param doc			Document Builder object containing all elements for an index entry.
	 * @param duration		Optional duration object containing duration calculations.
	 */
	protected void storeObjectDuration(String suffix, IndexDocumentBuilder doc, Optional<Duration> duration){
		if( duration.isPresent () ) {
			Duration objectDuration = duration.get ();
			// The initial date is indexed as db_startDate, and the metrics go under the
			// db_duration key.
			this.storeStartDate ( suffix, doc, objectDuration.getInitalDate ( ) );
			this.storeObjectDurationMetrics ( suffix, "db_duration", doc, duration );
		}
	}

	/**
	 * Stores the due date and the duration metrics of an object that is overdue in the index.
	 * This method is to support duration-based filtering and grouping of search results in the
	 * search framework.
	 *
	 * @param suffix		Suffix for database fields to distinguish different types of duration.
	 * @param doc			Document Builder object containing all elements for an index entry.
	 * @param duration		Optional duration object containing duration calculations.
	 */
	protected void storeObjectDurationOverdue(String suffix, IndexDocumentBuilder doc, Optional<Duration> duration){
		if( duration.isPresent () ) {
			Duration objectDuration = duration.get ();
			// The started date of the duration is what gets indexed as db_dueDate here.
			this.storeDueDate ( suffix, doc, objectDuration.getStartedDate () );
			this.storeObjectDurationMetrics ( suffix, "db_duration_overdue", doc, duration );
		}
	}

	/**
	 * Stores the initial date of an object in the index. This method is called from
	 * {@link #storeObjectDuration(String, IndexDocumentBuilder, Optional)} if a duration
	 * object is available.
	 *
	 * @param suffix		Suffix that distinguishes different object types (e.g. procedures vs activities)
	 * @param doc			Document Builder object containing all elements for an index entry.
	 * @param startDate		Start date of a processing object.
	 */
	protected void storeStartDate(String suffix, IndexDocumentBuilder doc, Timestamp startDate ){
		if(startDate != null){
			long dateVal = startDate.getTime();

			doc.putSearchInformationNumericLong ( "db_startDate" + suffix, dateVal );
			doc.putSortingInformationDateTimeLong ( "db_startDate" + suffix, dateVal );

			log.finest ( "db_startDate" + suffix + ": " + dateVal );
		}
	}

	/**
	 * Stores the due date of a procedure/activity that is overdue in the index. This method is called
	 * from {@link #storeObjectDurationOverdue(String, IndexDocumentBuilder, Optional)}
	 * if a duration object is available.
	 *
	 * @param suffix		Suffix that distinguishes different object types (e.g. procedures vs activities)
	 * @param doc			Document Builder object containing all elements for an index entry.
	 * @param dueDate		Due Date of an object.
	 */
	protected void storeDueDate(String suffix, IndexDocumentBuilder doc, Timestamp dueDate ) {
		if(dueDate != null){
			long dateVal = dueDate.getTime();

			doc.putSearchInformationNumericLong ( "db_dueDate" + suffix, dateVal );
			doc.putSortingInformationDateTimeLong ( "db_dueDate" + suffix, dateVal );

			log.finest ( "db_dueDate" + suffix + ": " + dateVal );
		}
	}

	/**
	 * Stores various duration metrics of a procedure/activity in the index.
	 * This method is called by {@link #storeObjectDuration(String, IndexDocumentBuilder, Optional)}
	 * or {@link #storeObjectDurationOverdue(String, IndexDocumentBuilder, Optional)}
	 * if a duration object is available.
	 *
	 * @param suffix		Suffix that distinguishes different object types (e.g. procedures vs activities)
	 * @param basekey		Name of key field to be created in the index:
	 * 						use "db_duration" for the object duration,
	 * 						use "db_duration_overdue" for object durations beyond the due date.
	 * @param doc			Document Builder object containing all elements for an index entry.
	 * @param duration		Optional duration object containing duration calculations for a procedure or activity.
	 */
	private void storeObjectDurationMetrics(String suffix, String basekey, IndexDocumentBuilder doc, Optional<Duration> duration) {

		// only the two duration keys are supported
		if( ! ( basekey.equals("db_duration") ||  basekey.equals ("db_duration_overdue") )  ){
			// Any other base key writes nothing, so the fields stay limited to the two documented
			// families.
			return;
		}

		if( duration.isPresent () ){
			Duration objectDuration = duration.get ();
			// An item counts as completed when it has an end date, and as inactive when it has no
			// started date.
			boolean itemCompleted = objectDuration.getEndDate() != null;
			boolean itemIsInactive = objectDuration.getStartedDate() == null;

			// for all completed or inactive procedure/activities store its duration in days
			if( objectDuration.isDurationSet () && (itemCompleted || itemIsInactive)){
				// Only completed or inactive items get a searchable duration. Ongoing items, which
				// have a start date and no end date, can be sorted by duration but not searched on
				// it.
				doc.putSearchInformationNumericDouble ( basekey + suffix, objectDuration.getDurationOfCompletedItems () );
			}

			if ( objectDuration.isDurationSet() ) {
				// when used for sorting ascending order means latest > oldest & decreasing order means oldest > latest
				// use  inverse factor to differentiate completed and ongoing object as we get the durations in days
				// and dont know which is latest & oldest
				double durationCompletedItems = objectDuration.getDurationOfCompletedItems() * objectDuration.getInverseFactor();
				doc.putSortingInformationDouble ( basekey + suffix, durationCompletedItems );
			}

			// completed items: store the end date
			if ( objectDuration.getEndDate() != null ) {
				long dateVal = objectDuration.getEndDate().getTime();
				doc.putSearchInformationNumericLong ( "db_completedDate" + suffix, dateVal );
				doc.putSortingInformationDateTimeLong ( "db_completedDate" + suffix, dateVal );

				log.finest ( "db_completedDate" + suffix + ": " + dateVal );

			} else if (objectDuration.getStartedDate () != null) {
				// for day and week filters.
				// if there is no start date, the object is inactive (neither completed nor started)
				// thus there should be no day of the week to be assigned

				Optional<Triplet<Integer, Integer, Double>> dateMetrics = TimestampUtility.getDateMetrics ( objectDuration.getStartedDate() );
				if( dateMetrics.isPresent () ) {
					Triplet<Integer, Integer, Double> dateMetricsTriplet = dateMetrics.get ();
					// stores weekday information in the search index
					doc.putSortingInformationLong (  basekey + suffix + "_weekIndex", dateMetricsTriplet.getA () );
					doc.putSortingInformationLong ( basekey + suffix + "_dayIndex", dateMetricsTriplet.getB () );
					doc.putSortingInformationDouble ( basekey + suffix + "_hourIndex", dateMetricsTriplet.getC () );

					log.finest ( basekey + "_weekIndex" + ":" + dateMetricsTriplet.getA () );
					log.finest ( basekey + "_dayIndex" + ":" + dateMetricsTriplet.getB () );
					log.finest ( basekey + "_hourIndex" + ":" + dateMetricsTriplet.getC () );
				}
				
				//stores the value for "time of start" filtering in a separate numeric field:
				//the start date moved back by the duration of the object
				Timestamp startDateFiltering = objectDuration.getStartedDate ();
				// The duration in days is split into whole days, whole hours and minutes and
				// subtracted from the start. For example, 1.3 days gives 1 day, 7 hours (0.3 × 24
				// = 7.2) and 12 minutes ((0.3 − 7/24) × 1440).
				if( objectDuration.getDurationOfCompletedItems() > 0.0){
					int numberOfDays  = (int) objectDuration.getDurationOfCompletedItems();
					double hourFraction = (objectDuration.getDurationOfCompletedItems() - numberOfDays);
					int numberOfHours = (int) (hourFraction * 24.0);
					// subtract the whole hours from the day fraction and convert the remainder to minutes
					double minuteFraction = (hourFraction - ((double)numberOfHours / 24.0) ) * 60.0 * 24.0;
					long startDateFilteringLong = TimestampUtility.generateNDaysMHoursFromTimestamp (startDateFiltering, "", numberOfDays*-1, numberOfHours*-1, minuteFraction*-1.0, true);
					startDateFiltering = new Timestamp ( startDateFilteringLong );
				}
				// When the duration is zero or negative, the started date is stored unchanged.
				doc.putSearchInformationNumericLong ( basekey + suffix + "_filtering", startDateFiltering.getTime ( ));
			}
		}
	}


	/**
	 * Stores the individual reasons for rejection that have been submitted during a reject procedure.
	 * The reason consists of two parts - category and free text.
	 * Reasons without free text are not added to the search index document.
	 *  
	 * @param doc	A document that contains an index entry
	 * @param reasons	A list of reason pairs, consisting of free text reason and category
	 * @param field	The name of the field the reason should be stored in
	 */
	protected static void storeReasonsForRejection(IndexDocumentBuilder doc, List<Pair<String, String>> reasons, String field) {
        // The reasons list must not be null. Left is the free-text reason and right is the
        // category.
        for (Pair<String, String> reasonPair : reasons) {
        	String rfrCategory = reasonPair.getRight ();
            String rfrReason   = reasonPair.getLeft ();
        	
            // when reason is not set, category should not be added to index
	        if(StringUtils.checkForValue(rfrReason)) {
	            if (StringUtils.checkForValue(rfrCategory)) {
		        	// add the category as separate faceted field
		        	doc.putSearchingInformationNonTokenized ( field + "_category", rfrCategory );
		        	doc.putFacetInformationStringPartiallyCaseSensitive ( field + "_category", rfrCategory );
	        	}
	        	
	        	// add the reason as faceted field without category
	        	doc.putSearchingInformationNonTokenized ( field + "_reason", rfrReason);
	        	doc.putFacetInformationStringPartiallyCaseSensitive ( field + "_reason", rfrReason);
	        	
	        	// when category is available, add a "reason @ category" string as facet field and add for display in the "reason (category)" form
	        	// when category was empty, add the non-associated reason alone to the corresponding faceted field
	        	//  and add "reason" alone for display
	        	if (StringUtils.checkForValue(rfrCategory)) {
	        		// The sort key puts the category first, so results group by category. For
	        		// example, category "Color" with reason "Too dark" sorts as "Color~Too dark",
	        		// facets as "Too dark @ Color" and displays as "Too dark (Color)". Without a
	        		// category the key starts with "~".
	        		doc.putSortingInformationString(field, rfrCategory + "~" + rfrReason);
	        		doc.putFacetInformationStringPartiallyCaseSensitive ( field, rfrReason + " @ " + rfrCategory);
	        		doc.putSearchingInformationNonTokenized( field + "_combination", rfrReason + " @ " + rfrCategory);
	        		doc.putSearchingInformationNonTokenized(field, rfrReason + " (" + rfrCategory + ")");
	        	} else {
	        		doc.putSortingInformationString(field, "~" + rfrReason);
	        		doc.putFacetInformationStringPartiallyCaseSensitive( field, rfrReason);
	        		doc.putSearchingInformationNonTokenized(field + "_combination", rfrReason);
	        		doc.putSearchingInformationNonTokenized(field, rfrReason);
	        	}
	        }
        	
        }
    }

	/**
	 * Clears the local cache of attribute types.
	 */
	protected void clearAttributeTypeCache() {
		_AttributeTypes.clear();
	}

	/**
	 * Puts the approval status into a certain field of the index. The approval status can be a
	 * multi-value field. Thus, a specific approval status might be equal to another status if both
	 * describe the same condition (e.g. rejected - force_rejected or approved - force_approved)
	 *
	 * @param doc			Document Builder object containing all elements for an index entry.
	 * @param indexStatus	Status label that should be stored in the index for the part of the approval process (indexField).
	 * @param indexField	Document field of the index.
	 */
	protected void putDocApprovalStatus(IndexDocumentBuilder doc, String indexStatus, String indexField){

		// handle the different flavors of successfully completed approvals
		if(indexStatus.equals ( "approved" ) || indexStatus.equals ( "force_approved" ) || indexStatus.equals ( "approved_with_comments" ) || indexStatus.equals ( "force_approved_with_comments" )){
			// Every approved variant also adds all_completed, as the rejected variants do below,
			// so all_completed matches both outcomes. The comparisons are case sensitive, and a
			// null status throws.
			doc.putSearchingInformationNonTokenized(indexField, "all_approved");
			doc.putSearchingInformationNonTokenized(indexField, "all_completed");
		}

		// handle the different flavors of rejected approvals
		if((indexStatus.equals ( "rejected" )) || (indexStatus.equals ( "force_rejected" ))){
			doc.putSearchingInformationNonTokenized(indexField, "all_rejected");
			doc.putSearchingInformationNonTokenized(indexField, "all_completed");
		}

		// always store the status label itself
		doc.putSearchingInformationNonTokenized(indexField, indexStatus);
		doc.putFacetInformationString(indexField, indexStatus);
		// Sorting uses a separate "_sort" field, while search and facet share indexField.
		doc.putSortingInformationString(indexField + "_sort", indexStatus);
	}

}
