package com.dorviza.webcenter.javascript.api;

import com.dorviza.webcenter.javascript.APIContext;
import com.dorviza.webcenter.javascript.Scope;

/**
 *  Root API for all tools, engines and scripts that wish to interact with WebCenter
 *  
 *
 */
public interface API {
    /**
     * Returns the project on which the API is working   
     * @return The project object associated with the API. Returns null if no project is associated with the API.
     */
    Project getProject();
    /**
     * Returns the workflow task on which the API is working when invoked in a workflow context
     * @return The task object associated with the API, or null if it cannot be found.
     * Fails if the API is not invoked in a workflow task context.
     */
    @Scope(value = APIContext.WORKFLOW)
    Task getTask();     
}
