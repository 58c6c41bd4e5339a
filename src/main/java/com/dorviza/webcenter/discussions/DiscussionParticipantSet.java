package com.dorviza.webcenter.discussions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The participants of one thread: the direct ones (stored with the thread) and the indirect ones (who take
 * part through the thread's context), the thread owner, and whether the thread is private to its direct
 * participants.
 */
public class DiscussionParticipantSet implements Serializable {
	private static final long serialVersionUID = 1L;

	private String _ThreadID;
	private String _ThreadOwnerID;
	private boolean _Private;
	private List<DiscussionParticipant> _DirectParticipants = new ArrayList<>();
	private List<DiscussionParticipant> _IndirectParticipants = new ArrayList<>();

	public String getThreadID() { return _ThreadID; }
	public void setThreadID(String threadID) { _ThreadID = threadID; }

	public String getThreadOwnerID() { return _ThreadOwnerID; }
	public void setThreadOwnerID(String threadOwnerID) { _ThreadOwnerID = threadOwnerID; }

	public boolean isPrivate() { return _Private; }
	public void setPrivate(boolean isPrivate) { _Private = isPrivate; }

	public List<DiscussionParticipant> getDirectParticipants() { return _DirectParticipants; }
	public void setDirectParticipants(List<DiscussionParticipant> participants) { _DirectParticipants = participants; }

	public List<DiscussionParticipant> getIndirectParticipants() { return _IndirectParticipants; }
	public void setIndirectParticipants(List<DiscussionParticipant> participants) { _IndirectParticipants = participants; }
}
