/*
 * Deletion policy that keeps only the latest commit but can pin it long enough to copy its files
 * into a timestamped backup folder. createBackup opens the target directory into the shared
 * backupDir field, snapshot copies each file of the pinned commit there, and the finally block
 * releases any commit obtained and closes the directory. Calling snapshot directly, outside
 * createBackup, throws because backupDir is unset.
 */
package com.dorviza.webcenter.renderfw.engine.lucene;

import com.dorviza.webcenter.src.util.AppConfig;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.apache.lucene.index.IndexCommit;
import org.apache.lucene.index.KeepOnlyLastCommitDeletionPolicy;
import org.apache.lucene.index.SnapshotDeletionPolicy;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.IOContext;

public class SELuceneHotBackupPolicy extends SnapshotDeletionPolicy {

  private final String indexDirectoryName;
  private Directory backupDir;

  public SELuceneHotBackupPolicy(Directory indexDir) {
    // Older commits are deleted, but a snapshot keeps a commit's files from deletion until it is
    // released.
    super(new KeepOnlyLastCommitDeletionPolicy());
    if (indexDir instanceof FSDirectory) {
      Path path = ((FSDirectory) indexDir).getDirectory();
      // Only the last path segment is kept, so the backup repeats the index folder name under the
      // timestamp folder.
      indexDirectoryName = path.getFileName().toString();
    } else {
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Initialization of snapshot dir failed, inputDir is not a FSDirectory");
    }
  }


  /**
   * Creates a backup in the directory that is defined in AppConfig.getIndexBackupDir(), the backup will only
   * contain the actual index, it does not ensure consistency with the taxonomy writer, so be sure to also make a
   * backup of the taxonomy index
   *
   */
  public void createBackup(Timestamp timestamp) throws IOException {
    backupDir = getBackupDir(timestamp);
    IndexCommit commit = null;
    try {
      commit = snapshot();
    } finally {
      if (commit != null) {
        release(commit);
      }
      backupDir.close();
      backupDir = null;
    }
  }

  @Override
  public synchronized IndexCommit snapshot() throws IOException {
    if (backupDir == null)
      throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Backup dir was not set when creating a backup of the index, are you sure you using createBackup?");

    // The parent call pins the newest commit so its files survive while they are copied; it throws
    // IllegalStateException if the index has no commit yet.
    IndexCommit commit = super.snapshot();

    for (String file : commit.getFileNames()) {
      backupDir.copyFrom(commit.getDirectory(), file, file, IOContext.DEFAULT);
    }
    return commit;
  }

  private Directory getBackupDir(Timestamp timestamp) {
    try{
      String folder = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss").format(timestamp);
      // An index folder "main" lands in the backup root, then a folder named by the
      // yyyy_MM_dd-HH_mm_ss pattern, then "main"; two backups within the same second share a
      // folder.
      Path taxoDirPath = AppConfig.getInstance().getIndexBackupDir().toPath().resolve(folder).resolve(indexDirectoryName);
      return FSDirectory.open(taxoDirPath);
    } catch (IOException e) {
      throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
    }
  }

}
