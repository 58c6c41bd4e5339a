package com.dorviza.webcenter.structuredcontent;

import com.dorviza.webcenter.src.root.DocVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * A DITA key map: its id, language and file names, and its key definitions in the order they
 * were added. The document version is null for a key map that is not yet stored.
 */
public class StructuredContentKeyMap {

	private final DocVersion docVersion;
	private final String categoryID;
	private String keymapFileName;
	private String keymapIDName;
	private String keymapLanguageCode;
	private String webCenterKeymapName;
	private final List<StructuredContentKey> keys = new ArrayList<>();

	public StructuredContentKeyMap(DocVersion docVersion, String categoryID) {
		this.docVersion = docVersion;
		this.categoryID = categoryID;
	}

	public void addKeyDefinition(StructuredContentKey key) {
		keys.add(key);
	}

	public int numberOfKeys() {
		return keys.size();
	}

	public List<StructuredContentKey> getStatementKeys() {
		return keysOfType(StructuredContentKey.KeyType.SEGMENT);
	}

	public List<StructuredContentKey> getImageKeys() {
		return keysOfType(StructuredContentKey.KeyType.IMAGE);
	}

	/**
	 * Image keys whose image document is not known yet (no key document version).
	 */
	public List<StructuredContentKey> getUnresolvedImageKeys() {
		return getImageKeys().stream().filter(key -> key.getKeyDocVersionID() == null).collect(Collectors.toList());
	}

	/**
	 * Whether both maps hold the same keys: the same number, and for each key of this map one in
	 * the other with the same name, type and value.
	 */
	public boolean hasSameContent(StructuredContentKeyMap other) {
		if (other == null || keys.size() != other.keys.size()) {
			return false;
		}
		return keys.stream().allMatch(key -> other.keys.stream()
				.anyMatch(o -> Objects.equals(key.getKeyName(), o.getKeyName()) && key.getType() == o.getType()
						&& Objects.equals(key.getValue(), o.getValue())));
	}

	private List<StructuredContentKey> keysOfType(StructuredContentKey.KeyType type) {
		return keys.stream().filter(key -> key.isTypeEqualTo(type)).collect(Collectors.toList());
	}

	public String getKeymapFileName() {
		return keymapFileName;
	}

	public void setKeymapFileName(String keymapFileName) {
		this.keymapFileName = keymapFileName;
	}

	public String getKeymapIDName() {
		return keymapIDName;
	}

	public void setKeymapIDName(String keymapIDName) {
		this.keymapIDName = keymapIDName;
	}

	public String getKeymapLanguageCode() {
		return keymapLanguageCode;
	}

	public void setKeymapLanguageCode(String keymapLanguageCode) {
		this.keymapLanguageCode = keymapLanguageCode;
	}

	public void setWebCenterKeymapName(String webCenterKeymapName) {
		this.webCenterKeymapName = webCenterKeymapName;
	}
}
