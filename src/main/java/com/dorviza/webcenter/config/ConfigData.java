package com.dorviza.webcenter.config;

import java.io.Serializable;
import java.util.Map;
import java.util.Vector;

/**
 * Holds configuration data loaded and used by WebCenter
 * 
 */
public class ConfigData implements Serializable {

	/**
	 * Changing this value makes instances serialized with the current one fail to deserialize.
	 */
	private static final long serialVersionUID = -9094008535820187432L;

	/**
	 * Stays null until set; the getter then answers "Default" rather than null.
	 */
	private String viewGenerationTicket = null;

	/**
	 * a list of all graphic extensions that are supported
	 */
	private Vector<String> supportedDesktopGraphicExtList = null;

	/**
	 * a list of all graphic Digital Film extensions that are supported
	 */
	private Vector<String> supportedDigitalFilmExtList = null;

	/**
	 * export and other tickets for files that are not supported by graphic
	 * server but can be opened in the desktop client (e.g. DrawStream, Quark,
	 * PDF and others)
	 */
	private Map<String, String> supportedViewableOtherExtTicketMap = null;

	/**
	 * the number of view files to keep
	 */
	private int nrViewFilesToKeep;

	/**
	 * @return a list of all graphic extensions that are supported
	 */
	public Vector<String> getSupportedDesktopGraphicsList() {
		// Returns the stored vector itself, so edits made through it change this configuration. It
		// is null until the setter has run, as with the other two getters.
		return supportedDesktopGraphicExtList;
	}

	/**
	 * @return a list of all Digital Film extensions that are supported
	 */
	public Vector<String> getDigitalFilmExtensionsList() {
		return supportedDigitalFilmExtList;
	}

	/**
	 * @return export and other tickets for files that are not supported by
	 *         graphic server but can be opened in the desktop client (e.g.
	 *         DrawStream, Quark, PDF and others)
	 */
	public Map<String, String> getViewableOtherExtensionsMap() {
		return supportedViewableOtherExtTicketMap;
	}

	public void setViewGenerationTicket(String viewGenerationTicket) {
		this.viewGenerationTicket = viewGenerationTicket;
	}

	/**
	 * Stores the caller's collection, not a copy, as do the other two setters. Later changes by
	 * the caller show up here.
	 */
	public void setSupportedDesktopGraphicsList(Vector<String> supportedDesktopGraphicExtList) {
		this.supportedDesktopGraphicExtList = supportedDesktopGraphicExtList;
	}

	public void setDigitalFilmExtensionsList(Vector<String> supportedDigitalFilmExtList) {
		this.supportedDigitalFilmExtList = supportedDigitalFilmExtList;
	}

	public void setViewableOtherExtensionsMap(Map<String, String> supportedViewableOtherExtTicketMap) {
		this.supportedViewableOtherExtTicketMap = supportedViewableOtherExtTicketMap;
	}

	/**
	 * @return the viewGenerationTicket, or "Default" if none is set
	 */
	public String getViewGenerationTicket() {
		return viewGenerationTicket == null ? "Default" : viewGenerationTicket;
	}
	
	/**
	 * Set the number of view files to keep
	 * @param nrViewFilesToKeep The number of view files to keep
	 */
	public void setNrViewFilesToKeep(int nrViewFilesToKeep){
		// No range check: zero or negative values are kept as given. If this is never called, the
		// value is 0.
		this.nrViewFilesToKeep = nrViewFilesToKeep;
	}
	
	/**
	 * @return The number of view files to keep
	 */
	public int getNrViewFilesToKeep(){
		return this.nrViewFilesToKeep;
	}

}
