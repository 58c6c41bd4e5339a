package com.dorviza.jm.nodes;

import com.dorviza.jm.core.JM_TUtl;

import org.cip4.jdflib.auto.JDFAutoBinderySignature;
import org.cip4.jdflib.auto.JDFAutoSignatureCell;
import org.cip4.jdflib.auto.JDFAutoStripCellParams;
import org.cip4.jdflib.datatypes.JDFRectangle;
import org.cip4.jdflib.datatypes.JDFXYPair;
import org.cip4.jdflib.resource.JDFResource;
import org.cip4.jdflib.resource.JDFStrippingParams;
import org.cip4.jdflib.resource.process.JDFBinderySignature;
import org.cip4.jdflib.resource.process.JDFPosition;
import org.cip4.jdflib.resource.process.JDFSignatureCell;
import org.cip4.jdflib.resource.process.JDFStripCellParams;

/**
 * JDFNode JM stripping and cell wrapper
 * this class is used to store grid information to JDFs
 */

public class JM_TGridNode {
	private JDFStrippingParams iGridParams;
	private JDFStripCellParams iCellParams;
	private JDFBinderySignature iBindery;

	/**
	 * Adds a partition of the given StrippingParams keyed by BinderySignatureName = name. hsize
	 * and vsize are in centimetres and converted to points. A trim size is written only when both
	 * are nonzero.
	 */
	JM_TGridNode(String name, JDFStrippingParams iStrParams, double hsize, double vsize) {
		iGridParams = (JDFStrippingParams) iStrParams.addPartition(JDFResource.EnumPartIDKey.BinderySignatureName, name);
		if (!(hsize == 0) && !(vsize == 0)) {
			iCellParams = iGridParams.appendStripCellParams();
			iCellParams.setTrimSize(new JDFXYPair(JM_TUtl.convertCMtoPoints(hsize), JM_TUtl.convertCMtoPoints(vsize)));
		}
		iBindery = iGridParams.appendBinderySignature();
		iBindery.setBinderySignatureType(JDFAutoBinderySignature.EnumBinderySignatureType.Grid);
		iBindery.setOutsideGutter(true);
		// This must run last. It creates iCellParams when a zero size skipped it above, so
		// setGapV, setGapH and setBleed never find it null.
		setMaskToBorders();
	}
	
	/**
	 * Sets the cell rotation. Value is an angle (0,90,180,270)
	 */
	public void setRotation(int rot) {
		JDFSignatureCell orientation = getSignatureCell();
		// Any angle other than 0, 90, 180 or 270, including 360 or negatives, falls back to Up.
		switch (rot) {
			case 0:
				orientation.setOrientation(JDFAutoSignatureCell.EnumOrientation.Up);
				break;
			case 90:
				orientation.setOrientation(JDFAutoSignatureCell.EnumOrientation.Right);
				break;
			case 180:
				orientation.setOrientation(JDFAutoSignatureCell.EnumOrientation.Down);
				break;
			case 270:
				orientation.setOrientation(JDFAutoSignatureCell.EnumOrientation.Left);
				break;
			default:
				orientation.setOrientation(JDFAutoSignatureCell.EnumOrientation.Up);
				break;
		}
	}

	private JDFSignatureCell getSignatureCell() {
		// Reuses the first SignatureCell. This class only ever creates one.
		JDFSignatureCell retval = iBindery.getSignatureCell(0);
		if (retval == null) {
			retval = iBindery.appendSignatureCell();
		}
		return retval;
	}

	/**
	 * sets the outside gutter parameter
	 */
	public void setOutsideGutter(boolean gutter) {
		iBindery.setOutsideGutter(gutter);
	}

	/**
	 * Sets Trim Size. Values are in points as for DTP applications.
	 */
	public void setTrimSize(double hsize, double vsize) {
		JDFXYPair trimsize = new JDFXYPair(hsize, vsize);
		// Unlike the constructor, this takes values in points as given, with no conversion.
		iCellParams.setTrimSize(trimsize);
	}


	/**
	 * Vertical gap between cells. Value are in centimeters!
	 */
	public void setGapV(double gapv) {
		// Half the gap goes on each side of a cell, so two neighbouring cells add up to the full
		// gap. For example, gapv 0.6 cm puts 0.3 cm on head and 0.3 cm on foot.
		iCellParams.setTrimHead(JM_TUtl.convertCMtoPoints(gapv / 2));
		iCellParams.setTrimFoot(JM_TUtl.convertCMtoPoints(gapv / 2));
	}
	/**
	 * horizontal gap between cells. Value are in centimeters!
	 */
	public void setGapH(double gaph) {
		// The horizontal gap is split the same way, between face and spine.
		iCellParams.setTrimFace(JM_TUtl.convertCMtoPoints(gaph / 2));
		iCellParams.setSpine(JM_TUtl.convertCMtoPoints(gaph / 2));
	}
	/**
	 * general bleed for the grid. Value in cm.
	 */
	public void setBleed(double bleed) {
		iCellParams.setMaskBleed(JM_TUtl.convertCMtoPoints(bleed));
	}
	/**
	 *holds the cell dimensions (on formular) in the document. 
	 */
	public void setMaskToBorders() {
		if (iCellParams == null) {
			iCellParams = iGridParams.appendStripCellParams();
		}
		iCellParams.setMask(JDFAutoStripCellParams.EnumMask.SourceTrimBox);
	}

	/**
	 * Step between cells. Value in cells.
	 */
	public void setStep(double hup, double vup) {
		iBindery.setNumberUp(new JDFXYPair(hup, vup));
	}

	public void setPosition(JDFRectangle rec) {
		JDFPosition pos = getPosition();
		pos.setRelativeBox(rec);
	}

	private JDFPosition getPosition() {
		// There is one Position per grid partition; it is created on first use and reused
		// afterwards.
		JDFPosition retval = iGridParams.getPosition(0);
		if (retval == null) {
			retval = iGridParams.appendPosition();
		}
		return retval;
	}

}
