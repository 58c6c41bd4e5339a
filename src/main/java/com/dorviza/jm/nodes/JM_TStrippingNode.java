package com.dorviza.jm.nodes;

import com.dorviza.webcenter.log.LogMgr;

import java.util.logging.Logger;

import org.cip4.jdflib.auto.JDFAutoMedia;
import org.cip4.jdflib.core.JDFResourceLink;
import org.cip4.jdflib.core.VString;
import org.cip4.jdflib.datatypes.JDFXYPair;
import org.cip4.jdflib.node.JDFNode;
import org.cip4.jdflib.resource.JDFResource;
import org.cip4.jdflib.resource.JDFStrippingParams;
import org.cip4.jdflib.resource.process.JDFMedia;
import org.cip4.jdflib.resource.process.JDFStripMark;

/**
 * JDFNode JM stripping and cell wrapper
 * this class is used to store grid information to JDFs
 */

public class JM_TStrippingNode implements JM_INode {
	private static Logger sLogger = LogMgr.getLogger(JM_TStrippingNode.class);

	private JDFStrippingParams iStrParams;
	private static JDFXYPair nullpair = new JDFXYPair(0, 0);
	private JDFNode iNode;
	private JDFMedia iPaper_node = null;
	private JDFMedia iPlate_node = null;
	private JDFStripMark iMarkset_node;

	/**
	 * Creates a new Stripping node or links an existing one
	 */
	public JM_TStrippingNode(JDFNode parentNode, boolean create) {
		// All setters write into the sheet-level partition with SignatureName and SheetName both
		// "SECT1.1". addPartition gets or creates it, and the first StripMark is reused or
		// created.
		JDFStrippingParams strParams1;

		if (create) {
			VString imp = new VString();
			imp.appendUnique("ImpositionPreparation");

			iNode = parentNode.addProcessGroup(null);
			iNode.setCategory("ImpositionPreparation");
			iNode.setTypes(imp);
			strParams1 = (JDFStrippingParams) iNode.addResource("StrippingParams", JDFResource.EnumResourceClass.Parameter, JDFResourceLink.EnumUsage.Input, null, null, null, null);
		} else {
			iNode = parentNode;
			strParams1 = (JDFStrippingParams) parentNode.getResourceLinkPool().getInOutLinks(JDFResourceLink.EnumUsage.Input, false, "StrippingParams", null).item(0);
		}

		// at the moment only the first part is modified. get or create signature level stripping.
		JDFStrippingParams strParams2 = (JDFStrippingParams) strParams1.addPartition(JDFResource.EnumPartIDKey.SignatureName, "SECT1.1");

		// get or create sheet level stripping.
		iStrParams = (JDFStrippingParams) strParams2.addPartition(JDFResource.EnumPartIDKey.SheetName, "SECT1.1");

		// get or create the mark set node.
		iMarkset_node = iStrParams.getCreateStripMark(0);

	}

	public JDFNode getNode() {
		return iNode;
	}

	/**
	 * Gets a Grid reference for setup.
	 */
	public JM_TGridNode addGrid(String Name, double trimh, double trimv) {
		// Each call adds a BinderySignatureName partition under the sheet partition. Trim sizes
		// are in centimetres, and a zero value skips the trim size.
		return new JM_TGridNode(Name, iStrParams, trimh, trimv);
	}

	/**
	 * Properties: sets the forrmular name.
	 */
	public void setMarkSet(String markset) {
		iMarkset_node.setMarkName(markset);
	}

	/**
	 * Properties: sets the paper size.
	 */
	public void setPaperSizeCM(double hsize, double vsize) {
		JDFXYPair dim = new JDFXYPair(hsize, vsize);
		// The paper Media is appended once per wrapper instance and reused afterwards. A second
		// wrapper on the same node appends another one, because the field starts null.
		if (iPaper_node == null) {
			iPaper_node = iStrParams.appendMedia();
			iPaper_node.setMediaType(JDFAutoMedia.EnumMediaType.Paper);
		}
		iPaper_node.setDimensionCM(dim);
	}

	/**
	 * Properties: sets the paper size.
	 */
	public void setPaperSizeMM(double hsize, double vsize) {
		// Converts millimetres to centimetres, e.g. 210 mm becomes 21.0 cm.
		setPaperSizeCM(hsize / 10, vsize / 10);
	}

	/**
	 * Properties: sets the plate size.
	 */
	public void setPlateSizeCM(double hsize, double vsize) {
		JDFXYPair dim = new JDFXYPair(hsize, vsize);
		// The plate Media follows the same once-per-instance rule as the paper Media.
		if (iPlate_node == null) {
			iPlate_node = iStrParams.appendMedia();
			iPlate_node.setMediaType(JDFAutoMedia.EnumMediaType.Plate);
		}
		iPlate_node.setDimensionCM(dim);
	}

	/**
	 * Properties: sets the plate size.
	 */
	public void setPlateSizeMM(double hsize, double vsize) {
		setPlateSizeCM(hsize / 10, vsize / 10);
	}
}
