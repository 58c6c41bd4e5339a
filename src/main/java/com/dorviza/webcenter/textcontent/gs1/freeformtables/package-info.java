/**
 * Plain JAXB classes of the free form tables that ExportGS1Format adds to a GS1 piece of art. They
 * have their own namespace, so their SourceReferenceType does not clash with the GS1 one.
 */
@XmlSchema(namespace = "urn:dorviza:gs1:freeformtables")
package com.dorviza.webcenter.textcontent.gs1.freeformtables;

import jakarta.xml.bind.annotation.XmlSchema;
