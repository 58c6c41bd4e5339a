package com.dorviza.webcenter.discussions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a thread's messages, the total count, whether there are older or newer ones, and the objects
 * mentioned in the page.
 */
public class DiscussionMessagesResult implements Serializable {
	private static final long serialVersionUID = 1L;

	List<DiscussionThreadMessageView> messages = new ArrayList<>();
	List<DiscussionMention> mentionedObjects = new ArrayList<>();
	int total;
	boolean hasOlder;
	boolean hasNewer;

	public List<DiscussionThreadMessageView> getMessages() { return messages; }
	public List<DiscussionMention> getMentionedObjects() { return mentionedObjects; }
	public int getTotal() { return total; }
	public boolean hasOlder() { return hasOlder; }
	public boolean hasNewer() { return hasNewer; }
}
