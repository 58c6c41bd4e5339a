package com.dorviza.wcr.urid;

import java.io.Serializable;
import java.util.Objects;

import org.jboss.ejb.client.EJBClientInterceptor;
import org.jboss.ejb.client.EJBClientInvocationContext;

public class ClientContextInserter implements EJBClientInterceptor, Serializable {
	private static final long serialVersionUID = 2019420831413577953L;

	public String getName() {
		return ClientContextInserter.class.getName();		
	}
	
	public void handleInvocation(EJBClientInvocationContext invCtx) throws Exception {
		// The context is attached only to calls for the "wcr-ear" application, and only when this
		// thread has one. All other calls go out unchanged. Deployed as wcr-ear.war, the
		// application is the module of that name, without an application name.
		if (Objects.equals("wcr-ear", invCtx.getLocator().getAppName())
				|| Objects.equals("wcr-ear", invCtx.getLocator().getModuleName())) {
			if (RequestContext.hasContext()) {
				invCtx.getContextData().put(RequestContext.REQUEST_KEY, RequestContext.readFullContext());
			}
		}			
		invCtx.sendRequest();
	}

	public Object handleInvocationResult(EJBClientInvocationContext context) throws Exception {
		return context.getResult();
	}	
}
