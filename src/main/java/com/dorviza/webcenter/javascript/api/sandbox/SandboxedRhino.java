/*
 * Evaluates script text in a Rhino sandbox tied to one API context. The constructor registers the
 * API whitelist with a class shutter, builds the API object that scripts see as the global API,
 * and reads stack, instruction and length limits from a locally looked-up bean. Each eval call
 * checks the length and installs a SandboxContextFactory as Rhino's process-wide global factory if
 * none was set. It then pushes this instance's limits into that factory and runs the script in a
 * fresh standard scope.
 */
package com.dorviza.webcenter.javascript.api.sandbox;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.javascript.JavaScriptTMBean;
import com.dorviza.webcenter.javascript.api.API;
import com.dorviza.webcenter.javascript.api.impl.WebCenterJSAPIContext;
import com.dorviza.webcenter.javascript.api.impl.WebCenterJSAPIFactory;
import com.dorviza.webcenter.log.LogMgr;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * A sandboxed Rhino implementation.
 */

public class SandboxedRhino {

    private static final Logger logger = LogMgr.getLogger(SandboxedRhino.class);
    private final WebCenterJSAPIContext context;
    private final Map<String, Object> globalVariables;
    private final SandboxClassShutter classShutter;
    private final int maxStackDepth;
    private final long maxInstructionCount;
    private final int maxScriptLength;

    public SandboxedRhino(WebCenterJSAPIContext context) {
        this.context = context;
        classShutter = new SandboxClassShutter();
        for (Class<?> clazz : WebCenterJSAPIFactory.getAPIWhiteList()) {
            classShutter.whiteListClass(clazz.getName());
        }

        WebCenterJSAPIFactory apiFactory = new WebCenterJSAPIFactory();
        API api = apiFactory.createWebCenterJSAPI(this.context);

        globalVariables = new HashMap<String, Object>();
        globalVariables.put("API", api);
        JavaScriptTMBean javaScriptTMBean = LocalBeanFinder.find(JavaScriptTMBean.class);
        // Limits are copied once here, so later changes to the bean's values do not reach this
        // instance.
        maxStackDepth = javaScriptTMBean.getMaximumStackDepth();
        maxInstructionCount = javaScriptTMBean.getMaximumInstructionCount();
        maxScriptLength = javaScriptTMBean.getMaximumScriptLength();
        logger.log(Level.FINE, "SandboxedRhino created with maxStackDepth: " + maxStackDepth + ", maxInstructionCount: " +
                               maxInstructionCount + "and maxScriptLength:" + maxScriptLength);
    }

    public Object eval(String script) {
        return eval(script, "", globalVariables);
    }

    private Object eval(final String script, final String sourceName, final Map<String, Object> globalVariables) {
        int scriptLength = script.length();
        // Length is counted in UTF-16 chars: with a limit of 1000, a 1001-char script is rejected
        // before any Rhino setup.
        if (scriptLength > maxScriptLength) {
            throw new EvaluatorException("Maximum script length " + maxScriptLength + " exceeded: " + scriptLength);
        }
        if (!ContextFactory.hasExplicitGlobal()) {
            ContextFactory.initGlobal(new SandboxContextFactory());
        }
        ContextFactory contextFactory = ContextFactory.getGlobal();
        // The global factory is process-wide, so each eval replaces the settings left by the
        // previous call before a context is made; a global factory of another type is used as it
        // is.
        if (contextFactory instanceof SandboxContextFactory) {
            SandboxContextFactory sandboxContextFactory = (SandboxContextFactory) contextFactory;
            sandboxContextFactory.setClassShutter(classShutter);
            sandboxContextFactory.setMaxStackDepth(maxStackDepth);
            sandboxContextFactory.setMaxInstructionCount(maxInstructionCount);
        }

        // call binds a context from makeContext to the current thread for the action and exits it
        // afterwards, so the settings pushed above apply to this evaluation.
        return contextFactory.call(new ContextAction() {
            public Object run(Context cx) {
                long start = System.currentTimeMillis();
                try {
                    // A new standard scope per evaluation means that names a script defines are
                    // gone in the next one.
                    ScriptableObject scope = cx.initStandardObjects();

                    // Add variables to global/top level scope
                    for (Map.Entry<String, Object> entry : globalVariables.entrySet()) {
                        Object value = entry.getValue();
                        // javaToJS wraps each Java value through the context's wrap factory so
                        // that scripts can call it.
                        Object wrappedObject = Context.javaToJS(value, scope);
                        ScriptableObject.putProperty(scope, entry.getKey(), wrappedObject);
                    }

                    // Errors, including the instruction limit exception, propagate to the caller
                    // after the timing log in finally.
                    Object returnValue = cx.evaluateString(scope, script, sourceName, 1, null);
                    return returnValue;
                } finally {
                    LogMgr.getLogger(SandboxedRhino.class).
                            log(Level.FINE, "JavaScript evaluation took " + (System.currentTimeMillis() - start) + " ms");
                }
            }
        });
    }
}
