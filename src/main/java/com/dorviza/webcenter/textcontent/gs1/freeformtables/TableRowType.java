package com.dorviza.webcenter.textcontent.gs1.freeformtables;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of a free form table.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TableRowType", propOrder = { "td" })
public class TableRowType {

	protected List<TableDataType> td;

	public List<TableDataType> getTd() {
		if (td == null) {
			td = new ArrayList<>();
		}
		return td;
	}
}
