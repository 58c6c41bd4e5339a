package com.dorviza.webcenter.audittrail;

import com.dorviza.util.PagedResultWrapper;
import com.dorviza.webcenter.src.root.view.HistoryRecordView;

import java.util.List;

/** AuditTrailResultWrapper.java
 * Paged result wrapper for audit trail history records.
 *
*/
public class AuditTrailResultWrapper<T extends HistoryRecordView> extends PagedResultWrapper<T>{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Restricted to HistoryRecordView subtypes, such as DocumentHistoryView, so only history
	 * records are paged by this wrapper.
	 */
	public AuditTrailResultWrapper(int totalAmount, List<T> results) {
		super(totalAmount, results);
	}

	/** A result without records. */
	public static <T extends HistoryRecordView> AuditTrailResultWrapper<T> empty() {
		return new AuditTrailResultWrapper<>(0, List.of());
	}
	
	
}
