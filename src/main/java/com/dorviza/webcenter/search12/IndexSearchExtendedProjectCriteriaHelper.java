package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.log.LogMgr;

import java.io.IOException;
import java.util.BitSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.Filter;

/**
 * Filter used to filter the results of a search to be within the projects set.
 * The search will perform a query on the project ids and filter on the resulting stored fields
 * which may contain more than one project id.
 */
class IndexSearchExtendedProjectCriteriaHelper extends Filter
{
	private final static Logger log = LogMgr.getLogger( IndexSearchExtendedProjectCriteriaHelper.class );
	private static final long serialVersionUID = -7766503589620592379L;

	private String normalProjectFieldName;
	private boolean hasNumberOrAllRevisionFiltering;
	private String higherRevisionSearchField;
	private Set<String> projectids;

	public IndexSearchExtendedProjectCriteriaHelper(String normalProjectFieldName, boolean hasNumberOrAllRevisionFiltering, String higherRevisionSearchField, Set<String> projectids)
	{
		 this.normalProjectFieldName = normalProjectFieldName;
		 this.hasNumberOrAllRevisionFiltering = hasNumberOrAllRevisionFiltering;
		 this.higherRevisionSearchField = higherRevisionSearchField;
		 this.projectids = projectids;
	};

	/**
	 * Gives the number of clauses that will be in this filter when running as a query
	 */
	public int getQueryClausesCount()
	{
		// Each project id gives one clause on the normal field, plus one on the higher-revision
		// field when that filtering is on. For example, 3 ids with the filtering on give 6
		// clauses.
		return projectids.size() * (hasNumberOrAllRevisionFiltering ? 2 : 1);
	}

	/**
	 * Returns the filter given as query string
	 */
	public String getAsQueryString()
	{
		// For fields "p" and "h" and ids {1,2}, this builds "(p:(1 OR 2) OR h:(1 OR 2))" with the
		// filtering on, and "p:(1 OR 2)" with it off.
		StringBuilder lQueryStr = new StringBuilder();
		if (hasNumberOrAllRevisionFiltering)
			lQueryStr.append("(");
		lQueryStr.append(normalProjectFieldName);

		StringBuilder higherRevision = new StringBuilder();
		higherRevision.append(higherRevisionSearchField);

		boolean firstTime = true;
		for (String s: projectids)
		{
			if (!firstTime)
			{
				lQueryStr.append(" OR ");
				if (hasNumberOrAllRevisionFiltering)
					higherRevision.append(" OR ");
			}
			else
			{
				firstTime = false;

				lQueryStr.append(":(");
				if (hasNumberOrAllRevisionFiltering)
					higherRevision.append(":(");
			}

			lQueryStr.append(s);
			if (hasNumberOrAllRevisionFiltering)
				higherRevision.append(s);
		}
		lQueryStr.append(")");

		if (hasNumberOrAllRevisionFiltering)
		{
			lQueryStr.append(" OR ");
			lQueryStr.append(higherRevision);
			lQueryStr.append("))");
		}
		return lQueryStr.toString();
	}

	/**
	 * Returns the filter given as a Lucene Filter to be used in queries
	 */
	public Filter getAsFilter()
	{
		return this;
	}

	/**
	 * Returns true if the given document matches with this filter
	 */
	private boolean evaluateFilter(Document doc)
	{
		// first check the normal project field
		Field normalProjectIdField = doc.getField(normalProjectFieldName);
		if (normalProjectIdField != null)
		{
			// Stored values are trimmed before the lookup, so an id in the set matches only if it
			// has no surrounding whitespace.
			boolean match = projectids.contains( normalProjectIdField.stringValue().trim() );
			if (match)
				return true;
		}

		// then check the 'higher revision' search fields, if applicable for the doc
		if (hasNumberOrAllRevisionFiltering)
		{
			// A document may hold several higher-revision values, and any one of them in the set
			// admits the document.
			Field[] higherRevisionProjectIdFields = doc.getFields(higherRevisionSearchField);
			for (Field field: higherRevisionProjectIdFields)
			{
				boolean match = projectids.contains( field.stringValue().trim() );
				if (match)
					return true;
			}
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see org.apache.lucene.search.Filter#bits(org.apache.lucene.index.IndexReader)
	 */
	public BitSet bits(IndexReader reader) throws IOException
	{
		BitSet bits = null;
		try {
	        // The bitset is sized by maxDoc, so bit i is document number i, including deleted
	        // slots.
	        bits = new BitSet( reader.maxDoc() );
	        for (int i=0; i<reader.maxDoc(); i++) {
	        	// A deleted document keeps a clear bit, and its stored fields are never loaded.
	        	boolean match = false;

	        	// don't filter a deleted document
        	    if (!reader.isDeleted(i))
        	    {
       	            // get the index fields for the current document
        	    	Document doc = reader.document(i);

        	    	match = evaluateFilter(doc);
        	    }
        	    bits.set(i, match);
	        }
		}
		catch( Exception ex ) {
			log.logp( Level.SEVERE, "IndexSearchFilter", "bits", "", ex );
			// Any failure, including runtime ones, is rethrown as an IOException, the only checked
			// type bits() declares, so the stack trace is kept only in the log.
			throw new IOException( ex.getMessage() );
		}
		return bits;
	}
}
