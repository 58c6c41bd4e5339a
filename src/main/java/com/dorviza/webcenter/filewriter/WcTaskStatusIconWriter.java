/*
 * Declares a task status icon writer opened by task id and content type, whose getResult returns
 * an Icon.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.dorviza.webcenter.src.root.Icon;

@NoCache
public interface WcTaskStatusIconWriter extends GenericFileWriter {

	String JNDI_NAME = "WcTaskStatusIconWriter";
	
	public void open(String sessionID, String taskID, String contentType);

	public Icon getResult();
}
