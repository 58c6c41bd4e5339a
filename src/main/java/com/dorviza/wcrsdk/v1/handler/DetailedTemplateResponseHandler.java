/*
 * Builds the TemplateData for one template, adding parts only when the template list request asks
 * for them. Customer info and project autonaming each come back as an Optional, and doctype
 * autonaming settings are added one by one. Whether project autonaming is on depends on the
 * template's autoname option and, for one option, on the system-wide suffix.
 */
package com.dorviza.wcrsdk.v1.handler;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.wcrsdk.v1.DocumentTypeAutonamingSDKBean;
import com.dorviza.wcrsdk.v1.data.CustomerInfo;
import com.dorviza.wcrsdk.v1.data.ProjectAutonameResponse;
import com.dorviza.wcrsdk.v1.data.TemplateData;
import com.dorviza.wcrsdk.v1.enums.ProjectCreationFormValue;
import com.dorviza.wcrsdk.v1.requests.GetTemplateListRequest;
import com.dorviza.webcenter.src.root.DocTypeAutonaming;
import com.dorviza.webcenter.src.root.ProjectCreationForm;
import com.dorviza.webcenter.src.root.Template;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.inject.Inject;

import java.util.List;
import java.util.Optional;

public class DetailedTemplateResponseHandler {

    @Inject
    private DocumentTypeAutonamingSDKBean autonaming;

    public TemplateData loadExtraInfo(Template template, GetTemplateListRequest request) {
        TemplateData.Builder builder = TemplateData.builder();
        builder.name(template.getName());
        builder.projectAutonaming(parseProjectInfo(template, request));
        builder.customerInfo(parseCustomerInfo(template, request));
        // Each doctype setting is parsed separately; settings that yield no result are skipped
        // rather than failing the template.
        if (request.includeDoctypeAutonameInfo()) {

            List<DocTypeAutonaming> docTypeSettings = autonaming.getProjectSettings(template);

            if (CollectionUtils.checkForValue(docTypeSettings)) {
                docTypeSettings.stream()
                        .forEach(dname -> autonaming.parseDocAutoNameSettings(dname).ifPresent(builder::addDoctypes));
            }
        }

        return builder.build();
    }


    private Optional<CustomerInfo> parseCustomerInfo(Template template, GetTemplateListRequest request) {
        if (!request.includeCustomerInfo()) {
            return Optional.empty();
        }
        // The builder is created lazily, so the result stays empty when no customer, location or
        // creation form exists.
        CustomerInfo.Builder builder = null;
        String customerID = template.getCustomerID();
        String locationID = template.getLocationID();


        // Only IDs in the ID format count. Example: a malformed customer ID with a valid location
        // ID gives info holding only the location.
        if (IdGenerator.isIDFormat(customerID)) {
            builder = CustomerInfo.builder();
            builder.customer(customerID);
        }
        if (IdGenerator.isIDFormat(locationID)) {
            if (builder == null) {
                builder = CustomerInfo.builder();
            }
            builder.location(locationID);
        }
        ProjectCreationForm projectCreationForm = template.getProjectCreationForm();
        // A creation form alone is enough to create customer info, carrying just the show setting.
        if (projectCreationForm != null) {
            if (builder == null) {
                builder = CustomerInfo.builder();
            }
            builder.showCustomer(mapValue(projectCreationForm.getCustomerShow()));
        }

        return builder == null
                ? Optional.empty()
                : Optional.of(builder.build());
    }

    /**
     * Only DONT_SHOW, REQUIRED and SHOW are mapped; any other value throws an illegal-argument
     * remote exception.
     */
    private ProjectCreationFormValue mapValue(ProjectCreationForm.ProjectCreationFormValues v) {
        return switch (v) {
            case DONT_SHOW -> ProjectCreationFormValue.DONT_SHOW;
            case REQUIRED -> ProjectCreationFormValue.REQUIRED;
            case SHOW -> ProjectCreationFormValue.SHOW;
            default -> throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG);
        };
    }

    private Optional<ProjectAutonameResponse> parseProjectInfo(Template template, GetTemplateListRequest request) {
        if (!request.includeProjectAutonameInfo()) {
            return Optional.empty();
        }
        boolean projectAutoname = false;
        // The system suffix is fetched up front but only used for option 2; option 1 replaces it
        // with the template's own suffix.
        String suffix = autonaming.getProjectSystemSuffix().orElse(null);

        // Option 2 enables autonaming only if a system suffix has a value. Option 1 always enables
        // it. Any other option gives an empty result.
        if (template.getAutoNameOption() == 2) {
            if (StringUtils.checkForValue(suffix)) {
                projectAutoname = true;
            }
        } else if (template.getAutoNameOption() == 1) {
            projectAutoname = true;
            suffix = template.getAutoNameSuffix();
        }
        if (projectAutoname) {
            // The flag is true when the suffix contains "[EDITFIELD]" in any case. Example:
            // "_[EditField]" uppercases to "_[EDITFIELD]", so true; a null suffix under option 1
            // gives false.
            return Optional.of(ProjectAutonameResponse.of(suffix != null && suffix.toUpperCase().contains("[EDITFIELD]")));
        }
        return Optional.empty();
    }
}
