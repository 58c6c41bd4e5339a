/*
 * Process-wide singleton that tracks request ids in a Guava cache whose write expiry equals the
 * profile's QA tool session timeout in minutes, read once on first use. startRequest adds an
 * unfinished entry under a random UUID, and markComplete flips it to finished. isFinished reports
 * finished or unfinished, or LOST_IN_CACHE once the id is absent or expired.
 */
package com.dorviza.webcenter.src.qatools;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.ProfileDefault;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Keep track of requests that are sent to the QA tool. Entries expire from the cache
 * once the QA tool session timeout has passed since they were written. A request is
 * marked as completed through {@link #markComplete(String)}.
 *
 */
public class QAToolRequestCache {

    private static QAToolRequestCache instance = null;
    private static final Logger log = LogMgr.getLogger(QAToolRequestCache.class);

    private Cache<String, QAToolRequestMetadata> cache;
    /**
     * Fallback timeout, which is applied and logged as minutes: 1440 minutes is 24 hours.
     */
    private final int SESSION_TIMEOUT_MILLIS = 1440;

    private QAToolRequestCache() {
        int sessionTimeoutMinutes = SESSION_TIMEOUT_MILLIS;
        // If finding the bean or reading the profile fails, the fallback is kept and a warning is
        // logged, so construction still succeeds.
        try {
            ProfileDefaultTMBean profileDefaultTMBean = LocalBeanFinder.find(ProfileDefaultTMBean.class);
            ProfileDefault profileDefault = profileDefaultTMBean.loadLocal();
            sessionTimeoutMinutes = profileDefault.getQAToolSessionTimeoutMinutes();
        } catch (Exception e) {
            log.warning("QA_TOOL_SESSION_TIMEOUT could not be loaded, using default of " + SESSION_TIMEOUT_MILLIS + " minutes.");
        }
        // Expiry counts from the put. markComplete changes the stored object without putting it
        // again, so completing a request does not extend the entry's life.
        cache = CacheBuilder.newBuilder().expireAfterWrite(sessionTimeoutMinutes, TimeUnit.MINUTES).build();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the timeout read by the
     * constructor then stays fixed for as long as that instance exists.
     */
    public static synchronized QAToolRequestCache getInstance() {
        if (instance == null) {
            instance = new QAToolRequestCache();
        }
        return instance;
    }

    public String startRequest() {
        String requestId = UUID.randomUUID().toString();
        QAToolRequestMetadata metadata = new QAToolRequestMetadata();
        cache.put(requestId, metadata);
        return requestId;
    }

    public QAToolTM.RequestState isFinished(String requestId) {
        QAToolRequestMetadata metadata = cache.getIfPresent(requestId);
        if (metadata != null) {
            return metadata.isFinished() ? QAToolTM.RequestState.FINISHED : QAToolTM.RequestState.UNFINISHED;
        }
        // An absent id was either never started here or has expired past the timeout.
        return QAToolTM.RequestState.LOST_IN_CACHE;
    }

    public void markComplete(String requestId) {
        QAToolRequestMetadata metadata = cache.getIfPresent(requestId);
        if (metadata != null) {
            metadata.setFinished(true);
        }
    }

}
