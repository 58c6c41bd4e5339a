package com.dorviza.webcenter.approval;

import com.dorviza.webcenter.src.root.PageListUserApproval;

import java.io.Serializable;

/**
 * DTO for passing approval info.<br>
 * Contains an approval object and its pre-formatted approval date
 * 
 */
public record ApprovalDTO(PageListUserApproval approval, String approvedDateString) implements Serializable {
	/**
	 * An explicit serialVersionUID keeps the serialized form's identity stable when this record is
	 * recompiled.
	 */
	private static final long serialVersionUID = 1L;
}
