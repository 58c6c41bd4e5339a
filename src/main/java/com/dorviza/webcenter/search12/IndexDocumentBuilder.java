/*
 * Collects the fields of one Lucene Document through successive put calls, each adding search,
 * sort or facet fields to the same document held in doc. String search and facet values are mostly
 * lowercased, and long strings are cut to fixed limits. fieldidsWithSorting lets each sort key be
 * added only once, while fieldsWithValues records which search fields received text.
 * generateLuceneDocument should come last: it appends db_hasValue markers built from
 * fieldsWithValues and returns the shared document.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.search.IndexConstants;

import java.util.HashSet;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.DoubleDocValuesField;
import org.apache.lucene.document.DoublePoint;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongPoint;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.SortedDocValuesField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.facet.FacetField;
import org.apache.lucene.util.BytesRef;

public class IndexDocumentBuilder implements IndexConstants {

	/**
	 * Length caps for untokenized search strings, sort strings and facet strings.
	 */
	private static final int UNTOKENIZED_MAXLENGTH = 255;
	private static final int SORTSTRING_MAXLENGTH = 200;
	private static final int FACETSTRING_MAXLENGTH = 100;

	private boolean isSupportSearchingAsExtendedSection;
	private Set<String> fieldidsWithSorting;
	private Set<String> fieldsWithValues;
	/**
	 * The single document that every put method adds to, so one builder instance produces one
	 * document.
	 */
	private Document doc = new Document();

	public IndexDocumentBuilder(boolean isSupportSearchingAsExtendedSection)
	{
		this.isSupportSearchingAsExtendedSection = isSupportSearchingAsExtendedSection;
		fieldidsWithSorting = new HashSet<String>();
		fieldsWithValues = new HashSet<String>();
	}

	public void setID(String id) {
		// The document id is stored, and also sortable when extended-section searching is supported
		doc.add(new StringField("db_indexDocName", id, Field.Store.YES));
		if (isSupportSearchingAsExtendedSection) {
			doc.add(new SortedDocValuesField("db_indexDocName", new BytesRef(id)));
		}
	}
	public void putSearchInformationNumericLong(String fieldName, long value) {
		doc.add(new LongPoint(fieldName, value));
	}
	public void putSearchInformationNumericDouble(String fieldName, double value) {
		doc.add(new DoublePoint(fieldName, value));
	}
	/**
	 * Text is lowercased and not stored, and the field name is recorded so generateLuceneDocument
	 * emits a db_hasValue marker for it.
	 */
	public void putSearchingInformationTokenized(String fieldName, String value) {
		value = value.toLowerCase();
		doc.add(new TextField(fieldName, value, Field.Store.NO));
		fieldsWithValues.add(fieldName);
	}

	public void putSearchingInformationNonTokenized(String fieldName, String value) {
		value = value.toLowerCase();
		// Lowercasing happens before the cut, so a 300-character value is indexed as its first 255
		// lowercased characters.
		if (value.length() > UNTOKENIZED_MAXLENGTH) {
			value = value.substring(0, UNTOKENIZED_MAXLENGTH);
		}
		doc.add(new StringField(fieldName, value, Field.Store.NO));
		fieldsWithValues.add(fieldName);
	}

	public void putSortingInformationString(String fullKey, String sortValue) {
		// Truncation happens before lowercasing, unlike the non-tokenized search path.
		if (sortValue.length() > SORTSTRING_MAXLENGTH) {
			sortValue = sortValue.substring(0, SORTSTRING_MAXLENGTH);
		}
		// Only the first sort value per key is kept and later calls are ignored, since Lucene
		// rejects a document carrying two values for the same single-valued doc-values field. The
		// set is shared by the string, long and double variants, so a key first used as a string
		// also blocks a later numeric sort value.
		if (fieldidsWithSorting.contains(fullKey) == false) {
			fieldidsWithSorting.add(fullKey);
			doc.add(new SortedDocValuesField(fullKey, new BytesRef(sortValue.toLowerCase())));
		}
	}

	public void putSortingInformationDateTimeLong(String fullKey, long time) {
		putSortingInformationLong(fullKey, time);
	}

	public void putSortingInformationLong(String fullKey, long sortValue) {
		if (fieldidsWithSorting.contains(fullKey) == false) {
			fieldidsWithSorting.add(fullKey);
			doc.add(new NumericDocValuesField(fullKey, sortValue));
		}
	}

	public void putSortingInformationDouble(String fullKey, double sortValue) {
		if (fieldidsWithSorting.contains(fullKey) == false) {
			fieldidsWithSorting.add(fullKey);
			doc.add(new DoubleDocValuesField(fullKey, sortValue));
		}
	}

	public void putFacetInformationString(String key, String value) {
		if (StringUtils.checkForValue(value)) {
			value = value.toLowerCase();
			// The test is strict and values are skipped rather than truncated, so a value of
			// exactly 100 characters gets no facet.
			if (value.length()<FACETSTRING_MAXLENGTH) {
				doc.add(new FacetField("facet_" + key, value));
			}
		}
	}
	public void putFacetInformationStringPartiallyCaseSensitive(String key, String value) {
		// Same length rule as above, but the value keeps its original case.
		if (StringUtils.checkForValue(value) && (value.length()<FACETSTRING_MAXLENGTH)) {
			doc.add(new FacetField("facet_" + key, value));
		}
	}
	public void putFacetInformationCompanyLocation(String key, String companyID, String locationID) {
		if (StringUtils.checkForValue(companyID)) {
			putFacetInformationString(key + "_facet_company", companyID);
			// For companyID "C7" with a null locationID, the search field gets "c7" and
			// "c7,noloc", and the companylocation facet gets "c7,noloc".
			putSearchingInformationNonTokenized(key + "_facetids", companyID);
			// A missing location is written as "noloc".
			String companyLocation = companyID + "," + (StringUtils.checkForValue(locationID) ? locationID : "noloc");
			putFacetInformationString(key + "_facet_companylocation", companyLocation);
			putSearchingInformationNonTokenized(key + "_facetids", companyLocation);
			// The same pair is also faceted under the _facetids key, giving the facet dimension
			// "facet_" + key + "_facetids".
			putFacetInformationString(key + "_facetids", companyLocation);
		}
	}

	public void putFacetInformationUserOrGroup_User(String key, String userId) {
		if (StringUtils.checkForValue(userId)) {
			// The "user_" and "group_" prefixes keep equal user and group ids apart within one
			// facet dimension; the facet keeps case while the search term is lowercased.
			doc.add(new FacetField("facet_" + key, "user_" + userId));
			putSearchingInformationNonTokenized(key + "_id", "user_" + userId);
		}
	}
	public void putFacetInformationUserOrGroup_Group(String key, String groupId) {
		if (StringUtils.checkForValue(groupId)) {
			doc.add(new FacetField("facet_" + key, "group_" + groupId));
			putSearchingInformationNonTokenized(key + "_id", "group_" + groupId);
		}
	}
	
	public Document generateLuceneDocument() {
		// Every document gets the "all" marker, plus one lowercased marker per distinct field name
		// recorded by the search put methods.
		doc.add(new StringField("db_hasValue", "all", Field.Store.NO));
		for (String fieldid : fieldsWithValues) {
			doc.add(new StringField("db_hasValue", fieldid.toLowerCase(), Field.Store.NO));
		}
		return doc;
	}

}
