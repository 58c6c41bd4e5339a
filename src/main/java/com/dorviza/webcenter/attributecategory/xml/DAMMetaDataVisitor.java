/*
 * Walks a DAMMetadata JSON tree and reports attribute and saved-search references to a
 * VisitorListener. Each reported JsonNameIdPair carries the JSON object and the name of the field
 * holding the value.
 */
package com.dorviza.webcenter.attributecategory.xml;

import com.dorviza.webcenter.configuration.visitor.GsonUtils;
import com.dorviza.webcenter.configuration.visitor.JSONDomVisitor;
import com.dorviza.webcenter.configuration.visitor.JsonNameIdPair;
import com.dorviza.webcenter.configuration.visitor.VisitorListener;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DAMMetaDataVisitor extends JSONDomVisitor {
	public static final String ATTRIBUTE_MAPPING = "attributeMapping";
	public static final String ATTRIBUTE_ID = "attributeId";
	public static final String VALUE = "value";
	public static final String SAVEDSEARCH = "savedSearch";
	public static final String INTERNAL_ATTRIBUTE = "internalAttribute";
	public static final String EXTERNAL_ATTRIBUTE = "externalAttribute";
	private final VisitorListener listener;

	public DAMMetaDataVisitor( VisitorListener listener ) {
		this.listener = listener;
	}

	@Override
	protected void onRoot( JsonObject element ) {
		// A saved search is reported only when the root has a savedSearch field that
		// GsonUtils.asText yields as text; the pair points at the root object and the savedSearch
		// field.
		if ( element.has( SAVEDSEARCH ) ) {
			JsonElement savedSearchElement = element.get( SAVEDSEARCH );
			GsonUtils.asText( savedSearchElement )
					.ifPresent( name -> listener.onReference( new JsonNameIdPair( EntityType.SAVED_SEARCH, element, null, SAVEDSEARCH ) ) );
		}
	}

	@Override
	protected void onElement( String field, JsonObject element ) {
		// Only objects reached through an attributeMapping field are checked. Each of the four
		// fields is tested on its own and reported only when its text is in ID format, so one
		// mapping can yield up to four references.
		if ( ATTRIBUTE_MAPPING.equals( field ) ) {
			GsonUtils.asText( element.get( ATTRIBUTE_ID ) ).filter( IdGenerator::isIDFormat )
					.ifPresent( id -> listener
									.onReference( new JsonNameIdPair( EntityType.ATTRIBUTE, element, null, ATTRIBUTE_ID ) ) );
			GsonUtils.asText( element.get( VALUE ) ).filter( IdGenerator::isIDFormat )
					.ifPresent( id -> listener
									.onReference( new JsonNameIdPair( EntityType.ATTRIBUTE, element, null, VALUE ) ) );
			GsonUtils.asText( element.get( INTERNAL_ATTRIBUTE ) ).filter( IdGenerator::isIDFormat )
					.ifPresent( id -> listener.onReference(
									new JsonNameIdPair( EntityType.ATTRIBUTE, element, null, INTERNAL_ATTRIBUTE ) ) );
			// externalAttribute goes to onExternalReference rather than onReference.
			GsonUtils.asText( element.get( EXTERNAL_ATTRIBUTE ) ).filter( IdGenerator::isIDFormat )
					.ifPresent( id -> listener.onExternalReference(
									new JsonNameIdPair( EntityType.ATTRIBUTE, element, null, EXTERNAL_ATTRIBUTE ) ) );
		}
	}
}
