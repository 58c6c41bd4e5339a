/*
 * Stateless bean with bean-managed transactions that reads perspective status and records
 * perspective downloads. Both history methods load the document, pick a project id with
 * getProjectIdForDocVersion and submit a PerspectiveDownloadedEvent to the event bus inside an
 * EjbSetup context. They differ only in how the Operator is obtained.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.document.PerspectiveDownloadedEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.perspectivestatus.PerspectiveStatus;
import com.dorviza.webcenter.src.perspectivestatus.PerspectiveStatusMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@Stateless(name = "PerspectiveStatusMgrTM")
@LocalBean
@Remote(PerspectiveStatusMgrTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class PerspectiveStatusMgrTMBean implements PerspectiveStatusMgrTM {

    @EJB
    private EventBusBean eventBusBean;

    @WCRUser
    public PerspectiveStatus getStatus(String userIdentity, String docVersionId, String perspectiveName) {
        // Delegates to PerspectiveStatusMgrDB for the version and perspective name; userIdentity
        // plays no part in the lookup.
        return EjbSetup.withContext((ctx, setupUtil) -> new PerspectiveStatusMgrDB().getStatus(ctx, docVersionId,
                perspectiveName));
    }

    @Override
    @WCRUser
    public void writeAuthenticatedPerspectiveDownloadedHistory(String userIdentity, DocVersion docVersion,
            String perspectiveName) {
        EjbSetup.withContextNoReturn(ctx -> {
            // The operator is resolved from the caller's identity, so the event carries that user.
            Operator operator = AccessControlMgr.getInstance().getOperator(userIdentity);

            Document document = DocumentMgrDB.getDocumentByID(ctx, docVersion.getDocumentID());
            String projectId = getProjectIdForDocVersion(ctx, docVersion);

            this.eventBusBean.submitEvent(new PerspectiveDownloadedEvent(ctx, operator, projectId, docVersion,
                    perspectiveName, document.getName()));

        });
    }

    @Override
    public void writeUnauthenticatedPerspectiveDownloadedHistory(final String opSource, final DocVersion docVersion,
            final String perspectiveName) {
        // Without a user identity, every event gets the same fixed operator id, with opSource set
        // from the argument; this operator is built before the context opens.
        Operator operator = new Operator("00001_0000000004");
        operator.setOpSource(opSource);

        EjbSetup.withContextNoReturn(ctx -> {
            Document document = DocumentMgrDB.getDocumentByID(ctx, docVersion.getDocumentID());
            String projectId = getProjectIdForDocVersion(ctx, docVersion);

            this.eventBusBean.submitEvent(new PerspectiveDownloadedEvent(ctx, operator, projectId, docVersion,
                    perspectiveName, document.getName()));

        });
    }

    /**
     * Returns the id of the first project listed as using the document, or an empty string when
     * there is none, so the event is still submitted for documents in no project.
     */
    private String getProjectIdForDocVersion(AppContext ctx, DocVersion docVersion)
            throws IllegalArgumentException, SQLException {
        ProjectMgrDB projectMgrDB = new ProjectMgrDB();
        List<Project> projects = new ArrayList<Project>();
        projectMgrDB.loadProjectsUsingDocument(ctx, docVersion.getDocumentID(), projects, true);
        return !projects.isEmpty() ? projects.get(0).getObjectID() : "";
    }

}
