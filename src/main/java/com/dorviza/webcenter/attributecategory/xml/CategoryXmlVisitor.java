/*
 * Scans attribute category XML for elements that point to other entities and reports each such
 * reference to a VisitorListener. The onElement hook picks a handler from the table built in the
 * constructor by tag name, and tags without a handler are skipped. Handlers look for name and id
 * child elements or ID-shaped text and wrap the elements found in XmlNameIdPair or
 * DocTableReference objects. DAMMetadata text is JSON; it is handed to DAMMetaDataVisitor with the
 * same listener and written back if its serialized form changes.
 */
package com.dorviza.webcenter.attributecategory.xml;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.configuration.visitor.VisitorListener;
import com.dorviza.webcenter.configuration.visitor.XMLDomVisitor;
import com.dorviza.webcenter.configuration.visitor.XmlNameIdPair;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.gson.GSONProvider;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.w3c.dom.Element;

public class CategoryXmlVisitor extends XMLDomVisitor {
	public static final String CELL = "cell";
	public static final String COLUMN = "column";
	public static final String DLT = "dlt";
	public static final String CHANGE_ATT = "changeAtt";
	public static final String INPUT_ATT = "inputAtt";
	public static final String OUTPUT_ATT = "outputAtt";
	public static final String RULE = "rule";
	public static final String LIST = "list";
	public static final String RESTRICT_TYPE_TAG = "restrictType";
	public static final String RESTRICT_ATTRIBUTE_ID_TAG = "restrictAttributeId";
	public static final String RESTRICT_ATTRIBUTE_NAME_TAG = "restrictAttributeName";
	public static final String DAM_METADATA = "DAMMetadata";
	public static final String RESTRICT_REF_PROP_BY_PARENT_ATTR_ID = "restrictRefPropByParentAttrId";
	public static final String RESTRICT_REF_PROP_BY_PARENT_ATTR_NAME = "restrictRefPropByParentAttrName";
	public static final String TYPE = "type";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String ATTRIBUTE_ID = "attributeId";
	public static final String ATTRIBUTE_NAME = "attributeName";
	public static final String SAVEDSEARCH = "savedSearch";
	public static final String DAMSYSTEM = "DAMSystem";
	public static final String TYPEDETAIL = "typeDetail";
	public static final String CLICK_METHOD = "clickMethod";
	public static final String TYPE_ATTRIBUTE = "Attribute";
	public static final String TYPE_DATABASE = "database";
	public static final String ATTRIBUTE_CATEGORY_TAG = "attributeCategory";

	/**
	 * Dispatch table from tag name to handler, filled once in the constructor, so supporting a new
	 * tag means adding an entry there; several tags share a handler, such as column and rule.
	 */
	private Map<String, Consumer<Element>> handlers = new HashMap<>();
    /**
     * Kept besides passing it to super so the handlers and the nested JSON visitor report to the
     * same listener.
     */
    private final VisitorListener listener;

    public CategoryXmlVisitor(VisitorListener listener) {
        super(listener);
        this.listener = listener;
        handlers.put( CHANGE_ATT, this::visitNameId );
        handlers.put( INPUT_ATT, this::visitNameId );
        handlers.put( OUTPUT_ATT, this::visitNameId );
        handlers.put( CELL, this::visitCell );
        handlers.put( COLUMN, this::visitAttNameId );
        handlers.put( DLT, this::visitDLT );
        handlers.put( SAVEDSEARCH, this::visitSavedSearch );
        handlers.put( CLICK_METHOD, this::visitClickMethod );
        handlers.put( RULE, this::visitAttNameId );
        handlers.put( LIST, this::visitList );
        handlers.put( DAMSYSTEM, this::visitDAMSystem );
        handlers.put( DAM_METADATA, this::visitDAMMetadata );
	}

	@Override
	protected void onElement( Element element ) {
		// Lookup is by exact, case-sensitive tag name: a "Cell" element, for example, finds no
		// handler and is ignored.
		Consumer<Element> consumer = handlers.get( element.getTagName() );
		if ( consumer != null ) {
			consumer.accept( element );
		}
	}

	@Override
	protected void onComplete() {
		listener.onComplete();
	}

	protected void visitDAMMetadata( Element element ) {
		XMLUtils.text( element ).filter( StringUtils::checkForValue ).ifPresent( txt -> {
			JsonElement json = GSONProvider.gson.fromJson( txt, JsonElement.class );
			DAMMetaDataVisitor jsonVisitor = new DAMMetaDataVisitor( listener );
			jsonVisitor.read( json );
			// The JSON is serialized again after the visitor has read it, and the element text is
			// replaced only when the result differs from the original text.
			String repl = GSONProvider.gson.toJson( json );
			if ( ! txt.equals( repl ) ) {
				element.setTextContent( repl );
			}
		} );
	}

	/**
	 * Reports one attribute reference from the nameTag and idTag children of root; either element
	 * may be null in the pair, and nothing is reported only when both are missing.
	 */
	private void findAttributeTextPair( Element root, String nameTag, String idTag ) {
		Element nameElement = XMLUtils.child( root, nameTag ).orElse( null );
		Element idElement = XMLUtils.child( root, idTag ).orElse( null );

		if ( nameElement != null || idElement !=null) {
            listener.onReference( new XmlNameIdPair( EntityType.ATTRIBUTE, nameElement, idElement ) );
		}
	}

	protected void visitClickMethod( Element element ) {
        Optional<String> text = XMLUtils.text( element );
        text.ifPresent( txt -> {
            // Text counts if the ID pattern occurs anywhere in it (find, not matches);
            // DocTableReference later pulls that match out of the surrounding text.
            if ( IdGenerator.pattern.matcher( txt ).find() ) {
                listener.onReference( new DocTableReference( element ) );
            }
        } );
	}

	protected void visitList( Element element ) {
		Optional<Element> nameElement = XMLUtils.child( element, NAME );
		if ( ! nameElement.isPresent() ) return;
		// A list counts only with a name child and a type child whose text is exactly "database";
		// the pair has no id element.
		if ( ! hasText( XMLUtils.child( element, TYPE ), TYPE_DATABASE ) ) return;
        listener.onReference( new XmlNameIdPair( EntityType.LIST, nameElement.get(), null ) );
	}

	protected void visitDAMSystem( Element element ) {
        XMLUtils.text( element ).ifPresent( txt -> {
            // The whole text must be in ID format; the element itself is the id side, with no name
            // element.
            if ( IdGenerator.isIDFormat( txt ) ) {
                listener.onReference( new XmlNameIdPair( EntityType.DAM_CONNECTION, null, element ) );
            }
        } );
	}

	/**
	 * False when the element is absent, has no text, or its text is not exactly equal to txt.
	 */
	protected boolean hasText( Optional<Element> element, String txt ) {
		return element.flatMap( XMLUtils::text )
		.filter( s -> s.equals( txt ) )
		.isPresent();
	}

	protected void visitSavedSearch( Element element ) {
        // The savedSearch element itself is the name side, with no id element.
        listener.onReference( new XmlNameIdPair( EntityType.SAVED_SEARCH, element, null ) );
	}

	protected void visitDLT( Element element ) {
		// Without an attributeName child nothing is reported; the typeDetail child serves as the
		// id element and may be null.
		Element nameElement = XMLUtils.child( element, ATTRIBUTE_NAME ).orElse( null );
		if ( nameElement == null ) return;
		Element idElement = XMLUtils.child( element, TYPEDETAIL ).orElse( null );
        listener.onReference( new XmlNameIdPair( EntityType.ATTRIBUTE, nameElement, idElement ) );
	}

	protected void visitAttNameId( Element element ) {
		findAttributeTextPair( element, ATTRIBUTE_NAME, ATTRIBUTE_ID );
	}

	protected void visitNameId( Element element ) {
		findAttributeTextPair( element, NAME, ID );
	}

	protected void visitCell( Element element ) {
		// Only cells typed "Attribute" are scanned. The restrict attribute pair is checked only
		// when restrictType is also "Attribute", while the parent-attribute restriction pair is
		// always checked and reported if either child exists.
		if ( ! hasText( XMLUtils.child( element, TYPE ), TYPE_ATTRIBUTE ) ) return;
		findAttributeTextPair( element, NAME, ID );
		if ( hasText( XMLUtils.child( element, RESTRICT_TYPE_TAG ), TYPE_ATTRIBUTE ) ) {
			findAttributeTextPair( element, RESTRICT_ATTRIBUTE_NAME_TAG, RESTRICT_ATTRIBUTE_ID_TAG );
		}
		findAttributeTextPair( element, RESTRICT_REF_PROP_BY_PARENT_ATTR_NAME, RESTRICT_REF_PROP_BY_PARENT_ATTR_ID );
	}
}
