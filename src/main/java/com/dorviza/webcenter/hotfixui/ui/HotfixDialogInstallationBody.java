/*
 * Shows the installation's step list while it runs. The steps panel stays hidden until the first
 * addStep. Each HotfixInstallationStep maps to one HotfixInstallProgressStep row. startStep,
 * completeStep and setStepMessage look up that row and do nothing for a step that was never added,
 * so callers must add a step before updating it.
 */
package com.dorviza.webcenter.hotfixui.ui;

import com.dorviza.webcenter.hotfixinstaller.list.Hotfix;
import com.dorviza.webcenter.hotfixui.install.HotfixInstallationStep;
import com.dorviza.webcenter.hotfixui.ui.animatedicons.AnimatedIconEnum;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 
 * this is the body of a hotfix installation while it is progressing
 * (that is processing).
 *
 */
public class HotfixDialogInstallationBody extends JPanel {
	private HotfixDialogTheme theme;
	private Hotfix hotfix;
	private JPanel stepsPanel;
	/**
	 * Keyed by the step enum. Adding the same step twice replaces the entry, and the earlier row
	 * stays on screen but gets no further updates.
	 */
	private Map<HotfixInstallationStep, HotfixInstallProgressStep> steps;

	public HotfixDialogInstallationBody(Hotfix hotfix, HotfixDialogTheme theme) {
		super();
		this.hotfix = hotfix;
		this.theme = theme;
		setLayout(new BorderLayout());
		setBackground(theme.backgroundColor);
		
		stepsPanel = new JPanel();
		stepsPanel.setOpaque(false);
		stepsPanel.setBorder(BorderFactory.createEmptyBorder(30,200,0,200));
		// One column and any number of rows, so every row, the title included, gets the same
		// height.
		stepsPanel.setLayout(new GridLayout(0,1));
		// Hidden so the body shows only the background until the first step is added.
		stepsPanel.setVisible(false);
		steps = new HashMap<>();
		add(stepsPanel, BorderLayout.NORTH);
		
		JLabel title = new JLabel("Installing...");
		title.setFont(theme.font.deriveFont(20f));
		stepsPanel.add(title);
	}
	

	/**
	 * Add a new step to the list
	 * @param stepEnum
	 */
	public void addStep(HotfixInstallationStep stepEnum) {
		HotfixInstallProgressStep step = new HotfixInstallProgressStep(theme);
		step.setProgressStepLabel(stepEnum.label);
		// Rows appear in the order they are added, below the title.
		stepsPanel.add(step);
		stepsPanel.setVisible(true);
		steps.put(stepEnum, step);
	}
	
	/**
	 * a step has been completed
	 * @param step
	 */
	public void completeStep(HotfixInstallationStep step) {
		HotfixInstallProgressStep progressStep = steps.get(step);
		if(progressStep!=null) {
			progressStep.setProgressStepIcon(AnimatedIconEnum.SUCCESS);
		}
	}

	/**
	 * a step has been started
	 * @param step
	 */
	public void startStep(HotfixInstallationStep step) {
		HotfixInstallProgressStep progressStep = steps.get(step);
		if(progressStep!=null) {
			progressStep.setProgressStepIcon(AnimatedIconEnum.WORKING);
		}
	}
	
	public void setStepMessage(HotfixInstallationStep step, String message) {
		HotfixInstallProgressStep progressStep = steps.get(step);
		if(progressStep!=null) {
			progressStep.setProgressMessage(message);
		}
	}

	
}
