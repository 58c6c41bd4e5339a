/*
 * Builds the JDF elements that describe barcodes inside a job, using the CIP4 JDF library. The
 * constructor either creates a LayoutElementProduction process group with a
 * LayoutElementProductionParams input and a RunList output, or picks up those links from an
 * existing node. After that, addBarcode creates one layout element part per barcode, and the
 * setters attach repro settings, compensation resources and the encoding type to that part.
 * Numeric settings arrive as strings; a value that does not parse is logged and skipped, not
 * thrown.
 */
package com.dorviza.jm.nodes;

import com.dorviza.webcenter.log.LogMgr;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.cip4.jdflib.auto.JDFAutoBarcodeCompParams;
import org.cip4.jdflib.auto.JDFAutoIdentificationField;
import org.cip4.jdflib.core.JDFElement;
import org.cip4.jdflib.core.JDFResourceLink;
import org.cip4.jdflib.core.VString;
import org.cip4.jdflib.node.JDFNode;
import org.cip4.jdflib.resource.JDFResource;
import org.cip4.jdflib.resource.process.JDFBarcodeCompParams;
import org.cip4.jdflib.resource.process.JDFBarcodeProductionParams;
import org.cip4.jdflib.resource.process.JDFBarcodeReproParams;
import org.cip4.jdflib.resource.process.JDFIdentificationField;
import org.cip4.jdflib.resource.process.JDFLayoutElementPart;
import org.cip4.jdflib.resource.process.JDFLayoutElementProductionParams;
import org.cip4.jdflib.resource.process.JDFRunList;

public class JM_TBarcodeNode implements JM_INode
{
	private static Logger sLogger = LogMgr.getLogger(JM_TBarcodeNode.class);
	/**
	 * Barcode type names that setBCType accepts, shared by all instances and filled once by the
	 * static block; matching is exact and case-sensitive.
	 */
	private static VString sBCTypes = new VString();
	private JDFLayoutElementProductionParams sBCLayoutElementPP;
	private JDFRunList sOutputRunList;
	private JDFNode theNode;

	static
	{
		sBCTypes.appendUnique("BOBST");
		sBCTypes.appendUnique("ITF_6");
		sBCTypes.appendUnique("CODABAR");
		sBCTypes.appendUnique("ITF_16");
		sBCTypes.appendUnique("CODABAR_Tradional");
		sBCTypes.appendUnique("KURANDT");
		sBCTypes.appendUnique("CODABLOCK");
		sBCTypes.appendUnique("LAETUS_PHARMA");
		sBCTypes.appendUnique("CODABLOCK_F");
		sBCTypes.appendUnique("MSI");
		sBCTypes.appendUnique("Code128");
		sBCTypes.appendUnique("NDC_HRI");
		sBCTypes.appendUnique("Code25");
		sBCTypes.appendUnique("PARAF");
		sBCTypes.appendUnique("Code39");
		sBCTypes.appendUnique("Plessey");
		sBCTypes.appendUnique("Code39_Extended");
		sBCTypes.appendUnique("PDF417");
		sBCTypes.appendUnique("DATAMATRIX");
		sBCTypes.appendUnique("PZN");
		sBCTypes.appendUnique("EAN");
		sBCTypes.appendUnique("EAN_13");
		sBCTypes.appendUnique("EAN_8");
		sBCTypes.appendUnique("RSS_14_Stacked");
		sBCTypes.appendUnique("EAN_Coupon");
		sBCTypes.appendUnique("RSS_14_Stacked_Omnidir");
		sBCTypes.appendUnique("EAN_128");
		sBCTypes.appendUnique("RSS_14_Truncated");
		sBCTypes.appendUnique("HIBC_Code39");
		sBCTypes.appendUnique("RSS_Limited");
		sBCTypes.appendUnique("HIBC_Code128");
		sBCTypes.appendUnique("RSS_Expanded");
		sBCTypes.appendUnique("HIBC_Code39_2");
		sBCTypes.appendUnique("RSS_Expanded_Stacked");
		sBCTypes.appendUnique("HIBC_CODABLOCK_F");
		sBCTypes.appendUnique("UPC_A");
		sBCTypes.appendUnique("HIBC_QR");
		sBCTypes.appendUnique("UPC_Coupon");
		sBCTypes.appendUnique("HIBC_DATAMATRIX");
		sBCTypes.appendUnique("UPC_E");
		sBCTypes.appendUnique("Interleave25");
		sBCTypes.appendUnique("UPC_SCS");
		sBCTypes.appendUnique("ITF_14");
	}

	public JM_TBarcodeNode(JDFNode parentNode, boolean create)
	{
		// With create set, a new child process group is built; otherwise parentNode must already
		// carry the input params and output RunList links.
		if (create)
		{
			VString bcTypes = new VString();
			bcTypes.appendUnique(JDFNode.EnumType.LayoutElementProduction.getName());
			JDFNode bcNode = parentNode.addProcessGroup(bcTypes);
			bcNode.setCategory("ContentCreation");
			// Parents at JDF 1.0, 1.1 or 1.2 get a child raised to 1.3; any other parent version
			// leaves the child's version as created.
			if ((parentNode.getVersion(true) == JDFElement.EnumVersion.Version_1_0)
					|| (parentNode.getVersion(true) == JDFElement.EnumVersion.Version_1_1)
					|| (parentNode.getVersion(true) == JDFElement.EnumVersion.Version_1_2))
			{
				bcNode.setVersion(JDFElement.EnumVersion.Version_1_3);
			}
			this.sBCLayoutElementPP = ((JDFLayoutElementProductionParams) bcNode.addResource("LayoutElementProductionParams", JDFResource.EnumResourceClass.Parameter,
					JDFResourceLink.EnumUsage.Input, null, null, null, null));
			// The RunList output is passed parentNode as an argument, which the params input does
			// not get.
			this.sOutputRunList = ((JDFRunList) bcNode.addResource("RunList", JDFResource.EnumResourceClass.Parameter, JDFResourceLink.EnumUsage.Output, null, parentNode, null,
					null));
			this.theNode = bcNode;
		}
		else
		{
			this.theNode = parentNode;
			// Only the first matching link of each kind is used; any further matches are ignored.
			this.sBCLayoutElementPP = ((JDFLayoutElementProductionParams) parentNode.getResourceLinkPool()
					.getInOutLinks(JDFResourceLink.EnumUsage.Input, false, "LayoutElementProductionParams", null).item(0));

			this.sOutputRunList = ((JDFRunList) parentNode.getResourceLinkPool().getInOutLinks(JDFResourceLink.EnumUsage.Output, false, "RunList", null).item(0));
		}
	}

	@Override
	public JDFNode getNode()
	{
		return this.theNode;
	}

	/**
	 * Each call appends a new part, so two calls with the same value give two parts; the returned
	 * part is the handle the setters below need.
	 */
	public JDFLayoutElementPart addBarcode(String bcValue)
	{
		JDFLayoutElementPart retval = this.sBCLayoutElementPP.appendLayoutElementPart();
		JDFBarcodeProductionParams bcPP = retval.appendBarcodeProductionParams();
		JDFIdentificationField bcIF = bcPP.appendIdentificationField();
		bcIF.setEncoding(JDFAutoIdentificationField.EnumEncoding.Barcode);
		bcIF.setPurpose(JDFAutoIdentificationField.EnumPurpose.Label);
		bcIF.setPurposeDetails("ProductIdentification");
		bcIF.setValue(bcValue);
		return retval;
	}

	public void setMagnification(JDFLayoutElementPart bcPart, String BCMag)
	{
		try
		{
			// getBarcodeReproParams runs before the string is parsed, so BarcodeReproParams is
			// created even when parsing then fails; a null string throws NullPointerException,
			// which this catch does not handle.
			getBarcodeReproParams(bcPart).setMagnification(Double.parseDouble(BCMag));
		}
		catch (NumberFormatException ex)
		{
			sLogger.log(Level.WARNING, "Magnification has no double value: " + BCMag);
		}
	}

	public void setBWR(JDFLayoutElementPart bcPart, String BCBWR)
	{
		// Every call adds a new BarcodeCompParams resource to the node, so calling twice leaves
		// two Printing compensations.
		JDFBarcodeCompParams BWR = (JDFBarcodeCompParams) this.theNode.addResource("BarcodeCompParams", JDFResource.EnumResourceClass.Parameter, JDFResourceLink.EnumUsage.Input,
				null, null, null, null);

		BWR.setCompensationProcess(JDFAutoBarcodeCompParams.EnumCompensationProcess.Printing);
		// A null or empty value still creates and references the resource, just without a
		// CompensationValue.
		if ((BCBWR != null) && (!BCBWR.equalsIgnoreCase("")))
		{
			// A decimal comma is accepted, for example "0,05" becomes "0.05" and parses to 0.05.
			BCBWR = BCBWR.replace(",", ".");
			Double bwr = null;
			try
			{
				BWR.setCompensationValue(Double.parseDouble(BCBWR));
			}
			catch (NumberFormatException ex)
			{
				sLogger.log(Level.WARNING, "Compensation has no double value: " + BCBWR);
			}
		}
		getBarcodeReproParams(bcPart).refElement(BWR);
	}

	public void setBCDevComp(JDFLayoutElementPart bcPart, String BCDevComp)
	{
		// Like setBWR but marked as Platemaking, with no comma replacement and no null or empty
		// check, so "0,02" is logged as a warning and left unset.
		JDFBarcodeCompParams DEV = (JDFBarcodeCompParams) this.theNode.addResource("BarcodeCompParams", JDFResource.EnumResourceClass.Parameter, JDFResourceLink.EnumUsage.Input,
				null, null, null, null);

		DEV.setCompensationProcess(JDFAutoBarcodeCompParams.EnumCompensationProcess.Platemaking);
		try
		{
			DEV.setCompensationValue(Double.parseDouble(BCDevComp));
		}
		catch (NumberFormatException ex)
		{
			sLogger.log(Level.WARNING, "Compensation has no double value: " + BCDevComp);
		}
		getBarcodeReproParams(bcPart).refElement(DEV);
	}

	public void setRatio(JDFLayoutElementPart bcPart, String Ratio)
	{
		try
		{
			getBarcodeReproParams(bcPart).setRatio(Double.parseDouble(Ratio));
		}
		catch (NumberFormatException ex)
		{
			sLogger.log(Level.WARNING, "Ratio has no double value: " + Ratio);
		}
	}

	/**
	 * Works on the first BarcodeProductionParams of the part and gets or creates its
	 * BarcodeReproParams, so repeated setter calls share one element.
	 */
	public JDFBarcodeReproParams getBarcodeReproParams(JDFLayoutElementPart bcPart)
	{
		JDFBarcodeProductionParams bcProdParams = bcPart.getBarcodeProductionParams(0);
		JDFBarcodeReproParams BCReproParams;
		if (bcProdParams.hasChildElement("BarcodeReproParams", null))
		{
			BCReproParams = bcProdParams.getBarcodeReproParams();
		}
		else
		{
			BCReproParams = bcProdParams.appendBarcodeReproParams();
		}
		return BCReproParams;
	}

	public void setBCType(JDFLayoutElementPart bcPart, String bcType)
	{
		// Hyphens map to underscores, so "EAN-13" matches "EAN_13"; a name not in the list, such
		// as "ean_13", is logged and nothing is set.
		bcType = bcType.replaceAll("-", "_");

		if (sBCTypes.contains(bcType))
		{
			getBarcodeIdentificationField(bcPart).setEncodingDetails(bcType);
		}
		else
		{
			sLogger.log(Level.SEVERE, "Barcode not supported");
		}
	}

	/**
	 * Gets or creates the IdentificationField of the part's first BarcodeProductionParams; for
	 * parts from addBarcode it returns the field that already holds the value.
	 */
	public JDFIdentificationField getBarcodeIdentificationField(JDFLayoutElementPart bcPart)
	{
		JDFBarcodeProductionParams bcProdParams = bcPart.getBarcodeProductionParams(0);
		JDFIdentificationField BCIdentificationField;
		if (bcProdParams.hasChildElement("IdentificationField", null))
		{
			BCIdentificationField = bcProdParams.getIdentificationField();
		}
		else
		{
			BCIdentificationField = bcProdParams.appendIdentificationField();
		}
		return BCIdentificationField;
	}
}
