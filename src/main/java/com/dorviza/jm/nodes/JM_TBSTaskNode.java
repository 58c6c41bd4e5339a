/*
 * Builds and edits a JDF task node in a vendor namespace beneath a parent job node. The main
 * constructor creates the node with a parameters resource that holds the ticket name. It then
 * links an input resource, or flags that the job itself is the input, and links an output
 * resource. The no-argument constructor plus parse instead wraps an existing task node. The
 * setters then change that node: ticket name, Created audit author, job priority and two kinds of
 * data written into the parameters resource, an email notification and public parameters.
 */
package com.dorviza.jm.nodes;

import com.dorviza.jm.core.JM_TUtl;
import com.dorviza.webcenter.log.LogMgr;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Logger;

import org.cip4.jdflib.auto.JDFAutoComChannel;
import org.cip4.jdflib.core.JDFAudit;
import org.cip4.jdflib.core.JDFNodeInfo;
import org.cip4.jdflib.core.JDFResourceLink;
import org.cip4.jdflib.core.KElement;
import org.cip4.jdflib.datatypes.JDFAttributeMap;
import org.cip4.jdflib.node.JDFNode;
import org.cip4.jdflib.pool.JDFAuditPool;
import org.cip4.jdflib.resource.JDFCreated;
import org.cip4.jdflib.resource.JDFResource;
import org.cip4.jdflib.resource.process.JDFComChannel;

public class JM_TBSTaskNode implements JM_INode
{
    private static Logger sLogger = LogMgr.getLogger(JM_TBSTaskNode.class);
    
    /**
     * The prefix here and the namespace URI below are used together for every vendor-specific
     * element, resource and attribute the class writes or looks up.
     */
    private static String egNSshort = "eg";
    private static String egNSlong = "http://www.esko-graphics.com/EGSchema1_0";
    /**
     * The wrapped task node is null until a full constructor or parse sets it, and every instance
     * method dereferences it.
     */
    private JDFNode myNode = null;
    
    /**
     * Leaves myNode null, so parse must be called before any other method.
     */
    public JM_TBSTaskNode() {    }
    
    public JM_TBSTaskNode(JDFNode parentNode, String sTicketName) {
        this(parentNode, null, null, sTicketName);
    }
    
    public JM_TBSTaskNode(JDFNode parentNode, JDFResource input, JDFResource output, String sTicketName) {
        // The task node is created as a child of parentNode, and its parameters resource is added
        // as an input marked available, so nodes built here always have the resource the ticket
        // getters look up.
        myNode = parentNode.addJDFNode(egNSshort + ":" + "BackStageTask");
        JDFResource bsParams = myNode.addResource(egNSshort + ":" + "BackStageTaskParams", JDFResource.EnumResourceClass.Parameter,JDFResourceLink.EnumUsage.Input, null, null, egNSlong, null);        
        bsParams.setResStatus(JDFResource.EnumResStatus.Available, false);
        
        // A null ticket name throws here; an empty one leaves the TicketName attribute unset,
        // which is what the convenience constructors that pass an empty string produce.
        if (sTicketName.length() > 0)
            bsParams.appendAttribute(egNSshort + ":" + "TicketName", JM_TUtl.getValidJDFString(sTicketName), egNSlong, " ", true);
        
        // these procedures work on the job itself, not on an input resource
        if (sTicketName.contains("/RemoveJob/") || 
            sTicketName.contains("/RelocateJob/") ||
            sTicketName.contains("/DemoteJob/"))
            input = null;
            
        // With no input, whether passed as null or cleared just above, the parameters mark the job
        // itself as input instead of linking a resource.
        if (input != null)
            myNode.getResourceLinkPool().linkResource(input, JDFResourceLink.EnumUsage.Input, null);
        else
            bsParams.setAttribute(egNSshort + ":" + "JobAsInput", "true", egNSlong);
        
        // A RunList output is made through the parent only when there is an input; with neither
        // input nor output the task gets no output link, and getOutputResource or
        // setOutputDirectory then find no linked output.
        if (output == null && input != null)
            output = parentNode.addResource("RunList", JDFResource.EnumResourceClass.Parameter, JDFResourceLink.EnumUsage.Output, null, null, null, null);    

        if (output != null)
            myNode.getResourceLinkPool().linkResource(output, JDFResourceLink.EnumUsage.Output, null);

    }
    
    public JM_TBSTaskNode(JDFNode parentNode,  JDFResource input, String sTicketName) {
        this(parentNode, input, null, sTicketName);
    }
    
    public JM_TBSTaskNode(JDFNode parentNode,  JDFResource input) {
        this(parentNode,  input, "");
    }
    
    public JM_TBSTaskNode(JDFNode parentNode,  JDFResource input, JDFResource output) {
        this(parentNode, input, output, "");
    }
    
    public void parse(JDFNode task) {
        myNode = task;
    }
    
    public void setTicketName(String sTicketName) {
        // Replaces the attribute on the first parameters resource in the node's own pool, found by
        // local name and namespace; it assumes that resource exists.
        myNode.getResourcePool().getResource("BackStageTaskParams", 0, egNSlong).setAttribute(egNSshort + ":" + "TicketName", JM_TUtl.getValidJDFString(sTicketName), egNSlong);
    }
    
    public String getTicketName() {
        return myNode.getResourcePool().getResource("BackStageTaskParams", 0, egNSlong).getAttribute("TicketName", egNSlong,"");
    }
    
    public void setOutputDirectory(String sDirectoryPath) {
        // Takes the first output resource and appends the path to its Directory attribute; the
        // final true keeps an identical value from being appended twice.
        KElement output = myNode.getResourceLinkPool().getInOutLinks(JDFResourceLink.EnumUsage.Output, false, "*", null).item(0);
        JDFResource rOutput = (JDFResource)output;
        rOutput.appendAttribute("Directory", sDirectoryPath, "", "", true);
    }
    
    public JDFResource getOutputResource() {
        KElement output = myNode.getResourceLinkPool().getInOutLinks(JDFResourceLink.EnumUsage.Output, false, "*", null).item(0);
        return (JDFResource)output;
    }
    
    public JDFResource getTicketResource() {
        // Returns the first input whose name matches the prefixed parameters name; the cast
        // assumes the item is a resource.
        KElement input = myNode.getResourceLinkPool().getInOutLinks(JDFResourceLink.EnumUsage.Input, false, egNSshort + ":" + "BackStageTaskParams", null).item(0);
        return (JDFResource)input;
    }
    
    @Override
    public JDFNode getNode() {
        return myNode;
    }
    
    public void setTaskLauncher(String sTaskLauncherName) {
        JDFAuditPool audPool = myNode.getCreateAuditPool();
        
        // Reuses the first Created audit when the pool already has one, so repeated calls change
        // its author rather than adding more audits.
        JDFCreated retval = (JDFCreated) audPool.getAudit(0, JDFAudit.EnumAuditType.Created, new JDFAttributeMap(), null);
        
        if (retval == null)
            retval = audPool.addCreated(JM_TUtl.getValidJDFString(sTaskLauncherName), null);
        else
            retval.setAuthor(JM_TUtl.getValidJDFString(sTaskLauncherName));
    }

    public void setEmail(String sMailAddress, boolean b_attachOutput, String sEmailTemplate) {
       
        sLogger.info("Ticket needs email notification");
        sLogger.info("Email address: " + sMailAddress);
        
        JDFResource ticketR = getTicketResource();
        // The notification element is nested in the ticket resource and requests notice on success
        // and on completion with warnings; each call appends one more such element.
        KElement emailE = ticketR.appendElement(egNSshort + ":BackStageTaskNotify", egNSlong);
        emailE.appendAttribute("MessageEvents", "JobCompletedSuccessfully JobCompletedWithWarnings", null, null, true);
        if (b_attachOutput)
            emailE.appendAttribute(egNSshort + ":AttachOutputfiles", "true", egNSlong, null, true);
        else
            emailE.appendAttribute(egNSshort + ":AttachOutputfiles", "false", egNSlong, null, true);
        emailE.appendAttribute(egNSshort + ":Template", JM_TUtl.getValidJDFString(sEmailTemplate), egNSlong, null, true);
        
        // The ComChannel takes the root node's namespace rather than the vendor one, and its
        // locator carries the mail address.
        JDFComChannel emailNode = (JDFComChannel)emailE.appendElement("ComChannel", getNode().getJDFRoot().getNamespaceURI());
        emailNode.setChannelType(JDFAutoComChannel.EnumChannelType.Email);
        emailNode.setLocator(JM_TUtl.getValidJDFString(sMailAddress));
        
        sLogger.info("Notification node: " + emailE.toXML());
    }
    
    public void setJobPriority(int priority) {
        JDFNodeInfo inf = myNode.getCreateNodeInfo();
        inf.setJobPriority(priority);
    }
    
    public void setPublicParams(Hashtable<String, String> hPublicParams) {
        
        // Null or empty maps add nothing, and non-empty maps are written only when the ticket name
        // starts with /swft; otherwise they are ignored without any log.
        if (hPublicParams == null || hPublicParams.isEmpty())
            return;
        
        if (getTicketName().startsWith("/swft")) {
            JDFResource ticketResource = getTicketResource();
            ticketResource.appendAttribute(egNSshort + ":PublicParameters", "true", egNSlong, null, true);
               
            KElement swftE = ticketResource.appendElement(egNSshort + ":swftParam", egNSlong);
            Enumeration<String> keys = hPublicParams.keys();
            // Each entry becomes one PublicParameter element with name and value children;
            // Hashtable keys come in no fixed order, so element order may differ between runs.
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                KElement ppE = swftE.appendElement(egNSshort + ":PublicParameter", egNSlong);
                ppE.appendAttribute(egNSshort + ":cawfp", "true", egNSlong, null, true);
                KElement nameE = ppE.appendElement(egNSshort + ":name", egNSlong);
                KElement valueE = ppE.appendElement(egNSshort + ":value", egNSlong);
                
                nameE.setTextContent(JM_TUtl.getValidJDFString(key));
                valueE.setTextContent(JM_TUtl.getValidJDFString(hPublicParams.get(key)));
            }
        }
    }
}
