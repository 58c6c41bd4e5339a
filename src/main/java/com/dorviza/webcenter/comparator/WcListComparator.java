/*
 * Compares two list configurations field by field and reports each mismatch through abstract
 * handlers on the implementing class. Scalar settings are checked first. The source document and
 * file hash are then checked only when both sides are flushed document-based lists. Last, both
 * column-definition XML strings are parsed, and the columns are paired by input column and passed
 * to compareColumnDefinition. getFileHash is left to the implementation, so it decides what the
 * hash covers.
 */
package com.dorviza.webcenter.comparator;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.enums.ListType;
import com.dorviza.webcenter.src.root.WcList;
import com.dorviza.webcenter.src.root.lists.ColumnDefinition;
import com.dorviza.webcenter.src.root.lists.ColumnDefinitions;

import java.util.Objects;
import java.util.Optional;

public interface WcListComparator extends ConfigurationComparator<WcList> {

    @Override
    default void compare(WcList obj1, WcList obj2) {
        if (!Objects.equals(obj1.getName(), obj2.getName())) {
            handleNameDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getDescription(), obj2.getDescription())) {
            handleDescriptionDifference(obj1, obj2);
        }
        if (obj1.getInputType() != obj2.getInputType()) {
            handleInputTypeDifference(obj1, obj2);
        }
        if (obj1.getFlushData() != obj2.getFlushData()) {
            handleFlushDataDifference(obj1, obj2);
        }
        if (obj1.getPwReqOnDelete() != obj2.getPwReqOnDelete()) {
            handlePwReqOnDeleteDifference(obj1, obj2);
        }
        if (!Objects.equals(obj1.getDataLocation(), obj2.getDataLocation())) {
            handleDataLocationDiffernce(obj1, obj2);
        }
        if (obj1.getListType() != obj2.getListType()) {
            handleListTypeDifference(obj1, obj2);
        }
        // The guard keeps other lists from reporting source document or file differences. A list
        // type mismatch is already reported above and also makes this false.
        if (shouldHandleDocumentDifference(obj1, obj2)) {
            if (!Objects.equals(obj1.getSourceDocumentId(), obj2.getSourceDocumentId())) {
                handleSourceDocumentDiffernce(obj1, obj2);
            }
            // Hashes are compared rather than file content, and handleFileDifference is given no
            // arguments, so which lists differ is not passed to it.
            if (!StringUtils.valueEquals(getFileHash(obj1), getFileHash(obj2))) {
                handleFileDifference();
            }
        }

        // Column XML is parsed on every compare call from each list's column info string, and the
        // parsed columns are then paired by getInputColumn.
        java.util.List<ColumnDefinition> columns1 = ColumnDefinitions.parseXML(obj1.getColumnInfoXMLString());
        java.util.List<ColumnDefinition> columns2 = ColumnDefinitions.parseXML(obj2.getColumnInfoXMLString());
        CollectionUtils.compareCollections(columns1, columns2, ColumnDefinition::getInputColumn, this::compareColumnDefinition);
    }

    void compareColumnDefinition(Optional<ColumnDefinition> column1, Optional<ColumnDefinition> column2);

    void handleNameDifference(WcList obj1, WcList obj2);

    void handleDescriptionDifference(WcList obj1, WcList obj2);

    void handleFlushDataDifference(WcList obj1, WcList obj2);

    void handleInputTypeDifference(WcList obj1, WcList obj2);

    void handleListTypeDifference(WcList obj1, WcList obj2);

    void handlePwReqOnDeleteDifference(WcList obj1, WcList obj2);

    void handleDataLocationDiffernce(WcList obj1, WcList obj2);

    void handleSourceDocumentDiffernce(WcList obj1, WcList obj2);

    void handleFileDifference();

    String getFileHash(WcList obj);

    // say if this is a document list - otherwise no need to check document or file
    default boolean shouldHandleDocumentDifference(WcList obj1, WcList obj2) {
        // Both lists must flush data and be document-based: obj1's type is checked directly and
        // obj2's through equality with it. For example, flush true on both sides, with
        // DOCUMENT_BASED_LIST against any other type, gives false.
        return obj1.getFlushData() && obj1.getListType() == ListType.DOCUMENT_BASED_LIST && obj2.getFlushData() && obj1.getListType() == obj2.getListType();
    }
}
