/*
 * Creates a JDF DigitalDelivery node under a parent node and fills its two RunLists as files are
 * added. The constructor sets the node to Ready and creates or links an input RunList. It also
 * adds delivery parameters with a Delivery contact reached through a private directory, and
 * creates or links an output RunList. addFile and addFileInContainer then append a run to the
 * input list for each file and, when an output list is present, a matching output path under the
 * same run id.
 */
package com.dorviza.jm.nodes;

import com.dorviza.jm.core.JM_TUtl;
import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.log.LogMgr;

import java.net.MalformedURLException;
import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.cip4.jdflib.auto.JDFAutoComChannel;
import org.cip4.jdflib.core.JDFElement;
import org.cip4.jdflib.core.JDFResourceLink;
import org.cip4.jdflib.core.VString;
import org.cip4.jdflib.node.JDFNode;
import org.cip4.jdflib.resource.JDFResource;
import org.cip4.jdflib.resource.process.JDFComChannel;
import org.cip4.jdflib.resource.process.JDFContact;
import org.cip4.jdflib.resource.process.JDFRunList;
import org.cip4.jdflib.resource.process.prepress.JDFDigitalDeliveryParams;

public class JM_TDigitalDelivery implements JM_INode
{    
    private static final Logger sLogger = LogMgr.getLogger(JM_TDigitalDelivery.class);
    
    /**
     * The created node and the three resources it uses are set once in the constructor and exposed
     * through the getters.
     */
    private JDFNode theNode = null;
    private JDFRunList sInputRunList = null;
    private JDFDigitalDeliveryParams sDigDelivery = null;
    private JDFRunList sOutputRunList = null;
    
    /**
     * 
     * @param parentNode
     */
    public JM_TDigitalDelivery(JDFNode parentNode) {
        this(parentNode, null, null);
    }
    
    /**
     * 
     * @param parentNode
     * @param inputRunList
     */
    public JM_TDigitalDelivery(JDFNode parentNode, JDFRunList inputRunList) {
        this(parentNode, inputRunList, null);
    }
    
    /**
     * 
     * @param parentNode
     * @param inputRunList
     * @param outputRunList
     */
    public JM_TDigitalDelivery(JDFNode parentNode, JDFRunList inputRunList, JDFRunList outputRunList) {
        theNode = parentNode.addJDFNode(JDFNode.EnumType.DigitalDelivery);
        theNode.setStatus(JDFElement.EnumNodeStatus.Ready);

        // A new input RunList is created only when none is supplied; a supplied one is linked as input.
        if (inputRunList == null) {
            sInputRunList = (JDFRunList) theNode.addResource("RunList", JDFResource.EnumResourceClass.Parameter, JDFResourceLink.EnumUsage.Input, null, null, null, null);            
        } else {
            sInputRunList = inputRunList;
            theNode.linkResource(inputRunList, JDFResourceLink.EnumUsage.Input, null);
        }

        // The delivery method, contact type and channel details are fixed values that do not
        // depend on the constructor arguments.
        sDigDelivery = (JDFDigitalDeliveryParams) theNode.addResource("DigitalDeliveryParams", JDFResource.EnumResourceClass.Parameter, JDFResourceLink.EnumUsage.Input, null, null, null, null);
        sDigDelivery.setMethod("BackStage");

        JDFContact deliveryContact = sDigDelivery.appendContact();
        VString cTypes = new VString();
        cTypes.appendUnique("Delivery");
        deliveryContact.setContactTypes(cTypes);

        JDFComChannel BackStage = deliveryContact.appendComChannel();
        BackStage.setChannelType(JDFAutoComChannel.EnumChannelType.PrivateDirectory);
        BackStage.setChannelTypeDetails("BackStage");
        String orderid = parentNode.getJobID(true);
        if (!orderid.equalsIgnoreCase("")) {
        }

        if (outputRunList==null) {
            // Passing parentNode as the fifth argument adds the new output RunList to the parent
            // rather than to the delivery node's own pool; it is still linked as this node's
            // output.
            sOutputRunList = (JDFRunList) theNode.addResource("RunList", JDFResource.EnumResourceClass.Parameter, JDFResourceLink.EnumUsage.Output, null, parentNode, null, null);
        } else {
            sOutputRunList = outputRunList;
            theNode.linkResource(outputRunList, JDFResourceLink.EnumUsage.Output, null);
        }
    }

    /**
     * 
     * @param inputFileURI
     * @param filename
     * @param folder - the folder the output file is placed in (if applicable)
     * @param runId
     */
    public void addFile(URI inputFileURI, String filename, String folder, String runId) {
        // A URI that cannot become a URL only logs a warning and adds no input run, while the
        // output run below is still written.
        try {
            sInputRunList.addRun(inputFileURI.toURL().toString(), 0, 0).setRun(runId);
        } catch (MalformedURLException ex) {
            sLogger.log(Level.WARNING, ex.getMessage(), ex);
        }
        
        if (sOutputRunList != null) {
            if (filename.indexOf(".") == -1) { // add extension if doesn't already have one
                String extension = JM_TUtl.getFileType(inputFileURI.toString());
                filename = FileUtils.safeExtensionConCat(filename, extension);
            }
            // For folder "proofs" and filename "a.pdf", when cleaning and encoding change neither,
            // the run becomes ./proofs/a.pdf; if encoding returns null the bare file name is used
            // instead.
            if (folder != null) {
                folder = JM_TUtl.encodePathSegmentRFC2396(FileUtils.replaceInvalidCharacters(folder));
                if (folder != null) {
                    sOutputRunList.addRun("./"+folder+"/"+getValidFileName(filename), 0, 0).setRun(runId);
                    return;
                }
            }
            sOutputRunList.addRun(getValidFileName(filename), 0, 0).setRun(runId);
        }
    }
    
    /**
     * Cleans a name in three steps, innermost first: make it a valid JDF string, replace invalid
     * characters, then encode it as one RFC 2396 path segment.
     */
    private String getValidFileName(String filename) {
        return JM_TUtl.encodePathSegmentRFC2396(FileUtils.replaceInvalidCharacters(JM_TUtl.getValidJDFString(filename)));
    }
    
    /**
     * This will add a file to the digitaldelivery runlists; the output is placed as filename inside the given container
     * @param inputFileURI
     */
    public void addFileInContainer(URI inputFileURI, String filename, String container, String runId) {
        try {
            sInputRunList.addRun(inputFileURI.toURL().toString(), 0, 0).setRun(runId);
        } catch (MalformedURLException ex) {
            sLogger.log(Level.WARNING, ex.getMessage(), ex);
        }
        
        if (sOutputRunList != null) {
            // Unlike addFile, no extension is added and the container is encoded as a path rather
            // than a segment, then joined with a slash and no ./ prefix.
            sOutputRunList.addRun(JM_TUtl.encodePathRFC2396(container) + "/" + getValidFileName(filename), 0, 0).setRun(runId);
        }
    }

    /**
     * 
     * @return
     */
    public JDFRunList getInputRunList() {
        return sInputRunList;
    }

    /**
     * 
     * @return
     */
    public JDFRunList getOutputRunList() {
        return sOutputRunList;
    }
    
    /**
     * 
     * @return
     */
    @Override
    public JDFNode getNode() {
        return theNode;
    }
}
