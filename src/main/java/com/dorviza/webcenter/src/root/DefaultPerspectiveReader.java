/*
 * Opens a perspective of a document version, reads it in byte chunks of a requested size, and
 * closes it. read and close carry no ids, so they rely on the earlier open on the same instance.
 * All three methods repeat the parent's with @Override.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.valvonex.wc.ejb.WebCenterRemoteException;

@NoCache
public interface DefaultPerspectiveReader extends DocumentPerspectiveReader {
  public static final String JNDI_NAME = "webcenter/ejb/ArtiosPerspectiveReader";

  @Override
  public String open(String sessionID, String docVersionId, String projectId, String perspectiveName) throws
      WebCenterRemoteException;

  @Override
  public byte[] read(int bufsize) throws WebCenterRemoteException;

  @Override
  public void close() throws WebCenterRemoteException;
}
