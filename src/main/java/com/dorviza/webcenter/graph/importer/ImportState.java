/*
 * Six flags that all start false; each mark method sets one to true and none clears it, so a state
 * only moves forward. Only beforeDependentsDone and handled can be read back through this class.
 */
package com.dorviza.webcenter.graph.importer;

/**
 * How far the import of one source reference has come, and how it ended.
 */
public class ImportState {

	private boolean beforeDependentsDone;
	private boolean handled;
	private boolean skipped;
	private boolean rejected;
	private boolean inserted;
	private boolean updated;

	public boolean isBeforeDependentsDone() {
		return beforeDependentsDone;
	}

	public void markBeforeDependentsDone() {
		beforeDependentsDone = true;
	}

	public boolean isHandled() {
		return handled;
	}

	public void markHandled() {
		handled = true;
	}

	public void markSkipped() {
		skipped = true;
	}

	public void markRejected() {
		rejected = true;
	}

	public void markInserted() {
		inserted = true;
	}

	public void markUpdated() {
		updated = true;
	}
}
