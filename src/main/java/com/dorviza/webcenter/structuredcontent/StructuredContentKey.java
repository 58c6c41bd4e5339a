package com.dorviza.webcenter.structuredcontent;

import java.io.Serializable;

/**
 * One key definition of a DITA key map: the key name, its value (the text of a statement key or
 * the file name of an image key), its type and the document version it comes from.
 */
public class StructuredContentKey implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The kinds of key; each is stored under the document reference attribute named by typeStr.
	 */
	public enum KeyType {
		SEGMENT("SC_REFERENCE_STATEMENT"),
		IMAGE("SC_REFERENCE_IMAGE");

		private final String typeStr;

		KeyType(String typeStr) {
			this.typeStr = typeStr;
		}

		public String typeStr() {
			return typeStr;
		}

		/**
		 * The type for an attribute name, or null when no type uses it.
		 */
		public static KeyType fromTypeStr(String typeStr) {
			for (KeyType type : values()) {
				if (type.typeStr.equals(typeStr)) {
					return type;
				}
			}
			return null;
		}
	}

	private final String keyName;
	private String value;
	private final KeyType type;
	private String keyDocVersionID;

	public StructuredContentKey(String keyName, String value, KeyType type) {
		this.keyName = keyName;
		this.value = value;
		this.type = type;
	}

	/**
	 * Takes the type by its attribute name (KeyType.typeStr).
	 */
	public StructuredContentKey(String keyName, String value, String typeStr) {
		this(keyName, value, KeyType.fromTypeStr(typeStr));
	}

	public String getKeyName() {
		return keyName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * The href a transform package uses: the value, which is also the name of the file packaged for
	 * the key.
	 */
	public String getValueForTransform() {
		return value;
	}

	public KeyType getType() {
		return type;
	}

	public boolean isTypeEqualTo(KeyType other) {
		return type == other;
	}

	public String getKeyDocVersionID() {
		return keyDocVersionID;
	}

	public void setKeyDocVersionID(String keyDocVersionID) {
		this.keyDocVersionID = keyDocVersionID;
	}
}
