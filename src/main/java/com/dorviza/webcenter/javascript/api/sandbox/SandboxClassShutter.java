/*
 * Rhino ClassShutter that lets scripts see only Java classes whose full names were registered
 * through whiteListClass, refusing and logging at WARNING every other lookup; the set starts
 * empty.
 */
package com.dorviza.webcenter.javascript.api.sandbox;

import com.dorviza.webcenter.log.LogMgr;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mozilla.javascript.ClassShutter;

class SandboxClassShutter implements ClassShutter {
    private static final Logger logger = LogMgr.getLogger(SandboxClassShutter.class);
    private final Set<String> whiteListedClasses;

    public SandboxClassShutter() {
        whiteListedClasses = new HashSet<String>();
    }

    /**
     * Matching is by exact name, so each nested or related class needs its own entry.
     */
    public boolean visibleToScripts(String fullClassName) {
        if (whiteListedClasses.contains(fullClassName)) {
            return true;
        } else {
            logger.log(Level.WARNING, "Blocked JavaScript access to " + fullClassName);
            return false;
        }
    }

    public void whiteListClass(String fullClassName) {
        whiteListedClasses.add(fullClassName);
    }
}
