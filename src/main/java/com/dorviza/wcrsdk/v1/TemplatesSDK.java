package com.dorviza.wcrsdk.v1;

import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.requests.GetTemplateListRequest;

import jakarta.annotation.Nullable;

/**
 * getTemplateList returns generic SDKData rather than a typed response, and its request may be
 * null.
 */
public interface TemplatesSDK {

	String JNDI_NAME = "WCRSDK.TemplatesSDK";
    
    /**
	 * Gets the Template library list.
	 * @param request A GetTemplateListRequest containing library options.
	 * @return A JSON list that contains an array of TemplateConfiguration.
	 */
    SDKData getTemplateList(@Nullable GetTemplateListRequest request);

}
