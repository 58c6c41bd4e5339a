package com.dorviza.webcenter.doctypes;

/**
 * The plugin of the viewable graphics document types; the views are made as in TransformPlugin.
 */
public class GraphicsPlugin extends TransformPlugin {
}
