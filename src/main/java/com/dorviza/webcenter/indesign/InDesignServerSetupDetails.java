/*
 * Holds a snapshot of the InDesign Server setup of one WebCenter server: connection counts, the
 * open and closed connections, and the details of each server with its script history and reported
 * state. Lombok writes the accessors of the nested types; the outer class writes its count
 * accessors by hand.
 */
package com.dorviza.webcenter.indesign;

import java.io.Serializable;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * What the InDesign Server setup of one WebCenter server holds: its connections and its servers.
 */
@Getter
@Setter
public class InDesignServerSetupDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private String wcrServerName;
	private String wcrServerSession;
	/**
	 * Set apart from the lists below; nothing in this class derives a count from the size of its
	 * list.
	 */
	private int nOpenConnections;
	private int nClosedConnections;
	private List<InDesignServerConnectionDetails> openConnections;
	private List<InDesignServerConnectionDetails> closedConnections;
	private List<InDesignServerDetails> serverDetails;

	/**
	 * Named with a lowercase n after get and set, so callers must use exactly these names.
	 */
	public int getnOpenConnections() {
		return nOpenConnections;
	}

	public void setnOpenConnections(int nOpenConnections) {
		this.nOpenConnections = nOpenConnections;
	}

	public int getnClosedConnections() {
		return nClosedConnections;
	}

	public void setnClosedConnections(int nClosedConnections) {
		this.nClosedConnections = nClosedConnections;
	}

	/**
	 * One connection (a document session) of the pool.
	 */
	@Getter
	@Setter
	public static class InDesignServerConnectionDetails implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private long serverDocId;
		/** -1 when the connection has no session. */
		private long sessionID;
		private boolean open;
		private Duration timeToLive;
		private String serverUrl;
		private Date openDate;
		private Date closedDate;
		private String workspacePath;
		private String artworkDocName;
		private String docVersionId;
	}

	/**
	 * One InDesign Server in use.
	 */
	@Getter
	@Setter
	public static class InDesignServerDetails implements Serializable {

		private static final long serialVersionUID = 1L;

		private String serverUrl;
		private List<Long> orphanedServerDocIds;
		private List<String> connectionLocks;
		/**
		 * Newest first and bounded by the capacity it was made with; older scripts have already
		 * been dropped.
		 */
		private InDesignServerScriptHistory scriptHistory;
		/**
		 * Its settings are null when they could not be read from the server.
		 */
		private InDesignServerState serverState;
	}
}
