package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.notification.Operator;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;

public interface ComplexApprovalCheckDocumentInterface {

	/**
	 * Check if an approval cycle can be started for the selected build resource
	 *
	 * @param loggedUser the user performing the check
	 * @param buildResourceId id of the build resource
	 *
	 * @return true if build resource is allowed to be added to new approval cycle, false otherwise
	 */
	public boolean canStartApprovalCycle(Operator loggedUser, String buildResourceId) throws WebCenterRemoteException,
															SQLException, Exception;
}
