/*
 * Renames an uploaded document from its autonaming settings and keeps a counter of the numbers
 * already used for each naming pattern. process builds a DocumentKey, takes that key's write lock
 * and runs execute in a database transaction. execute reads the last used number from the
 * documentNumber cache, which loads from the database on a miss. It then resolves the name with
 * the next number, saves the document and stores that number. Last, it raises the cached counter
 * of the opposite scope, global or project, when that entry is cached and lower.
 */
package com.dorviza.webcenter.eventbus.watcher.autonaming;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.document.DocumentAutonamingSettings;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.eventbus.event.document.DocumentUploadEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.SmartNameResolver;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.Striped;

import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Singleton;
import jakarta.inject.Inject;

import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.logging.Logger;

@Singleton
@Lock(LockType.READ)
public class DocumentAutonamingHandler {
    private static final Logger _logger = LogMgr.getLogger(DocumentAutonamingHandler.class);

    /**
     * Sixteen lazily created stripes chosen by key hash: equal keys always share a lock, and
     * different keys on the same stripe also wait on each other. Being static, the stripes are
     * shared by every instance.
     */
    private static final Striped<ReadWriteLock> locks = Striped.lazyWeakReadWriteLock(16);

    @Inject
    private AppContext ctx;

    @VisibleForTesting
    public void process(DocumentUploadEvent event) {
        DocVersionPair dvp = event.getDocVersionPair();

        Optional<DocumentAutonamingSettings> settings = dvp.getDocumentAutonamingSettings();
        if (settings.isEmpty()) {
            return;
        }

        DocumentAutonamingSettings documentAutonamingSettings = settings.get();
        String unresolvedName = documentAutonamingSettings.getUnresolvedName();
        String origDocExtension = documentAutonamingSettings.getOrigDocExtension();

        // Scope 0 makes the key project-specific; any other scope gives a null project, that is a
        // global key. Exclusive naming adds the extension. Example: scope 1 without exclusive
        // naming yields (name, null, null), one counter for all projects and extensions.
        DocumentKey key = new DocumentKey(
                unresolvedName,
                documentAutonamingSettings.getScope() == 0 ? event.getProjectId() : null,
                documentAutonamingSettings.isDocTypeExclusiveAutonaming() ? origDocExtension : null
        );

        // The lock spans the whole transaction, so a second upload with an equal key reads the
        // counter only after the first has saved its document and stored its number.
        java.util.concurrent.locks.Lock lock = locks.get(key).writeLock();
        lock.lock();
        try {
            WebCenterRemoteException.wrapNoReturn(() ->
                    executeInTransaction(key, event, documentAutonamingSettings)
            );
        } finally {
            lock.unlock();
        }
    }

    @VisibleForTesting
    protected void executeInTransaction(DocumentKey key, DocumentUploadEvent event, DocumentAutonamingSettings documentAutonamingSettings) throws Exception {
        // execute throws checked exceptions, so it is wrapped with wrapNoReturn to fit the
        // transaction callback, which returns null as there is no result.
        TransactionUtil.withTransaction(_logger, ctx.getConnection(), t -> {
            WebCenterRemoteException.wrapNoReturn(() -> execute(key, event, documentAutonamingSettings));
            return null;
        });
    }

    /**
     * Persists the new name through DocumentDB on the transaction's context; protected so a
     * subclass can replace the write.
     */
    @VisibleForTesting
    protected void updateDoc(Document doc, DocumentKey key, long counter) throws Exception {
        new DocumentDB().update(ctx, doc);
    }

    @VisibleForTesting
    protected void execute(DocumentKey key, DocumentUploadEvent event, DocumentAutonamingSettings documentAutonamingSettings) throws Exception {
        String unresolvedName = documentAutonamingSettings.getUnresolvedName();
        String origDocExtension = documentAutonamingSettings.getOrigDocExtension();

        int counterLength = documentAutonamingSettings.getCounterLength();

        try {
            long iterator = documentNumber.get(key);
            String resultingName = null;
            // A loaded -1 means no number has been used yet for this key. With a counter length of
            // 0 the name is resolved without an id; otherwise the first id is 1. Either way the
            // stored count becomes 1.
            if (iterator == -1) {

                if (counterLength == 0) {
                    //No id and therefore no counter
                    String tempDocName = SmartNameResolver.resolveWithoutID(unresolvedName);
                    resultingName = tempDocName;
                }
                iterator = 0;
            }

            // Runs whenever no id-less name was produced above. Example: a cached count of 7 puts
            // id 8 into the properties, the document takes the name resolved with 8, and 8 is
            // stored.
            if (!StringUtils.checkForValue(resultingName)) {
                Properties docProps = new Properties();
                docProps.put("id", Long.toString(iterator + 1));
                resultingName = SmartNameResolver.ResolveSmartName(unresolvedName, docProps, true);
            }
            // The test ignores case, so a name that already ends in the extension with different
            // letter case is not extended again.
            if (!resultingName.toLowerCase().endsWith(origDocExtension.toLowerCase())) {
                resultingName = resultingName + origDocExtension;
            }
            Document doc = event.getDocument();
            doc.setName(resultingName);
            updateDoc(doc, key, iterator + 1);

            //Now, increase the number
            iterator = iterator + 1;
            // The cache advances only after updateDoc returns; if updateDoc throws, the cached
            // number stays as it was.
            documentNumber.put(key, iterator);

            //If project provided follow to global context
            if (IdGenerator.isIDFormat(key.projectID)) {
                DocumentKey globalKey = new DocumentKey(key.unresolvedName, null, key.origDocExtension);
                Long global = documentNumber.getIfPresent(globalKey);
                if (global != null && global < iterator) {
                    documentNumber.put(globalKey, iterator);
                }
            } else {
                DocumentKey localKey = new DocumentKey(key.unresolvedName, event.getProjectId(), key.origDocExtension);
                Long local = documentNumber.getIfPresent(localKey);
                if (local != null && local < iterator) {
                    documentNumber.put(localKey, iterator);
                }
            }
        } catch (WebCenterRemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Error executing document autonaming", e);
        }
    }

    /**
     * Cache and lock key, equal on all three fields with null-aware comparison; a null project
     * means global scope and a null extension means no per-extension counter.
     */
    protected static class DocumentKey {
        private final String unresolvedName;
        private final String projectID;
        private final String origDocExtension;

        public DocumentKey(String unresolvedName, String projectID, String origDocExtension) {
            this.unresolvedName = unresolvedName;
            this.projectID = projectID;
            this.origDocExtension = origDocExtension;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof DocumentKey)) {
                return false;
            }
            DocumentKey docKey = (DocumentKey) obj;
            return Objects.equals(unresolvedName, docKey.unresolvedName)
                    && Objects.equals(projectID, docKey.projectID)
                    && Objects.equals(origDocExtension, docKey.origDocExtension);
        }

        @Override
        public int hashCode() {
            return Objects.hash(unresolvedName, projectID, origDocExtension);
        }
    }

    /**
     * Maps a key back to the database query: scope 0 with a project, 1 without, and the exclusive
     * flag true only when an extension is present. Example: (name, P, null) queries scope 0,
     * project P, flag false.
     */
    @VisibleForTesting
    protected Long getCounter(DocumentKey key) throws Exception {
        return new DocumentDB().getDocumentAutoNameNumber(ctx, key.unresolvedName, key.origDocExtension, key.projectID != null ? 0 : 1,
                key.projectID, key.origDocExtension != null);
    }

    /**
     * Entries expire five seconds after last access; the next get then reloads the number through
     * getCounter.
     */
    private final LoadingCache<DocumentKey, Long> documentNumber = CacheBuilder.newBuilder()
            .expireAfterAccess(5, TimeUnit.SECONDS)
            .build(new CacheLoader<DocumentKey, Long>() {
                @Override
                public Long load(DocumentKey key) throws Exception {
                    return getCounter(key);
                }
            });

}
