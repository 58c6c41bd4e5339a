package com.dorviza.webcenter.renderfw.romd;

/**
 * The per-field settings of a ROMD search configuration (search_<index id>.xml).
 */
public enum ROMDSettingNames {
	CRAWLTYPE,
	PUBLICID,
	SEARCHTYPE,
	DISPLAYTYPE,
	COLUMNLABEL,
	DESIGNPANELTYPE,
	UNITINFO,
	DATATYPE
}
