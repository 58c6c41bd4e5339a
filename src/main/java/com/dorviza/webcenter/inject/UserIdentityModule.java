/*
 * Guice module that publishes one user identity string under the name "userIdentity" and turns
 * that identity into an AccessControlObject by authenticating it through the AccessControlMgr
 * singleton.
 */
package com.dorviza.webcenter.inject;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.name.Names;

public class UserIdentityModule extends AbstractModule {

	private final String userIdentity;

	public UserIdentityModule(String userIdentity) {
		this.userIdentity = userIdentity;
	}

	@Override
	protected void configure() {
		bind(String.class).annotatedWith(Names.named("userIdentity")).toInstance(userIdentity);
	}

	@Provides
	@Singleton
	public AccessControlObject provideAco() {
		return AccessControlMgr.getInstance().authenticate(userIdentity);
	}
}
