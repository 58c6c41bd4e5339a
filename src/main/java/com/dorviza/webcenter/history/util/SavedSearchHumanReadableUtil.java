/*
 * Maps a saved search's type value to a display label. Values in ID format are resolved as
 * document types, known search keys map to fixed names, and anything else stays "N/A".
 */
package com.dorviza.webcenter.history.util;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.util.IdGenerator;

public class SavedSearchHumanReadableUtil {

    public static String getSearchTypeLabel(String typeVal) {
        String label = "N/A";
        // The ID check runs first, so an ID-shaped value never reaches the fixed keys below.
        if (IdGenerator.isIDFormat(typeVal)) {
            label = DocTypeHumanReadableUtil.getDocumentTypeLabel(typeVal);
        } else if (StringUtils.checkForValue(typeVal)) {
            switch (typeVal) {
                case "project_search": label = "Project"; break;
                case "every_doc_type_search": label = "Document"; break;
                case "graphic_doc_type_search": label = "Graphic Document"; break;
                case "text_doc_type_search": label = "Text Document"; break;
                case "graphicimage_doc_type_search": label = "Graphic and Images"; break;
                case "wctask_search": label = "Task"; break;
                // Unlisted keys keep the "N/A" default.
                default: break;
            }
        }
        return label;
    }

}
