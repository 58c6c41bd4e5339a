package com.dorviza.webcenter.search;

import com.dorviza.webcenter.src.root.Document;

import java.io.Serializable;

public class DocSearchResult implements Serializable {
	
	protected Document doc = new Document();
	protected String _Thumbnail_Url = "";

	/**
	 * Clears only the document. The thumbnail URL keeps its value.
	 */
	public void clear() {
		doc.clear();
	}

	/**
	 * getDoc method, fetches document.
	 * 
	 * @return Document
	 */
	public Document getDoc() {
		return doc;
	}

	/**
	 * setDoc method, sets document with given parameter.
	 * 
	 * @param doc
	 */
	public void setDoc(Document doc) {
		this.doc = doc;
	}

	/**
	 * getThumbnailUrl method, fetches thumbnail url.
	 * 
	 * @return
	 */
	public String getThumbnailUrl() {
		return _Thumbnail_Url;
	}

	/**
	 * setThumbnailUrl method, sets thumbnail url; null is ignored.
	 * 
	 * @param s
	 */
	public void setThumbnailUrl(String s) {
		// A null leaves the previous URL in place, which starts as "".
		if (null == s) {
			return;
		}
		_Thumbnail_Url = s;
	}

}
