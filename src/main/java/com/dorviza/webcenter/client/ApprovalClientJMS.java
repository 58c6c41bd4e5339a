package com.dorviza.webcenter.client;

import jakarta.jms.Topic;
import jakarta.jms.TopicConnection;

/**
 * The approval topic and the connection to it that a lookup of the approval clients found.
 */
public class ApprovalClientJMS {
	private final Topic topic;
	private final TopicConnection topicConnection;

	public ApprovalClientJMS(Topic topic, TopicConnection topicConnection) {
		this.topic = topic;
		this.topicConnection = topicConnection;
	}

	public Topic getTopic() {
		return topic;
	}

	public TopicConnection getTopicConnection() {
		return topicConnection;
	}
}
