/*
 * Declares a content stream writer with two open methods, one under a parent ObjectID from an
 * UploadContentStreamRequest and one at a file path; getResult returns ContentStreamData.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.wcrsdk.core.data.ObjectID;
import com.dorviza.wcrsdk.v1.data.ContentStreamData;
import com.dorviza.wcrsdk.v1.requests.UploadContentStreamRequest;

public interface ContentStreamWriter extends GenericFileWriter {

	String JNDI_NAME = "ContentStreamWriter";
	
	public abstract void open(ObjectID parentObjectID, UploadContentStreamRequest contentStreamRequest);

	public abstract void open(String filePath);
	
	public abstract ContentStreamData getResult();
}
