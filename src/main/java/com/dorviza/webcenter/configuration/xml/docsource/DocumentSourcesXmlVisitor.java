package com.dorviza.webcenter.configuration.xml.docsource;

import com.dorviza.webcenter.configuration.visitor.VisitorListener;
import com.dorviza.webcenter.configuration.visitor.XMLDomVisitor;
import com.dorviza.webcenter.configuration.visitor.XmlNameIdPair;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.IdGenerator;


import org.w3c.dom.Element;

/**
 * Finds the document sources a document creation configuration refers to: saved searches by
 * name and DAM systems by id, under the tags the category XML uses for them.
 */
public class DocumentSourcesXmlVisitor extends XMLDomVisitor {

	public final static String SAVEDSEARCH = "savedSearch";
	public final static String DAMSYSTEM = "DAMSystem";

	public DocumentSourcesXmlVisitor(VisitorListener listener) {
		super(listener);
		handlers.put(SAVEDSEARCH, this::visitSavedSearch);
		handlers.put(DAMSYSTEM, this::visitDAMSystem);
	}

	protected void visitSavedSearch(Element element) {
		listener.onReference(new XmlNameIdPair(EntityType.SAVED_SEARCH, element, null));
	}

	protected void visitDAMSystem(Element element) {
		XMLUtils.text(element).filter(IdGenerator::isIDFormat)
				.ifPresent(id -> listener.onReference(new XmlNameIdPair(EntityType.DAM_CONNECTION, null, element)));
	}
}
