/*
 * Remote contract that returns raw bytes for a farm id and pid.
 */
package com.dorviza.webcenter.filestream;

import com.valvonex.wc.ejb.WebCenterRemoteException;

public interface ThumbStreamer {
    
    byte[] getData(String farmId, String pid) throws WebCenterRemoteException;

}
