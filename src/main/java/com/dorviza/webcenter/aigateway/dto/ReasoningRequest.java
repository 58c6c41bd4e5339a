/*
 * Holds a reasoning request for one model and a list of messages. The other settings keep their
 * field defaults: 24,000 completion tokens, plaintext format, low reasoning effort and jsonSchema
 * "string".
 */
package com.dorviza.webcenter.aigateway.dto;

import java.util.List;

public class ReasoningRequest {
  private String modelId;

  private List<Message> messages;

  private int maxCompletionTokens = 24_000;

  private String responseFormat = "plaintext";

  private String reasoningEffort = "low";

  private String jsonSchema = "string";

  public static Message buildMessage(Message.Role role, String content) {
    return new Message(role, content);
  }

  /**
   * Sets only the model id and the messages, so every other setting keeps its field default.
   */
  public static ReasoningRequest buildDefaultReasoningRequest(String modelId, List<Message> messages) {
    ReasoningRequest rr = new ReasoningRequest();
    rr.modelId = modelId;
    rr.messages = messages;
    return rr;
  }

}
