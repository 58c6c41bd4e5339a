/*
 * Server-side interceptor that installs a per-thread request context arriving with an invocation,
 * runs the call and then removes that context. A context the thread already has is left untouched.
 */
package com.dorviza.wcr.urid;

import jakarta.interceptor.AroundInvoke;
import jakarta.interceptor.InvocationContext;

import java.io.Serializable;
import java.util.Map;

public class ClientContextExtractor implements Serializable {
	private static final long serialVersionUID = -960822872213977197L;

	public String getName() {
		return ClientContextExtractor.class.getName();
	}
	
	@AroundInvoke
	public Object invoke(InvocationContext invCtx) throws Exception {
		if (RequestContext.hasContext()) {
			// context already present for this thread, no need to reinitialize it
			return invCtx.proceed();
		}
		
		Map<Object, Object> context = (Map<Object, Object>) invCtx.getContextData().get(RequestContext.REQUEST_KEY);
		if (context == null) {
			// no context provided, pass through
			return invCtx.proceed();
		}
		
		try {
			RequestContext.writeFullContext(context);
			return invCtx.proceed();
		} finally {
			// This runs even when proceed throws, so the thread never keeps the caller's map past
			// this call. Only contexts installed here are removed, because the early return above
			// bypasses this block.
			RequestContext.destroyContext();
		}
	}
}
