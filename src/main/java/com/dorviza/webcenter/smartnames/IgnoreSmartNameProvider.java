package com.dorviza.webcenter.smartnames;

import com.dorviza.webcenter.src.util.AppContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Leaves the smart names of the given names as they stand, so whatever uses them keeps them.
 */
public class IgnoreSmartNameProvider implements SmartNameProvider {

	private static final long serialVersionUID = 6204189151387342617L;

	private final List<String> ignoredNames;

	public IgnoreSmartNameProvider(Collection<String> ignoredNames) {
		this.ignoredNames = new ArrayList<>(ignoredNames);
	}

	@Override
	public SmartNameResult resolveSmartName(AppContext ctx, SmartName smartName, SmartNameResolver resolver) {
		return ignoredNames.contains(smartName.getName()) ? SmartNameResult.specialIgnoreSmartName() : null;
	}
}
