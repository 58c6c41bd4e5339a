package com.dorviza.webcenter.doctypes;

/**
 * The plugin of the zipped Collada document type; it serves the perspectives as ColladaPlugin does.
 */
public class ZippedColladaPlugin extends ColladaPlugin {

	@Override
	public String getPluginName() {
		return ZIPPED_COLLADA_PLUGINNAME;
	}
}
