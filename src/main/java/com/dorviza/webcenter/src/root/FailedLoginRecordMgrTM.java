/*
 * Declares a remote query for failed login records matching an AdvancedLoginTrackingFilter,
 * returning a Triplet of an Integer, the matching record views and a Boolean.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.root.view.FailedLoginRecordView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;

public interface FailedLoginRecordMgrTM {
	
	public static final String JNDI_NAME = "webcenter/ejb/FailedLoginRecordMgrTM";

	public Triplet<Integer,List<FailedLoginRecordView>,Boolean> getFailedLogins(String userId, AdvancedLoginTrackingFilter filter) throws WebCenterRemoteException;

	/**
	 * Same query with an explicit checkBoundary flag.
	 */
	public Triplet<Integer,List<FailedLoginRecordView>,Boolean> getFailedLogins(String userId, AdvancedLoginTrackingFilter filter, boolean checkBoundary) throws WebCenterRemoteException;

}
