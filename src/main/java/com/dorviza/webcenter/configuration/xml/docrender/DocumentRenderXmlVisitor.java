/*
 * Visits rendering configuration XML and reports each dlt element as an attribute reference to the
 * listener.
 */
package com.dorviza.webcenter.configuration.xml.docrender;

import com.dorviza.webcenter.configuration.visitor.VisitorListener;
import com.dorviza.webcenter.configuration.visitor.XMLDomVisitor;
import com.dorviza.webcenter.configuration.visitor.XmlNameIdPair;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.src.util.XMLUtils;


import org.w3c.dom.Element;

public class DocumentRenderXmlVisitor extends XMLDomVisitor {

    public final static String DLT="dlt";
    public final static String ATTRIBUTE_NAME="attributeName";
    public final static String TYPEDETAIL="typeDetail"; 
   
    
    public DocumentRenderXmlVisitor(VisitorListener listener) {
		super(listener);
		// The handler is keyed by tag name, so only elements named exactly "dlt" reach visitDLT.
		handlers.put(DLT, this::visitDLT);
	}

	protected void visitDLT(Element element) {
    	Element nameElement = XMLUtils.child(element, ATTRIBUTE_NAME).orElse(null);
    	// A dlt without an attributeName child is skipped and produces no reference.
    	if (nameElement==null)
    		return;
    	// A typeDetail child whose text is not ID-shaped is passed as null. The reference then
    	// carries only the name.
    	Element idElement = XMLUtils.child(element, TYPEDETAIL).filter(this::isIDPattern).orElse(null);
    	
       listener.onReference(new XmlNameIdPair(EntityType.ATTRIBUTE, nameElement, idElement));
    }

}
