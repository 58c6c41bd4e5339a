package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.src.root.Avatar;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AvatarType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.function.Consumer;
import java.util.stream.Stream;

public class LegacyAvatarMigrator extends LegacyFileMigrator<Avatar> {

	private final Consumer<Avatar> insertFunction;

	public LegacyAvatarMigrator(AppContext ctx, Consumer<Avatar> insertFunction) {
		super(ctx, "MIGRATION_WC_LEGACY_AVATAR", AssetType.AVATAR);
		this.insertFunction = insertFunction;
	}

	protected Stream<Path> getPathsToMigrate() throws IOException {
		Path avatarDir = Paths.get(LegacyAccessor.getAvatarAccessor().getBaseDirPath())
				.resolve(AvatarType.USER.getFolderName());
		// A missing folder yields an empty stream, so nothing is migrated. Files.walk also
		// descends into deeper subfolders, and a file found there would take its immediate parent
		// folder's name as the user ID.
		return Files.exists(avatarDir) ? Files.walk(avatarDir).filter(file -> Files.isRegularFile(file)) : Stream.empty();
	}

	/**
	 * File located at <i>Avatars/user/userID/filename.jpg</i> like in legacy WC
	 */
	protected String getLocationRef(Path path) {
		// Joins the parts with backslashes, so a file at .../<user folder>/42/me.jpg gives "<user
		// folder>\42\me.jpg".
		return String.format("%s\\%s\\%s", AvatarType.USER.getFolderName(), getUserIDFromFile(path),
				path.getFileName().toString());
	}

	@Override
	protected Avatar convertAndStore(Path path, FilePointer fp) throws Exception {
		Avatar avatar = buildAvatar(path, fp);
		insertFunction.accept(avatar);
		return avatar;
	}

	private Avatar buildAvatar(Path path, FilePointer fp) {
		Avatar avatar = new Avatar();
		avatar.setFileName(path.getFileName().toString());
		avatar.setUserId(getUserIDFromFile(path));
		avatar.setFilePointerId(fp.getObjectID());
		return avatar;
	}

	private String getUserIDFromFile(Path path) {
		return path.getParent().getFileName().toString();
	}

	protected void linkObjects() throws SQLException {
		// Only users that have an Avatar_Filename but no Avatar_ID yet are updated, so existing
		// links stay untouched. If no Avatar row matches both the file name and the user, the
		// subquery yields NULL and Avatar_ID stays empty.
		String sql = "UPDATE Users SET Users.Avatar_ID = (SELECT Avatar.ID FROM Avatar WHERE Users.Avatar_Filename = Avatar.File_Name AND Avatar.User_ID = Users.ID) WHERE Users.Avatar_Filename IS NOT NULL AND Users.Avatar_ID IS NULL ";

		try (PreparedStatement ps = ctx.getConnection().prepareStatement(sql)) {
			ps.executeUpdate();
		} catch (SQLException e) {
			throw e;
		}
	}
}
