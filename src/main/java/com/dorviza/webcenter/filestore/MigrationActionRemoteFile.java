/*
 * Supplies the file-pointer specifics for MigrationActionSkeleton: pointers come from
 * FilePointerDB, source and target are RemoteFile objects built from an accessor and a pointer,
 * copying is RemoteFile.copyTo, and cleanup deletes the remote file found by pointer ID.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.src.util.AppContext;

class MigrationActionRemoteFile extends MigrationActionSkeleton<RemoteFile, FilePointer>{

	protected MigrationActionRemoteFile(final String sourceAccessorID) {
		super(sourceAccessorID);
	}

	@Override
	protected IPointerDB<FilePointer> getPointerDB() {
		return new FilePointerDB();
	}

	@Override
	protected FilePointer getTargetPointer(final FilePointer sourcePointer, final Accessor targetAccessor) {
		// Works on a clone of the source pointer, whose new location the target accessor computes
		// from the pointer's object ID and name, then points it at the target accessor's ID.
		final FilePointer filePointer = sourcePointer.clone();
		filePointer.setLocation(targetAccessor.getLocation(filePointer.getObjectID(), filePointer.getName()));
		filePointer.setAccessorID(targetAccessor.getObjectID());
		return filePointer;
	}

	@Override
	protected RemoteFile source(final Accessor sourceAccessor, final FilePointer sourcePointer) {

		return new RemoteFile(sourceAccessor, sourcePointer );
	}

	@Override
	protected RemoteFile target(final Accessor targetAccessor, final FilePointer targetPointer) {
		return new RemoteFile(targetAccessor, targetPointer );
	}

	@Override
	protected void copy(final RemoteFile source, final RemoteFile target) throws FileDoesNotExistException {
		source.copyTo(target);
	}

	@Override
	protected void cleanupRow(final AppContext ctx, final String pointerID) throws FileDoesNotExistException {
		final RemoteFile file = new RemoteFileDB().getRemoteFileByFilePointerID(ctx, pointerID, false);
		file.delete(ctx);
	}

	@Override
	MigrationAction.MigrationType getMigrationType() {
		return com.dorviza.webcenter.filestore.MigrationAction.MigrationType.RemoteFile;
	}

}
