/*
 * Builds the top banner of the hotfix dialog from a Hotfix and a theme. The theme sets the
 * banner's size, background and fonts. A logo sits on the left. The rest holds an HTML text pane
 * with the hotfix short id, release version and summary, and above it a red tag naming the server
 * part or parts the installer covers.
 */
package com.dorviza.webcenter.hotfixui.ui;

import com.dorviza.webcenter.hotfixinstaller.list.Hotfix;
import com.dorviza.webcenter.hotfixinstaller.list.HotfixDisplayUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public class HotfixDialogHeader extends JPanel {

	public HotfixDialogHeader(Hotfix hotfix, HotfixDialogTheme theme) {
		super();
		setPreferredSize(new Dimension(theme.windowWidth, theme.headerHeight));
		setLayout(new BorderLayout());
		setBackground(theme.headerColor);
		
		JPanel detailsPanel = new JPanel();
		detailsPanel.setLayout(new BorderLayout());
		detailsPanel.setBorder(BorderFactory.createEmptyBorder(35,20,0,30));
		detailsPanel.setOpaque(false);
		add(detailsPanel, BorderLayout.CENTER);
		
		JLabel image = new JLabel(new ImageIcon(HotfixDialogHeader.class.getResource("/com/dorviza/webcenter/hotfixui/images/logo3.png")));
		image.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		add(image, BorderLayout.WEST);
		
		
		
		// The title and summary are escaped before they are wrapped in the font and div markup, so
		// any markup characters in the hotfix data show as literal text.
		JTextPane name = LabelUtil.makeSelectableLabel(
				"<font size='23' color='white'>" + LabelUtil.escapeHTML(
						"Hotfix " + HotfixDisplayUtils.toShortId(hotfix.id)
					+ " for WebCenter " + hotfix.releasedVersion
				) + "</font>"
				+ "<div style='margin-top:10px'><font size='5' color='white'>" 
				+ LabelUtil.escapeHTML(hotfix.summary)
			+ "</font></div>");
		// With this property the pane renders in the font set on the next line rather than the
		// HTML kit's default font.
		name.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
		name.setFont(theme.font);
		name.setOpaque(false);
		name.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		detailsPanel.add(name, BorderLayout.CENTER);

		JPanel headerTagPanel = new JPanel();
		headerTagPanel.setOpaque(false);
		headerTagPanel.setLayout(new BoxLayout(headerTagPanel, BoxLayout.X_AXIS));
		// The tag goes in its own X-axis BoxLayout panel in the north slot. This keeps the label
		// at its preferred width instead of letting BorderLayout stretch it across the whole row.
		detailsPanel.add(headerTagPanel, BorderLayout.NORTH);

		// Two installer parts win, whatever currentInstallerPart says. Otherwise
		// currentInstallerPart picks "web" or "app", and it must not be null on that path because
		// equals is called on it. Any other value leaves the text empty, so only the red padding
		// shows.
		String partLabelText = "";
		if(hotfix.installerParts.size()==2) {
			partLabelText = "Web server + Application server";
		}
		else if(hotfix.currentInstallerPart.equals("web")) {
			partLabelText = "Web server";
		}
		else if(hotfix.currentInstallerPart.equals("app")) {
			partLabelText = "Application server";
		}
		
		JLabel hotfixPart = new JLabel(partLabelText);
		hotfixPart.setBorder(BorderFactory.createEmptyBorder(3,8,3,8));
		hotfixPart.setBackground(new Color(255,32,32));
		hotfixPart.setForeground(Color.white);
		hotfixPart.setOpaque(true);
		hotfixPart.setFont(theme.font.deriveFont(Font.BOLD));
		
		headerTagPanel.add(hotfixPart);
		
		
	}
	
}
