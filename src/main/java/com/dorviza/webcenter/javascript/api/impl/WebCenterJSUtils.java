/*
 * Turns document version IDs into script document versions. Versions the context already tracks
 * are reused; the rest are loaded in a single batch and then registered with the context.
 */
package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class WebCenterJSUtils {

    private static final Logger log = LogMgr.getLogger(WebCenterJSUtils.class);

    /**
     * Returns the document versions for the given IDs, reusing those already tracked by the context
     * and loading the others.
     */
    public static WebCenterJSDocumentVersion[] fetchDocumentVersions(WebCenterJSAPIContext context, Collection<String> docVersionIDs) {
        try {
            List<DocVersionView> docVersionViewList = new ArrayList<DocVersionView>();

            // Only IDs the context does not track yet are loaded; if every ID is tracked, no load
            // call is made and the map below stays empty.
            List<String> toFetchList = docVersionIDs.stream().filter(d -> !context.hasPotentiallyChangedDocumentVersion(d)).collect(Collectors.toList());
            if (!toFetchList.isEmpty()) {
                docVersionViewList = context.getContextBean().loadDocumentVersionViews(toFetchList);
            }
            Map<String, DocVersionView> toFetchMap = docVersionViewList.stream().collect(Collectors.toMap(d -> d.getDocVersion().getObjectID(), d -> d));

            // The result has one slot per input ID, in the input's iteration order: IDs [a, b]
            // with a tracked give the tracked a, then a newly added b.
            WebCenterJSDocumentVersion[] result = new WebCenterJSDocumentVersion[docVersionIDs.size()];
            int i = 0;
            for (String docVersionID : docVersionIDs) {
                WebCenterJSDocumentVersion jsDocVersion = context.getPotentiallyChangedDocumentVersion(docVersionID);
                if (jsDocVersion == null) {
                    DocVersionView newToAdd = toFetchMap.get(docVersionID);
                    // The loaded view is handed to the context, and the object the context returns
                    // for it fills this slot.
                    jsDocVersion = context.addPotentiallyChangedDocumentVersion(newToAdd);
                }
                result[i] = jsDocVersion;
                i++;
            }
            return result;

        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Failed to load Document Versions", e);
        }
    }

}
