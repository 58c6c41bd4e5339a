/*
 * Compares two documents by itself rather than through a comparator interface. The four checks run
 * in turn, and each records its key only when its values differ. Name and URL go through
 * addDifference, the description through addTextDifference, and the characteristics as two string
 * collections.
 */
package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentCharacteristic;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Objects;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * Compares the document a project document version belongs to: its name, description, URL and
 * characteristics.
 */
public class DocumentComparison extends ConfigComparison<Document> {

	/**
	 * Four keys, one per check in compare.
	 */
	public static final Collection<String> fields = ImmutableList.copyOf(new String[] {
			"NAME",
			"DESCRIPTION",
			"URL",
			"CHARACTERISTICS"
	});

	public DocumentComparison(Document source, Document target) {
		super(source, target);
	}

	@Override
	public void compare(Document obj1, Document obj2) {
		if (!Objects.equals(obj1.getName(), obj2.getName())) {
			addDifference("NAME", Document::getName);
		}
		if (!Objects.equals(obj1.getDescription(), obj2.getDescription())) {
			addTextDifference("DESCRIPTION", Document::getDescription);
		}
		// The key is recorded when either the URL flag or the URL name differs, but only the URL
		// names are passed as values.
		if (obj1.isUrl() != obj2.isUrl() || !Objects.equals(obj1.getUrlName(), obj2.getUrlName())) {
			addDifference("URL", Document::getUrlName);
		}
		// These are sorted sets of characteristic IDs, so list order and duplicates do not count.
		// For example, [B, A, A] and [A, B] are equal and record nothing.
		Collection<String> characteristics1 = characteristics(obj1);
		Collection<String> characteristics2 = characteristics(obj2);
		if (!characteristics1.equals(characteristics2)) {
			addStringDifference("CHARACTERISTICS", characteristics1, characteristics2);
		}
	}

	private static Collection<String> characteristics(Document document) {
		return document.getDocCharList().stream()
				.map(DocumentCharacteristic::getCharacteristicID)
				.collect(Collectors.toCollection(TreeSet::new));
	}
}
