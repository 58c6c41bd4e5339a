/*
 * Builds or wraps a process group for final imaging and records inks and screening in its
 * resources. The wrapper holds the node, an input ColorantControl and an input ScreeningParams.
 * Each addInk call appends a Color to the colorant control's ColorPool, a ScreenSelector tagged
 * with the separation name, and a SeparationSpec in the DeviceNSpace, then updates the space's N
 * count. The screening setters address ScreenSelectors by index, so index i matches the i-th
 * addInk call when inks are added first.
 */
package com.dorviza.jm.nodes;

import com.dorviza.webcenter.log.LogMgr;

import java.util.logging.Logger;

import org.cip4.jdflib.auto.JDFAutoColor;
import org.cip4.jdflib.auto.JDFAutoScreenSelector;
import org.cip4.jdflib.core.JDFResourceLink;
import org.cip4.jdflib.core.VString;
import org.cip4.jdflib.node.JDFNode;
import org.cip4.jdflib.resource.JDFResource;
import org.cip4.jdflib.resource.process.JDFColor;
import org.cip4.jdflib.resource.process.JDFColorPool;
import org.cip4.jdflib.resource.process.JDFColorantControl;
import org.cip4.jdflib.resource.process.JDFDeviceNSpace;
import org.cip4.jdflib.resource.process.JDFScreenSelector;
import org.cip4.jdflib.resource.process.JDFSeparationSpec;
import org.cip4.jdflib.resource.process.prepress.JDFScreeningParams;

/**
 * JDFNode wrapper for Ink/Screening/Imaging Node
 * this class is used to store Ink information and jdf attributes
 */

public class JM_TInkNode implements JM_INode {
	private static Logger sLogger = LogMgr.getLogger(JM_TInkNode.class);
	
	private JDFNode inkNode;
	
	private JDFColorantControl inkColorantControl;
	
	private JDFScreeningParams screeningParams;
	
	public JDFColorantControl getColorantControl(){
		return inkColorantControl;
	}
	
	/**
	 * With create, a new process group is added under parentNode; without it, parentNode must
	 * already link an input ColorantControl and an input ScreeningParams.
	 */
	public JM_TInkNode(JDFNode parentNode,  boolean create){
		if (create) {
			VString inkTypes = new VString();
			inkTypes.appendUnique("ImageSetting");
			inkTypes.appendUnique("PreviewGeneration");
			inkTypes.appendUnique("RIPing");
			inkTypes.appendUnique("Imposition");

			// The group's Types list holds the four types above, each added only once.
			inkNode = parentNode.addProcessGroup(inkTypes);

			inkNode.setCategory("FinalImaging");

			inkColorantControl = (JDFColorantControl) inkNode.addResource("ColorantControl", JDFResource.EnumResourceClass.Parameter, JDFResourceLink.EnumUsage.Input,null, null, null, null);
			screeningParams = (JDFScreeningParams) inkNode.addResource("ScreeningParams", JDFResource.EnumResourceClass.Parameter, JDFResourceLink.EnumUsage.Input, null, null, null, null);
			
			// An output ColorantControl is also added, with parentNode passed as the node that
			// holds the resource.
			JDFColorantControl outCC = (JDFColorantControl) inkNode.addResource("ColorantControl", JDFResource.EnumResourceClass.Parameter, JDFResourceLink.EnumUsage.Output, null, parentNode, null, null);

		} else {

			inkNode = parentNode;

			// getInOutLinks with false returns the linked resources rather than the link elements;
			// item(0) takes the first match.
			inkColorantControl = (JDFColorantControl) parentNode.getResourceLinkPool().getInOutLinks(JDFResourceLink.EnumUsage.Input, false, "ColorantControl", null).item(0);
			screeningParams = (JDFScreeningParams) parentNode.getResourceLinkPool().getInOutLinks(JDFResourceLink.EnumUsage.Input, false, "ScreeningParams", null).item(0);
		}

		// Both branches set the process color model, so a wrapped node is switched to DeviceN as
		// well.
		inkColorantControl.setProcessColorModel("DeviceN");
	}
	
	public JDFNode getNode() {
		return inkNode;
	}// getNode
	
	// COLOR POOL ////////////////////
	private JDFColorPool getColorPool() {

		// Create Color Pool on Demand
		JDFColorPool ColorPool = null;

		// Get-or-create: the first call appends a ColorPool, and later calls return that same one.
		if (inkColorantControl.hasChildElement("ColorPool", "")) {
			ColorPool = inkColorantControl.getColorPool();
		} else {
			ColorPool = inkColorantControl.appendColorPool();
		}

		return ColorPool;
	}// getColorPool

	// DeviceN Space ///////////////////////
	private JDFDeviceNSpace getDeviceNSpace() {

		// Create DeviceN Space on Demand
		JDFDeviceNSpace DeviceNSpace = null;

		// Only the first DeviceNSpace is used; it is appended when none exists.
		if (inkColorantControl.hasChildElement("DeviceNSpace", "")) {
			DeviceNSpace = inkColorantControl.getDeviceNSpace(0);
		} else {
			DeviceNSpace = inkColorantControl.appendDeviceNSpace();
		}

		return DeviceNSpace;
	}// getDeviceNSpace

	// INKS ///////////////////////
	/**
	 * Adds an ink to a list of inks
	 * 
	 * @param ColorBookEntry
	 *            , leave blank if no entry.
	 * @param Book
	 *            , leave blank or set to "Default" if no spot color.
	 * @param Ink
	 *            , Name of the separation.
	 * @param ColorType
	 *            , Normal , technical, varnish, ...
	 */
	public void addInk(String ColorBookEntry, String Book, String Ink, String ColorType) {
		// ColorType must not be null because it is compared with equalsIgnoreCase. Matching
		// ignores case: "Varnish" maps to Transparent, "Technical" to DieLine, "OpaqueIgnore" to
		// Opaque, and any unknown word to Normal.
		JDFColor InkColor = getColorPool().appendColor();
		InkColor.setColorBookEntry(ColorBookEntry);
		InkColor.setColorBook(Book);
		InkColor.setName(Ink);

		if (ColorType.equalsIgnoreCase("Normal")) {
			InkColor.setColorType(JDFAutoColor.EnumColorType.Normal);
		} else if (ColorType.equalsIgnoreCase("Varnish")) {
			InkColor.setColorType(JDFAutoColor.EnumColorType.Transparent);
		} else if (ColorType.equalsIgnoreCase("Technical")) {
			InkColor.setColorType(JDFAutoColor.EnumColorType.DieLine);
		} else if (ColorType.equalsIgnoreCase("Opaque")) {
			InkColor.setColorType(JDFAutoColor.EnumColorType.Opaque);
		} else if (ColorType.equalsIgnoreCase("OpaqueIgnore")) {
			InkColor.setColorType(JDFAutoColor.EnumColorType.Opaque);
			// TODO implement Opaque Ignore
		} else {
			InkColor.setColorType(JDFAutoColor.EnumColorType.Normal);
		}

		// Create screenSelector for this ink
		JDFScreenSelector ScreenSelector = screeningParams.appendScreenSelector();
		// Separation is set as a plain attribute, linking the screen selector to the ink by name.
		ScreenSelector.setAttribute("Separation", Ink);

		// Add to DeviceN Space...
		JDFSeparationSpec SepSpec = getDeviceNSpace().appendSeparationSpec();
		SepSpec.setName(Ink);
		// N is recomputed from the count of element children in the space. After a third addInk
		// there are three SeparationSpec elements and N becomes 3, provided the space holds no
		// other child elements.
		getDeviceNSpace().setN(getDeviceNSpace().numChildNodes(1));
	}// addInk

	// Screening params ////////////////////////////
	private JDFScreenSelector getScreenSelector(int inkno){
		
		JDFScreenSelector ScreenSelector = null;
		// For example, after two addInk calls, inkno 0 and 1 reach their selectors. inkno 5 finds
		// none and appends a third selector without a Separation attribute.
		ScreenSelector = screeningParams.getScreenSelector(inkno);
		
		if(ScreenSelector == null){
			ScreenSelector = screeningParams.appendScreenSelector();
		}
		// The screening family is written on every access, so any selector touched by a setter
		// carries it.
		ScreenSelector.setScreeningFamily("EG");
		
		return ScreenSelector;
	}
	
	public void setAngle(double Angle, int inkno) {
		getScreenSelector(inkno).setAngle(Angle);
	}// setAngle

	public void setFrequency(double Frequency, int inkno) {
		getScreenSelector(inkno).setFrequency(Frequency);
	}// setFrequency

	public void setScreen(String Screen, int inkno) {
		getScreenSelector(inkno).setSpotFunction(Screen);
	}// setScreen

	public void setScreenType(String stype, int inkno) {
		JDFAutoScreenSelector.EnumScreeningType type = null;
		
		// Only the exact strings "AM" and "FM" are accepted; any other value leaves the selector
		// untouched and creates none.
		if (stype.equals("AM")) {
			type = JDFAutoScreenSelector.EnumScreeningType.AM;
		} else if (stype.equals("FM")) {
			type = JDFAutoScreenSelector.EnumScreeningType.FM;
		}

		if (type != null)
			getScreenSelector(inkno).setScreeningType(type);
	}// setScreenType
}
