/*
 * Remote and local EJB facade for external API definitions. Admin operations delegate directly to
 * ExternalAPIDBMgrBean, and reads return censored DTOs. executeExternalApiCall is open to users:
 * it loads the named API with its configuration, turns it into call settings, and passes those
 * with the script request to ExternalAPIUseCase. The built-in SDK definition is handled
 * separately: its base URL becomes the loopback URL and a bearer token for the parsed SDK path is
 * added as a header.
 */
package com.dorviza.webcenter.src.externalapi;

import com.dorviza.util.PagedResultWrapper;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.enums.ExternalAPIDefinition;
import com.dorviza.webcenter.jboss.JBossDBConnectionWorkaround;
import com.dorviza.webcenter.jwt.handler.WebCenterSDKTokenHandler;
import com.dorviza.webcenter.src.externalapi.data.ExternalAPICallRequestDB;
import com.dorviza.webcenter.src.externalapi.data.ExternalAPICallRequestScript;
import com.dorviza.webcenter.src.externalapi.data.ExternalAPICallResult;
import com.dorviza.webcenter.src.externalapi.dto.CensoredExternalAPI;
import com.dorviza.webcenter.src.externalapi.dto.UpdateExternalAPI;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.ConcurrencyManagement;
import jakarta.ejb.ConcurrencyManagementType;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.util.Collection;
import java.util.Optional;
import java.util.logging.Logger;

@Stateless(name = "ExternalAPITM")
@LocalBean
@Remote({ ExternalAPITM.class })
@TransactionManagement(TransactionManagementType.BEAN)
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
public class ExternalAPITMBean implements ExternalAPITM {
    private final Logger _logger = Logger.getLogger(ExternalAPITMBean.class.getName());

    @Inject
    private ExternalAPIDBMgrBean externalAPIDBMgrBean;
    @Inject
    private ExternalAPIUseCase externalAPIUseCase;
    @Inject
    WebCenterSDKTokenHandler tokenHandler;

    @Override
    @WCRAdmin
    public PagedResultWrapper<CensoredExternalAPI> loadAllExternalAPIsPaged(String userIdentity, String filter, int pageNumber, int pageSize) {
        return externalAPIDBMgrBean.loadByFilterPaged(userIdentity, filter, pageNumber, pageSize);
    }

    @Override
    @WCRAdmin
    public CensoredExternalAPI loadByName(final String userIdentity, final String name) {
        final ExternalAPI api = externalAPIDBMgrBean.loadByName(userIdentity, name);
        // A name that is not found gives null; a found API is returned only in its censored form.
        if (api != null) {
            return api.toCensoredExternalAPI();
        }
        return null;
    }

    @Override
    @WCRAdmin
    public String saveExternalAPI(final String userIdentity, final HistoryVersionComment comment, final UpdateExternalAPI updateExternalAPI) throws WebCenterRemoteException {
        return externalAPIDBMgrBean.upsert(userIdentity, comment, updateExternalAPI);
    }

    @Override
    @WCRAdmin
    public void deleteExternalAPI(final String userIdentity, final HistoryVersionComment comment, final String id) {
        externalAPIDBMgrBean.delete(userIdentity, comment, id);
    }

    @Override
    @WCRAdmin
    public void bulkDeleteExternalAPI(final String userIdentity, final HistoryVersionComment comment, final Collection<String> ids) {
        externalAPIDBMgrBean.bulkDeleteExternalAPI(userIdentity, comment, ids);
    }

    @Override
    @WCRUser
    public ExternalAPICallResult executeExternalApiCall(String userIdentity, ExternalAPICallRequestScript scriptRequest)
        throws WebCenterRemoteException {
        ExternalAPI databaseObject = null;

        // The SDK is addressed by its definition ID and loaded by ID. Any other name goes through
        // loadByNameWithConfigLocal, which throws for an unknown name.
        if (ExternalAPIDefinition.WEBCENTER_SDK.getId().equals(scriptRequest.getName())) {
            databaseObject = externalAPIDBMgrBean.loadByIdLocal(ExternalAPIDefinition.WEBCENTER_SDK.getId(), true);
        } else {
            databaseObject = externalAPIDBMgrBean.loadByNameWithConfigLocal(scriptRequest.getName());
        }

        final ExternalAPICallRequestDB preparedObject;
        // Decides by the loaded record's ID, not the requested name.
        if (ExternalAPIDefinition.WEBCENTER_SDK.getId().equals(databaseObject.getObjectID())) { // Webcenter SDK
            Optional<String> url = ExternalAPIDefinition.WEBCENTER_SDK.parseSDKPath(scriptRequest.getSubUrl());
            // An empty result from parseSDKPath rejects the call before any token is created.
            if (!url.isPresent()) {
                throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Improper sdk url passed");
            }
            // The token is created for the parsed SDK path, not for the raw sub URL.
            String token = tokenHandler.createToken("ExternalAPITM", url.get());

            // Copies the stored definition through its builder, replacing the base URL with the
            // loopback URL and adding the bearer token as the Authorization header.
            preparedObject = databaseObject.createBuilder()
                .withBaseURL(JBossDBConnectionWorkaround.getLoopbackURL())
                .withHeader("Authorization", String.format("Bearer %s", token))
                .build();
        } else {
            preparedObject = databaseObject.toExternalAPICallRequestDB();
        }

        // The script request is passed on unchanged together with the prepared call settings.
        return externalAPIUseCase.execute(scriptRequest, preparedObject);
    }
}
