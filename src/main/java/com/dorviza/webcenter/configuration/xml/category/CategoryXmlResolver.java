package com.dorviza.webcenter.configuration.xml.category;

import com.dorviza.webcenter.attributecategory.xml.CategoryXmlVisitor;
import com.dorviza.webcenter.configuration.visitor.VisitorListener;
import com.dorviza.webcenter.configuration.visitor.VisitorReference;
import com.dorviza.webcenter.graph.EntityGraph;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.google.inject.Inject;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Logger;
import java.util.regex.Matcher;

/**
 * Resolves the category identifiers referenced in a category xml. 
 * 
 *
 */
public class CategoryXmlResolver {
	private final static Logger logger = LogMgr.getLogger(CategoryXmlResolver.class);
	/**
	 * Injected. It must be set before resolveData runs, because the listener reads it.
	 */
	@Inject
	private EntityGraph graph;

	/**
	 * Replaces all ID references in the source xml.
	 * 
	 * @param getter The getter method the get the xml config.
	 * @param setter The setter method to set the xml config on the object.
	 */
	public <T extends BaseObject> void resolveData(Supplier<byte[]> getter, Consumer<byte[]> setter)  {
		byte[] xml = getter.get();
		// Null or empty XML leaves the object untouched; the setter is not called.
		if (xml == null || xml.length == 0)
			return;
		String sXml = new String(xml, StandardCharsets.UTF_8);

		// Does the xml contain some type of WebCenter identifier? If so, use regexp to 
		// find UUID or ID GUID within the xml.
		int databaseIdentifiers = 0;
		Matcher m = IdGenerator.pattern.matcher(sXml);
		while (m.find()) {
			databaseIdentifiers++;
		}
		// Without any identifier match the setter is never called, and the XML is not parsed.
		if (databaseIdentifiers==0)
			return;
		
		// Grab the xml and resolve all references. Use propert visitor to get values out of the XML.
		ResolvingListener listener = new ResolvingListener();
		CategoryXmlVisitor visitor = new CategoryXmlVisitor(listener);
		visitor.read(sXml);
		// Written back whenever an identifier was found, even if nothing could be replaced.
		setter.accept(visitor.toXML().getBytes(StandardCharsets.UTF_8));
		
		// If there are missing GUID references, log a warning.
		if (listener.notFound>0) {
			logger.warning(String.format("Could not resolve all category identifiers, resolved %d, unresolved %d", listener.replacements, listener.notFound));
		}
	}
	

	
	private class ResolvingListener implements VisitorListener {
		int replacements;
		int notFound;
		@Override
		public void onReference(VisitorReference reference) {
			reference.getType();
			reference.getId().ifPresent(id -> {
				// Lookup by ID first. The name is used as a key only when the ID is unknown and a
				// name exists.
				Optional<EntityReference> ref = graph.idCache.getReferenceByID(id, reference.getType());
				if (!ref.isPresent() && reference.getName().isPresent()) {
					String name = reference.getName().get();
					ref = graph.idCache.getReferenceByKey(name, reference.getType());
				}
				if (ref.isPresent()) {
					// The ID is replaced by the key of the matched reference.
					reference.setId(ref.get().getKey());
					replacements++;
				} else {
					notFound++;
				}
			});
		}

		/**
		 * External references are ignored here.
		 */
		@Override
		public void onExternalReference(VisitorReference reference) {
		}

		
	}
}
