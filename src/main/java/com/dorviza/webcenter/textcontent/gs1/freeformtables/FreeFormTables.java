package com.dorviza.webcenter.textcontent.gs1.freeformtables;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * The free form tables of a piece of art and the generator that wrote them.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FreeFormTables", propOrder = { "freeFormGenerator", "freeFormTable" })
public class FreeFormTables {

	protected FreeFormGenerator freeFormGenerator;
	protected List<FreeFormTableType> freeFormTable;

	public FreeFormGenerator getFreeFormGenerator() {
		return freeFormGenerator;
	}

	public void setFreeFormGenerator(FreeFormGenerator value) {
		this.freeFormGenerator = value;
	}

	public List<FreeFormTableType> getFreeFormTable() {
		if (freeFormTable == null) {
			freeFormTable = new ArrayList<>();
		}
		return freeFormTable;
	}
}
