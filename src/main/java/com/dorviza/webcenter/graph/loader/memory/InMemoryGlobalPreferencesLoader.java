/*
 * Serves global preferences from the in-memory model and routes each preference type to its own
 * injected in-memory sub-loader. getPreferencesLoader and getPreferencesSaver both go through one
 * private switch. Keys and IDs are looked up by the same load call. Saving writes imported values
 * into the object already held rather than replacing it, so code that still holds that object sees
 * the change.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.enums.GlobalPreferenceType;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.loader.IGlobalPreferencesLoader;
import com.dorviza.webcenter.graph.loader.memory.preferences.InMemoryDocTypesLoader;
import com.dorviza.webcenter.graph.loader.memory.preferences.InMemoryGeneralPreferencesLoader;
import com.dorviza.webcenter.graph.loader.memory.preferences.InMemoryNotificationSettingsLoader;
import com.dorviza.webcenter.graph.loader.memory.preferences.InMemoryPasswordSettingsLoader;
import com.dorviza.webcenter.graph.loader.memory.preferences.InMemorySecuritySettingsPreferencesLoader;
import com.dorviza.webcenter.graph.loader.memory.preferences.InMemoryStructuredContentConfigLoader;
import com.dorviza.webcenter.graph.saver.IEntitySaver;
import com.dorviza.webcenter.graph.saver.IGlobalPreferencesSaver;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.util.Optional;

public class InMemoryGlobalPreferencesLoader extends InMemoryLoader<GlobalPreferences> implements IEntitySaver<GlobalPreferences>, IGlobalPreferencesLoader, IGlobalPreferencesSaver {

	@Inject
	protected Operator operator;
	@Inject
	private InMemoryGeneralPreferencesLoader generalPreferencesLoader;
	@Inject
	private InMemoryDocTypesLoader docTypePreferencesLoader;
	@Inject
	private InMemoryPasswordSettingsLoader passwordSettingsLoader;
	@Inject
	private InMemoryStructuredContentConfigLoader structuredContentConfigLoader;
	@Inject
	private InMemoryPCMConfigurationLoader pcmConfigurationLoader;
	@Inject
	private InMemoryNotificationSettingsLoader notificationSettingsLoader;
	@Inject
	private InMemorySecuritySettingsPreferencesLoader securitySettingsLoader;


	@Override
	protected EntityType getType() {
		return EntityType.GLOBAL_PREFERENCES;
	}

	@Override
	public Operator getOperator() {
		return operator;
	}

	/**
	 * Copies from source into target, so the object held by the model is the one that changes.
	 */
	public void copy(GlobalPreferences source, GlobalPreferences target) {
		target.copy(source);
	}

	/**
	 * The model holds the whole preferences object, so every type is saved by copying the imported
	 * data into the object the model holds.
	 */
	@Override
	public GlobalPreferences update(GlobalPreferences data, ImportData<GlobalPreferences> existing) {
		copy(data, existing.getData());
		// Returns the held object, not the imported argument, so callers keep working with the
		// model's instance.
		return existing.getData();
	}

	@Override
	public Optional<GlobalPreferences> loadKey(String key) {
		// A key and an ID go through the same lookup, so either one resolves against the same
		// index.
		return load(key);
	}

	@Override
	public Optional<GlobalPreferences> loadId(String id) {
		return load(id);
	}

	@Override
	public IGlobalPreferencesLoader getPreferencesLoader(GlobalPreferenceType type) {
		// The same sub-loader instance is returned for loading and saving.
		return getLoader(type);
	}

	@Override
	public IGlobalPreferencesSaver getPreferencesSaver(GlobalPreferenceType type) {
		return getLoader(type);
	}

	/**
	 * Every sub-loader is returned as this class, so each must extend it; that is what lets one
	 * value serve as both an IGlobalPreferencesLoader and an IGlobalPreferencesSaver.
	 */
	private InMemoryGlobalPreferencesLoader getLoader(GlobalPreferenceType type) {
		switch (type) {
			case GENERAL_PREFERENCES:
				return generalPreferencesLoader;
			case DOC_TYPES:
				return docTypePreferencesLoader;
			case PASSWORD_SETTINGS:
				return passwordSettingsLoader;
			case SECURITY_SETTINGS:
				return securitySettingsLoader;
			case STRUCTURED_CONTENT_CONFIGURATION:
				return structuredContentConfigLoader;
			case PCM_CONFIGURATION:
				return pcmConfigurationLoader;
			case NOTIFICATIONS:
				return notificationSettingsLoader;
			// A type with no case, such as a newly added enum value, throws
			// WebCenterRemoteException tagged INVALIDPARAMETER; supporting a type needs both a
			// case here and an injected loader field.
			default:
				throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, String.format("No loader for type %s", type.getName()));
		}
	}
}
