package com.dorviza.webcenter.jwt.subjects;

/**
 * The JWT subject of a callback: the topic followed directly by the trigger, so a token issued
 * for one trigger is not accepted for another.
 */
public class TopicAndTriggerSubject implements IJWTSubject {
    private final String topic;
    private final String trigger;

    public TopicAndTriggerSubject(String topic, String trigger) {
        this.topic = topic;
        this.trigger = trigger;
    }

    @Override
    public String getSubject() {
        return topic + trigger;
    }
}
