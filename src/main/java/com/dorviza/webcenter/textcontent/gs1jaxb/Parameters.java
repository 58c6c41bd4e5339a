package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * Technical parameters of a barcode.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Parameters", propOrder = { "parameter" })
public class Parameters {

	protected List<Parameter> parameter;

	public List<Parameter> getParameter() {
		if (parameter == null) {
			parameter = new ArrayList<>();
		}
		return parameter;
	}
}
