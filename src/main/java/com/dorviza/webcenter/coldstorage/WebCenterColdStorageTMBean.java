/*
 * Copies project history events older than a given age into the archive context and then deletes
 * them outside it. It also serves reads of archived project, task and document history.
 * archiveProjectHistory announces the offloading on the event bus and streams the qualifying
 * events. It copies them inside one archive-context transaction while collecting their IDs, and
 * afterwards deletes those IDs in batches in a second transaction. Transactions are bean-managed
 * and opened through TransactionUtil on the context connection.
 */
package com.dorviza.webcenter.coldstorage;

import com.dorviza.webcenter.archive.ArchiveContext;
import com.dorviza.webcenter.archive.WebCenterColdStorageTM;
import com.dorviza.webcenter.audittrail.AuditTrailResultWrapper;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.audittrail.document.DocumentHistoryView;
import com.dorviza.webcenter.coldstorage.searchers.DocumentHistoryArchiveSearcher;
import com.dorviza.webcenter.coldstorage.searchers.ProjectHistoryArchiveSearcher;
import com.dorviza.webcenter.coldstorage.searchers.TaskHistoryArchiveSearcher;
import com.dorviza.webcenter.dal.history.ProjectHistoryDB;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.genericconfiguration.ProjectHistoryOffloadingStartedEvent;
import com.dorviza.webcenter.history.filter.HistoryFilter;
import com.dorviza.webcenter.history.filter.ProjectHistoryFilter;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.HistoryUtil;
import com.dorviza.webcenter.src.root.ProjectHistory;
import com.dorviza.webcenter.src.root.view.ProjectHistoryView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.LoginContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.collect.Lists;
import com.mysema.commons.lang.CloseableIterator;

import jakarta.annotation.Nullable;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

@Stateless(name = "WebCenterColdStorageTM")
@LocalBean
@Remote(WebCenterColdStorageTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class WebCenterColdStorageTMBean implements WebCenterColdStorageTM
{
    private static final Logger logger = LogMgr.getLogger(WebCenterColdStorageTMBean.class);
    /**
     * This system property is read by getBatchSize to set the size of the delete batches.
     */
    private static final String ESKO_WEBCENTER_ARCHIVE_BATCHSIZE = "esko.webcenter.archive.batchsize";

    /**
     * This is the upper cap on the delete batch size. BATCH_SIZE_DEFAULT applies when the property
     * is unset or is not a number.
     */
    public static final int BATCH_SIZE_MAX = 500;
    public static final int BATCH_SIZE_DEFAULT = 100;

    @Inject
    private AppContext ctx;

    @Inject
    private LoginContext loginContext;

    @Inject
    private ArchiveContext archiveContext;

    @Inject
    private ProjectHistoryDB projectHistoryDB;

    @Inject
    private ProjectHistoryArchiveSearcher projectHistoryArchiveSearcher;

    @Inject
    private TaskHistoryArchiveSearcher taskHistoryArchiveSearcher;

    @Inject
    private DocumentHistoryArchiveSearcher documentHistoryArchiveSearcher;

    @Inject
    private EventBusBean eventBus;

    @Override
    @WCRUser
    public boolean isArchiveAvailable()
    {
        return archiveContext.isAvailable();
    }

    @Override
    @WCRAdmin
    public int archiveProjectHistory(int ageInDays)
    {
        // Zero and negative ages are rejected, so the cutoff always lies before the current
        // instant.
        if (ageInDays <= 0)
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid age: " + ageInDays);
        logger.info("Starting archiving project history for events older than %d days".formatted(ageInDays));
        Instant now = Instant.now();
        // With ageInDays 30, the cutoff is exactly 30 × 86,400 seconds before now. The same
        // instant feeds both the event and the query.
        Instant cutoff = now.minus(ageInDays, ChronoUnit.DAYS);

        // The event is submitted before any record is read. It carries the operator, an
        // "Automated" comment and the cutoff in epoch milliseconds.
        eventBus.submitEvent(new ProjectHistoryOffloadingStartedEvent(ctx, loginContext.getOperator(), new HistoryVersionComment("Automated"), cutoff.toEpochMilli()));

        int copied;
        // The copy phase fills this list with IDs, and the delete phase uses them after the
        // archive transaction has finished.
        var toDelete = new LinkedList<String>();
        try (CloseableIterator<ProjectHistory> toCopy = projectHistoryDB.getEventsToArchive(Timestamp.from(cutoff)))
        {
            copied = archiveContext.execute(ctx, () -> {
                return TransactionUtil.with(logger, ctx.getConnection()).exec(t -> {
                    ProjectHistory last = null;
                    int tt = 0;
                    // For each event, the ID is remembered and destroyByObjectIDs and then
                    // batchCopy are called for that single event, and the counter rises by one. So
                    // copied equals the number of events the iterator yielded.
                    while (toCopy.hasNext())
                    {
                        last = toCopy.next();
                        toDelete.add(last.getObjectID());
                        projectHistoryDB.destroyByObjectIDs(List.of(last.getObjectID()));
                        projectHistoryDB.batchCopy(List.of(last));
                        tt++;
                    }
                    return new CopyResult(tt, last);
                });
            }).copied();
        }
        // Deletion runs only if the copy block returned normally. An exception there propagates
        // before this point, so nothing is deleted.
        if (copied > 0)
        {
            TransactionUtil.with(logger, ctx.getConnection()).exec(t -> {
                // All deletes run in one transaction, in chunks of getBatchSize. For example, 250
                // IDs with a batch size of 100 become deletes of 100, 100 and 50.
                Lists.partition(toDelete, getBatchSize()).forEach(batch -> {
                    projectHistoryDB.destroyByObjectIDs(batch);
                });
                return 0;
            });
            logger.info("Completed archiving project history. %d items were moved.".formatted(copied));
        }
        else
        {
            logger.info("No records older than %d days found. Nothing was archived".formatted(ageInDays));
        }

        return copied;
    }

    private int getBatchSize()
    {
        // A property of 1000 gives 500, a property of 40 gives 40, and an unset property gives
        // 100.
        return Math.min(Integer.getInteger(ESKO_WEBCENTER_ARCHIVE_BATCHSIZE, BATCH_SIZE_DEFAULT), BATCH_SIZE_MAX);
    }

    @Override
    public AuditTrailResultWrapper<ProjectHistoryView> loadProjectHistory(ProjectHistoryFilter filter)
    {
        // Each history loader passes the filter unchanged to its archive searcher.
        return projectHistoryArchiveSearcher.getHistory(filter);
    }

    @Override
    public AuditTrailResultWrapper<ProjectHistoryView> loadTaskHistory(HistoryFilter filter)
    {
        return taskHistoryArchiveSearcher.getHistory(filter);
    }

    @Override
    public AuditTrailResultWrapper<DocumentHistoryView> loadDocumentHistory(HistoryFilter filter)
    {
        return documentHistoryArchiveSearcher.getHistory(filter);
    }

    @Override
    public String loadProjectHistoryEventFullValue(String minEventID)
    {
        // The lookups run under the archive context. An unknown ID becomes an INVALIDPARAMETER
        // error.
        return archiveContext.execute(ctx, () -> {
            ProjectHistory first = projectHistoryDB.loadByID(minEventID).orElseThrow(
                () -> new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "No archived project history event found with ID: " + minEventID)
            );
            List<ProjectHistory> others = projectHistoryDB.getContinued(first);
            // The first event holds the start of the value. Each continuation event from
            // getContinued is appended in the order returned, through HistoryUtil.appendChunk.
            StringBuilder sb = new StringBuilder(first.getNewValue());
            others.forEach(o -> HistoryUtil.appendChunk(sb, o.getNewValue()));
            return sb.toString();
        });
    }

    /**
     * This holds the result of the copy transaction: the copy count and the last event seen, which
     * is null when the iterator was empty.
     */
    private record CopyResult(
        int copied,
        @Nullable
        ProjectHistory lastProcessed
    ) {}
}
