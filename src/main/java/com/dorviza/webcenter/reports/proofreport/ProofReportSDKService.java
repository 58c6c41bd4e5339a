/*
 * Converts an SDK proof report request into the internal ProofReportRequest by copying each scalar
 * field and flag one to one, then translating the optional annotation filters and orientation.
 * Enum values are carried over as their toString text. Optional parts the caller left empty are
 * simply not set on the result.
 */
package com.dorviza.webcenter.reports.proofreport;

import com.dorviza.wcrsdk.v1.requests.GenerateProofReportRequest;

import java.util.List;
import java.util.stream.Collectors;

public class ProofReportSDKService {

    public ProofReportRequest convertToProofReportRequest (GenerateProofReportRequest request) {

        ProofReportRequest proofReportRequest = new ProofReportRequest();
        proofReportRequest.setVersion(request.version().toString());
        proofReportRequest.setDocVersionId(request.docVersionId());
        proofReportRequest.setLanguage(request.language());
        proofReportRequest.setOriginalPdf(request.isOriginalPdf());
        proofReportRequest.setApprovalDetails(request.isApprovalDetails());
        proofReportRequest.setAnnotationDetails(request.isAnnotationDetails());
        proofReportRequest.setOnlyApprovalVersions(request.isOnlyApprovalVersions());
        proofReportRequest.setZoomins(request.isZoomins());

        // The status filter is only built when present, and each status enum becomes its toString
        // name, so the internal filter holds plain strings rather than enum values.
        request.annotationStatusFilter().ifPresent(f -> {
            AnnotationStatusFilter filter = new AnnotationStatusFilter();
            filter.setExclude(f.isExclude());
            filter.setStatus(f.status().stream().map(Enum::toString).collect(Collectors.toList()));

            proofReportRequest.setAnnotationStatusFilter(filter);
        });

        request.annotationUserFilter().ifPresent(f -> {
            AnnotationUserFilter filter = new AnnotationUserFilter();
            filter.setExclude(f.isExclude());
            // An absent user type is stored as null instead of an Optional.
            filter.setType(f.type().orElse(null));
            filter.setUsers(f.users());

            proofReportRequest.setAnnotationUserFilter(filter);
        });

        request.annotationOrientation().map(Enum::toString).ifPresent(proofReportRequest::setAnnotationOrientation);

        return proofReportRequest;
    }
}
