/*
 * Wraps a folder for scripts, giving its name and the document versions it contains. The versions
 * are loaded on the first getDocumentVersions call and memoized, so later calls return the same
 * array without another query.
 */
package com.dorviza.webcenter.javascript.api.impl;

import com.dorviza.webcenter.javascript.api.interfaces.JSDocumentVersion;
import com.dorviza.webcenter.javascript.api.interfaces.JSFolder;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersionPair;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderMgrDB;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class WebCenterJSFolder implements JSFolder {

  private static final Logger log = LogMgr.getLogger(WebCenterJSFolder.class);

  private final WebCenterJSAPIContext context;
  private final Folder folder;
  /**
   * Guava's memoize runs fetchDocuments at most once, on the first get.
   */
  private final Supplier<JSDocumentVersion[]> cachedDocumentVersions =
      Suppliers.memoize(this::fetchDocuments);

  public WebCenterJSFolder(WebCenterJSAPIContext context, Folder folder) {
    this.context = context;
    this.folder = folder;
  }

  @Override
  public JSDocumentVersion[] getDocumentVersions() {
    return cachedDocumentVersions.get();
  }

  @Override
  public String getName() {
    return folder.getName();
  }

  /**
   * Loads the folder's document/version pairs through the context bean and resolves their version
   * IDs to wrappers. An empty folder returns an empty array without calling fetchDocumentVersions.
   */
  private JSDocumentVersion[] fetchDocuments() {
    new FolderMgrDB();
    return WebCenterRemoteException.wrap(() -> {
      List<DocVersionPair> docVersionPairs = context.getContextBean().loadDocuments(folder);
      Collection<String> docVersionIDs =
          docVersionPairs.stream().map(d -> d.getVersionID()).collect(Collectors.toList());
      if (docVersionIDs.isEmpty()) {
        return new WebCenterJSDocumentVersion[0];
      } else {
        return WebCenterJSUtils.fetchDocumentVersions(context, docVersionIDs);
      }
    });
  }
}
