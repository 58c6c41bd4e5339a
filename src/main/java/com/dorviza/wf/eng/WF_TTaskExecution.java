package com.dorviza.wf.eng;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One run of a node for a token: the triggers that started it (none for the first run), the
 * triggers the token waits for afterwards, and the data the node hands to each output.
 */
public class WF_TTaskExecution {
    /** The trigger data of runs the engine makes for armed triggers when it boots. */
    static final Object sBootTrigger = new Object();

    private final WF_TWFToken iToken;
    private final Element iSpec;
    private final String[] iActTriggers;
    private final Object[] iActTriggerDatas;
    private final Set<String> iDepTriggers;
    private final Set<String> iAddedTriggers = new LinkedHashSet<String>();
    private final Set<String> iRemovedTriggers = new LinkedHashSet<String>();
    private final List<Object[]> iOutData = new ArrayList<Object[]>();

    WF_TTaskExecution(WF_TWFToken token, Element spec, String[] actTriggers, Object[] actTriggerDatas, Set<String> depTriggers) {
        iToken = token;
        iSpec = spec;
        iActTriggers = actTriggers;
        iActTriggerDatas = actTriggerDatas;
        iDepTriggers = new LinkedHashSet<String>(depTriggers);
    }

    public WF_TWFToken getWFToken() {
        return iToken;
    }

    /** The triggers of this run, or null when it is the node's first run. */
    public String[] getActTriggers() {
        return iActTriggers;
    }

    public Object[] getActTriggerDatas() {
        return iActTriggerDatas;
    }

    public boolean isBootTrigger(Object triggerData) {
        return triggerData == sBootTrigger;
    }

    public void addDepTrigger(String trigger) {
        if (iDepTriggers.add(trigger)) {
            if (!iRemovedTriggers.remove(trigger)) {
                iAddedTriggers.add(trigger);
            }
        }
    }

    public void removeDepTrigger(String trigger) {
        if (iDepTriggers.remove(trigger)) {
            if (!iAddedTriggers.remove(trigger)) {
                iRemovedTriggers.add(trigger);
            }
        }
    }

    public void addOutData(String output, Object data) {
        iOutData.add(new Object[] { output, data });
    }

    /** The first child element of the task specification with the name, or null. */
    public Element getTaskSpecElement(String name) {
        for (Node n = iSpec.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) {
                return (Element) n;
            }
        }
        return null;
    }

    /** The attribute of the task specification with the name, else the text of its child. */
    public String getTaskSpecDetail(String name) {
        if (iSpec.hasAttribute(name)) {
            return iSpec.getAttribute(name);
        }
        Element el = getTaskSpecElement(name);
        return el == null ? null : el.getTextContent();
    }

    Set<String> getDepTriggers() {
        return iDepTriggers;
    }

    Set<String> getAddedTriggers() {
        return iAddedTriggers;
    }

    Set<String> getRemovedTriggers() {
        return iRemovedTriggers;
    }

    List<Object[]> getOutData() {
        return iOutData;
    }
}
