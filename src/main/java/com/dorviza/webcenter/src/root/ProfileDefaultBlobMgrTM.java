/*
 * Declares storing profile default blobs, plain or with a history comment, each returning the
 * saved blob and possibly throwing WebCenterRemoteException, and finding one by its DefaultName.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.valvonex.wc.ejb.WebCenterRemoteException;

public interface ProfileDefaultBlobMgrTM {

	final public static String JNDI_NAME = "ProfileDefaultBlobMgrTM";

	public ProfileDefaultBlob save(String pSessionId, ProfileDefaultBlob pProfileDefaultBlob) throws WebCenterRemoteException;

	public ProfileDefaultBlob findByDefaultName( final ProfileDefaultBlob.DefaultName pType);

	public ProfileDefaultBlob saveProfileDefaultBlob( String pSessionId, HistoryVersionComment pCalcComment, ProfileDefaultBlob pProfileDefaultBlob) throws WebCenterRemoteException;

}
