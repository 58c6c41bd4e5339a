/*
 * Gathers the search, sort and facet fields of one item in an IndexableItem and finishes it with
 * generateLuceneDocument. Text values are lowercased and cut or dropped by per-kind length limits.
 * Each sort key is written only once, and the names of text search fields are recorded so the
 * final call can add "db_hasValue" markers. Callers set the ID and put fields, then call
 * generateLuceneDocument; each call appends the markers to the same item again.
 */
package com.dorviza.webcenter.renderfw.dataplugins.api;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.renderfw.engine.api.IndexableItem;
import com.dorviza.webcenter.src.search.IndexConstants;

import java.util.HashSet;
import java.util.Set;

public class IndexDocumentBuilder implements IndexConstants
{
	/**
	 * Non-tokenized search values longer than this are cut to this length after lowercasing.
	 */
	private static final int UNTOKENIZED_MAXLENGTH = 255;
	private static final int SORTSTRING_MAXLENGTH = 200;
	/**
	 * Facet values of this length or longer are dropped rather than cut.
	 */
	private static final int FACETSTRING_MAXLENGTH = 100;
	
	private IndexableItem doc = new IndexableItem();
	/**
	 * The first sort value written for a key is kept, and later calls with that key are ignored.
	 */
	private Set<String> fieldidsWithSorting;
	/**
	 * Names of fields given text search values, used for the db_hasValue markers; the numeric
	 * search fields are not recorded.
	 */
	private Set<String> fieldsWithValues;
	
	public IndexDocumentBuilder(boolean isSupportSearchingAsExtendedSection)
	{
		doc.setCanBeExtendedCriteria(isSupportSearchingAsExtendedSection);
		
		this.fieldidsWithSorting = new HashSet<String>();
		this.fieldsWithValues = new HashSet<String>();
	}	
	
	public void setID(String id)
	{
		doc.setId(id);
	}
	
	public void putSearchInformationNumericLong(String fieldName, long value)
	{
		doc.add(fieldName, IndexableItem.FieldType.SEARCH_LONG, value);
	}
	
	public void putSearchInformationNumericDouble(String fieldName, double value)
	{
		doc.add(fieldName, IndexableItem.FieldType.SEARCH_DOUBLE, value);
	}
	
	/**
	 * Lowercased but never cut; a null value throws NullPointerException at toLowerCase.
	 */
	public void putSearchingInformationTokenized(String fieldName, String value)
	{
		value = value.toLowerCase();
		doc.add(fieldName, IndexableItem.FieldType.SEARCH_TEXT, value);

		fieldsWithValues.add(fieldName);
	}
	
	public void putSearchingInformationNonTokenized(String fieldName, String value)
	{
		value = value.toLowerCase();
		// For example, a 300-character value is stored as its first 255 characters.
		if (value.length()>UNTOKENIZED_MAXLENGTH)
		{
			value = value.substring(0,UNTOKENIZED_MAXLENGTH);
		}
		doc.add(fieldName, IndexableItem.FieldType.SEARCH_TEXT_NONTOKEN, value);
		
		fieldsWithValues.add(fieldName);
	}

	public void putSortingInformationString(String fullKey, String sortValue)
	{
		// Cut to 200 characters before lowercasing, and dropped entirely if the key already has a
		// sort value.
		if (sortValue.length()>SORTSTRING_MAXLENGTH)
		{
			sortValue = sortValue.substring(0,SORTSTRING_MAXLENGTH);
		}
		if (!this.fieldidsWithSorting.contains(fullKey))
		{
			this.fieldidsWithSorting.add(fullKey);

			doc.add(fullKey, IndexableItem.FieldType.SORT_TEXT, sortValue.toLowerCase());
		}
	}

	/**
	 * Dates share the long sort path, so a date and a long under the same key collide and the
	 * first one wins.
	 */
	public void putSortingInformationDateTimeLong(String fullKey, long time)
	{
		putSortingInformationLong(fullKey, time);
	}
	
	public void putSortingInformationLong(String fullKey, long sortValue)
	{
		if (!this.fieldidsWithSorting.contains(fullKey))
		{
			this.fieldidsWithSorting.add(fullKey);
			doc.add(fullKey, IndexableItem.FieldType.SORT_LONG, sortValue);
		}
	}
	
	public void putSortingInformationDouble(String fullKey, double sortValue)
	{
		if (!this.fieldidsWithSorting.contains(fullKey))
		{
			this.fieldidsWithSorting.add(fullKey);
			doc.add(fullKey, IndexableItem.FieldType.SORT_DOUBLE, sortValue);
		}
	}
	
	
	public void putFacetInformationString(String key, String value)
	{
		if (StringUtils.checkForValue(value)) // can be null
		{
			value = value.toLowerCase();
			// The check is strict: a 99-character value is indexed, a 100-character one is
			// skipped.
			if (value.length()<FACETSTRING_MAXLENGTH)
			{
				doc.add("facet_"+key, IndexableItem.FieldType.FACET_TEXT, value);
			}	
		}
	}
	
/**
 * Works like putFacetInformationString but keeps the value's case.
 */
public void putFacetInformationStringPartiallyCaseSensitive(String key, String value)
	{
		if (StringUtils.checkForValue(value)) // can be null
		{
			if (value.length()<FACETSTRING_MAXLENGTH)
			{
				doc.add("facet_"+key, IndexableItem.FieldType.FACET_TEXT, value);
			}	
		}
	}
	
	/**
	 * Nothing is indexed without a company ID. A missing location adds the pair "c1,noloc" for
	 * company "c1", and both the company and the pair go into the same "_facetids" search field.
	 */
	public void putFacetInformationCompanyLocation(String key, String companyID, String locationID)
	{
		if (StringUtils.checkForValue(companyID))
		{
			this.putFacetInformationString(key+"_facet_company", companyID);
			this.putSearchingInformationNonTokenized(key+"_facetids", companyID);
			
			if (StringUtils.checkForValue(locationID))
			{
				this.putFacetInformationString(key+"_facet_companylocation", companyID+","+locationID);
				this.putSearchingInformationNonTokenized(key+"_facetids", companyID+","+locationID);
			}
			else
			{
				this.putFacetInformationString(key+"_facet_companylocation", companyID+","+"noloc");
				this.putSearchingInformationNonTokenized(key+"_facetids", companyID+","+"noloc");
			}
		}		
	}
	
	/**
	 * The "user_" and "group_" prefixes keep user and group IDs apart in the shared facet and
	 * "_id" fields, e.g. "user_42" versus "group_42"; the facet value is neither lowercased nor
	 * length-checked.
	 */
	public void putFacetInformationUserOrGroup_User(String key, String userId)
	{
		if (StringUtils.checkForValue(userId)) // can be null
		{	
			doc.add("facet_"+key, IndexableItem.FieldType.FACET_TEXT, "user_" + userId);
			this.putSearchingInformationNonTokenized(key+"_id", "user_" + userId);
		}		
	}
	
	public void putFacetInformationUserOrGroup_Group(String key, String groupId)
	{
		if (StringUtils.checkForValue(groupId)) // can be null
		{	
			doc.add("facet_"+key, IndexableItem.FieldType.FACET_TEXT, "group_" + groupId);
			this.putSearchingInformationNonTokenized(key+"_id", "group_" + groupId);
		}		
	}
	
	public IndexableItem generateLuceneDocument()
	{
		// create field "db_hasValue: all" for searching documents that have any kind of value
		doc.add("db_hasValue", IndexableItem.FieldType.SEARCH_TEXT_NONTOKEN, "all");
		
		// Adds each recorded field name, lowercased, so a query for that name under db_hasValue
		// finds items that have that field.
		for (String fieldid : this.fieldsWithValues)
		{
			doc.add("db_hasValue", IndexableItem.FieldType.SEARCH_TEXT_NONTOKEN, fieldid.toLowerCase());
		}

		// Returns the builder's own item, so later put calls still change it.
		return doc;
	}
	
}
