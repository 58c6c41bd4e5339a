package com.dorviza.wf.eng;

/**
 * Told of the engine's events ("Booted", "PPExc", "ErrorStopTriggered", ...).
 */
public interface WF_IEventListener {
    void HandleEvent(WF_TEvent event);
}
