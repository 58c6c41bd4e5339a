/*
 * Adds a document name and a ticket parameter to a project task parameter for display; clear
 * resets both along with the inherited state.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.ProjectTaskParam;
import com.dorviza.webcenter.src.root.TicketParameter;

public class ProjectTaskParamView extends ProjectTaskParam
{
	protected String _DocName = "";
    protected TicketParameter ticket = null;
    
    public ProjectTaskParamView()
    {
    }
    
	public void clear()
    {
	    super.clear();
	    // Empty string rather than null, matching the field's starting value.
	    _DocName = "";
	    ticket = null;
    }
    
    /**
     * Ignores this instance and builds a new view from docView. It copies the identity, load and
     * delete flags, timestamp, document, version and task IDs and the name through the setters. It
     * then sets a ticket produced by TicketParameter.clone on docView's ticket.
     */
    public ProjectTaskParamView clone(ProjectTaskParamView docView)
    {
        ProjectTaskParamView clonedDoc = new ProjectTaskParamView();
        clonedDoc.setObjectID(docView.getObjectID());
        clonedDoc.setLoaded(docView.isLoaded());
        clonedDoc.setDeleted(docView.isDeleted());
        clonedDoc.setModTimeStamp(docView.getModTimeStamp());
        clonedDoc.setDocID(docView.getDocID());
        clonedDoc.setVersionID(docView.getVersionID());
        clonedDoc.setProjectTaskID(docView.getProjectTaskID());
		clonedDoc.setDocName(docView.getDocName());
        
		//clone ticket parameter
        TicketParameter param = new TicketParameter();
        param = param.clone(docView.getTicket());
		clonedDoc.setTicket(param);

		return clonedDoc;
    }    

    public String getDocName()
    {
        return _DocName; 
    }
    
    public void setDocName(String docName)
    {
        _DocName = docName;
	}

    public TicketParameter getTicket()
    {
        return ticket; 
    }
    
    public void setTicket(TicketParameter parameter)
    {
        ticket = parameter;
    }
}
