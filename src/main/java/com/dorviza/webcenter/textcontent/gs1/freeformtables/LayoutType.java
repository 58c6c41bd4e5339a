package com.dorviza.webcenter.textcontent.gs1.freeformtables;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * The layout of a free form table.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LayoutType", propOrder = { "table" })
public class LayoutType {

	protected List<TableType> table;

	public List<TableType> getTable() {
		if (table == null) {
			table = new ArrayList<>();
		}
		return table;
	}
}
