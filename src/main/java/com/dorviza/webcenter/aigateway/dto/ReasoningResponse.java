/*
 * Carries the result of a reasoning call: the reply texts plus the input, reasoning and output
 * token counts. Values are set only through the four-argument constructor and read back through
 * getters.
 */
package com.dorviza.webcenter.aigateway.dto;

import java.util.List;

public class ReasoningResponse {
  private List<String> replies;
  private int inputTokens;
  private int reasoningTokens;
  private int outputTokens;

  public ReasoningResponse(List<String> replies, int inputTokens, int reasoningTokens, int outputTokens) {
    this.replies = replies;
    this.inputTokens = inputTokens;
    this.reasoningTokens = reasoningTokens;
    this.outputTokens = outputTokens;
  }

  /**
   * Leaves replies null and all three counts at zero.
   */
  public ReasoningResponse() {

  }

  public List<String> getReplies() {
    return this.replies;
  }

  public int getInputTokens() {
    return inputTokens;
  }

  public int getReasoningTokens() {
    return reasoningTokens;
  }

  public int getOutputTokens() {
    return outputTokens;
  }

}
