package com.dorviza.webcenter.indesign;

import java.io.Serializable;
import java.util.Optional;

import lombok.Getter;

/**
 * The state of one InDesign Server as its status script reported it to this WebCenter server,
 * with the settings read from it when they are known (null otherwise).
 */
@Getter
public class InDesignServerState implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String status;
	private final String wcrServerName;
	private final InDesignServerSettings settings;

	public InDesignServerState(String status, String wcrServerName, Optional<InDesignServerSettings> settings) {
		this.status = status;
		this.wcrServerName = wcrServerName;
		this.settings = settings.orElse(null);
	}
}
