/*
 * Builds a proof-imaging ticket for a JDF job in a vendor namespace and fills a FlexRipParam
 * element inside that ticket through string setters. The constructor either wraps a new
 * JM_TBSTaskNode retyped as a ProofImaging process group, or adds the ticket resource straight
 * onto the given node, and only the matching field is then set. Every setter goes through
 * getFlexRipParam, which picks whichever ticket exists and creates FlexRipParam on first use. The
 * Scale, CMS, Distort and InkSelection getters add one more get-or-create level below it, so
 * setters can be called in any order.
 */
package com.dorviza.jm.nodes;

import com.dorviza.webcenter.log.LogMgr;

import java.util.logging.Logger;

import org.cip4.jdflib.core.JDFResourceLink;
import org.cip4.jdflib.core.KElement;
import org.cip4.jdflib.core.VString;
import org.cip4.jdflib.node.JDFNode;
import org.cip4.jdflib.resource.JDFResource;

public class JM_TFlexProofNode implements JM_INode {

    private static Logger sLogger = LogMgr.getLogger(JM_TFlexProofNode.class);

    /**
     * Prefix and namespace URI are used together for every element and attribute written here: the
     * prefix goes into qualified names and the URI into lookups such as hasChildElement and
     * getElement.
     */
    private static String sEGNSShort = "eg";
    private static String sEGNSLong = "http://www.vendor.example/Schema1_0";
    /**
     * Ticket name that is handed to the task node on the create path, or written as the TicketName
     * attribute on the other path.
     */
    private static String sTicketName = "/fripproof.Proofer_Output.grx/Default";

    /**
     * Set only when create is true; getFlexRipParam checks it first and falls back to
     * iTicketResource otherwise.
     */
    private JM_TBSTaskNode sTheNode = null;
    private JDFResource iTicketResource;


    /**
     * With create false, no child node is made; parentNode itself receives the ticket as an Input
     * parameter resource.
     */
    public JM_TFlexProofNode(JDFNode parentNode, boolean create) {
        if (create) {
            VString frTypes = new VString();
            frTypes.add("ProofImaging");
            sTheNode = new JM_TBSTaskNode(parentNode, sTicketName);
            // The task node is retyped after it is built: Type becomes ProcessGroup and Types
            // lists ProofImaging.
            sTheNode.getNode().setType(JDFNode.EnumType.ProcessGroup.getName(), true);
            sTheNode.getNode().setTypes(frTypes);
            // JobAsInput is removed from the task node's ticket; the existing-node path below
            // never sets that attribute.
            sTheNode.getTicketResource().removeAttribute("JobAsInput", sEGNSLong);
        } // if
        else {
            // The element name carries the prefix and the call carries the URI, so the resource is
            // created as eg:BackStageTaskParams bound to that namespace.
            iTicketResource =
                    parentNode.addResource(sEGNSShort + ":BackStageTaskParams",
                            JDFResource.EnumResourceClass.Parameter,
                            JDFResourceLink.EnumUsage.Input, null, null, sEGNSLong, null);
            iTicketResource.setAttribute(sEGNSShort + ":TicketName", sTicketName);
            // Status Available is applied to the ticket right after its TicketName is set.
            iTicketResource.setResStatus(JDFResource.EnumResStatus.Available, true);
        } // else
    }

    /**
     * Returns the single FlexRipParam child of the current ticket, appending it on the first call;
     * later calls find it by local name and namespace, so all setters share one element.
     */
    private KElement getFlexRipParam() {
        JDFResource res;
        if (sTheNode != null) {
            res = sTheNode.getTicketResource();
        } else {
            res = iTicketResource;
        } // else

        if (!res.hasChildElement("FlexRipParam", sEGNSLong)) {
            return res.appendElement(sEGNSShort + ":FlexRipParam", sEGNSLong);
        } else {
            return res.getElement("FlexRipParam", sEGNSLong, 0);
        } // else
    }

    @Override
    public JDFNode getNode() {
        return null;
    }

    /**
     * Each top-level setter writes one namespaced attribute directly onto FlexRipParam; for
     * example, setConf("x") writes eg:Conf with value x there.
     */
    public void setConf(String iConf) {
        getFlexRipParam().appendAttribute(sEGNSShort + ":Conf", iConf, sEGNSLong, "",
                true);
    }

    public void setDGC(String iDGC) {
        getFlexRipParam().appendAttribute(sEGNSShort + ":DGC", iDGC, sEGNSLong, "", true);
    }

    public void setDevice(String iDevice) {
        getFlexRipParam().appendAttribute(sEGNSShort + ":Device", iDevice, sEGNSLong, "",
                true);
    }

    public void setDotShape(String iDotShape) {
        getFlexRipParam().appendAttribute(sEGNSShort + ":DotShape", iDotShape, sEGNSLong,
                "", true);
    }

    public void setMarkSet(String iMarkSet) {
        getFlexRipParam().appendAttribute(sEGNSShort + ":MarkSet", iMarkSet, sEGNSLong, "",
                true);
    }

    public void setPositive(String iPositive) {
        getFlexRipParam().appendAttribute(sEGNSShort + ":Positive", iPositive, sEGNSLong,
                "", true);
    }

    public void setRightReading(String iRightReading) {
        getFlexRipParam().appendAttribute(sEGNSShort + ":RightReading", iRightReading,
                sEGNSLong, "", true);
    }

    public void setRotate(String iRotate) {
        getFlexRipParam().appendAttribute(sEGNSShort + ":Rotate", iRotate, sEGNSLong, "",
                true);
    }

    public void setSCRDGC(String iSCRDGC) {
        getFlexRipParam().appendAttribute(sEGNSShort + ":SCRDGC", iSCRDGC, sEGNSLong, "",
                true);
    }

    /**
     * The first getFlexRipParam call here may create FlexRipParam, and the second then finds the
     * same element, so repeated calls reuse one Scale child.
     */
    private KElement getScale() {
        if (!getFlexRipParam().hasChildElement("Scale", sEGNSLong)) {
            return getFlexRipParam().appendElement(sEGNSShort + ":Scale", sEGNSLong);
        } else {
            return getFlexRipParam().getElement("Scale", sEGNSLong, 0);
        } // else
    }

    private KElement getCMS() {
        if (!getFlexRipParam().hasChildElement("CMS", sEGNSLong)) {
            return getFlexRipParam().appendElement(sEGNSShort + ":CMS", sEGNSLong);
        } else {
            return getFlexRipParam().getElement("CMS", sEGNSLong, 0);
        } // else
    }

    private KElement getDistort() {
        if (!getFlexRipParam().hasChildElement("Distort", sEGNSLong)) {
            return getFlexRipParam().appendElement(sEGNSShort + ":Distort", sEGNSLong);
        } else {
            return getFlexRipParam().getElement("Distort", sEGNSLong, 0);
        } // else
    }

    private KElement getInkSelection() {
        if (!getFlexRipParam().hasChildElement("InkSelection", sEGNSLong)) {
            return getFlexRipParam().appendElement(sEGNSShort + ":InkSelection", sEGNSLong);
        } else {
            return getFlexRipParam().getElement("InkSelection", sEGNSLong, 0);
        } // else
    }

    /**
     * Scale values go on the nested Scale element, not on FlexRipParam itself.
     */
    public void setScaleH(String iScaleH) {
        getScale().appendAttribute(sEGNSShort + ":ScaleH", iScaleH, sEGNSLong, "", true);
    }

    public void setScaleV(String iScaleV) {
        getScale().appendAttribute(sEGNSShort + ":ScaleV", iScaleV, sEGNSLong, "", true);
    }

    /**
     * The three distortion setters share one Distort child under FlexRipParam.
     */
    public void setDistortFromFile(String iDistFromFile) {
        getDistort().appendAttribute(sEGNSShort + ":DistFromFile", iDistFromFile,
                sEGNSLong, "", true);
    }

    public void setDistV(String iDistV) {
        getDistort().appendAttribute(sEGNSShort + ":DistV", iDistV, sEGNSLong, "", true);
    }

    public void setDistH(String iDistH) {
        getDistort().appendAttribute(sEGNSShort + ":DistH", iDistH, sEGNSLong, "", true);
    }

    /**
     * Both ink setters write to the same InkSelection child.
     */
    public void setAllInks(String iAllInks) {
        getInkSelection().appendAttribute(sEGNSShort + ":AllInks", iAllInks, sEGNSLong, "",
                true);
    }

    public void setIncludeTechnInks(String iIncludeTechnInks) {
        getInkSelection().appendAttribute(sEGNSShort + ":IncludeTechnInks",
                iIncludeTechnInks, sEGNSLong, "", true);
    }

    /**
     * The CMS setters from here on all share one CMS child, so profiles, mapping, intent, method,
     * monochrome and strategy are stored together on it.
     */
    public void setScrProfile(String iScrProfile) {
        getCMS().appendAttribute(sEGNSShort + ":SrcProfile", iScrProfile, sEGNSLong, "",
                true);
    }

    public void setDstProfile(String iDstProfile) {
        getCMS().appendAttribute(sEGNSShort + ":DstProfile", iDstProfile, sEGNSLong, "",
                true);
    }

    public void setKMap(String iKMap) {
        getCMS().appendAttribute(sEGNSShort + ":KMap", iKMap, sEGNSLong, "", true);
    }

    public void setRenderIntent(String iRenderIntent) {
        getCMS().appendAttribute(sEGNSShort + ":RenderIntent", iRenderIntent, sEGNSLong,
                "", true);
    }

    public void setCMSMethod(String iCMSMethod) {
        getCMS().appendAttribute(sEGNSShort + ":CMSMethod", iCMSMethod, sEGNSLong, "",
                true);
    }

    public void setMonochrome(String iMonochrome) {
        getCMS().appendAttribute(sEGNSShort + ":Monochrome", iMonochrome, sEGNSLong, "",
                true);
    }

    public void setStrategy(String iStrategy) {
        getCMS().appendAttribute(sEGNSShort + ":Strategy", iStrategy, sEGNSLong, "", true);
    }

} // class: JM_TFlexProofNode
