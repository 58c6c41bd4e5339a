/*
 * Public, mutable size, color, font and mode settings read by the dialog panels. font starts null
 * and must be set before any panel is built.
 */
package com.dorviza.webcenter.hotfixui.ui;

import java.awt.Color;
import java.awt.Font;

public class HotfixDialogTheme {
	public int windowWidth = 900;
	public int windowHeight = 600;
	public Color headerColor = new Color(68, 75, 83);
	public int headerHeight = 200;
	public Font font;
	public Color backgroundColor = new Color(254,254,254);
	public Color themeColor = new Color(0,192,60);
	public boolean interactive = true;
	
}
