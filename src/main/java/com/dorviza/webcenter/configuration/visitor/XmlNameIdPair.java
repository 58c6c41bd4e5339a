package com.dorviza.webcenter.configuration.visitor;

import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.src.util.XMLUtils;

import java.util.Optional;

import org.w3c.dom.Element;

/**
 * A reference held by two elements of an XML document, one with the name and one with the id of
 * the object; either may be missing.
 */
public class XmlNameIdPair implements VisitorReference {

	private final EntityType type;
	private final Element nameElement;
	private final Element idElement;

	public XmlNameIdPair(EntityType type, Element nameElement, Element idElement) {
		this.type = type;
		this.nameElement = nameElement;
		this.idElement = idElement;
	}

	@Override
	public EntityType getType() {
		return type;
	}

	/** An empty element holds no id. */
	@Override
	public Optional<String> getId() {
		return XMLUtils.text(idElement).filter(id -> !id.isEmpty());
	}

	/** A null id empties the id element. */
	@Override
	public void setId(String id) {
		if (idElement != null) {
			idElement.setTextContent(id == null ? "" : id);
		}
	}

	@Override
	public Optional<String> getName() {
		return XMLUtils.text(nameElement).filter(name -> !name.isEmpty());
	}
}
