package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.attributecategory.AttributeCategoryRestrictedAttribute;
import com.dorviza.webcenter.attributecategory.AttributeCategoryUtils;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.src.root.Category;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

public interface ICategorySaver extends IEntitySaver<Category> {

	/**
	 * The placeholder carries only the reference key as its name; sourceData is ignored.
	 */
	default Category createEmpty(EntityReference ref, Optional<Category> sourceData) {
		Category result = EntityTypes.category.newInstance();
		result.setName(ref.getKey());
		return result;
	}

	/**
	 * The attributes whose reference properties the category's layout restricts by a parent
	 * attribute, by attribute id, read from the category XML as the import has rewritten it.
	 */
	default Map<String, AttributeCategoryRestrictedAttribute> mapRestrictedAttributes(Category category) {
		byte[] xml = category.getCategoryXML();
		if (xml == null || xml.length == 0) {
			return Collections.emptyMap();
		}
		try {
			return AttributeCategoryUtils.readRestrictedAttributesFromXML(
					SecureXmlProcessingFactoryProvider.parseXMLDocument(new InputSource(new ByteArrayInputStream(xml))));
		} catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}
}
