/*
 * Declares one remote call that returns debug information as a String for a trigger class and a
 * delta, with a debugFire flag and an int timeout.
 */
package com.dorviza.webcenter.ruleengine;

import com.valvonex.wc.ejb.WebCenterRemoteException;

public interface RuleEngineTriggerTM {

    public static final String JNDI_NAME = "webcenter/ejb/RuleEngineTriggerTM";

    public String getDebugInfo (String sessionID, String triggerClass, String delta, boolean debugFire, int timeout)  throws WebCenterRemoteException;
}
