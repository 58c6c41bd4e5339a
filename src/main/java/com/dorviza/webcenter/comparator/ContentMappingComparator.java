package com.dorviza.webcenter.comparator;

import com.dorviza.webcenter.contentmapping.pojo.ContentMapping;

/**
 * Compares two content mappings; the implementation decides in compare what differs.
 */
public interface ContentMappingComparator extends ConfigurationComparator<ContentMapping> {

	void handleTypeDifference(ContentMapping obj1, ContentMapping obj2);
}
