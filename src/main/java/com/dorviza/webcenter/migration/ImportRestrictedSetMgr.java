/*
 * Imports restricted sets by name and returns an XML report wrapped in a restricted_set_migrated
 * element. A set that already exists is loaded with its values, its values are merged by position
 * with the imported ones, and it is saved only if the attribute type IDs match ignoring case. A
 * new set is inserted as imported under a fresh ID. There is no per-set catch, so one exception
 * aborts the whole import and no report is returned.
 */
package com.dorviza.webcenter.migration;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetDB;
import com.dorviza.webcenter.src.root.RestrictedSetValue;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Xml;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ImportRestrictedSetMgr {
	
	/**
	 * Public name of the root element that wraps the returned report.
	 */
	public static final String RSET_MIGRATED = "restricted_set_migrated";
	private static final String RSET = "restricted_set";
	private static final String RSETSTATUS = "status";
	private static final String RSETNAME = "name";
	private static final String RSETSTATUSCREATED = "created";
	private static final String RSETSTATUSMOD = "modified";
	private static final String RSETSTATUSERROR = "error";
	private static final Logger _logger = LogMgr.getLogger(ImportRestrictedSetMgr.class);
	
	public static String saveRestrictedSetsToDatabase(AppContext ctx, ArrayList<ImportRSet> restrictedSets) throws SQLException, Exception {
		StringBuffer result = new StringBuffer();
		RestrictedSet restrictedSet;
		RestrictedSetDB restrictedSetDB = new RestrictedSetDB();
		_logger.log(Level.INFO, "Importing restricted Sets");
		result.append(Xml.getBeginTag(RSET_MIGRATED));
		
		for(ImportRSet importRSet : restrictedSets) {
			
			result.append(Xml.getBeginTag(RSET));
			result.append(Xml.getFieldXml(RSETNAME, importRSet.getRSet().getName()));
			_logger.log(Level.INFO, "Importing restricted Set "+ importRSet.getRSet().getName());
			restrictedSet = new RestrictedSet();
			if(restrictedSetDB.findRestrictedSetByName(ctx, importRSet.getRSet().getName(), restrictedSet)){
				// The values must be loaded so that the merge below works on the stored list
				// rather than an empty one.
				restrictedSetDB.loadWithValues(ctx, restrictedSet.getObjectID(), restrictedSet);
				// The merge changes the in-memory set before the type check; if the types differ,
				// the changed set is simply not written.
				Vector<RestrictedSetValue> values = updateValuesInVector(restrictedSet.getValuesList(), importRSet.getRSet().getValuesList());
				restrictedSet.setValuesList(values);
				if(restrictedSet.getAttributeTypeID().equalsIgnoreCase(importRSet.getRSet().getAttributeTypeID())){
					restrictedSetDB.update(ctx, restrictedSet);
					result.append(Xml.getFieldXml(RSETSTATUS, RSETSTATUSMOD));
				}
				else {
					_logger.log(Level.SEVERE, "Error when importing restricted set " +importRSet.getRSet().getName());
					_logger.log(Level.SEVERE, "Details: there exists already a restricted set with this name in the system and the attribute unit type is not the same.");
					result.append(Xml.getFieldXml(RSETSTATUS, RSETSTATUSERROR));
					result.append(Xml.getBeginTag(RSETSTATUSERROR));
					result.append("restricted set unit type do not match");
					result.append(Xml.getEndTag(RSETSTATUSERROR));
				}
			}
			else {
				String id = ctx.getIdGenerator().getNextRestrictedSetID(ctx.getSiteID());
				// The imported object itself is inserted, values included, so no merge happens for
				// new sets.
				restrictedSetDB.insert(ctx, id, importRSet.getRSet());
				result.append(Xml.getFieldXml(RSETSTATUS, RSETSTATUSCREATED));
			}
			result.append(Xml.getEndTag(RSET));
		}
		result.append(Xml.getEndTag(RSET_MIGRATED));
		return result.toString();
	}

	/**
	 * Merges by position and reuses the stored value objects, changing them in place. For example,
	 * stored [A,B,C] and imported [x,y] give A=x, B=y and C marked deleted. Stored [A] and
	 * imported [x,y,z] give A=x, followed by the imported y and z objects. An empty import marks
	 * every stored value deleted.
	 */
	private static Vector<RestrictedSetValue> updateValuesInVector(Vector<RestrictedSetValue> existingValues, Vector<RestrictedSetValue> valuesList) {
		Vector<RestrictedSetValue> resultingValues = new Vector<RestrictedSetValue>();
		RestrictedSetValue value;
		for (int i=0; (i < existingValues.size() && i < valuesList.size()); i++) {
			value = existingValues.elementAt(i);
			value.setStringValue(valuesList.elementAt(i).getValueAsString());
			resultingValues.add(value);
		}
		if (existingValues.size()> valuesList.size()) {
			for (int i=valuesList.size(); (i < existingValues.size()); i++) {
				value = existingValues.elementAt(i);
				value.setDeleted(true);
				resultingValues.add(value);
			}
		} else if (existingValues.size() < valuesList.size()) {
			for (int i=existingValues.size(); (i < valuesList.size()); i++) {
				value = valuesList.elementAt(i);
				resultingValues.add(value);
			}
		}
		return resultingValues;
	}

}
