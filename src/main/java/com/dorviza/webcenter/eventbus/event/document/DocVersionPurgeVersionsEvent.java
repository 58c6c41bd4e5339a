/*
 * Records a version purge for one document version in one project, holding a maximum version count
 * and the number of versions purged; both are taken from the caller without checks, and watchers
 * get it via onDocVersionPurgeVersionsEvent.
 */
package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;

public class DocVersionPurgeVersionsEvent extends DocVersionEvent {

    private static final long serialVersionUID = 1L;

    @Mandatory
    private int _maxVersions;

    @Mandatory
    private int _nrVersionsPurged;

    public DocVersionPurgeVersionsEvent(AppContext appCtx, Operator operator, String projectID, DocVersion docVersion, int maxVersions, int nrVersionsPurged) {
        // The version itself and the project ID are held by DocVersionEvent; this class adds only
        // the two counts.
        super(appCtx, operator, projectID, "00001_0000000025",
              docVersion);
        _maxVersions = maxVersions;
        _nrVersionsPurged = nrVersionsPurged;
    }

    @Override
    public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcher) {
        eventWatcher.onDocVersionPurgeVersionsEvent(this);
    }

    public int getMaxVersions() {
        return _maxVersions;
    }

    /**
     * Returns the purged-versions count given to the constructor.
     */
    public int getNrVersionsPurges() {
        return _nrVersionsPurged;
    }
}
