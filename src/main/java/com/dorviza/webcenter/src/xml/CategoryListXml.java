/*
 * Wraps serialized categories in a category_list element, delegating each item to one shared
 * CategoryXml, and either returns the text or writes it to a Writer. A CRLF follows each list tag.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.List;
import java.util.Vector;

public class CategoryListXml {
	/**
	 * Reused for every item of every list this object serializes.
	 */
	protected CategoryXml _categoryXml;

	public static final String LISTTAG = "category_list";

	public CategoryListXml() {
		this._categoryXml = new CategoryXml();
	}

	public String getInXml(List<Category> list) throws XmlException, InvalidParameterException, UnsupportedEncodingException {
		// This local has the same value as the LISTTAG constant, so this overload gives the
		// default list tag.
		String LISTTAG = "category_list";
		return getInXml(list, LISTTAG);
	}

	/**
	 * An empty list still yields the begin and end tags; only the outer tag name varies.
	 */
	public String getInXml(List<Category> list, String listTag) throws XmlException, InvalidParameterException, UnsupportedEncodingException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTag(listTag)).append("\r\n");
		for (int i = 0; i < list.size(); i++) {
			xmlBuffer.append(_categoryXml.getInXml(list.get(i)));
		}
		xmlBuffer.append(Xml.getEndTag(listTag)).append("\r\n");
		return xmlBuffer.toString();
	}

	/**
	 * Always uses LISTTAG, and each item is written straight to the Writer instead of being
	 * buffered.
	 */
	public void getInXml(List<Category> list, Writer xmlWriterStream) throws IOException, XmlException, InvalidParameterException {		
		xmlWriterStream.write(Xml.getBeginTag(LISTTAG) + "\r\n");
		for (int i = 0; i < list.size(); i++) {
			_categoryXml.getInXml(list.get(i),xmlWriterStream);
		}		
		xmlWriterStream.write(Xml.getEndTag(LISTTAG) + "\r\n");	
	}

	/**
	 * Same wrapping, but each item uses CategoryXml's getInXml4SDK form.
	 */
	public String getInXml4SDK(Vector<Category> list) throws XmlException, InvalidParameterException, UnsupportedEncodingException  {
		StringBuffer buf = new StringBuffer();
		buf.append(Xml.getBeginTag(LISTTAG)).append("\r\n");
		for (Category category: list) {
			buf.append(_categoryXml.getInXml4SDK(category));
		}
		buf.append(Xml.getEndTag(LISTTAG)).append("\r\n");
		return buf.toString();
	}

}
