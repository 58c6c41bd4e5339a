/*
 * Returns the templates visible to the logged-in user, either as a simple list of names or, when
 * the request asks for extra info, as detailed entries built by the template response handler. The
 * template list is loaded once for the current login ID before the response shape is chosen.
 */
package com.dorviza.wcrsdk.v1;

import com.dorviza.util.CollectionUtils;
import com.dorviza.wcrsdk.core.interfaces.SDKData;
import com.dorviza.wcrsdk.v1.handler.DetailedTemplateResponseHandler;
import com.dorviza.wcrsdk.v1.requests.GetTemplateListRequest;
import com.dorviza.wcrsdk.v1.responses.DetailedTemplateListResponse;
import com.dorviza.wcrsdk.v1.responses.SimpleTemplateListResponse;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.src.root.ProjectMgrTMBean;
import com.dorviza.webcenter.src.root.Template;
import com.dorviza.webcenter.src.util.LoginContext;

import jakarta.annotation.Nullable;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.util.List;

@Stateless(name = "WCRSDK.TemplatesSDK")
@LocalBean
@Remote(TemplatesSDK.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class TemplatesSDKBean implements TemplatesSDK {

    @Inject
    private LoginContext loginContext;

    @Inject
    private ProjectMgrTMBean projectMgrTM;

    @Inject
    private DetailedTemplateResponseHandler templateListHandler;

    /**
     * Returns the common SDKData type because the result is one of two response classes.
     */
    @WCRUser
    @Override
    public SDKData getTemplateList(@Nullable GetTemplateListRequest request) {
        List<Template> templates = projectMgrTM.loadTemplateList(loginContext.getLoginID(), null);

        // A null request, or one with none of the three include flags set, gives the simple name
        // list; any one flag switches to the detailed list.
        if (request != null && (request.includeProjectAutonameInfo() ||
                request.includeCustomerInfo() ||
                request.includeDoctypeAutonameInfo())) {

            DetailedTemplateListResponse.Builder builder = DetailedTemplateListResponse.builder();

            if (!CollectionUtils.checkForValue(templates)) {
                return builder.build();
            }

            for (Template template : templates) {
                // Each template is enriched separately, and the whole request is passed so the
                // handler sees which extras were asked for.
                builder.addTemplates(templateListHandler.loadExtraInfo(template, request));
            }

            return builder.build();
        }

        SimpleTemplateListResponse.Builder builder = SimpleTemplateListResponse.builder();

        if (!CollectionUtils.checkForValue(templates)) {
            return builder.build();
        }

        for (Template template : templates) {
            builder.addTemplates(template.getName());
        }
        return builder.build();
    }
}
