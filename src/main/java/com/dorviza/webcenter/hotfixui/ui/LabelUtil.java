package com.dorviza.webcenter.hotfixui.ui;

import javax.swing.JTextPane;

/**
 * HTML labels whose text can be selected and copied.
 */
public final class LabelUtil {

	private LabelUtil() {}

	/**
	 * A read-only, borderless HTML pane showing the given body markup.
	 */
	public static JTextPane makeSelectableLabel(String html) {
		JTextPane pane = new JTextPane();
		pane.setContentType("text/html");
		pane.setText("<html><body>" + html + "</body></html>");
		pane.setEditable(false);
		pane.setBorder(null);
		return pane;
	}

	public static String escapeHTML(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
}
