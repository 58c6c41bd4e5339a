/*
 * Stateless EJB that streams avatar thumbnails and lets a caller list or delete a user's avatars.
 * For a thumbnail, it loads the Avatar by ID, falling back to a blank one, and asks the file API
 * for that avatar's file. Listing and deleting run inside EjbSetup.withContext and first call
 * validateAvatarPermissions. That check authenticates the caller, checks the ID format, and
 * requires type USER and a loaded, non-deleted user the caller is authorized for. Every failed
 * check throws WebCenterRemoteException.
 */
package com.dorviza.webcenter.filestream;

import com.dorviza.webcenter.dal.user.AvatarDB;
import com.dorviza.webcenter.dal.user.UserDB;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.root.Avatar;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AvatarType;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

@Stateless(name = "AvatarStreamerStub")
@LocalBean
@Remote(AvatarStreamerStub.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class AvatarStreamerBean extends AbstractThumbStreamerBean implements AvatarStreamerStub {
    @Inject private AvatarDB avatarDB;
    @Inject private UserDB userDB;

    @Override
    protected Optional<RemoteFile> getThumbnailFile(AppContext ctx, String avatarObjectId, String type)
            throws SQLException, FileDoesNotExistException {
        // The type argument plays no part here; the file is chosen only from the loaded avatar.
        return ctx.fileAPI().getAvatarFile(getAvatarById(avatarObjectId));
    }

    private Avatar getAvatarById(String avatarObjectId) {
        // An unknown ID gives a new empty Avatar instead of null, so callers never receive null.
        return avatarDB.loadByID(avatarObjectId).orElseGet(() -> new Avatar());
    }

    @WCRUser
    public Avatar getAvatarByObjectId(String userIdentity, String objectId) throws WebCenterRemoteException {
        return getAvatarById(objectId);
    }

    @WCRUser
    public List<Avatar> getPermittedAvatarsForUser(String userIdentity, AvatarType type, String userObjectId) {
        return EjbSetup.withContext(ctx -> getPermittedAvatarsForUserWithContext(ctx, userIdentity, type, userObjectId));
    }

    private List<Avatar> getPermittedAvatarsForUserWithContext(AppContext ctx, String userIdentity, AvatarType type,
            String userObjectId) throws SQLException {
        // Validation runs before any avatar is loaded, so a rejected caller never sees the list;
        // its exception leaves through the withContext lambda.
        validateAvatarPermissions(ctx, userIdentity, type, userObjectId);
        return avatarDB.loadByUserID(userObjectId);
    }

    @WCRUser
    public boolean deletePermittedAvatar(String userIdentity, AvatarType type, String userObjectId,
            String avatarObjectId) {
        return EjbSetup.withContext(
                ctx -> deletePermittedAvatarWithContext(ctx, userIdentity, type, userObjectId, avatarObjectId));
    }

    private boolean deletePermittedAvatarWithContext(AppContext ctx, String userIdentity, AvatarType type,
            String userObjectId, String avatarObjectId) throws SQLException, Exception {
        validateAvatarPermissions(ctx, userIdentity, type, userObjectId);
        // The avatar must be among the given user's own avatars. An avatar that exists but belongs
        // to someone else is refused the same way, so a permitted user cannot delete a foreign
        // avatar by its ID.
        if (avatarDB.loadByUserID(userObjectId).stream()
                .noneMatch(a -> Objects.equals(avatarObjectId, a.getObjectID()))) {
            throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
        }

        // Only the object ID is set on this Avatar, and it is the only value markAsDeleted
        // receives.
        Avatar wrapper = new Avatar();
        wrapper.setObjectID(avatarObjectId);
        avatarDB.markAsDeleted(wrapper);

        // After the avatar is marked deleted, the user's reference to it is removed through the
        // dal UserDB.
        userDB.removeAvatar(userObjectId, avatarObjectId);

        // Success is always reported as true; every failure surfaces as an exception instead.
        return true;
    }

    /**
     * The value passed as avatarObjectId is checked by the private overload as the ID of the user
     * whose avatars are concerned.
     */
    public void validateAvatarPermissions(String userIdentity, AvatarType type, String avatarObjectId)
            throws WebCenterRemoteException {
        EjbSetup.withContextNoReturn(ctx -> validateAvatarPermissions(ctx, userIdentity, type, avatarObjectId));
    }

    private void validateAvatarPermissions(AppContext ctx, String userIdentity, AvatarType type, String userId)
            throws WebCenterRemoteException, SQLException {
        // Authentication comes before the argument checks.
        AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

        if (!IdGenerator.isIDFormat(userId)) {
            // The message text reads "avatarObjectId" even though the value checked is the user
            // ID.
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "avatarObjectId");
        }

        if (type == AvatarType.USER) {
            User avatarUser = new User();
            // This is the root-package UserDB, not the injected userDB field. load fills
            // avatarUser in place, and isLoaded below tells whether a row was found.
            new com.dorviza.webcenter.src.root.UserDB().load(ctx, userId, avatarUser);

            // A missing user, a deleted user and a refused authorization all give the same error,
            // so the caller cannot tell them apart.
            if (!avatarUser.isLoaded() || avatarUser.isDeleted()
                    || !aco.authorizeUser(userId, avatarUser.getOwnerID())) {
                throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED, "Permission Denied");
            }

        } else {
            // Any type other than USER is rejected, including null, since the comparison uses ==.
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "type");

        }

    }
}
