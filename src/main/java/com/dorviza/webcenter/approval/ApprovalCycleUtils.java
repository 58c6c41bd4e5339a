package com.dorviza.webcenter.approval;

import com.dorviza.webcenter.mail.event.ApprovalEventProperties;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ApprovalStatus;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

public interface ApprovalCycleUtils {
    /**
     * Clients look up the bean under this string, so it must match the binding.
     */
    public static final String JNDI_NAME = "webcenter/ejb/ApprovalCycleUtils";

    /**
     * Checks if an approval cycle is ongoing.
     *
     * @param projectName The project name
     * @param documentName The document name
     * @return True if the approval cycle is ongoing
     */
    public boolean isApprovalCycleOngoing(String projectName, String documentName);

    public void handleApprovalEvents(AppContext ctx, Operator operator, ApprovalEventProperties listEvents,
            ApprovalStatus sourceEvent, String hostURL) throws WebCenterRemoteException;
}
