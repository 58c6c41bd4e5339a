package com.dorviza.webcenter.aigateway.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One message of a conversation sent to the AI gateway: who speaks, and the text.
 */
public class Message implements Serializable {

  private static final long serialVersionUID = 1L;

  public enum Role {
    @SerializedName("system") SYSTEM,
    @SerializedName("developer") DEVELOPER,
    @SerializedName("user") USER,
    @SerializedName("assistant") ASSISTANT
  }

  private final Role role;

  private final String content;

  public Message(Role role, String content) {
    this.role = role;
    this.content = content;
  }

  public Role getRole() {
    return role;
  }

  public String getContent() {
    return content;
  }
}
