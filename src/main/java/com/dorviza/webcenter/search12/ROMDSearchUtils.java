package com.dorviza.webcenter.search12;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.XMLParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ROMDSearchUtils
{
    private final static Logger log = LogMgr.getLogger( ROMDSearchUtils.class );

    private static final Set<String> _invalidIndexIds = Collections.synchronizedSet( new HashSet<String>() );
    /**
     * Holds field name to type for each index, filled lazily by cacheFields. Nothing here removes
     * entries, so each search file is read at most once per class load.
     */
    private static final Map<String, Map<String, String>> _cachedROMDFieldTypes;
    
    protected static final String TEXT_FIELD = "text";
    protected static final String TEXT_SINGLE_TOKEN_FIELD = "text_singletoken";
    protected static final String FLOAT_FIELD  = "float";
    
    static {
        // These index IDs have no corresponding search xml file
        _invalidIndexIds.add( "00000_0000000001" );
        _invalidIndexIds.add( "00000_0000000002" );
        
        _cachedROMDFieldTypes = Collections.synchronizedMap( new HashMap<String, Map<String, String>>() );
    }
    
    /**
     * This method returns the field type of the given field name, 
     * corresponding to the given index (or null if unknown(ie no such configuration file)).  Since the 
     * field characteristics do not change very often , the type of the field for a given index will
     * be saved to enhance performance.
     * 
     * @param fieldName     the name of the field
     * @param indexID       the index ID (ie 00000_000000001)
     * @return  a field type (ie text, text_singletoken, integer, float... etc, or null if not found
     * @throws XMLParserException   an io/xml exception
     * @throws IOException      an io exception
     */
    protected static String getROMDFieldType( String fieldName, String indexID ) throws XMLParserException, IOException
    {
        // An index already known to have no search file is answered with null before any cache
        // lookup or resource load.
        if ( isInvalidIndex( indexID ) )
            return null;
        
        Map<String, String> romDFieldTypeMap = _cachedROMDFieldTypes.get( indexID );
        if ( romDFieldTypeMap == null )
        {
            // cacheFields either stores a map or marks the index invalid. A null from the second
            // get means the file is missing, and later calls stop at isInvalidIndex.
            cacheFields( indexID ); 
            romDFieldTypeMap = _cachedROMDFieldTypes.get( indexID );
            if ( romDFieldTypeMap == null )
                return null;
        }
        return romDFieldTypeMap.get( fieldName );
    }
    
    private static void cacheFields( String indexID ) throws XMLParserException, IOException
    {
        InputStream is = null;
        try {
            is = ROMDSearchUtils.class.getClassLoader().getResourceAsStream( "search/search_" + indexID + ".xml" );
            
            if ( is == null )
            {
            	_invalidIndexIds.add( indexID );
            }
            else
            {
                XMLParser xmlParser = new XMLParser();
                ROMDCriteriaXMLHandler configHandler = new ROMDCriteriaXMLHandler();
                xmlParser.parse( is, configHandler, false );
                Map<String, String> romDFieldTypeMap = configHandler.getRomDFieldTypeMap();
                _cachedROMDFieldTypes.put( indexID, romDFieldTypeMap );
            }
        }
        finally
        {
        	// The stream is closed even when parsing throws. A parse error caches nothing, so the
        	// file is read again on the next call.
        	if ( is != null )
                is.close();
        }
    }
    
    protected static boolean isUntokenizedField(String fieldName, Vector<String> indexes )
    {
    	try {
            // The first index that reports single-token for the field decides. Indexes with no
            // type for the field are passed over.
            for ( String indexID : indexes) {
                String fieldType = getROMDFieldType( fieldName, indexID );
                if ( fieldType != null )
                {
                    if ( fieldType.equals( ROMDSearchUtils.TEXT_SINGLE_TOKEN_FIELD)) {
                    	return true;
                    }
                }
            }
    	}
        catch (Exception ex )
        {
            // Any failure gives false (tokenized), so a bad search file does not abort the caller.
            log.log(Level.WARNING, "isUntokenizedField() error for field " + fieldName );
        }
    	return false;
    }
    
    private static boolean isInvalidIndex( String indexID )
    {
        return _invalidIndexIds.contains( indexID );
    }
}
