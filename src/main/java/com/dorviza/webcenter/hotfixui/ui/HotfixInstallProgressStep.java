/*
 * Shows one row of installation progress: an animated state icon on the west, the step label in
 * the center, and an east slot. The east slot holds either a progress bar or a delayed message
 * label. toggleMessageVsProgressBar swaps between the two and stops any pending message timer.
 * Each icon change stops and removes the previous icon. dispose releases the current icon and
 * timer.
 */
package com.dorviza.webcenter.hotfixui.ui;

import com.dorviza.webcenter.hotfixui.ui.animatedicons.AnimatedIcon;
import com.dorviza.webcenter.hotfixui.ui.animatedicons.AnimatedIconEnum;
import com.dorviza.webcenter.hotfixui.ui.animatedicons.AnimatedIconFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

public class HotfixInstallProgressStep extends JPanel implements IDisposable {
	private AnimatedIcon lastIcon;
	private JLabel label;
	/**
	 * Records which component is in the east slot. It starts true because the constructor adds the
	 * progress bar there, while messagelabel is created but not added.
	 */
	private boolean currentEastIsProgressBar;
	private JLabel messagelabel;
	private JProgressBar progressBar;
	private Timer showMessageTimer;
	
	public HotfixInstallProgressStep(HotfixDialogTheme theme) {
		super();
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		// Called before the label exists. This is fine because cleanupIcon finds lastIcon still
		// null on this first call.
		setProgressStepIcon(AnimatedIconEnum.TODO);
		label = new JLabel();
		label.setFont(theme.font);
		label.setBorder(BorderFactory.createEmptyBorder(0,10,0,0));
		add(label, BorderLayout.CENTER);
		
		// The range 0 to 1000 lets a 0 to 1 fraction map at three-digit resolution. For example,
		// 0.4567 maps to 456.
		progressBar = new JProgressBar(0,1000);
		progressBar.setPreferredSize(new Dimension(200,20));
		progressBar.setVisible(false);
		add(progressBar, BorderLayout.EAST);
		currentEastIsProgressBar = true;
		
		
		messagelabel = new JLabel();
		messagelabel.setPreferredSize(new Dimension(200,20));
		messagelabel.setFont(theme.font);
		messagelabel.setBorder(BorderFactory.createEmptyBorder(0,10,0,0));
		
		
	}
	
	private void toggleMessageVsProgressBar(boolean useProgressBar) {
		// The timer is stopped on every call, even when no swap happens. Once any progress-bar
		// method runs or a new message is set, a pending or repeating message stops updating.
		stopMessageTimer();
		
		if(currentEastIsProgressBar == useProgressBar) {
			return;
		}

		currentEastIsProgressBar = useProgressBar;
		if(useProgressBar) {
			remove(messagelabel);
			add(progressBar, BorderLayout.EAST);
			
		}
		else {
			remove(progressBar);
			add(messagelabel, BorderLayout.EAST);
		}
		// Re-lays out the row after the swap so the new east component gets its size.
		validate();
	}

	public void setProgressStepLabel(String label) {
		this.label.setText(label);
	}
	
	/**
	 * set this step's icon
	 * @param icon
	 */
	public void setProgressStepIcon(AnimatedIconEnum icon) {
		// The old icon is stopped and removed first, so its animation does not keep running and
		// only one icon stays in the west slot.
		cleanupIcon();

		AnimatedIcon animIcon = AnimatedIconFactory.create(icon);
		animIcon.setOpaque(false);
		animIcon.setPreferredSize(new Dimension(20,20));
		animIcon.start();
		
		lastIcon = animIcon;
		add(animIcon, BorderLayout.WEST);
		validate();
		
	}
	
	/**
	 * set to indeterminate progress
	 */
	public void setProgressStepProgressIndeterminate() {
		toggleMessageVsProgressBar(true);
		add(progressBar, BorderLayout.EAST);
		progressBar.setVisible(true);
		progressBar.setIndeterminate(true);
	}

	/**
	 * Hide progress bar
	 */
	public void setProgressStepProgressHidden() {
		toggleMessageVsProgressBar(true);
		progressBar.setVisible(false);
	}
	
	/**
	 * Set progress bar percentage, from 0 to 1
	 * @param amount
	 */
	public void setProgressStepProgressAmount(float amount) {
		toggleMessageVsProgressBar(true);
		progressBar.setVisible(true);
		// The cast truncates, so 0.9999 becomes 999. The bar's default model clamps values outside
		// 0 to 1000.
		progressBar.setValue((int)(amount * 1000f));
	}
	
	public void setProgressMessage(String message) {
		toggleMessageVsProgressBar(false);
		// The label is cleared so the previous message does not show during the delay before the
		// new one appears.
		messagelabel.setText("");
		// The text appears after 2.5 s. The timer repeats and re-sets the same text until the next
		// switch or dispose stops it.
		showMessageTimer = new Timer(2500, e->{
			messagelabel.setText(message);
		});
		showMessageTimer.start();
	}
	
	private void cleanupIcon() {
		if(lastIcon!=null) {
			lastIcon.stop();
			AnimatedIcon currentLastIcon = lastIcon;
			lastIcon = null;
			remove(currentLastIcon);
		}
	}
	
	/**
	 * Stops the current icon's animation and the message timer. The row's components stay in
	 * place.
	 */
	@Override
	public void dispose() {
		cleanupIcon();
		stopMessageTimer();
	}

	private void stopMessageTimer() {
		if(showMessageTimer != null) {
			showMessageTimer.stop();
			showMessageTimer = null;
		}
	}
	
}
