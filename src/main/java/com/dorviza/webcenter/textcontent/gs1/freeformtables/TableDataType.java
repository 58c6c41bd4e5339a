package com.dorviza.webcenter.textcontent.gs1.freeformtables;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * A cell of a free form table and the copy elements shown in it.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TableDataType", propOrder = { "copyElementRef" })
public class TableDataType {

	@XmlAttribute
	protected BigInteger indentation;
	@XmlAttribute
	protected String indentationSymbol;
	@XmlAttribute
	protected BigInteger colspan;
	protected List<CopyElementRefType> copyElementRef;

	public BigInteger getIndentation() {
		return indentation;
	}

	public void setIndentation(BigInteger value) {
		this.indentation = value;
	}

	public String getIndentationSymbol() {
		return indentationSymbol;
	}

	public void setIndentationSymbol(String value) {
		this.indentationSymbol = value;
	}

	public BigInteger getColspan() {
		return colspan;
	}

	public void setColspan(BigInteger value) {
		this.colspan = value;
	}

	public List<CopyElementRefType> getCopyElementRef() {
		if (copyElementRef == null) {
			copyElementRef = new ArrayList<>();
		}
		return copyElementRef;
	}
}
