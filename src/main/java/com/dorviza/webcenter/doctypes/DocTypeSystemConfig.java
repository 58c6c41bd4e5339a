/*
 * Holds five boolean settings for document types in blank projects and for autonaming, each stored
 * under a fixed WC_ key in a TypeAwareProperties map. The constructor seeds every key with false;
 * each getter reads its key as a Boolean and passes the matching false constant as fallback, and
 * each setter overwrites the key.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.webcenter.shared.util.TypeAwareProperties;

public class DocTypeSystemConfig extends TypeAwareProperties {


	private static final long serialVersionUID = 1L;
	//Default values
	private static final boolean defaultAutonameDocInBlankProject = false;
	private static final boolean defaultAttCatDocInBlankProject = false;
	private static final boolean defaultTaskDocInBlankProject = false;
	private static final boolean defaultTaskDocVersionInBlankProject = false;
	private static final boolean defaultDocAutonameTypeSpecific = false;
	
	/**
	 * Because the keys are seeded, a freshly built config already holds an explicit false entry
	 * for every setting.
	 */
	public DocTypeSystemConfig() {
		put("WC_DOCTYPE_AUTONAME_BLANK_PROJECT", defaultAutonameDocInBlankProject);
		put("WC_DOCTYPE_CATEGORY_BLANK_PROJECT", defaultAttCatDocInBlankProject);
		put("WC_DOCTYPE_STARTTASK_NEW_BLANK_PROJECT", defaultTaskDocInBlankProject);
		put("WC_DOCTYPE_STARTTASK_VERSION_BLANK_PROJECT", defaultTaskDocVersionInBlankProject);
		put("WC_AUTONAME_INCLUDE_DOCTYPE", defaultDocAutonameTypeSpecific);
	}
	
	public boolean isAutonameDocInBlankProject() {
		return get("WC_DOCTYPE_AUTONAME_BLANK_PROJECT", Boolean.class, defaultAutonameDocInBlankProject);
	}
	
	public void setAutonameDocInBlankProject(boolean enabled) {
		put("WC_DOCTYPE_AUTONAME_BLANK_PROJECT", enabled);
	}
	
	public boolean applyAttCatToDocInBlankProject() {
		return get("WC_DOCTYPE_CATEGORY_BLANK_PROJECT", Boolean.class, defaultAttCatDocInBlankProject);
	}
	
	public void setAttCatToDocInBlankProject(boolean enabled) {
		put("WC_DOCTYPE_CATEGORY_BLANK_PROJECT", enabled);
	}
	
	public boolean applyTaskToDocInBlankProject() {
		return get("WC_DOCTYPE_STARTTASK_NEW_BLANK_PROJECT", Boolean.class, defaultTaskDocInBlankProject);
	}
	
	public void setTaskToDocInBlankProject(boolean enabled) {
		put("WC_DOCTYPE_STARTTASK_NEW_BLANK_PROJECT", enabled);
	}
	
	public boolean applyTaskToDocVersionInBlankProject() {
		return get("WC_DOCTYPE_STARTTASK_VERSION_BLANK_PROJECT", Boolean.class, defaultTaskDocVersionInBlankProject);
	}
	
	public void setTaskToDocVersionInBlankProject(boolean enabled) {
		put("WC_DOCTYPE_STARTTASK_VERSION_BLANK_PROJECT", enabled);
	}
	
	/**
	 * Backed by WC_AUTONAME_INCLUDE_DOCTYPE, whose key lacks the WC_DOCTYPE_ prefix that the other
	 * four keys share.
	 */
	public boolean isDocAutonameTypeSpecific() {
		return get("WC_AUTONAME_INCLUDE_DOCTYPE", Boolean.class, defaultDocAutonameTypeSpecific);
	}
	
	public void setDocAutonameTypeSpecific(boolean isSpecific) {
		put("WC_AUTONAME_INCLUDE_DOCTYPE", isSpecific);
	}

	

}
