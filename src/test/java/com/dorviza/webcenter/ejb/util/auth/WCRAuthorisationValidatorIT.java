package com.dorviza.webcenter.ejb.util.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.dorviza.wcr.sso.mgmt.AdminLogin;
import com.dorviza.wcr.sso.mgmt.LoginErrorTags;
import com.dorviza.webcenter.exceptions.TaskErrorTags;
import com.dorviza.webcenter.ruleengine.RuleEngineTM;
import com.dorviza.webcenter.shared.ejb.RemoteBeanFinder;
import com.dorviza.webcenter.src.dam.DAMConnectionMgr;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * Runs against the deployment that wildfly/start.sh brought up: the interceptor every bean goes
 * through refuses a made-up key to an @WCRAdmin method that checks nothing itself, and lets ADMIN's
 * key through; without the licence library an @WCRAdvTaskLic method refuses even ADMIN.
 */
class WCRAuthorisationValidatorIT {

	@Test
	void anAdminMethodRefusesAMadeUpKey() throws Exception {
		DAMConnectionMgr damConnections = RemoteBeanFinder.findException(DAMConnectionMgr.class);
		WebCenterRemoteException refused = assertThrows(WebCenterRemoteException.class,
				() -> damConnections.deleteDamConnections(UUID.randomUUID().toString(), new String[0]));
		assertEquals(LoginErrorTags.INVALID_IDENTITY, refused.getTag());

		assertFalse(damConnections.deleteDamConnections(AdminLogin.key(), new String[0]));
	}

	@Test
	void aTaskLicenceMethodRefusesWithoutTheLicence() throws Exception {
		WebCenterRemoteException refused = assertThrows(WebCenterRemoteException.class, () -> RemoteBeanFinder
				.findException(RuleEngineTM.class).save(AdminLogin.key(), "{}", null, "00001_0000000001", "rule", "", 1, true, false));
		assertEquals(TaskErrorTags.NO_ADVANCED_TASK_MGMNT_LICENSE, refused.getTag());
	}
}
