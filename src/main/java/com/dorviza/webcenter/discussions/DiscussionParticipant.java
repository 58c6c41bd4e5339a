package com.dorviza.webcenter.discussions;

import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A participant of a discussion thread (table Discussion_Participant): a user, or a group or role with its
 * members and the members whose access to the context is revoked.
 */
public class DiscussionParticipant extends BaseObject {
	private static final long serialVersionUID = 1L;

	private String _DiscussionThreadID;
	private String _UserID;
	private String _GroupID;
	private boolean _IsGroup;
	private boolean _IsRole;
	private boolean _PM;
	private boolean _IsOnline;
	private String _Name;
	private String _FirstName;
	private String _LastName;
	private String _Email;
	private List<DiscussionParticipant> _Members = new ArrayList<>();
	private List<DiscussionParticipant> _RevokedMembers = new ArrayList<>();

	/** A user participant with the user's names and mail address. */
	public static DiscussionParticipant fromUser(User user) {
		DiscussionParticipant participant = new DiscussionParticipant();
		participant.setUserID(user.getObjectID());
		participant.setName(user.getName());
		participant.setFirstName(user.getFirstName());
		participant.setLastName(user.getLastName());
		participant.setEmail(user.getEmail());
		return participant;
	}

	public String getDiscussionThreadID() { return _DiscussionThreadID; }
	public void setDiscussionThreadID(String id) { _DiscussionThreadID = id; _Modified = true; }

	public String getUserID() { return _UserID; }
	public void setUserID(String userID) { _UserID = userID; _Modified = true; }

	public String getGroupID() { return _GroupID; }
	public void setGroupID(String groupID) { _GroupID = groupID; _Modified = true; }

	public boolean isGroup() { return _IsGroup; }
	public void setIsGroup(boolean isGroup) { _IsGroup = isGroup; _Modified = true; }

	public boolean isRole() { return _IsRole; }
	public void setIsRole(boolean isRole) { _IsRole = isRole; _Modified = true; }

	/** Whether the user is a project manager of the thread's context. */
	public boolean isPM() { return _PM; }
	public void setPM(boolean pm) { _PM = pm; }

	/** Whether the user is logged in now; set for display, not stored. */
	public boolean isOnline() { return _IsOnline; }
	public void setIsOnline(boolean isOnline) { _IsOnline = isOnline; }

	public String getName() { return _Name; }
	public void setName(String name) { _Name = name; }

	public String getFirstName() { return _FirstName; }
	public void setFirstName(String firstName) { _FirstName = firstName; }

	public String getLastName() { return _LastName; }
	public void setLastName(String lastName) { _LastName = lastName; }

	public String getEmail() { return _Email; }
	public void setEmail(String email) { _Email = email; }

	public List<DiscussionParticipant> getMembers() { return _Members; }
	public void setMembers(List<DiscussionParticipant> members) { _Members = members; }

	public List<DiscussionParticipant> getRevokedMembers() { return _RevokedMembers; }
	public void setRevokedMembers(List<DiscussionParticipant> revokedMembers) { _RevokedMembers = revokedMembers; }

	/** The same user or group in the same thread, whatever the row. */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DiscussionParticipant)) {
			return false;
		}
		DiscussionParticipant other = (DiscussionParticipant) o;
		return Objects.equals(_DiscussionThreadID, other._DiscussionThreadID) && Objects.equals(_UserID, other._UserID)
				&& Objects.equals(_GroupID, other._GroupID);
	}

	@Override
	public int hashCode() {
		return Objects.hash(_DiscussionThreadID, _UserID, _GroupID);
	}
}
