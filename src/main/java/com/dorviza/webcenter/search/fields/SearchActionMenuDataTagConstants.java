/*
 * Holds the string tag names for search action menu data: type_ tags mark the object kind, doc_
 * and proj_ tags mark document and project conditions, and two tags mark created or not created.
 */
package com.dorviza.webcenter.search.fields;

public abstract class SearchActionMenuDataTagConstants {

	/**
	 * The private constructor together with the abstract modifier means the class cannot be
	 * instantiated or extended from outside, so it serves only to hold the constants.
	 */
	private SearchActionMenuDataTagConstants() {}

	public static final String TAG_ISDOC = "type_doc";
	public static final String TAG_ISPROJ = "type_proj";
	public static final String TAG_ISTASK = "type_task";
	public static final String TAG_ISSTAGEAPPROVER = "type_stageapprover";
	public static final String TAG_NOTURL = "doc_notURL";
	public static final String TAG_HAS3DVIEW = "doc_has3Dview";
	public static final String TAG_HASACADOPENTYPE = "doc_hasArtiosCADOpenType";
	public static final String TAG_NOTLOCKED = "doc_notLocked";
	public static final String TAG_CANDELETE = "doc_canDelete";
	public static final String TAG_NOTLOCKEDBYCURRENTUSER = "doc_notLockedByCurrentUser";
	public static final String TAG_USERCANAPPROVE = "doc_userCanApprove";
	public static final String TAG_MANAGERINONEOFPROJECTS = "doc_mgrInOneOfProjects";
	public static final String TAG_ISLATEST = "doc_islatest";
	public static final String TAG_PROJECTCANUPLOAD = "proj_projectCanUpload";
	public static final String TAG_CREATED = "created";
	public static final String TAG_NOT_CREATED = "not_created";

}
