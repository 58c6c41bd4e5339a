package com.dorviza.webcenter.cloud;

import com.dorviza.cloud.core.directory.id.NameSegment;
import com.dorviza.cloud.core.directory.id.RepositoryID;
import com.dorviza.cloud.core.repofabric.id.RepoNamed;
import com.dorviza.util.UrlUtil;

public class CloudNodeIDUtil
{
    /*
     * idString constructed as follows:
     * wcr$WCRPATH$dv$DOCVERSIONID
     * where WCRPATH is the webcenter path without its scheme.
     */
    public static String constructNodeId(String repositoryID, String webcenterPath, String docVersionId)
    {
        // A null docVersionId is not rejected here; String.formatted writes it into the id as the
        // text "null".
        String idString = "wcr$%s$dv$%s".formatted(UrlUtil.getWithoutScheme(webcenterPath), docVersionId);
        return RepoNamed.apply(RepositoryID.apply(repositoryID), NameSegment.apply(idString)).asString();
    }
}
