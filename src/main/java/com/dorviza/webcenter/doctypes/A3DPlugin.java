package com.dorviza.webcenter.doctypes;

/**
 * The plugin of the 3D document type: its CAD work goes through the CadX server, as in
 * CADXPlugin.
 */
public class A3DPlugin extends CADXPlugin {

	@Override
	public String getPluginName() {
		return ARTIOSCAD_A3D_PLUGINNAME;
	}
}
