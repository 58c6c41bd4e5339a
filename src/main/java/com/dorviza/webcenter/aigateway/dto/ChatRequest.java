package com.dorviza.webcenter.aigateway.dto;

import java.util.List;

/**
 * A chat completion request to the AI gateway: the model and the conversation so far.
 */
public class ChatRequest {
  private String modelId;

  private List<Message> messages;

  /**
   * The message type of a chat request; its roles are those of {@link com.dorviza.webcenter.aigateway.dto.Message}.
   */
  public static class Message extends com.dorviza.webcenter.aigateway.dto.Message {
    public Message(Role role, String content) {
      super(role, content);
    }
  }

  public static Message buildMessage(Message.Role role, String content) {
    return new Message(role, content);
  }

  /**
   * The list is stored as given.
   */
  public static ChatRequest buildDefaultChatRequest(String modelId, List<Message> messages) {
    ChatRequest cr = new ChatRequest();
    cr.modelId = modelId;
    cr.messages = messages;
    return cr;
  }
}
