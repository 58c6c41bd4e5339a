/*
 * Switches archive browsing mode on or off for the caller's session access-control object.
 * Disabling and requests for the current state succeed directly. Enabling needs a permitted user
 * and a configured archive data source whose connections can be released without error, and the
 * flag is set only after those checks pass.
 */
package com.dorviza.webcenter.archive;

import com.dorviza.webcenter.archive.dto.ToggleArchiveRequest;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.LoginContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;
import jakarta.inject.Provider;

import java.util.logging.Logger;

@Stateless(name = "WebCenterArchiveTM")
@LocalBean
@Remote(WebCenterArchiveTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class WebCenterArchiveTMBean implements WebCenterArchiveTM {

	private static final Logger logger = LogMgr.getLogger(WebCenterArchiveTMBean.class);
	@Inject private LoginContext loginContext;
	/**
	 * A Provider, so the data source is obtained only on the enabling path.
	 */
	@Inject private Provider<ArchiveDataSource> archiveDataSource;
	@WCRUser
	@Override public boolean toggleArchiveBrowsing(final ToggleArchiveRequest request) {
		AccessControlObject aco = loginContext.getAco();
		// Requesting the current state changes nothing and skips every check; for example,
		// enable=true while already browsing returns true.
		if(aco.isArchiveBrowsing() == request.isEnable()) {
			return aco.isArchiveBrowsing();
		} else if(!request.isEnable()) {
			aco.setArchiveBrowsing(false);
			logger.info("Disabling archive browsing mode for user %s".formatted(aco.getUserName()));
			return aco.isArchiveBrowsing();
		}else if (!User.isBuiltinUser(aco.getUserId()) || "00001_0000000001".equals(aco.getUserId())) {
			ArchiveDataSource ds = archiveDataSource.get();
			if(!ds.isAvailable()) {
				throw new WebCenterRemoteException(GeneralErrorTags.INVALID_OPERATION, "No archive connection has been configured");
			}
			try {
				// Any exception here is reported as a failed archive connection, and the flag
				// stays false because it is set only afterwards.
				ds.asContext().releaseConnections();
			} catch (Exception e) {
				throw new WebCenterRemoteException(GeneralErrorTags.INVALID_OPERATION, "Archive connection failed");
			}
			aco.setArchiveBrowsing(true);
			logger.info("Enabling archive browsing mode for user %s".formatted(aco.getUserName()));
			return aco.isArchiveBrowsing();
		} else {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Builtin users cannot toggle archive browsing");
		}
	}
}
