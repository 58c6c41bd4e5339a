package com.dorviza.webcenter.enums;

import com.dorviza.webcenter.customization.Color;
import com.dorviza.webcenter.history.util.CustomizationHumanReadableUtil;

/**
 * The customizable colors, by their Color.ID, with the label the history shows for them.
 */
public enum CustomizationColorOptions {
	SELECTED_FOLDER_COLOR(Color.ID.SELECTED_FOLDER_COLOR),
	MENU_COLOR(Color.ID.MENU_COLOR),
	FOOTER_COLOR(Color.ID.FOOTER_COLOR),
	LOGIN_FOOTER_COLOR(Color.ID.LOGIN_FOOTER_COLOR),
	PRIMARY_BUTTON_COLOR(Color.ID.PRIMARY_BUTTON_COLOR),
	DEFAULT_BUTTON_COLOR(Color.ID.DEFAULT_BUTTON_COLOR),
	LINK_COLOR(Color.ID.LINK_COLOR),
	LINK_HOVER_COLOR(Color.ID.LINK_HOVER_COLOR),
	ACTIVE_MENU_COLOR(Color.ID.ACTIVE_MENU_COLOR),
	PAGEBUILDER_MENU_COLOR(Color.ID.PAGEBUILDER_MENU_COLOR);

	private final String id;

	CustomizationColorOptions(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return CustomizationHumanReadableUtil.getColorName(id);
	}

	/** The label of the color with this id; an unknown id is returned as it is. */
	public static String getLabelById(String id) {
		for (CustomizationColorOptions option : values()) {
			if (option.id.equals(id)) {
				return option.getLabel();
			}
		}
		return id;
	}
}
