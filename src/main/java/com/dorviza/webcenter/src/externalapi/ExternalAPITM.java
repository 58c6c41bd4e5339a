/*
 * Declares management of external API definitions. It saves from an UpdateExternalAPI, deletes one
 * or many by id, loads by name or in pages filtered by name, and runs a call script. Changes carry
 * a HistoryVersionComment, and reads return CensoredExternalAPI objects.
 */
package com.dorviza.webcenter.src.externalapi;

import com.dorviza.util.PagedResultWrapper;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.src.externalapi.data.ExternalAPICallRequestScript;
import com.dorviza.webcenter.src.externalapi.data.ExternalAPICallResult;
import com.dorviza.webcenter.src.externalapi.dto.CensoredExternalAPI;
import com.dorviza.webcenter.src.externalapi.dto.UpdateExternalAPI;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collection;

public interface ExternalAPITM {
    String JNDI_NAME = "ExternalAPITM";

    /**
     * Saving returns a String and may throw WebCenterRemoteException, while both delete calls
     * declare no checked exception.
     */
    String saveExternalAPI(String sessionId, HistoryVersionComment comment, UpdateExternalAPI updateExternalAPI) throws WebCenterRemoteException;

    void deleteExternalAPI(String sessionId, HistoryVersionComment comment, String apiId);

    void bulkDeleteExternalAPI(String sessionId, HistoryVersionComment comment, Collection<String> apiIds);

    CensoredExternalAPI loadByName(String sessionId, String name) throws WebCenterRemoteException;

    ExternalAPICallResult executeExternalApiCall(String sessionId, ExternalAPICallRequestScript externalAPICallRequest) throws WebCenterRemoteException;

    PagedResultWrapper<CensoredExternalAPI> loadAllExternalAPIsPaged(String sessionId, String filterName, int offset, int size);
}
