/*
 * Builds the SDK view of a document version's annotations as comment entries. For each annotation
 * loaded by version id, the text is trimmed, the modification timestamp is converted by the
 * SDKBean helper, and the author and delegate ids are resolved to user data through UsersSDKBean.
 * The results keep the order the DAO returns.
 */
package com.dorviza.wcrsdk.v1;

import com.dorviza.util.StringUtils;
import com.dorviza.wcrsdk.v1.data.AnnotationCommentInfo;
import com.dorviza.webcenter.dao.db.AnnotationDBDao;
import com.dorviza.webcenter.src.root.Annotation;
import com.dorviza.webcenter.src.root.DocVersion;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;

public class AnnotationsSDKBean extends SDKBean {

    @Inject
    private AnnotationDBDao annotationDB;

    @Inject
    private UsersSDKBean userSDK;

    public List<AnnotationCommentInfo> loadVersionCommentsLocal(DocVersion version) {
        List<AnnotationCommentInfo> results = new ArrayList<>();
        for (Annotation annotation : annotationDB.loadByDocumentVersionID(version.getObjectID())) {
            AnnotationCommentInfo.Builder builder = AnnotationCommentInfo.builder()
                    .id(annotation.getObjectID())
                    .text(StringUtils.trimValue(annotation.getAnnotationText()))
                    .modificationDate(convertTimeStamp(annotation.getModTimeStamp()))
                    .user(userSDK.loadDataLocal(annotation.getUserID(), null))
                    .delegate(userSDK.loadDataLocal(annotation.getDelegateID(), null));

            // A negative page index leaves the page unset on the comment rather than storing the
            // negative value.
            if (annotation.getPageIndex() >= 0) {
                builder.page(annotation.getPageIndex());
            }
            results.add(builder.build());
        }

        return results;
    }
}
