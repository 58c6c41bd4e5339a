package com.dorviza.webcenter.textcontent;

import java.io.Serializable;
import java.util.Date;

/**
 * The text of one content element in one language, with who changed it last and when. Written to
 * XML through {@link TextDataAdapter}.
 */
public abstract class TextData implements Serializable, Cloneable {

	private static final long serialVersionUID = 5315467019394416707L;

	protected String textDataString;
	protected Date created;
	protected Date updated;
	protected String user;
	protected String delegate;

	public static TextDataSmartName createEmptySmartNameTextData() {
		return new TextDataSmartName("", "", TextDataResolvedStatus.NOT_RESOLVED);
	}

	public static TextDataNormal createEmptyRichTextData() {
		TextDataNormal textData = new TextDataNormal();
		textData.setTextDataString("");
		return textData;
	}

	public static TextDataNormal createEmptyPlainTextData() {
		return createEmptyRichTextData();
	}

	public String getTextDataString() {
		return textDataString;
	}

	public void setTextDataString(String textDataString) {
		this.textDataString = textDataString;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Date getUpdated() {
		return updated;
	}

	public void setUpdated(Date updated) {
		this.updated = updated;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/** Display string of the user who changed the text on behalf of the user, if any. */
	public String getDelegate() {
		return delegate;
	}

	public void setDelegate(String delegate) {
		this.delegate = delegate;
	}

	@Override
	public TextData clone() {
		try {
			return (TextData) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
