/*
 * Builds a barcode description in a vendor-specific XML namespace rather than in standard JDF
 * elements. The constructor adds a PrePressPreparation process group under the parent, gives it a
 * vendor BarcodeProductionParam input resource with one BarcodeParam child, and stores the barcode
 * value as its Code attribute. Each setter then writes one more attribute onto that same child,
 * passing the string through unparsed, so the constructor must run before any setter.
 */
package com.dorviza.jm.nodes;

import com.dorviza.webcenter.log.LogMgr;

import java.util.logging.Logger;

import org.cip4.jdflib.core.JDFResourceLink;
import org.cip4.jdflib.core.KElement;
import org.cip4.jdflib.core.VString;
import org.cip4.jdflib.node.JDFNode;
import org.cip4.jdflib.resource.JDFResource;

public class JM_TBarcodeNode20 implements JM_INode
{
	private static Logger sLogger = LogMgr.getLogger(JM_TBarcodeNode20.class);
	private JDFResource sBCResource;
	private KElement sBCParams;
	private JDFNode theNode;

	public JM_TBarcodeNode20(JDFNode parentNode, String BarcodeValue)
	{
		VString bcType = new VString();
		bcType.appendUnique("PrePressPreparation");
		JDFNode bcEl = parentNode.addProcessGroup(bcType);
		// The new node is passed as an argument here as well as being the node the resource is
		// added to.
		this.sBCResource = bcEl.addResource("eg:BarcodeProductionParam", JDFResource.EnumResourceClass.Parameter, JDFResourceLink.EnumUsage.Input, null, bcEl,
				"http://www.esko-graphics.com/EGSchema1_0", null);
		this.sBCParams = this.sBCResource.appendElement("eg:BarcodeParam", "http://www.esko-graphics.com/EGSchema1_0");
		// The attribute name carries the barcode namespace prefix, and the empty separator is
		// passed unchanged to appendAttribute.
		this.sBCParams.appendAttribute("egBarc:Code", BarcodeValue, "http://ns.esko-graphics.com/barcode/1.0", "", true);
		this.theNode = bcEl;
	}

	@Override
	public JDFNode getNode()
	{
		return this.theNode;
	}

	/**
	 * Unlike JM_TBarcodeNode, no list of known types is checked; any string is written as given.
	 */
	public void setBCType(String BCType)
	{
		this.sBCParams.appendAttribute("egBarc:Type", BCType, "http://ns.esko-graphics.com/barcode/1.0", "", true);
	}

	public void setBCResolution(String BCResolution)
	{
		this.sBCParams.appendAttribute("egBarc:Resolution", BCResolution, "http://ns.esko-graphics.com/barcode/1.0", "", true);
	}

	public void setBCBWR(String BCBWR)
	{
		this.sBCParams.appendAttribute("egBarc:BarWidthReduction", BCBWR, "http://ns.esko-graphics.com/barcode/1.0", "", true);
	}

	public void setBCDevComp(String BCDevComp)
	{
		this.sBCParams.appendAttribute("egBarc:DeviceCompensation", BCDevComp, "http://ns.esko-graphics.com/barcode/1.0", "", true);
	}

	public void setBCNarrow(String BCNarrow)
	{
		this.sBCParams.appendAttribute("egBarc:Narrow", BCNarrow, "http://ns.esko-graphics.com/barcode/1.0", "", true);
	}

	public void setBCRatio(String BCRatio)
	{
		this.sBCParams.appendAttribute("egBarc:Ratio", BCRatio, "http://ns.esko-graphics.com/barcode/1.0", "", true);
	}

	public void setBCMag(String BCMag)
	{
		this.sBCParams.appendAttribute("egBarc:Magnification", BCMag, "http://ns.esko-graphics.com/barcode/1.0", "", true);
	}
}
