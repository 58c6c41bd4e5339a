package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Identification of an entity.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EntityIdentificationType", propOrder = { "entityIdentification" })
public class EntityIdentificationType {

	protected String entityIdentification;

	public String getEntityIdentification() {
		return entityIdentification;
	}

	public void setEntityIdentification(String value) {
		this.entityIdentification = value;
	}
}
