package com.dorviza.wf.eng;

import org.w3c.dom.Element;

/**
 * Made by the engine for each TaskExecuterFactory of its configuration.
 */
public interface WF_ITaskExecuterFactory {
    void setWFEngine(WF_TEngine engine);

    /** Handed the factory's config-inline element. */
    void setConfigInline(Element element);

    WF_ITaskExecuter CreateTaskExecuter();
}
