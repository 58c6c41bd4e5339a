/*
 * Maps content-mapping records to and from their table and reads those not flagged as deleted,
 * either all of them or only those of one type. The shared mapping definition links the
 * created-date, type and generator-definition columns to the object's getters and setters, and
 * both load methods select through it with the inherited query helper.
 */
package com.dorviza.webcenter.dal.contentmapping;

import com.dorviza.webcenter.contentmapping.pojo.ContentMapping;
import com.dorviza.webcenter.contentmapping.pojo.Type;
import com.dorviza.webcenter.core.ABaseObjectDB;
import com.dorviza.webcenter.core.MappingDefinition;
import com.dorviza.webcenter.core.StoreTrait;
import com.dorviza.webcenter.generated.QContentMappingTable;

import java.util.Collections;
import java.util.List;

public class ContentMappingDB extends ABaseObjectDB<ContentMapping, QContentMappingTable> implements StoreTrait<ContentMapping> {

    private static final QContentMappingTable TABLE = QContentMappingTable.TABLE;

    /**
     * Built once for the class; the type column is linked through the Type enum class, and
     * loadMappingBytype filters that column by the constant's name().
     */
    private static final MappingDefinition<ContentMapping> tableDefinition = MappingDefinition.builder(ContentMapping.class, TABLE)
            .add(TABLE.createdDate.link(ContentMapping::getCreatedDate, ContentMapping::setCreatedDate))
            .add(TABLE.type.link(Type.class, ContentMapping::getType, ContentMapping::setType))
            .add(TABLE.generatorDefinition.link(ContentMapping::getGeneratorDefinition, ContentMapping::setGeneratorDefinition)).build();

    public ContentMappingDB() {
        super(TABLE);
    }

    @Override
    protected MappingDefinition<ContentMapping> tableDefinition() {
        return tableDefinition;
    }

    @Override
    protected String getIndexName() {
        return "LastContentMappingIndex";
    }

    /**
     * Wrapped as unmodifiable, so callers of this method cannot add or remove entries, unlike the
     * list from loadMappingBytype, which is returned as the query produced it.
     */
    public List<ContentMapping> loadMappings() {
        return Collections.unmodifiableList(wcrQuery.select(query -> query
                .select(tableDefinition())
                .from(TABLE)
                .where(TABLE.deleted.isFalse()))
        );
    }

    /**
     * type must be non-null because type.name() is called while building the filter.
     */
    public List<ContentMapping> loadMappingBytype(Type type) {
        return wcrQuery.select(query -> query
                .select(tableDefinition)
                .from(TABLE)
                .where(TABLE.type.eq(type.name())
                        .and(TABLE.deleted.isFalse())));
    }

}
