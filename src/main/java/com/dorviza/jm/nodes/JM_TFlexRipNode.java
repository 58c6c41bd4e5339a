/*
 * Wraps a JDF node for a RIP task and fills in the RIP parameters. The constructor either builds a
 * new task node through JM_TBSTaskNode or adds a BackStageTaskParams resource to an existing node.
 * Every setter then writes into one FlexRipParam element under whichever ticket resource is
 * active, or into its Scale, Distort or InkSelection child. That element and each child are
 * created on first use and reused afterwards. All element and attribute names are qualified with
 * the "eg" prefix and its namespace URI.
 */
package com.dorviza.jm.nodes;

import com.dorviza.webcenter.log.LogMgr;

import java.util.logging.Logger;

import org.cip4.jdflib.core.JDFResourceLink;
import org.cip4.jdflib.core.KElement;
import org.cip4.jdflib.core.VString;
import org.cip4.jdflib.node.JDFNode;
import org.cip4.jdflib.resource.JDFResource;

public class JM_TFlexRipNode implements JM_INode {
    private static Logger sLogger = LogMgr.getLogger(JM_TFlexRipNode.class);

    /**
     * The prefix and the namespace URI below are always used as a pair, so qualified names such as
     * "eg:FlexRipParam" resolve to the same namespace.
     */
    private static String sEGNSShort = "eg";
    private static String sEGNSLong = "http://www.esko-graphics.com/EGSchema1_0";

    /** default ticket name */
    private static String sTicketName = "/fripfile_s.file_sModel1.grx/Default";

    // Node Implementation
    private JM_TBSTaskNode sTheNode = null;

    /**
     * Set only when the constructor runs with create false; sTheNode is set only when create is
     * true, so exactly one of the two is non-null.
     */
    private JDFResource iTicketResource;

    public JDFNode getNode() {
        return null;
    }// getNode

    /**
     * Creates a new RIP task node, or adds the ticket resource to the given node
     */
    public JM_TFlexRipNode(JDFNode parentNode,String frDevice, boolean create) {
        // With create, a new task node is built under parentNode; without it, parentNode itself
        // gets the ticket resource and frDevice is only applied in the create branch.
        if (create) {
            VString frTypes = new VString();
            frTypes.add("RIPing");
            // sTheNode must be assigned before setDevice below, because getFlexRipParam picks the
            // ticket resource by checking whether sTheNode is null.
            this.sTheNode = new JM_TBSTaskNode(parentNode, sTicketName);
            // The node is turned into a ProcessGroup whose Types list is just RIPing.
            this.sTheNode.getNode().setType(JDFNode.EnumType.ProcessGroup.getName(),true);
            
            this.sTheNode.getNode().setTypes(frTypes);
            // This is the first getFlexRipParam call for the new node, so it creates the
            // FlexRipParam element under the task's ticket resource.
            setDevice(frDevice);

            // Per default Job as input is omited
            this.sTheNode.getTicketResource().removeAttribute("JobAsInput",
                sEGNSLong);
            
            
        } else {
            // The parameter resource is added as an input of parentNode, in the eg namespace.
            this.iTicketResource = parentNode
                .addResource(sEGNSShort + ":BackStageTaskParams",JDFResource.EnumResourceClass.Parameter,
                    JDFResourceLink.EnumUsage.Input, null, null,sEGNSLong,null);
            // TicketName starts at the default here; setTicketName can later overwrite it with the
            // namespace URI passed explicitly.
            this.iTicketResource.setAttribute(sEGNSShort + ":TicketName",
                sTicketName);
            // The resource is marked Available, with the flag applied to its partitions as well.
            this.iTicketResource
                .setResStatus(JDFResource.EnumResStatus.Available, true);
        }
    }// JM_TFlexRipNode

    /**
     * Precondition: one of sTheNode or iTicketResource is set, which the constructor guarantees.
     * Only the first FlexRipParam child is ever returned, so repeated setters all edit the same
     * element.
     */
    private KElement getFlexRipParam() {
        JDFResource res;
        if (this.sTheNode!=null) {
            res = this.sTheNode.getTicketResource();
        } else {
            res = iTicketResource;
        }

        if (!res.hasChildElement("FlexRipParam",sEGNSLong)) {
            return res.appendElement(sEGNSShort+":FlexRipParam", sEGNSLong);
        } else {
            return res.getElement("FlexRipParam", sEGNSLong, 0);
        }

    }// getFlexRipParam

    /**
     * Set the ticket name to use
     * @param iTicketName
     */
    public void setTicketName(String iTicketName) {
        // In create mode the ticket name is handled by the task node wrapper; otherwise the
        // attribute is written directly on the parameter resource.
        if (this.sTheNode!=null) {
            this.sTheNode.setTicketName(iTicketName);
        } else {
            this.iTicketResource.setAttribute(sEGNSShort+":TicketName", iTicketName,sEGNSLong);
        }
    }

    // Attributes
    public void setConf(String iConf) {
        // Each attribute setter writes one eg-namespace attribute onto the shared FlexRipParam
        // element, using the same appendAttribute arguments as the rest.
        getFlexRipParam().appendAttribute(sEGNSShort + ":Conf", iConf,sEGNSLong, "", true);
    }//setConf
    
    public void setDGC(String iDGC) {
        getFlexRipParam().appendAttribute(sEGNSShort + ":DGC", iDGC,sEGNSLong, "", true);
    }//setDGC

    public void setDevice(String iDevice) {
        getFlexRipParam().appendAttribute(sEGNSShort + ":Device",iDevice, sEGNSLong, "", true);
    }//setDevice

    public void setDotShape(String iDotShape) {
        getFlexRipParam().appendAttribute(sEGNSShort + ":DotShape", iDotShape,sEGNSLong, "", true);
    }//setDotShape

    public void setMarkSet(String iMarkSet) {
        getFlexRipParam().appendAttribute(sEGNSShort + ":MarkSet", iMarkSet,sEGNSLong, "", true);
    }//setMarkSet

    public void setPositive(String iPositive) {
        getFlexRipParam().appendAttribute(sEGNSShort + ":Positive",iPositive, sEGNSLong, "", true);
    }// setPositive

    public void setRightReading(String iRightReading) {
        getFlexRipParam().appendAttribute(sEGNSShort + ":RightReading",iRightReading, sEGNSLong, "", true);
    }// setRightReading

    public void setRotate(String iRotate) {
        getFlexRipParam().appendAttribute(sEGNSShort + ":Rotate", iRotate,sEGNSLong, "", true);
    }//setRotate

    public void setSCRDGC(String iSCRDGC) {
        getFlexRipParam().appendAttribute(sEGNSShort + ":SCRDGC",iSCRDGC, sEGNSLong, "", true);
    }//setSCRDGC
    
    // Elements
    private KElement getScale() {
        // If FlexRipParam is missing, the getFlexRipParam call in this condition creates it, so
        // the later call in either branch returns that same element. The same holds for getDistort
        // and getInkSelection.
        if (!getFlexRipParam().hasChildElement("Scale",sEGNSLong)) {
            return getFlexRipParam().appendElement(sEGNSShort + ":Scale",sEGNSLong);
        } else {
            return getFlexRipParam().getElement("Scale", sEGNSLong, 0);
        }
    }// getScale

    private KElement getDistort() {
        if (!getFlexRipParam().hasChildElement("Distort",sEGNSLong)) {
            return getFlexRipParam().appendElement(sEGNSShort + ":Distort",sEGNSLong);
        } else {
            return getFlexRipParam().getElement("Distort", sEGNSLong, 0);
        }
    }// getDistort

    private KElement getInkSelection() {
        if (!getFlexRipParam().hasChildElement("InkSelection",sEGNSLong)) {
            return getFlexRipParam().appendElement(sEGNSShort + ":InkSelection",sEGNSLong);
        } else {
            return getFlexRipParam().getElement("InkSelection", sEGNSLong, 0);
        }
    }// getInkSelection

    // Attributes Scale
    public void setScaleH(String iScaleH) {
        // The Scale child is fetched or created on each call, so setScaleH and setScaleV end up on
        // one element.
        getScale().appendAttribute(sEGNSShort + ":ScaleH", iScaleH,sEGNSLong, "", true);
    }// setScaleH

    public void setScaleV(String iScaleV) {
        getScale().appendAttribute(sEGNSShort + ":ScaleV", iScaleV,sEGNSLong, "", true);
    }// setScaleV
    
    // Attributes Distort
    public void setDistortFromFile(String iDistFromFile) {
        // The three distortion setters share one Distort child under FlexRipParam.
        getDistort().appendAttribute(sEGNSShort + ":DistFromFile",iDistFromFile, sEGNSLong, "", true);
    }// setDistortFromFile
    
    public void setDistV(String iDistV) {
        getDistort().appendAttribute(sEGNSShort + ":DistV", iDistV,sEGNSLong, "", true);
    }// setDistV
    
    public void setDistH(String iDistH) {
        getDistort().appendAttribute(sEGNSShort + ":DistH", iDistH,sEGNSLong, "", true);
    }// setDistH
    
    // Attributes InkSelection
    public void setAllInks(String iAllInks) {
        // The ink-selection setters share one InkSelection child under FlexRipParam.
        getInkSelection().appendAttribute(sEGNSShort + ":AllInks", iAllInks,sEGNSLong, "", true);
    }// setAllInks

    public void setIncludeTechnInks(String iIncludeTechnInks) {
        getInkSelection().appendAttribute(sEGNSShort + ":IncludeTechnInks",iIncludeTechnInks, sEGNSLong, "", true);
    }// setIncludeTechnInks

}// class JM_TFlexRipNode
