package com.dorviza.webcenter.configuration.xml.category;

import com.dorviza.webcenter.configuration.comparison.XmlComparator;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.util.Objects;

/**
 * Compares the layout XML of two attribute categories. The options leave out the category's own
 * name (the name element right under the root) and the identifiers, which differ between systems.
 */
public class CategoryXmlComparator extends XmlComparator {

	private static final String ROOT_TAG = "attributeCategory";
	private static final String NAME_TAG = "name";

	public static class Options {
		private boolean ignoreName;
		private boolean ignoreIdentifiers;

		public Options ignoreName() {
			ignoreName = true;
			return this;
		}

		public Options ignoreIdentifiers() {
			ignoreIdentifiers = true;
			return this;
		}
	}

	public CategoryXmlComparator() {
		this(new Options());
	}

	public CategoryXmlComparator(Options options) {
		if (options.ignoreName) {
			addCustomPathHandler(NAME_TAG, path -> path.size() == 1 && ROOT_TAG.equals(path.getLast()), (a, b) -> true);
		}
		if (options.ignoreIdentifiers) {
			equalText = (a, b) -> Objects.equals(a, b) || (IdGenerator.isIDFormat(a) && IdGenerator.isIDFormat(b));
		}
	}

	public boolean isEqual(Category obj1, Category obj2) {
		return isEqual(obj1 == null ? null : obj1.getCategoryXML(), obj2 == null ? null : obj2.getCategoryXML());
	}
}
