package com.dorviza.webcenter.smartnames;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * A provider that looks each smart name up once and keeps the values, keyed by the full name, until
 * the cache is cleared. A lookup may fill in the values of other smart names read along the way.
 */
public abstract class AbstractCachedSmartNameProvider extends AttributeSmartNamesUtil implements SmartNameProvider {

	private static final long serialVersionUID = -4455193305536779271L;

	protected static final Logger log = LogMgr.getLogger(AbstractCachedSmartNameProvider.class);

	private final Map<String, Collection<String>> cache = new HashMap<>();

	protected AbstractCachedSmartNameProvider(int timeZoneOffsetMillies) {
		super(timeZoneOffsetMillies);
	}

	/**
	 * The values of the smart name, or null when this provider does not handle it.
	 */
	public abstract Collection<String> lookupSmartName(AppContext ctx, SmartName smartName, SmartNameResolver resolver);

	@Override
	public SmartNameResult resolveSmartName(AppContext ctx, SmartName smartName, SmartNameResolver resolver) {
		Collection<String> values = getCachedValueFor(smartName);
		if (values == null) {
			values = lookupSmartName(ctx, smartName, resolver);
			if (values == null) {
				return null;
			}
			setCachedValueFor(smartName, values);
		}
		return SmartNameResult.withValues(values);
	}

	protected void setCachedValueFor(SmartName smartName, String value) {
		setCachedValueFor(smartName, Collections.singletonList(value));
	}

	protected void setCachedValueFor(SmartName smartName, Collection<String> values) {
		cache.put(smartName.getFullName(), values);
	}

	protected Collection<String> getCachedValueFor(SmartName smartName) {
		return cache.get(smartName.getFullName());
	}

	public void clearCache() {
		cache.clear();
	}
}
