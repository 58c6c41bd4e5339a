package com.dorviza.webcenter.doctypes;

/**
 * The plugin of the CHILI package document type; the views are made as in TransformPlugin.
 */
public class ChiliPackagePlugin extends TransformPlugin {

	@Override
	public String getPluginName() {
		return CHILI_PLUGINNAME;
	}
}
