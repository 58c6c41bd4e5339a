/*
 * Declares a remote avatar streamer on top of ThumbStreamer. It adds a lookup of one avatar by
 * object id, the avatars a user is permitted to see, deletion, and a permission check.
 */
package com.dorviza.webcenter.filestream;

import com.dorviza.webcenter.src.root.Avatar;
import com.dorviza.webcenter.src.util.AvatarType;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;

/**
 * Remote version of the streamer
 */
public interface AvatarStreamerStub extends ThumbStreamer {
	String JNDI_NAME = "AvatarStreamerStub";

    public abstract Avatar getAvatarByObjectId(String sessionID, String avatarObjectID);

    public abstract List<Avatar> getPermittedAvatarsForUser(String sessionId, AvatarType type, String avatarObjectId);

    public abstract boolean deletePermittedAvatar(String sessionID, AvatarType docAvatar, String avatarObjectId, String comment);

    /**
     * Reports a failed check by throwing WebCenterRemoteException; deletePermittedAvatar instead
     * returns a boolean.
     */
    public abstract void validateAvatarPermissions(String sessionID, AvatarType docAvatar, String avatarObjectId) throws WebCenterRemoteException;
}
