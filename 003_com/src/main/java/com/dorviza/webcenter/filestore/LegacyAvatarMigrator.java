/*
 * Migrates legacy user avatar files into the file store and records each one as an Avatar row.
 * getPathsToMigrate lists every regular file under the user avatar folder of the legacy avatar
 * accessor's base directory. For each file, convertAndStore builds an Avatar from the file name,
 * the parent folder name as user ID and the new file pointer's ID, then inserts it under a freshly
 * generated ID. linkObjects sets Users.Avatar_ID from the matching Avatar rows.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.src.root.Avatar;
import com.dorviza.webcenter.src.root.AvatarDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AvatarType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.stream.Stream;

public class LegacyAvatarMigrator extends LegacyFileMigrator<Avatar> {

    private final AvatarDB avatarDB;

    public LegacyAvatarMigrator(AppContext ctx) {
        super(ctx, "MIGRATION_WC_LEGACY_AVATAR", AssetType.AVATAR);
        avatarDB = new AvatarDB();
    }

    @Override
    protected Stream<Path> getPathsToMigrate() throws IOException {
        var avatarDir = Paths.get(LegacyAccessor.getAvatarAccessor().getBaseDirPath()).resolve(AvatarType.USER.getFolderName());
        // A missing avatar folder gives an empty stream instead of letting Files.walk throw; the
        // walk is recursive, so files in deeper folders are included too.
        return Files.exists(avatarDir) ? Files.walk(avatarDir).filter(path -> Files.isRegularFile(path)) : Stream.empty();
    }

    @Override
    protected String getLocationRef(Path path) {
        // Builds a backslash-separated reference, e.g. a file at <userFolder>/42/me.png gives
        // "<userFolder>\42\me.png".
        return String.format("%s\\%s\\%s", AvatarType.USER.getFolderName(), getUserIDFromFile(path), path.getFileName().toString());
    }


    @Override
    protected Avatar convertAndStore(Path path, FilePointer fp) throws Exception {
        var avatar = buildAvatar(path, fp);
        // The ID is drawn from the generator for the current site.
        avatarDB.insert(ctx, ctx.getIdGenerator().getNextAvatarID(ctx.getSiteID()), avatar);

        return avatar;
    }

    private Avatar buildAvatar(Path path, FilePointer fp) {
        var avatar = new Avatar();
        avatar.setFileName(path.getFileName().toString());
        avatar.setUserId(getUserIDFromFile(path));
        avatar.setFilePointerId(fp.getObjectID());
        return avatar;
    }

    private String getUserIDFromFile(Path path) {
        // The user ID is the name of the file's immediate parent directory, so a file nested
        // deeper takes its own parent's name.
        return path.getParent().getFileName().toString();
    }

    @Override
    protected void linkObjects() throws SQLException {
        // Users are matched to their own avatars by file name. Rows that already have an
        // Avatar_ID are left alone, so a rerun does not relink them.
        var sql = "UPDATE Users SET Users.Avatar_ID = (SELECT Avatar.ID FROM Avatar WHERE Users.Avatar_Filename = Avatar.File_Name AND Avatar.User_ID = Users.ID) WHERE Users.Avatar_Filename IS NOT NULL AND Users.Avatar_ID IS NULL ";
        try (var ps = ctx.getConnection().prepareStatement(sql)) {
            ps.executeUpdate();
        } catch (SQLException e) {
            log.log(Level.SEVERE, "LegacyAvatarMigrator:migrateLegacyAvatars", e);
            throw e;
        }
    }
}
