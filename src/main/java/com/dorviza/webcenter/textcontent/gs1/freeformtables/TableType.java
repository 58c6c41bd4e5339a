package com.dorviza.webcenter.textcontent.gs1.freeformtables;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * A table of a free form table layout.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TableType", propOrder = { "tr" })
public class TableType {

	protected List<TableRowType> tr;

	public List<TableRowType> getTr() {
		if (tr == null) {
			tr = new ArrayList<>();
		}
		return tr;
	}
}
