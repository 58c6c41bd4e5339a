/*
 * Builds search criteria, sorting criteria, an index name list and an empty-criteria code from a
 * search criteria XML document, as the SAX parser streams element events through this handler.
 * Elements count only inside the lucene_search_criteria root, whose start resets the results, and
 * tag names match ignoring case. Leaf criteria become SearchCriteria with numeric type and
 * operator codes, and sorting elements become SortingCriteria whose key is mapped through
 * IndexSortingNaming. A stack of operand vectors lets OR and AND nest: each start pushes a vector,
 * children go into the top one, and the end tag pops it into a combined criterion.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.src.search.SearchCriteria;
import com.dorviza.webcenter.src.search.SortingCriteria;

import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;


/**
 * Handles the parsing of an XML search criteria string
 */
class SearchCriteriaXMLHandler implements ContentHandler 
{
    // Structure
    private static final String SEARCH_ELEMENTS_TAG = "lucene_search_criteria";
    private static final String INDEX_NAME_LIST = "index_name_list";
    private static final String INDEX_NAME = "index_name";
    /**
     * Root attribute whose value getEmptyCriteria turns into the code stored in _emptyCriteria.
     */
    private static final String EMPTYCRITERIA_ATTRIBUTE = "empty_criteria";
    private static final String EMPTYCRITERIA_ALL = "returns_all";
    private static final String EMPTYCRITERIA_NONE = "returns_none";
    /**
     * Set between the root element's start and end tags; while it is false, startElement ignores
     * every element.
     */
    private boolean _bParsingElements = false;
	/**
	 * True inside index_name_list; while set, startElement recognises only index_name, so any
	 * criterion placed inside the list is dropped.
	 */
	private boolean _bParsingIndexList = false;
	private boolean _bParsingIndexName = false;
	/**
	 * False until the first character chunk of the current index_name arrives, then true so later
	 * chunks extend the same entry; cleared at each index_name start.
	 */
	private boolean _bIndexNameStarted = false;
    
    // Search criteria
    public static final String TEXT_SEARCH_ELEMENT = "text_search_criterion";
    public static final String INTEGER_SEARCH_ELEMENT = "integer_search_criterion";
    public static final String FLOAT_SEARCH_ELEMENT = "float_search_criterion";
    public static final String DATE_SEARCH_ELEMENT = "date_search_criterion";
    /**
     * Parsed with setIntCriterion, so it yields the same type code 2 as an integer criterion.
     */
    public static final String POSIX_MILLIS_ELEMENT = "posix_millis_search_criterion";
    public static final String LOGICAL_OR_ELEMENT = "logical_or_search_criterion";
    public static final String LOGICAL_AND_ELEMENT = "logical_and_search_criterion";
    public static final String SORTING_ELEMENT = "sorting_criterion";
    
    // Attributes
    public static final String KEY_ATTRIBUTE = "key";
    public static final String VALUE_ATTRIBUTE = "value";
    public static final String OPERATOR_ATTRIBUTE = "operator";
    public static final String YEAR_ATTRIBUTE = "year";
    public static final String MONTH_ATTRIBUTE = "month";
    public static final String DAY_ATTRIBUTE = "day";
    public static final String TIMEZONE_ATTRIBUTE = "timezone";
    public static final String HOUR_ATTRIBUTE = "hour";
    public static final String MINUTE_ATTRIBUTE = "minute";
    public static final String ORDER_ATTRIBUTE = "order";
    public static final String NUMBER_ATTRIBUTE = "number";
    public static final String TYPE_ATTRIBUTE = "type";
    /**
     * Compared with the order attribute ignoring case; any other value, such as desc, gives a
     * descending sort.
     */
    public static final String ASC_STRING = "asc";
    
    // String representation of type of criterion
    public static final String OPERATOR_ATTRIBUTE_GT =  "greater_than";
    public static final String OPERATOR_ATTRIBUTE_LT = "less_than";
    public static final String OPERATOR_ATTRIBUTE_EQ = "equals";
    
    // Input from parsing
	private Vector<SearchCriteria>  _criteriaList = null;
	/**
	 * These result fields stay null until a root element starts, so the getters return null for a
	 * document without that root.
	 */
	private Vector<SortingCriteria> _sortingList = null;
	private Vector<String>  _indexName = null;
	/**
	 * 0 when the root has no recognised empty_criteria value, 1 for returns_all, 2 for
	 * returns_none.
	 */
	private int _emptyCriteria = 0;
    
    // Processing
    private Stack<Vector<SearchCriteria> > _logicalOperandsStack = new Stack<Vector<SearchCriteria> >();
	
	/**
	 * Only the result lists, index names and empty-criteria code are replaced when a root starts;
	 * the parsing flags and the operand stack keep their state between documents.
	 */
	public SearchCriteriaXMLHandler()
	{
	}

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#setDocumentLocator(org.xml.sax.Locator)
     */
    public void setDocumentLocator(Locator locator) {
    }

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#startDocument()
     */
    public void startDocument() throws SAXException {
    }

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#endDocument()
     */
    public void endDocument() throws SAXException {
    }

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String, java.lang.String)
     */
    public void startPrefixMapping(String prefix, String uri)
            throws SAXException {
    }

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#endPrefixMapping(java.lang.String)
     */
    public void endPrefixMapping(String prefix) throws SAXException {
    }

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    public void startElement(
        String namespaceURI, 
        String localName,
        String qName, 
        Attributes atts) throws SAXException 
    {
    	// Checked before the parsing flag, so a root start always replaces earlier results with
    	// empty lists.
    	if ( isParsingRootElement( qName ) )
    	{
    	    _indexName = new Vector<String>();
    		_emptyCriteria = getEmptyCriteria( atts );
			_criteriaList = new Vector<SearchCriteria>();
			_sortingList = new Vector<SortingCriteria>();
			setIsParsingElements( true );
    	}
    	else if ( isParsingElements() ){
    		// Index list handling comes first in the chain, so while inside the list the criterion
    		// branches below are never reached.
    		if ( isParsingIndexList( qName ) )
    		{
                setIsParsingIndexList( true );
    		}
    		else if ( isParsingIndexList() )
    		{
    			if ( isParsingIndexName( qName ) )
    			{
    				setIsParsingIndexName( true );
    				// Clears the chunk flag so that characters starts a new vector entry for this
    				// name.
    				_bIndexNameStarted = false;
    			}
    		}
    		else if ( isParsingTextCriterion( qName ) )
    		{
    			// Text criteria must sit directly under the root: a non-empty operand stack means
    			// an OR or AND is open, and the parse fails.
    			if ( isParsingLogicalElements() )
    				throw new SAXException( "Text criterion not allowed at lower levels" );

                SearchCriteria lCriterion = new SearchCriteria();
                setTextCriteria( lCriterion, atts );
				// Added straight to the top-level list rather than through addCriterionToList,
				// since a text criterion can never be an operand.
				_criteriaList.addElement( lCriterion );
    		}
    		else if ( isParsingIntCriterion( qName ) )
    		{
                SearchCriteria lCriterion = new SearchCriteria();
                setIntCriterion( lCriterion, atts );
                // Goes into the innermost open OR/AND operand vector, or into the top-level list
                // when none is open.
                addCriterionToList( lCriterion );
    		}
    		else if ( isParsingFloatCriterion( qName ) )
    		{
                SearchCriteria lCriterion = new SearchCriteria();
                setFloatCriterion( lCriterion, atts );
                addCriterionToList( lCriterion );
    		}
    		else if ( isParsingDateCriterion( qName ) )
    		{
                SearchCriteria lCriterion = new SearchCriteria();
                setDateCriterion( lCriterion, atts );
                addCriterionToList( lCriterion );
    		}
    		else if ( isParsingPosixMillisCriterion( qName ) )
    		{
                SearchCriteria lCriterion = new SearchCriteria();
                // Posix millis values reuse the integer setter, so they get type 2 and the same
                // operator codes as integers.
                setIntCriterion( lCriterion, atts );
                addCriterionToList( lCriterion );
    		}
    		else if ( isParsingLogicalOrCriterion( qName ) )
    		{
    			// Opens a new operand vector that collects the children up to the matching end
    			// tag. For OR(AND(a,b),c) two vectors are on the stack while a and b are read.
    			_logicalOperandsStack.push( new Vector<SearchCriteria>() );
    		}
    		else if ( isParsingLogicalAndCriterion( qName ) )
    		{
    			// Same push as for OR; which operator is built is decided only at the end tag.
    			_logicalOperandsStack.push( new Vector<SearchCriteria>() );
    		}
    		else if ( isParsingSortingCriterion( qName ) )
    		{
    		    SortingCriteria lCriterion = new SortingCriteria();
    		    setSortingCriteria( lCriterion, atts );
    		    // Sorting criteria keep document order and are never placed in an operand vector,
    		    // even inside a logical element.
    		    _sortingList.addElement( lCriterion );
    		}
    	}
    }

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    public void endElement(
        String namespaceURI, 
        String localName, 
        String qName ) throws SAXException 
    {
        // End tags are matched without checking the root flag, unlike start tags.
        if ( isParsingRootElement( qName ) )
        {
        	setIsParsingElements( false );
        }
    	else if ( isParsingIndexList( qName ) )
    	{
    		setIsParsingIndexList( false );
    	}
		else if ( isParsingIndexName( qName ) )
		{
			// Closing index_name stops characters from collecting text, so whitespace between
			// names in the list is not stored.
			setIsParsingIndexName( false );
		}
        else if ( isParsingLogicalOrCriterion( qName ) )
        {
            SearchCriteria lCriterion = new SearchCriteria();
            // In well-formed XML the top vector belongs to this element, because any logical
            // element nested in it was already popped at its own end tag.
            Vector<SearchCriteria> lOperands = _logicalOperandsStack.pop();
            // An OR with a single child, such as OR(a), fails the parse instead of being reduced
            // to a.
            if ( lOperands.size() < 2 )
            	throw new SAXException( "Logical operators must have at least two operands" );
            setLogicalOrCriterion( lCriterion, lOperands );
            // If another logical element is still open, the combined criterion becomes one of its
            // operands, so OR(AND(a,b),c) gives the AND as the OR's first operand.
            addCriterionToList( lCriterion );
        }
        else if ( isParsingLogicalAndCriterion( qName ) )
        {
            SearchCriteria lCriterion = new SearchCriteria();
            Vector<SearchCriteria> lOperands = _logicalOperandsStack.pop();
            if ( lOperands.size() < 2 )
            	throw new SAXException( "Logical operators must have at least two operands" );
            setLogicalAndCriterion( lCriterion, lOperands );
            addCriterionToList( lCriterion );
        }
    }

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#characters(char[], int, int)
     */
    public void characters(char[] ch, int start, int length) throws SAXException 
    {
    	// SAX may deliver one text node in several chunks, and the chunks are joined into one
    	// entry.
    	if ( isParsingIndexName() )
    	{
    	    // With chunks "idx_" and "01", the first adds "idx_" and sets the flag, and the second
    	    // replaces that entry with "idx_01".
    	    String lName = new String( ch, start, length );
    	    if ( _bIndexNameStarted )
    	        _indexName.set( _indexName.size() - 1, _indexName.lastElement() + lName );
    	    else
    	    {
    	        // An index_name with no text adds no entry, since characters is not called for it.
    	        _indexName.add( lName );
    	        _bIndexNameStarted = true;
    	    }
    	}
    	
    }

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int)
     */
    public void ignorableWhitespace(char[] ch, int start, int length)
            throws SAXException {
    }

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#processingInstruction(java.lang.String, java.lang.String)
     */
    public void processingInstruction(String target, String data)
            throws SAXException {
    }

    /* (non-Javadoc)
     * @see org.xml.sax.ContentHandler#skippedEntity(java.lang.String)
     */
    public void skippedEntity(String name) throws SAXException {
    }

	/**
	 * Holds only top-level criteria; criteria inside OR/AND are reached through the operands of
	 * their combined criterion.
	 */
	public Vector<SearchCriteria> getSearchCriteriaList()
	{
		return _criteriaList;
	}
	
	/**
	 * Names in document order, one per index_name element that had text.
	 */
	public Vector<String> getIndexName() {
        return _indexName;
    }
	
	public int getEmptyCriteriaValue()
	{
		return _emptyCriteria;
	}

    public Vector<SortingCriteria> getSortingCriteriaList()
    {
        return _sortingList;
    }
	
	//
	// commodity methods
	//
	private boolean isParsingRootElement( String qName )
	{
		// Tag names are compared ignoring case here and in every isParsing check below, so
		// LUCENE_SEARCH_CRITERIA also opens the root.
		return qName.equalsIgnoreCase( SEARCH_ELEMENTS_TAG );
	}
	
	private void setIsParsingElements( boolean isParsing )
	{
		_bParsingElements = isParsing;
	}
	
	private boolean isParsingElements()
	{
		return _bParsingElements;
	}
	
	private boolean isParsingLogicalElements()
	{
		// True whenever at least one OR or AND element is open.
		return !_logicalOperandsStack.isEmpty();
	}
	
	private void setIsParsingIndexList( boolean isParsing )
	{
		_bParsingIndexList = isParsing;
	}
	
	private boolean isParsingIndexList()
	{
		return _bParsingIndexList;
	}
	
	private void setIsParsingIndexName( boolean isParsing )
	{
		_bParsingIndexName = isParsing;
	}
	
	private boolean isParsingIndexName()
	{
		return _bParsingIndexName;
	}
	
	private int getEmptyCriteria( Attributes atts )
	{
	    // Unrecognised values, such as returns_some, give 0 just like a missing attribute; the
	    // comparison ignores case.
	    int lEmptyCriteria = 0;
		String lEmptyCriteriaAttr = atts.getValue( EMPTYCRITERIA_ATTRIBUTE );
		if ( lEmptyCriteriaAttr == null )
			return lEmptyCriteria;
		if ( lEmptyCriteriaAttr.compareToIgnoreCase( EMPTYCRITERIA_NONE ) == 0 )
			lEmptyCriteria = 2;
		else if ( lEmptyCriteriaAttr.compareToIgnoreCase( EMPTYCRITERIA_ALL ) == 0 )
			lEmptyCriteria = 1;
		return lEmptyCriteria;
	}
	
	private boolean isParsingIndexList( String qName )
	{
		return qName.equalsIgnoreCase( INDEX_NAME_LIST );
	}
	
	private boolean isParsingIndexName( String qName )
	{
		return qName.equalsIgnoreCase( INDEX_NAME );
	}
	
	private boolean isParsingTextCriterion( String qName )
	{
		return qName.equalsIgnoreCase( TEXT_SEARCH_ELEMENT );
	}
	
	private boolean isParsingIntCriterion( String qName )
	{
		return qName.equalsIgnoreCase( INTEGER_SEARCH_ELEMENT );
	}
	
	private boolean isParsingFloatCriterion( String qName )
	{
		return qName.equalsIgnoreCase( FLOAT_SEARCH_ELEMENT );
	}
	
	private boolean isParsingDateCriterion( String qName )
	{
		return qName.equalsIgnoreCase( DATE_SEARCH_ELEMENT );
	}
	
	private boolean isParsingPosixMillisCriterion( String qName )
	{
		return qName.equalsIgnoreCase( POSIX_MILLIS_ELEMENT );
	}
	
	private boolean isParsingLogicalOrCriterion( String qName )
	{
		return qName.equalsIgnoreCase( LOGICAL_OR_ELEMENT );
	}
	
	private boolean isParsingLogicalAndCriterion( String qName )
	{
		return qName.equalsIgnoreCase( LOGICAL_AND_ELEMENT );
	}
	
	private boolean isParsingSortingCriterion( String qName )
	{
		return qName.equalsIgnoreCase( SORTING_ELEMENT );
	}
	
	private void setTextCriteria( SearchCriteria criterion, Attributes atts )
	{
        // Type 1 marks a text criterion; the key and value are stored as given, or null when
        // absent.
        criterion.setType( 1 );
        criterion.setFieldName( atts.getValue( KEY_ATTRIBUTE ) );
        criterion.setValue( atts.getValue( VALUE_ATTRIBUTE ) );

        // Optional attribute overriding the default tokenization setting
        String tokenized = atts.getValue("override_tokenized");
        // Only the exact, case-sensitive value tokenized gives Yes, and any other present value,
        // TOKENIZED included, gives No; when absent, the override is not set.
        if ( tokenized != null )
            criterion.setOverrideIsTokenized("tokenized".equals(tokenized)?SearchCriteria.Tokenized.Yes:SearchCriteria.Tokenized.No);
	}
	
	private void setIntCriterion( SearchCriteria criterion, Attributes atts )
	{
        // The operator attribute is required, since equalsIgnoreCase is called on its value. The
        // codes are 1 for equals, 2 for greater_than and 3 for less_than; any other value leaves
        // setOperator uncalled.
        String lOperator = atts.getValue( OPERATOR_ATTRIBUTE );
        if ( lOperator.equalsIgnoreCase( OPERATOR_ATTRIBUTE_EQ ) )
        	criterion.setOperator( 1 );
        else if ( lOperator.equalsIgnoreCase( OPERATOR_ATTRIBUTE_GT ) )
        	criterion.setOperator( 2 );
        else if ( lOperator.equalsIgnoreCase( OPERATOR_ATTRIBUTE_LT ) )
        	criterion.setOperator( 3 );
        
        // Type 2 marks an integer criterion; the value is passed on as a string.
        criterion.setType( 2 );
        criterion.setFieldName( atts.getValue( KEY_ATTRIBUTE ) );
        criterion.setValue( atts.getValue( VALUE_ATTRIBUTE ) );
	}

	private void setFloatCriterion( SearchCriteria criterion, Attributes atts )
	{
        // Same operator codes and the same required operator attribute as setIntCriterion.
        String lOperator = atts.getValue( OPERATOR_ATTRIBUTE );
        if ( lOperator.equalsIgnoreCase( OPERATOR_ATTRIBUTE_EQ ) )
        	criterion.setOperator( 1 );
        else if ( lOperator.equalsIgnoreCase( OPERATOR_ATTRIBUTE_GT ) )
        	criterion.setOperator( 2 );
        else if ( lOperator.equalsIgnoreCase( OPERATOR_ATTRIBUTE_LT ) )
        	criterion.setOperator( 3 );
        
        // Type 3 marks a float criterion.
        criterion.setType( 3 );
        criterion.setFieldName( atts.getValue( KEY_ATTRIBUTE ) );
        criterion.setValue( atts.getValue( VALUE_ATTRIBUTE ) );
	}
	
	private void setDateCriterion( SearchCriteria criterion, Attributes atts )
	{
        // Same operator codes and the same required operator attribute as setIntCriterion.
        String lOperator = atts.getValue( OPERATOR_ATTRIBUTE );
        if ( lOperator.equalsIgnoreCase( OPERATOR_ATTRIBUTE_EQ ) )
        	criterion.setOperator( 1 );
        else if ( lOperator.equalsIgnoreCase( OPERATOR_ATTRIBUTE_GT ) )
        	criterion.setOperator( 2 );
        else if ( lOperator.equalsIgnoreCase( OPERATOR_ATTRIBUTE_LT ) )
        	criterion.setOperator( 3 );

        // Type 4 marks a date criterion; no value attribute is read, and the date comes only from
        // the part attributes below.
        criterion.setType( 4 );
        criterion.setFieldName( atts.getValue( KEY_ATTRIBUTE ) );
        String lYear = atts.getValue( YEAR_ATTRIBUTE );
        // Year, month, day and timezone are set whenever present, even when empty.
        if ( null != lYear )
        	criterion.setYear( lYear );
        String lMonth = atts.getValue( MONTH_ATTRIBUTE );
        if ( null != lMonth )
        	criterion.setMonth( lMonth );
        String lDay = atts.getValue( DAY_ATTRIBUTE );
        if ( null != lDay )
        	criterion.setDay( lDay );
        String lTz = atts.getValue( TIMEZONE_ATTRIBUTE );
        if ( null != lTz )
        	criterion.setTimezone( lTz );
        String lHour = atts.getValue( HOUR_ATTRIBUTE );
        // Hour and minute are also skipped when empty, so hour="" leaves the hour unset.
        if ( null != lHour && lHour.length() > 0 )
        	criterion.setHour( lHour );
        String lMinute = atts.getValue( MINUTE_ATTRIBUTE );
        if ( null != lMinute && lMinute.length() > 0 )
        	criterion.setMinute( lMinute );
	}

	private void setLogicalOrCriterion( SearchCriteria criterion, Vector<SearchCriteria> operands )
	{
		// Type 5 with operator 4 marks OR, and the operands are the popped vector itself, holding
		// at least two criteria.
		criterion.setType( 5 );
        criterion.setOperator( 4 );
        criterion.setOperands( operands );
	}

	private void setLogicalAndCriterion( SearchCriteria criterion, Vector<SearchCriteria> operands )
	{
		// Type 6 with operator 5 marks AND.
		criterion.setType( 6 );
        criterion.setOperator( 5 );
        criterion.setOperands( operands );
	}
	
	private void setSortingCriteria( SortingCriteria criterion, Attributes atts )
	{
	    // The key attribute is required, because a null key makes the TreeMap lookup throw
	    // NullPointerException.
	    String sortingField = atts.getValue( KEY_ATTRIBUTE );
	    // Replace the key with the index field used for sorting, if one is mapped
	    sortingField = IndexSortingNaming.getSortingIndexName( sortingField );
	    // db_modDate_sort becomes db_modDate, while a key with no mapping, such as db_title, is
	    // kept as written.
	    if ( sortingField != null )
	        criterion.setSortingField( sortingField );
	    else 
	        criterion.setSortingField( atts.getValue( KEY_ATTRIBUTE ) ); 
	    
	    String sortingOrder = atts.getValue( ORDER_ATTRIBUTE );
	    // The order attribute is required; asc in any case sorts ascending, and every other value
	    // sorts descending.
	    if ( sortingOrder.equalsIgnoreCase( ASC_STRING ) )
	        criterion.setSortingAsc( true );
	    else
	        criterion.setSortingAsc( false );
	    
	    // The number attribute is required and must be a decimal integer, otherwise new Integer
	    // throws NumberFormatException.
	    criterion.setSortingNumber( new Integer( atts.getValue( NUMBER_ATTRIBUTE ) ) );
	    
	    String attType = atts.getValue( TYPE_ATTRIBUTE );
	    // The type attribute is optional, but when present it must also parse as an integer.
	    if ( attType != null )
	        criterion.setSortingType( new Integer( attType ) );
	}
	
	private void addCriterionToList( SearchCriteria criterion )
	{
        // Places int, float, date, posix millis and combined logical criteria into the innermost
        // open operand vector, or into the top-level list when no OR/AND is open.
        if ( isParsingLogicalElements() )
			_logicalOperandsStack.peek().add( criterion );
		else
			_criteriaList.addElement( criterion );
	}
}
