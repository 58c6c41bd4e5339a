/*
 * Remote entry point that runs the deployment asset check for a chosen module, using the
 * AppContext that EjbSetup.withContext passes to the lambda. Only PCM has a configuration; it is
 * built on each call and its result returned.
 */
package com.dorviza.webcenter.deploy;

import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.logging.Logger;

@Stateless(name = "DeploymentConfigurationTM")
@LocalBean
@Remote(DeploymentConfigurationTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class DeploymentConfigurationTMBean implements DeploymentConfigurationTM {

	private static Logger logger = Logger.getLogger(DeploymentConfigurationTMBean.class.getName());

	@WCRAdmin
	@Override
	public boolean checkRequiredAssets(final String userIdentity, Modules module) throws WebCenterRemoteException {
		return EjbSetup.withContext((final AppContext ctx) -> {
			DeploymentConfiguration conf = null;
			// Any other module is rejected with an illegal-argument error, and a null module makes
			// the switch throw NullPointerException before either branch runs.
			switch (module) {
				case PCM:
					conf = new DeploymentConfigurationPCM();
					return conf.checkRequiredAssets(ctx);
				default:
					throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
							"Couldn't check required assets, as given module is not supported by this method.");
			}
		});
	}

}
