package com.dorviza.webcenter.smartnames;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Resolves the smart names in texts written in one smart name encoding, asking its providers in
 * order for the values of each smart name.
 */
public class SmartNameResolver implements Serializable {

	private static final long serialVersionUID = 1706183306914357463L;

	public enum MultiValueHandling {
		/**
		 * The values of a smart name are joined with pipes into one value.
		 */
		SIMPLEPIPEDCONCATENATE
	}

	private final SmartNameEncoding encoding;
	private final SmartNameProvider[] providers;
	private boolean ignoreEmptySmartNameValues = false;
	/**
	 * Null: a text gives one result for every combination of the values of its smart names.
	 */
	private MultiValueHandling multivalueHandlingMode = null;

	public SmartNameResolver(SmartNameEncoding encoding, SmartNameProvider[] providers) {
		this.encoding = encoding;
		this.providers = providers;
	}

	/**
	 * When set, a smart name that no provider resolves, or that has no value, is not an error.
	 */
	public void setIgnoreEmptySmartNameValues(boolean ignoreEmptySmartNameValues) {
		this.ignoreEmptySmartNameValues = ignoreEmptySmartNameValues;
	}

	public void setMultivalueHandlingMode(MultiValueHandling multivalueHandlingMode) {
		this.multivalueHandlingMode = multivalueHandlingMode;
	}

	public boolean containsSmartName(String text) {
		return encoding.containsSmartName(text);
	}

	/**
	 * The result of the first provider that handles the smart name.
	 */
	public SmartNameResult resolveSmartName(AppContext ctx, SmartName smartName) {
		SmartNameResult result = null;
		for (SmartNameProvider provider : providers) {
			result = provider.resolveSmartName(ctx, smartName, this);
			if (result != null) {
				break;
			}
		}
		if (result == null) {
			if (ignoreEmptySmartNameValues) {
				return SmartNameResult.notResolved();
			}
			throw new WebCenterRemoteException(SmartNameErrorTags.SMARTNAME_NOT_RESOLVED.parameterize(smartName.getFullName()));
		}
		if (!ignoreEmptySmartNameValues && result.isResolved() && !result.isIgnoredSmartName()) {
			List<String> values = result.getResolvedValues();
			if (values.isEmpty()) {
				throw new WebCenterRemoteException(SmartNameErrorTags.SMARTNAME_VALUES_EMPTY.parameterize(smartName.getFullName()));
			}
			if (values.stream().noneMatch(StringUtils::checkForValue)) {
				throw new WebCenterRemoteException(SmartNameErrorTags.SMARTNAME_VALUE_EMPTY.parameterize(smartName.getFullName()));
			}
		}
		return result;
	}

	/**
	 * The text with its smart names replaced by their values. A smart name with several values
	 * gives one text per value (or one value joined with pipes, see MultiValueHandling); a smart name
	 * without value becomes "", and an ignored smart name stays in the text as it is.
	 */
	public Collection<String> resolveContainingSmartNames(AppContext ctx, String text) {
		List<String> results = new ArrayList<>();
		results.add("");
		if (text == null) {
			return results;
		}
		for (SmartNameStringPart part : encoding.decodeSmartNameString(text)) {
			List<String> values;
			if (part.isTextPart()) {
				values = List.of(part.getAsText());
			} else {
				SmartNameResult result = resolveSmartName(ctx, part.getAsSmartName());
				if (result.isIgnoredSmartName()) {
					values = List.of(encoding.encodeSmartNameStringSingleSmartName(part.getAsSmartName()));
				} else if (result.getResolvedValues().isEmpty()) {
					values = List.of("");
				} else if (multivalueHandlingMode == MultiValueHandling.SIMPLEPIPEDCONCATENATE) {
					values = List.of(MultiValueStringUtil.merge(result.getResolvedValues()));
				} else {
					values = result.getResolvedValues();
				}
			}
			List<String> combined = new ArrayList<>(results.size() * values.size());
			for (String prefix : results) {
				for (String value : values) {
					combined.add(prefix + value);
				}
			}
			results = combined;
		}
		return results;
	}

	/**
	 * Applies the function to the text parts and smart names of the text, and first, through the
	 * providers, to the smart names nested in the arguments of each smart name.
	 */
	public String modifySmartNameEncodedStringRecursive(AppContext ctx, String text, RecursiveModificationFunction function) {
		return encoding.modifySmartNameEncodedString(text, new SmartNameEncoding.ModificationFunction() {
			@Override
			public SmartName modifySmartName(SmartName smartName) {
				for (SmartNameProvider provider : providers) {
					provider.visitChildSmartNames(ctx, smartName, SmartNameResolver.this, function);
				}
				return function.modifySmartName(smartName);
			}

			@Override
			public String modifyText(String textPart) {
				return function.modifyText(textPart);
			}
		});
	}
}
