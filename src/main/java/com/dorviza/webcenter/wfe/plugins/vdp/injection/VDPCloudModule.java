/*
 * Guice module that feeds constructor values into the injector as three named strings and binds
 * the workflow endpoint interface to its implementation. VDPDamConnectionManager reads the
 * "damConnectionID" binding.
 */
package com.dorviza.webcenter.wfe.plugins.vdp.injection;

import com.dorviza.webcenter.wfe.plugins.vdp.endpoint.IVDPWorkflowEndpoint;
import com.dorviza.webcenter.wfe.plugins.vdp.endpoint.VDPWorkflowEndpoint;
import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

/**
 * Injector for the VDP JAVA Client
 */
public class VDPCloudModule extends AbstractModule {

    private final String damConnectionID;
    private final String webcenterURL;
    private final String workflowTrigger;

    /**
     * The webURL argument is stored and bound under the name "webcenterURL". Guice rejects null
     * instances in toInstance, so each argument must be non-null for the injector to build.
     */
    public VDPCloudModule(String damConnectionID, String webURL, String workflowTrigger) {
        super();
        this.webcenterURL = webURL;
        this.damConnectionID = damConnectionID;
        this.workflowTrigger = workflowTrigger;
    }

    @Override
    protected void configure() {

        bind(String.class).annotatedWith(Names.named("damConnectionID")).toInstance(this.damConnectionID);
        bind(String.class).annotatedWith(Names.named("webcenterURL")).toInstance(this.webcenterURL);
        bind(String.class).annotatedWith(Names.named("workflowTrigger")).toInstance(this.workflowTrigger);
        bind(IVDPWorkflowEndpoint.class).to(VDPWorkflowEndpoint.class);
    }
}
