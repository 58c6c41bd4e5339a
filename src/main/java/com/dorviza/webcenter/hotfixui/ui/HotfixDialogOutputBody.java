/*
 * Shows the final result of an installation. An animated icon fills the center and starts playing
 * at once. Below it sit a bold 30pt message and an optional description, both centered. A null
 * description adds no description label and raises the bottom padding from 25 to 45 to make up for
 * the missing line.
 */
package com.dorviza.webcenter.hotfixui.ui;

import com.dorviza.webcenter.hotfixinstaller.list.Hotfix;
import com.dorviza.webcenter.hotfixui.ui.animatedicons.AnimatedIcon;
import com.dorviza.webcenter.hotfixui.ui.animatedicons.AnimatedIconEnum;
import com.dorviza.webcenter.hotfixui.ui.animatedicons.AnimatedIconFactory;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 
 * this is the body of a hotfix installation output from a finished process.
 *
 */
public class HotfixDialogOutputBody extends JPanel {

	public HotfixDialogOutputBody(Hotfix hotfix, HotfixDialogTheme theme, AnimatedIconEnum iconType, String message, String description) {
		super();
		
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(30,0,0,0));
	
		// The factory picks the animation for iconType, such as a success or failure icon.
		AnimatedIcon icon = AnimatedIconFactory.create(iconType);
		add(icon, BorderLayout.CENTER);
		icon.start();
		
		JLabel messageLabel = new JLabel(message);
		messageLabel.setFont(theme.font.deriveFont(Font.BOLD).deriveFont(30f));
		messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		// Null is mapped to an empty string here, but the label is only added further down when
		// description is non-null.
		JLabel descriptionLabel = new JLabel(description==null ? "" : description);
		descriptionLabel.setFont(theme.font);
		descriptionLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		
		JPanel messages = new JPanel();
		messages.setBorder(BorderFactory.createEmptyBorder(10, 20, description==null ? 45 : 25, 20));
		messages.setOpaque(false);
		
		BoxLayout boxLayout = new BoxLayout(messages, BoxLayout.Y_AXIS);
		messages.setLayout(boxLayout);
		
		// An alignmentX of 0.5 centers each label in the Y-axis BoxLayout. The
		// SwingConstants.CENTER set earlier only centers the text inside the label.
		messageLabel.setAlignmentX(0.5f);
		messages.add(messageLabel);
		
		if(description!=null) {
			descriptionLabel.setAlignmentX(0.5f);
			messages.add(descriptionLabel);
		}
		
		
		
		add(messages, BorderLayout.SOUTH);
		
		

	}
	
	

}
