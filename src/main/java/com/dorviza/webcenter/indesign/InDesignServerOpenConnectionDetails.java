package com.dorviza.webcenter.indesign;

import java.io.Serializable;

import lombok.Getter;

/**
 * A connection just opened on an InDesign Server: its id, to name it in later calls, and the
 * document it opened.
 */
@Getter
public class InDesignServerOpenConnectionDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String connectionId;
	private final InDesignDocument indesignDocument;

	public InDesignServerOpenConnectionDetails(String connectionId, InDesignDocument indesignDocument) {
		this.connectionId = connectionId;
		this.indesignDocument = indesignDocument;
	}
}
