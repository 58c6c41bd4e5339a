package com.dorviza.webcenter.dictionarysuggestions;

import com.dorviza.webcenter.src.root.BaseObject;

import java.sql.Timestamp;

import lombok.Getter;
import lombok.Setter;

/**
 * A word suggested for a spelling dictionary (table Dictionary_Suggestions): who asked for it, in
 * which language and context, and how an administrator answered. Status and type hold the codes
 * of DictionaryMgrTMBean.STATUS and TYPE. The word status and the creator and approver names are
 * display values filled in for a caller, not stored.
 */
@Getter
@Setter
public class DictionarySuggestions extends BaseObject {

	private static final long serialVersionUID = 1L;

	private String word;
	private String language;
	private Timestamp createdDate;
	private String comment;
	private String creatorId;
	private int status;
	private int type;
	private String suggestionContext;
	private String contextType;
	private String approverId;
	private String approvalComment;
	private String approvalLanguage;
	private Timestamp approvalDate;

	private String wordStatus;
	private String creatorName;
	private String approverName;
}
