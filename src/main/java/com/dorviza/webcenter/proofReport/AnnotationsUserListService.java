package com.dorviza.webcenter.proofReport;

import com.dorviza.webcenter.reports.proofreport.AnnotationUser;

import java.util.List;

/**
 * The folder path comes before the session id here, unlike services that take the session id
 * first, so check the argument order at call sites.
 */
public interface AnnotationsUserListService {


    String JNDI_NAME = "AnnotationsUserListService";

      //This method fetches the list of annotation users corresponding to the proofReport document version
    List<AnnotationUser> fetchAnnotationUserList(String reportObjectsFolderPath, String sessionId, String docVersionId);
    


}
