package com.dorviza.jm.nodes;

import com.dorviza.webcenter.log.LogMgr;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.cip4.jdflib.auto.JDFAutoAssembly;
import org.cip4.jdflib.auto.JDFAutoMedia;
import org.cip4.jdflib.auto.JDFAutoStrippingParams;
import org.cip4.jdflib.core.JDFResourceLink;
import org.cip4.jdflib.core.VElement;
import org.cip4.jdflib.core.VString;
import org.cip4.jdflib.node.JDFNode;
import org.cip4.jdflib.pool.JDFResourceLinkPool;
import org.cip4.jdflib.resource.JDFDevice;
import org.cip4.jdflib.resource.JDFResource;
import org.cip4.jdflib.resource.JDFStrippingParams;
import org.cip4.jdflib.resource.process.JDFAssembly;
import org.cip4.jdflib.resource.process.JDFBinderySignature;
import org.cip4.jdflib.resource.process.JDFColorantControl;
import org.cip4.jdflib.resource.process.JDFExposedMedia;
import org.cip4.jdflib.resource.process.JDFLayout;
import org.cip4.jdflib.resource.process.JDFMedia;
import org.cip4.jdflib.resource.process.JDFPreview;
import org.cip4.jdflib.resource.process.JDFRunList;

/**
 * Builds a product node holding a Stripping subprocess. With inks it also adds a final imaging
 * group, and on request a page-count group. Resources created through the add* methods are kept in
 * tables keyed by the caller's ID.
 */
public class JM_TCPStrippingNode implements JM_INode {

    private static Logger sLogger = LogMgr.getLogger(JM_TCPStrippingNode.class);
    /* ---------------------------------------------------------------------------*
	 *                              VARIABLES
	 * ---------------------------------------------------------------------------*/
    /* Basic variables */
    private JDFNode iNode;
    private JDFColorantControl iInks;
    private String iIMPName;
    /* Resource administration variables */
    private Hashtable iDevices = new Hashtable();
    private Hashtable iMedias = new Hashtable();
    private Hashtable iSignatures = new Hashtable();
    private Hashtable iSheets = new Hashtable();
    private Hashtable iPlates = new Hashtable();
    /* Pages (RunList) variables */
    private JDFNode iPagesNode = null;
    /**
     * These statics are shared by all instances and filled once by the static block below.
     */
    private static VString sVPages = new VString();
    private static String sPagesString;
    private static String sPagesCategory;
    /* Stripping variables */
    private JDFNode iStrippingNode = null;
    private static VString sVStripping;
    private static String sStrippingString;
    private static String sStrippingCategory;
    /* Final Imaging variables */
    private JDFNode iPlatesNode = null;
    private static VString sVPlates;
    private static String sPlatesString;
    private static String sPlatesCategory;

    /* ---------------------------------------------------------------------------*
	 *                              JOB DEFINITION
	 * ---------------------------------------------------------------------------*/
    // Declaration of category and classes
    static {
        // Volatile , BusinessLogic, ContentGeneration, DataPreparation, FlowManagement,
        // HybridProcessing, NonPrintProduction, PrintProduction, PrintingLayout

        sVPages.addElement("PrePressPreparation");
        sPagesString = "Amount of Pages for";
        sPagesCategory = "PrePressPreparation";

        sVStripping = new VString();
        sVStripping.addElement("PrePressPreparation");
        sStrippingString = "Stripping Params for";
        sStrippingCategory = "PrePressPreparation";

        sVPlates = new VString();
        sVPlates.addElement("Imposition");
        sVPlates.addElement("PreviewGeneration");
        sVPlates.addElement("ImageSetting");
        sVPlates.addElement("RIPing");
        sPlatesString = "Plates for";
        sPlatesCategory = "FinalImaging";
    }

    /**
     * No inks means no final imaging group, so getPlatesResource returns null and addSheet
     * registers no plates.
     */
    public JM_TCPStrippingNode(JDFNode parentNode, String impName,
                               boolean create) {
        this(parentNode, impName, null, create);
    }

    /*
         * Method that creates a new JM_TCPStrippingNode
         * @param parentNode The parent JDF node. Can be the job, or for instance another subprocess
         * @param impName The name for the process
         * @param inks The inks; when given, a final imaging process is added
         * @param create Indicate if you want to create a node ('true'), or just use an already existing node ('false')
         */
    public JM_TCPStrippingNode(JDFNode parentNode, String impName,
                               JDFColorantControl inks, boolean create) {
        // Create an empty reference
        JDFAssembly assembly;
        JDFLayout layout;
        JDFRunList marks;
        // Start the flow
        if (create) {
            // The product is added under the parent. Every resource below is created with iNode as
            // the holding node, so subprocesses can share it through links.
            iNode = parentNode.addProduct();
            iIMPName = impName;
            iNode.setDescriptiveName(iIMPName);
            iStrippingNode = iNode.addJDFNode(JDFNode.EnumType.Stripping);
            iStrippingNode.setDescriptiveName(sStrippingString + " " + iIMPName);
            iStrippingNode.setCategory(sStrippingCategory);
            // Add the input StrippingParams and Assembly resources
            iStrippingParams =
                    (JDFStrippingParams) iStrippingNode.addResource("StrippingParams",
                            JDFResource.EnumResourceClass.Parameter,
                            JDFResourceLink.EnumUsage.Input, null, iNode, null, null);
            // The Assembly is later read back through iStrippingNode by getAssembly, so this input
            // link must stay on the stripping node.
            assembly =
                    (JDFAssembly) iStrippingNode.addResource("Assembly",
                            JDFResource.EnumResourceClass.Parameter,
                            JDFResourceLink.EnumUsage.Input, null, iNode, null, null);
            // Add the output layout and marks
            layout =
                    (JDFLayout) iStrippingNode.addResource("Layout",
                            JDFResource.EnumResourceClass.Parameter,
                            JDFResourceLink.EnumUsage.Output, null, iNode, null, null);
            // The RunList is tagged with the Marks process usage so the plates group can link it
            // as its marks input.
            marks =
                    (JDFRunList) iStrippingNode.addResource("RunList",
                            JDFResource.EnumResourceClass.Parameter,
                            JDFResourceLink.EnumUsage.Output, JDFNode.EnumProcessUsage.Marks,
                            iNode, null, null);
        } // if
        else {
            // Seems we need to continue an existing process ...
            iStrippingNode = parentNode;
            iNode = parentNode.getParentJDF();
            iIMPName = impName;
            assembly =
                    (JDFAssembly) parentNode.getResourceLinkPool().getInOutLinks(
                            JDFResourceLink.EnumUsage.Input, false, "Assembly", null).item(0);
            iStrippingParams =
                    (JDFStrippingParams) parentNode.getResourceLinkPool().getInOutLinks(
                            JDFResourceLink.EnumUsage.Input, false, "StrippingParams", null).item(
                            0);
            layout =
                    (JDFLayout) parentNode.getResourceLinkPool().getInOutLinks(
                            JDFResourceLink.EnumUsage.Output, false, "Layout", null).item(0);
            marks =
                    (JDFRunList) parentNode.getResourceLinkPool().getInOutLinks(
                            JDFResourceLink.EnumUsage.Output, false, "RunList", null).item(0);
        } // else
        // Left is forced as binding side
        assembly.setBindingSide(JDFAutoAssembly.EnumBindingSide.Left);
        // Add a final imaging process when inks have been defined
        if (inks != null) {
            iInks = inks;
            // One process group covers Imposition, PreviewGeneration, ImageSetting and RIPing.
            iPlatesNode = iNode.addProcessGroup(sVPlates);
            iPlatesNode.setDescriptiveName(sPlatesString + " " + iIMPName);
            iPlatesNode.setCategory(sPlatesCategory);
            // Add input inks, layout and marks
            iPlatesNode.linkResource(inks, JDFResourceLink.EnumUsage.Input, null);
            iPlatesNode.linkResource(layout, JDFResourceLink.EnumUsage.Input, null);
            iPlatesNode.linkResource(marks, JDFResourceLink.EnumUsage.Input,
                    JDFNode.EnumProcessUsage.Marks);
            // Add the output resources
            JDFExposedMedia plates =
                    (JDFExposedMedia) iPlatesNode.addResource("ExposedMedia",
                            JDFResource.EnumResourceClass.Handling,
                            JDFResourceLink.EnumUsage.Output, null, iNode, null, null);
            JDFPreview preview =
                    (JDFPreview) iPlatesNode.addResource("Preview",
                            JDFResource.EnumResourceClass.Parameter,
                            JDFResourceLink.EnumUsage.Output, null, iNode, null, null);
            // Explicit part usage keeps only the partitions added on purpose, one per sheet in
            // addSheet.
            plates.setPartUsage(JDFResource.EnumPartUsage.Explicit);
        } // if
    }

    /*
         * Sets the amount of pages on the input RunList and links an output RunList to final imaging
         * @param amount The amount of pages
         */
    public void setAmountOfPages(int amount) {
        // The pages group is created on the first call and reused by later calls.
        if (iPagesNode == null) {
            iPagesNode = iNode.addProcessGroup(sVPages);
            iPagesNode.setDescriptiveName(sPagesString + " " + iIMPName);
            iPagesNode.setCategory(sPagesCategory);
        } // if
        JDFResourceLinkPool linkpool = iPagesNode.getResourceLinkPool();
        if (linkpool == null) {
            linkpool = iPagesNode.appendResourceLinkPool();
        } // if
        JDFRunList resource;
        VElement inputs =
                linkpool.getInOutLinks(JDFResourceLink.EnumUsage.Input, false, "RunList", null);
        // An existing input RunList is reused, so a repeated call only updates NPage.
        if ((inputs == null) || (inputs.size() == 0)) {
            resource =
                    (JDFRunList) iPagesNode.addResource("RunList",
                            JDFResource.EnumResourceClass.Parameter,
                            JDFResourceLink.EnumUsage.Input, JDFNode.EnumProcessUsage.Document,
                            iNode, null, null);
        } else {
            resource = (JDFRunList) inputs.get(0);
        } // else
        resource.setNPage(amount);
        // A new output RunList is added on every call.
        JDFResource output =
                iPagesNode.addResource("RunList", JDFResource.EnumResourceClass.Parameter,
                        JDFResourceLink.EnumUsage.Output, JDFNode.EnumProcessUsage.Document,
                        iNode, null, null);
        // Finally link it to final imaging
        if (iPlatesNode != null) {
            iPlatesNode.linkResource(output, JDFResourceLink.EnumUsage.Input,
                    JDFNode.EnumProcessUsage.Document);
        } // if
    }

    /* ---------------------------------------------------------------------------*
	 *                          RESOURCE ADDING METHODS
	 * ---------------------------------------------------------------------------*/
    /*
         * Method that adds a new paper resource
         * @param ID The ID of the resource. Will be used to reference the resource later on
         * @return The added resource
         */
    public JDFMedia addPaper(String ID) {
        // Usage is null, so the paper is only placed in the pool and is not linked. Sheets reach
        // it by reference through addSheet.
        JDFMedia paper =
                (JDFMedia) iNode.addResource("Media", JDFResource.EnumResourceClass.Parameter, null,
                        null, iNode, null, null);
        paper.setMediaType(JDFAutoMedia.EnumMediaType.Paper);
        // Marked Available so the paper counts as ready, unlike resources produced by a process.
        paper.setResStatus(JDFResource.EnumResStatus.Available, true);
        iMedias.put(ID, paper);
        return paper;
    }  // method: addPaper()

    /*
         * Method that adds a new signature
         * @param ID The ID of the resource. Will be used to reference the resource later on
         * @return The added resource
         */
    public JDFBinderySignature addSignature(String ID) {
        JDFBinderySignature signature =
                (JDFBinderySignature) iNode.addResource("BinderySignature",
                        JDFResource.EnumResourceClass.Parameter, null, null, iNode, null,
                        null);
        signature.setResStatus(JDFResource.EnumResStatus.Available, true);
        iSignatures.put(ID, signature);
        return signature;
    } // method: addSignature()

    /*
         * Method that adds a new device
         * @param ID The ID of the resource. Will be used to reference the resource later on
         * @return The added resource
         */
    public JDFDevice addDevice(String ID) {
        JDFDevice device =
                (JDFDevice) iNode.addResource("Device", JDFResource.EnumResourceClass.Parameter,
                        null, null, iNode, null, null);
        iDevices.put(ID, device);
        device.setResStatus(JDFResource.EnumResStatus.Available, true);
        return device;
    } // method: addDevice()

    /*
         * Method that sets the assembly order
         * @param order The assembly order
         */
    public void setAssemblyOrder(JDFAutoAssembly.EnumOrder order) {
        getAssembly().setOrder(order);
    } // method: setAssemblyOrder

    /**
     * Same as setAssemblyOrder(String), under another name.
     */
    public void setAssemblyType(String assemblytype) {
        setAssemblyOrder(assemblytype);
    } // method: setAssemblyType

    /*
         * Method that sets the assembly order
         * @param order The order name. For convenience of use, some alternative values for the gathering and folding types are allowed.
         */
    public void setAssemblyOrder(String order) {
        JDFAutoAssembly.EnumOrder jdforder;
        if (order.equalsIgnoreCase("Collecting")
                || order.equalsIgnoreCase("SaddleStitch")) {
            jdforder = JDFAutoAssembly.EnumOrder.Collecting;
        } // if
        else if (order.equalsIgnoreCase("Gathering")
                || order.equalsIgnoreCase("PerfectBound")) {
            jdforder = JDFAutoAssembly.EnumOrder.Gathering;
        } // else if
        else {
            jdforder = JDFAutoAssembly.EnumOrder.None;
        }
        setAssemblyOrder(jdforder);
    } // method: setAssemblyOrder()

    /**
     * Matching ignores case. An unrecognised value is only logged, and the binding side keeps its
     * previous value (Left from the constructor if never changed).
     */
    public void setAssemblyBindingSide(String bindingside) {
        JDFAutoAssembly.EnumBindingSide jdfbindingside = null;
        if (bindingside.equalsIgnoreCase("Left")) {
            jdfbindingside = JDFAutoAssembly.EnumBindingSide.Left;
        } // if
        else if (bindingside.equalsIgnoreCase("Right")) {
            jdfbindingside = JDFAutoAssembly.EnumBindingSide.Right;
        } // else if
        else if (bindingside.equalsIgnoreCase("Bottom")) {
            jdfbindingside = JDFAutoAssembly.EnumBindingSide.Bottom;
        } // else if
        else if (bindingside.equalsIgnoreCase("Top")) {
            jdfbindingside = JDFAutoAssembly.EnumBindingSide.Top;
        } // else if

        if (jdfbindingside != null) {
            setAssemblyBindingSide(jdfbindingside);
        } // if
        else {
            sLogger.log(Level.WARNING, "Assembly-Binding side is not specified as defined in the CIP4 list");
            sLogger.log(Level.WARNING, "CIP4 List: Left, Right, Bottom, Top. Given value=" + bindingside);
        } // else
    } // method: setAssemblyBindingSide()

    /*
         * Method that sets the assembly binding side
         * @param bindingside The binding side
         */
    public void setAssemblyBindingSide(
            JDFAutoAssembly.EnumBindingSide bindingside) {
        getAssembly().setBindingSide(bindingside);
    } // method: setAssemblyBindingSide

    /*
         * Gets the assembly element
         * @return The assembly element
         */
    public JDFAssembly getAssembly() {
        VElement ass =
                iStrippingNode.getResourceLinkPool().getInOutLinks(
                        JDFResourceLink.EnumUsage.Input, false, "Assembly", null);
        if (ass.size() == 0) {
            return null;
        }
        return (JDFAssembly) ass.get(0);
    } // method: getAssembly()

    /* ---------------------------------------------------------------------------*
	 *                    ASSEMBLY AND STRIPPING METHODS
	 * ---------------------------------------------------------------------------*/
    /*
         * Method that adds a new signature to a sheet
         * @param sheetname The name of the printing sheet
         * @param signaturename The name of the signature on the sheet
         * @return The added resource
         */
    public JDFStrippingParams addSignatureToSheet(String sheetname,
                                                  String signaturename) {
        // The sheet is found by the ID given to addSheet, not by its name. An unknown ID yields
        // null from getSheet.
        JDFStrippingParams signature =
                (JDFStrippingParams) getSheet(sheetname).addPartition(
                        JDFResource.EnumPartIDKey.BinderySignatureName, signaturename);
        return signature;
    } // method: addSignatureToSheet()

    /*
         * Method that adds a new printing sheet
         * @param sheetid The id of the printing sheet resource (created for linking).
         * @param sheetname The name of the printing sheet
         * @param paperid The ID of the paper used for this printing sheet.
         * @param deviceid The ID of the device used for this printing sheet (mostly a printer).
         * @param workstyle The workstyle you expect to use when printing this sheet.
         */
    public JDFStrippingParams addSheet(String sheetid, String sheetname,
                                       String paperid, String deviceid, String workstyle) {
        // Matching ignores case. An unrecognised value leaves jdfWorkstyle null, and the sheet is
        // then created without a WorkStyle.
        JDFAutoStrippingParams.EnumWorkStyle jdfWorkstyle = null;
        if (workstyle.equalsIgnoreCase("Perfecting")) {
            jdfWorkstyle = JDFAutoStrippingParams.EnumWorkStyle.Perfecting;
        } // if
        else if (workstyle.equalsIgnoreCase("Simplex")) {
            jdfWorkstyle = JDFAutoStrippingParams.EnumWorkStyle.Simplex;
        } // else if
        else if (workstyle.equalsIgnoreCase("WorkAndBack")) {
            jdfWorkstyle = JDFAutoStrippingParams.EnumWorkStyle.WorkAndBack;
        } // else if
        else if (workstyle.equalsIgnoreCase("WorkAndTumble")) {
            jdfWorkstyle = JDFAutoStrippingParams.EnumWorkStyle.WorkAndTumble;
        } // else if
        else if (workstyle.equalsIgnoreCase("WorkAndTurn")) {
            jdfWorkstyle = JDFAutoStrippingParams.EnumWorkStyle.WorkAndTurn;
        } // else if
        else if (workstyle.equalsIgnoreCase("WorkAndTwist")) {
            jdfWorkstyle = JDFAutoStrippingParams.EnumWorkStyle.WorkAndTwist;
        } // else if
        return this.addSheet(sheetid, sheetname, paperid, deviceid, jdfWorkstyle);
    } // method: addSheet()

    /*
         * Method that adds a new printing sheet
         * @param sheetid The id of the printing sheet resource (created for linking).
         * @param sheetname The name of the printing sheet
         * @param paperid The ID of the paper used for this printing sheet.
         * @param deviceid The ID of the device used for this printing sheet (mostly a printer).
         * @param workstyle The workstyle you expect to use when printing this sheet.
         */
    public JDFStrippingParams addSheet(String sheetid, String sheetname,
                                       String paperid, String deviceid,
                                       JDFAutoStrippingParams.EnumWorkStyle workstyle) {
        // Two partition levels are used: SignatureName=sheetname, then SheetName="s_"+sheetname.
        // For sheetname "A" that gives SignatureName A / SheetName s_A. The plates below use the
        // same keys, so plate and stripping partitions line up.
        JDFStrippingParams sheet =
                (JDFStrippingParams) iStrippingParams.addPartition(
                        JDFResource.EnumPartIDKey.SignatureName, sheetname);
        JDFStrippingParams signature =
                (JDFStrippingParams) sheet.addPartition(
                        JDFResource.EnumPartIDKey.SheetName, "s_" + sheetname);
        if (workstyle != null) {
            signature.setWorkStyle(workstyle);
        } // if
        // Paper and device must be added first under these IDs; otherwise getPaper or getDevice
        // returns null and that null is what gets referenced.
        signature.refMedia(getPaper(paperid));
        signature.refDevice(getDevice(deviceid));
        // Stored under sheetid, not sheetname; getSheet and addSignatureToSheet look it up by this
        // ID.
        iSheets.put(sheetid, signature);
        // Plates exist only when the constructor received inks, so without them no plate partition
        // is made.
        JDFExposedMedia plates = getPlatesResource();
        if (plates != null) {
            JDFExposedMedia psheet =
                    (JDFExposedMedia) plates.addPartition(
                            JDFResource.EnumPartIDKey.SignatureName, sheetname);
            JDFExposedMedia psignature =
                    (JDFExposedMedia) psheet.addPartition(
                            JDFResource.EnumPartIDKey.SheetName, "s_" + sheetname);
            // Also keyed by sheetid, so getPlateResource takes the same ID as getSheet.
            iPlates.put(sheetid, psignature);
        } // if
        return signature;
    } // method: addSheet()

    /*
         * Method that gets a printing sheet
         * @param ID The ID of the sheet resource
         * @return The found resource, or null
         */
    public JDFStrippingParams getSheet(String ID) {
        // A null ID throws NullPointerException from Hashtable.
        if (iSheets.containsKey(ID)) {
            return (JDFStrippingParams) iSheets.get(ID);
        } // if
        return null;
    } // method: getSheet()

    /*
         * Method that gets a paper
         * @param ID The ID of the paper resource
         * @return The found resource, or null
         */
    public JDFMedia getPaper(String ID) {
        if (iMedias.containsKey(ID)) {
            return (JDFMedia) iMedias.get(ID);
        } // if
        return null;
    } // method: getPaper()

    /*
         * Method that gets a signature
         * @param ID The ID of the signature resource
         * @return The found resource, or null
         */
    public JDFBinderySignature getSignature(String ID) {
        if (iSignatures.containsKey(ID)) {
            return (JDFBinderySignature) iSignatures.get(ID);
        } // if
        return null;
    } // method: getSignature()

    /*
         * Method that gets a device
         * @param ID The ID of the device resource
         * @return The found resource, or null
         */
    public JDFDevice getDevice(String ID) {
        if (iDevices.containsKey(ID)) {
            return (JDFDevice) iDevices.get(ID);
        } // if
        return null;
    } // method: getDevice

    /* ---------------------------------------------------------------------------*
	 *                         FINAL IMAGING METHODS
	 * ---------------------------------------------------------------------------*/
    /*
         * Method that returns the plates resource
         * @return The plate resource
         */
    public JDFExposedMedia getPlatesResource() {
        // Returns the first ExposedMedia output of the plates group, or null without a plates
        // group or output.
        if (iPlatesNode != null) {
            VElement plates =
                    iPlatesNode.getResourceLinkPool().getInOutLinks(
                            JDFResourceLink.EnumUsage.Output, false, "ExposedMedia", null);
            if (plates.size() == 0) {
                return null;
            }
            return (JDFExposedMedia) plates.get(0);
        } // if
        return null;
    } // method: getPlatesResource

    /*
         * Method that returns a plate resource
         * @param signature The ID of the sheet to which the plate belongs
         * @return The found plate
         */
    public JDFExposedMedia getPlateResource(String signature) {
        // Uses the sheet ID from addSheet. The result is null when no plates group existed when
        // the sheet was added.
        if (iPlates.containsKey(signature)) {
            return (JDFExposedMedia) iPlates.get(signature);
        } // if
        return null;
    } // method: getPlateResource

    /* ---------------------------------------------------------------------------*
	 *                            GENERAL METHODS
	 * ---------------------------------------------------------------------------*/
    /*
         * Gets the node that is controlled by this object
         * @return The node
         */
    @Override
    public JDFNode getNode() {
        return iNode;
    } // method: getNode()

    /**
     * Set in both constructor branches; it is the root that addSheet partitions per sheet.
     */
    private JDFStrippingParams iStrippingParams;

} // class: JM_TCPStrippingNode
