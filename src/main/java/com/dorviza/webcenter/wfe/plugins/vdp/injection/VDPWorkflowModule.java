/*
 * Per-job Guice module layered on the database loader module. It binds this job's info and
 * completion callback as fixed instances, and the result saver, zip writer and permission check to
 * their implementations. Server beans come through LocalBeanProvider, and the user identity
 * through WorkflowUserIdProvider. VDPSaveWorkflowResult injects Provider handles for the viewer,
 * approval, checkin and doc-writer beans, which these provider bindings satisfy.
 */
package com.dorviza.webcenter.wfe.plugins.vdp.injection;

import com.dorviza.webcenter.document.CheckinWriterWorkerTMBean;
import com.dorviza.webcenter.document.DocWriterWorkerBean;
import com.dorviza.webcenter.graph.module.provider.LocalBeanProvider;
import com.dorviza.webcenter.inject.loader.IVDPPermissionCheck;
import com.dorviza.webcenter.inject.loader.db.DBLoaderModule;
import com.dorviza.webcenter.src.root.ApprovalBean;
import com.dorviza.webcenter.src.root.VDPTM;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.viewer.ViewerTMBean;
import com.dorviza.webcenter.wfe.plugins.vdp.VDPJobInfo;
import com.dorviza.webcenter.wfe.plugins.vdp.upload.IVDPZipWriter;
import com.dorviza.webcenter.wfe.plugins.vdp.upload.VDPZipWriter;
import com.google.inject.Scopes;
import com.google.inject.name.Names;

public class VDPWorkflowModule extends DBLoaderModule {
    private final ISubmitResult onComplete;

    private final VDPJobInfo jobInfo;

    public VDPWorkflowModule(AppContext ctx, ISubmitResult onComplete, VDPJobInfo jobInfo) {
        super(ctx);
        this.onComplete = onComplete;
        this.jobInfo = jobInfo;
    }

    @Override
    protected void configure() {
        // Keeps the parent module's bindings; leaving this call out would drop them from the
        // injector.
        super.configure();

        bind(VDPJobInfo.class).toInstance(jobInfo);
        // This binding has no scope, so Guice builds a new saver each time one is injected.
        bind(IVDPSaveWorkflowResult.class).to(VDPSaveWorkflowResult.class);
        // Singleton scope shares one permission check across everything built by this injector.
        bind(IVDPPermissionCheck.class).to(VDPWorkflowPermissionCheck.class).in(Scopes.SINGLETON);
        bind(IVDPZipWriter.class).to(VDPZipWriter.class);

        bind(VDPTM.class).toProvider(new LocalBeanProvider<>(VDPTM.class));
        bind(ViewerTMBean.class).toProvider(new LocalBeanProvider<>(ViewerTMBean.class));
        bind(ApprovalBean.class).toProvider(new LocalBeanProvider<>(ApprovalBean.class));
        bind(DocWriterWorkerBean.class).toProvider(new LocalBeanProvider<>(DocWriterWorkerBean.class));
        bind(CheckinWriterWorkerTMBean.class).toProvider(new LocalBeanProvider<>(CheckinWriterWorkerTMBean.class));
        bind(ISubmitResult.class).toInstance(onComplete);
        // A provider rather than a fixed value, so the workflow user's identity is looked up again
        // on every injection instead of once at configuration.
        bind(String.class).annotatedWith(Names.named("userIdentity")).toProvider(new WorkflowUserIdProvider());
    }
}
