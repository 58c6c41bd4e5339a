/*
 * Wraps a clickMethod element whose text embeds an attribute ID, exposing only that embedded ID
 * through getId and setId.
 */
package com.dorviza.webcenter.attributecategory.xml;

import com.dorviza.webcenter.configuration.visitor.XmlNameIdPair;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.Optional;
import java.util.regex.Matcher;

import org.w3c.dom.Element;

public class DocTableReference extends XmlNameIdPair {

	public DocTableReference( Element element ) {
		super( EntityType.ATTRIBUTE, null, element );
	}

	@Override
	public Optional<String> getId() {
		// Yields the first ID-pattern match in the text; text without a match gives an empty
		// Optional.
		return super.getId().map( idString -> {
			Matcher m = IdGenerator.pattern.matcher( idString );
			if ( m.find() ) return m.group();
			return null;
		} );
	}

	@Override
	public void setId( String id ) {
		Optional<String> clickmethod = super.getId();
		if ( !clickmethod.isPresent() )
			return;
		Matcher m = IdGenerator.pattern.matcher( clickmethod.get() );
		// Every match is replaced with the new id, or removed when id is null; without text
		// nothing changes.
		String replacement = m.replaceAll( id == null ? "" : id );
		super.setId( replacement );
	}
}
