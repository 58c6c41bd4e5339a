/*
 * Runs search index backups and restores, one at a time, on a single-thread background executor.
 * It also lists the backup folders, checks free disk space and reports the last restore time.
 * startBackup and startRestore check under the instance lock that no operation is pending, then
 * record its type and future. The submitted task clears both in its finally block, and waitSync
 * blocks on whichever future is still recorded. Backups are directories under the backup folder
 * whose names parse with DATEFORMAT. The last restore time is stored as a profile key and cached
 * in a field that is loaded lazily.
 */
package com.dorviza.webcenter.search12;

import com.dorviza.util.unit.ByteUnit;
import com.dorviza.webcenter.async.AsyncHelper;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.SearchIndexBackupStartedEvent;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.SearchIndexRestoreStartedEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

public class IndexBackupService {
    private static final Logger log = LogMgr.getLogger(IndexBackupService.class);
    public static final String DATEFORMAT = "yyyy_MM_dd-HH_mm_ss";
    /**
     * Minimum free space, 5 GiB, that must remain after a backup copy.
     * enoughSpaceLeftForStartBackup raises it to 10% of the disk when that is larger.
     */
    private final static long fiveGBinBytes = ByteUnit.GiB.toBytes(5);
    private static final IndexBackupService INSTANCE = new IndexBackupService();
    private final AppConfig appConfig = AppConfig.getInstance();
    /**
     * One thread, so submitted tasks never run in parallel. The ongoingFuture check further limits
     * this to one outstanding operation.
     */
    private static final ScheduledExecutorService execService = AsyncHelper.getHelper().getNamedScheduledExecutorService("IndexBackupService-Async", 1, true);
    private OperationType ongoingOperationType;
    /**
     * Guarded by this. A non-null value means an operation is pending; clearOngoing resets it
     * together with ongoingOperationType.
     */
    private Future<Void> ongoingFuture;
    private static final String LAST_RESTORE_TIMESTAMP = "wc_indexcrawlsettings_restore_timestamp";
    /**
     * Volatile because the restore task writes it from the executor thread without holding the
     * lock. It stays null until it is loaded or a restore finishes.
     */
    private volatile Long lastRestoreTimestamp;

    public static enum OperationType {
        BACKUP,
        RESTORE
    }

    public static IndexBackupService getInstance() {
        return INSTANCE;
    }

    IndexBackupService() {
    }

    public synchronized void startBackup(final Operator operator, final HistoryVersionComment versionComment) {
        if(ongoingFuture != null) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "A backup or restore operation is already in progress");
        }
        ongoingOperationType = OperationType.BACKUP;
        try {
            // The worker's clearOngoing is synchronized and waits for this method to release the
            // lock. So the future is always assigned before the task can clear it, even if the
            // task finishes at once.
            ongoingFuture = execService.submit(()-> {
                try {
                    EjbSetup.withContextNoReturn(ctx ->  LocalBeanFinder.find(EventBusBean.class).submitEvent(new SearchIndexBackupStartedEvent(ctx, operator, versionComment)));

                    // One timestamp is shared by every index, so all backups from one run carry
                    // the same time.
                    Timestamp timestamp = new Timestamp(System.currentTimeMillis());

                    IndexCrawlDispatchMgr indexCrawlDispatchMgr = IndexCrawlDispatchMgr.getInstance();
                    for (String indexName : indexCrawlDispatchMgr.getAllIndexNames()) {
                        indexCrawlDispatchMgr.getIndexCrawlMgr(indexName).createBackup(timestamp);
                    }
                    return null;
                } finally {
                    // Clears the state on success or failure. waitSync can therefore only wait on,
                    // and report the failure of, a task that is still recorded.
                    clearOngoing();
                }
            });
        } catch (RuntimeException e) {
            // If submit throws, the state set just above is reset so later operations are not
            // blocked.
            clearOngoing();
            throw e;
        }
    }

    /**
     *  @return the time in milliseconds of the last restore, or null if no restore timestamp is known
     */
    public synchronized Long getLastRestoreTimestamp() {
        // If the key is absent the field stays null and every call queries the database again. A
        // value that is not a number fails in Long.parseLong and is logged below, and null is
        // returned.
        if (lastRestoreTimestamp == null) {
            try {
                EjbSetup.withContextNoReturn(appCtx -> {
                    String value = new ProfileDefaultDB().loadKey(appCtx, LAST_RESTORE_TIMESTAMP);
                    if (value != null) {
                        lastRestoreTimestamp = Long.parseLong(value);
                    }
                });
            } catch (Exception e) {
                log.log(Level.WARNING, "Could not load last restore timestamp", e);
            }
        }
        return lastRestoreTimestamp;
    }


    public synchronized void startRestore(final Operator operator, final HistoryVersionComment versionComment,
                             final String backupFolder) throws WebCenterRemoteException {
        // backupFolder must equal one of the date-named directories currently listed. This check
        // runs before the busy check.
        if(!getAvailableBackupFolders().contains(backupFolder)) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "backupFolder is not a valid available backup: " + backupFolder);
        }

        if(ongoingFuture != null) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "A backup or restore operation is already in progress");
        }
        ongoingOperationType = OperationType.RESTORE;
        try {
            ongoingFuture = execService.submit(()-> {
                try {

                    EjbSetup.withContextNoReturn(ctx ->  LocalBeanFinder.find(EventBusBean.class).submitEvent(new SearchIndexRestoreStartedEvent(ctx, operator, versionComment)));
                    File backupDir = new File(appConfig.getIndexBackupDir(), backupFolder);

                    IndexCrawlDispatchMgr.getInstance().restoreBackup(backupDir);
                    long timestampToSave = System.currentTimeMillis();
                    // Runs only after restoreBackup returns, so a failed restore stores no
                    // timestamp. The cache is set only after this transaction.
                    EjbSetup.withContextNoReturn(appCtx -> TransactionUtil.withTransaction(log, appCtx.getConnection(), t -> {
                        new ProfileDefaultDB().updateProfile(appCtx, LAST_RESTORE_TIMESTAMP, String.valueOf(timestampToSave));
                        return null;
                    }));
                    lastRestoreTimestamp = timestampToSave;
                    return null;
                } finally {
                    clearOngoing();
                }
            });
        } catch (RuntimeException e) {
            clearOngoing();
            throw e;
        }
    }

    public List<String> getAvailableBackupFolders() {
        File[] itemsInFolder = appConfig.getIndexBackupDir().listFiles();
        if(itemsInFolder == null || itemsInFolder.length == 0) {
            return Collections.emptyList();
        }

        // SimpleDateFormat is not thread-safe, so each call creates its own instance.
        SimpleDateFormat format = new SimpleDateFormat(DATEFORMAT);
        // Names are year-first and zero-padded, so reverse string order puts the newest folder
        // first.
        return Arrays.stream(itemsInFolder).filter(File::isDirectory).map(File::getName).filter(folderName -> {
            try{
                 format.parse(folderName);
                 return true;
            }catch (ParseException e){
                return false;
            }
        }).sorted(Comparator.reverseOrder()).collect(Collectors.toList());
    }

    /**
     * The future is read under the lock but awaited outside it. Waiting inside would deadlock,
     * because the task's clearOngoing needs the same lock.
     */
    public void waitSync() {
        Future<Void> current;
        synchronized (this) {
            current = ongoingFuture;
        }
        if(current != null) {
            try {
                current.get();
            } catch (ExecutionException e) {
                // The task's own exception is kept as the cause.
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to create backup", e);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that get cleared before rethrowing.
                Thread.currentThread().interrupt();
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "Backup interrupted - should never happen", e);
            }
        }
    }

    private synchronized void clearOngoing() {
        ongoingOperationType = null;
        ongoingFuture = null;
    }

    public synchronized OperationType getOngoingOperationType() {
        return ongoingOperationType;
    }


    /**
     * @return true if we have space left for starting the backup or false if backup can't be started
     */
    public boolean enoughSpaceLeftForStartBackup() {
        File indexRootFolder = new File(appConfig.getIndexDir());
        File indexBackupSubFolder = appConfig.getIndexBackupDir();

        //The backup is a copy of the index (without the backup directory). Calculate the additional space the copy would need.
        long newBackupSizeBytes = FileUtils.sizeOfDirectory(indexRootFolder) - FileUtils.sizeOfDirectory(indexBackupSubFolder);
        long spaceLeftBytes = indexRootFolder.getUsableSpace();
        long spaceLeftAfterCopyBytes = spaceLeftBytes - newBackupSizeBytes;
        long tenPercentOfTotalSpace = indexRootFolder.getTotalSpace() / 10;
        // Continuing the example: 30 GiB usable minus 12 gives 18 GiB. On a 100 GiB disk the
        // threshold is max(10, 5) = 10 GiB, and 18 > 10 returns true. A result exactly at the
        // threshold returns false.
        long upperThresholdBytes = Math.max(tenPercentOfTotalSpace, fiveGBinBytes);

        return spaceLeftAfterCopyBytes > upperThresholdBytes;
    }



    /**
     * Retrieves the date of the latest folder in the index backup folder, parsed from its "yyyy_MM_dd-HH_mm_ss" name.
     * @return the time in milliseconds of the latest backup folder, or Optional.empty() if there is no folder with a parsable name
     */
    public Optional<Long> getLastIndexBackupFolderName() {
        // Returns the largest parsed time in milliseconds, not the folder name.
        File[] itemsInFolder = appConfig.getIndexBackupDir().listFiles();
        if (itemsInFolder == null || itemsInFolder.length == 0) {
            return Optional.empty();
        } else {
            SimpleDateFormat format = new SimpleDateFormat(DATEFORMAT);

            return Arrays.stream(itemsInFolder)
                    .filter(File::isDirectory)
                    .map(File::getName)
                    .map(folderName -> {
                        try {
                            return format.parse(folderName).getTime();
                        } catch (ParseException e) {
                            // Names that do not parse become null and are removed by the next
                            // filter.
                            return null;
                        }
                    })
                    .filter(Objects::nonNull)
                    .sorted(Comparator.reverseOrder())
                    .findFirst();
        }
    }


}
