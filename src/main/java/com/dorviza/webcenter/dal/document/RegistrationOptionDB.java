/*
 * Reads and writes registration options, each tied to a document type and ordered by a short
 * priority, through one column mapping shared by every select here. Every query skips rows flagged
 * deleted. The priority helpers find the highest priority and shift a closed range of priorities
 * up or down by one, and both leave the default option out. Lookups by document type first fold a
 * group of document types onto one shared id, so those types all get the same option list.
 */
package com.dorviza.webcenter.dal.document;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.core.ANamedBaseObjectDB;
import com.dorviza.webcenter.core.BindingLink;
import com.dorviza.webcenter.core.MappingDefinition;
import com.dorviza.webcenter.document.RegistrationOption;
import com.dorviza.webcenter.generated.QRegistrationOptionsTable;

import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class RegistrationOptionDB extends ANamedBaseObjectDB<RegistrationOption, QRegistrationOptionsTable> {

    // Document types that share the registration options of "00001_0000000004"
    private static final Set<String> GRAPHIC_DOCTYPES = Set.of(
            "00001_0000000004",
            "00001_0000000009",
            "00001_0000000006",
            "00001_0000000012",
            "00001_0000000011",
            "00001_0000000013");

    /**
     * Name returned by getIndexName for the base class to use.
     */
    public static final String REGISTRATION_OPTION_INDEX = "LastRegistrationOptionIndex";

    private static final QRegistrationOptionsTable registrationOptions = QRegistrationOptionsTable.TABLE;

    /**
     * Binding for the name column, used both in the mapping below and passed to the base
     * constructor as the name column.
     */
    private static final BindingLink<RegistrationOption, String > NAME = registrationOptions.name
            .link(RegistrationOption::getName, RegistrationOption::setName);
    /**
     * Maps the name, document type, extensions, metadata and priority columns to the option's
     * getters and setters; every select in this class reads through it, so a column left out here
     * is not loaded by these queries.
     */
    private static final MappingDefinition<RegistrationOption> tableDefinition = MappingDefinition.builder(RegistrationOption.class, registrationOptions)
            .add(NAME)
            .add(registrationOptions.docTypeId.link(RegistrationOption::getDocTypeId, RegistrationOption::setDocTypeId))
            .add(registrationOptions.extensions.link(RegistrationOption::getExtensions, RegistrationOption::setExtensions))
            .add(registrationOptions.metadata.link(RegistrationOption::getMetadata, RegistrationOption::setMetadata))
            .add(registrationOptions.priority.link(RegistrationOption::getPriority, RegistrationOption::setPriority))
            .build();

    public RegistrationOptionDB() {
        super(registrationOptions, NAME);
    }

    // The default registration option ("00001_0000000000") is excluded from priority handling
    public short getMaxPriority() throws SQLException {
        // Sorting by priority descending with limit 1 yields the single highest row; for remaining
        // priorities 0, 3 and 7 it returns the option at 7.
        Optional<RegistrationOption> opt = wcrQuery.selectOne(query ->
                query.select(tableDefinition)
                        .from(registrationOptions)
                        .where(registrationOptions.deleted.isFalse().and(registrationOptions.id.ne("00001_0000000000")))
                        .orderBy(registrationOptions.priority.desc())
                        .limit(1));
        // -1 means no non-deleted, non-default option exists, and it stays below any priority of 0
        // or more.
        return opt.isPresent() ? opt.get().getPriority() : -1;
    }

    @Override
    public long insert(RegistrationOption registrationOption) {
        // Null is rejected with IllegalArgumentException before it reaches the base class insert.
        if (registrationOption == null) {
            throw new IllegalArgumentException("registrationOption cannot be null.");
        }
        return super.insert(registrationOption);
    }

    /**
     * Unlike the priority queries, this includes the default option, and options come back in
     * ascending priority.
     */
    public List<RegistrationOption> loadAll() {
        return wcrQuery.select(query ->
                query.select(tableDefinition)
                        .from(registrationOptions)
                        .where(registrationOptions.deleted.isFalse())
                        .orderBy(registrationOptions.priority.asc()));
    }

    @Override
    protected MappingDefinition<RegistrationOption> tableDefinition() {
        return tableDefinition;
    }

    @Override
    public long update(RegistrationOption registrationOption) {
        // Same null guard as insert, applied before the base class update.
        if (registrationOption == null) {
            throw new IllegalArgumentException("registrationOption cannot be null.");
        }
        return super.update(registrationOption);
    }

    @Override
    protected String getIndexName() {
        return REGISTRATION_OPTION_INDEX;
    }

    /**
     * Both bounds are inclusive: from 2 to 4 turns priorities 2, 3 and 4 into 3, 4 and 5, while
     * rows outside the range, deleted rows and the default option keep theirs. A from greater than
     * to matches no row.
     */
    public void incrementPrioritiesInRange(short from, short to) throws SQLException {
        wcrQuery.update(query ->
                query.update(registrationOptions)
                        .set(registrationOptions.priority, registrationOptions.priority.add((short) 1))
                        .where(registrationOptions.deleted.isFalse()
                                .and(registrationOptions.priority.gte(from))
                                .and(registrationOptions.priority.lte(to))
                                .and(registrationOptions.id.ne("00001_0000000000"))));
    }

    /**
     * Mirror of incrementPrioritiesInRange under the same filters: from 3 to 5 turns priorities 3,
     * 4 and 5 into 2, 3 and 4.
     */
    public void decrementPrioritiesInRange(short from, short to) throws SQLException {
        wcrQuery.update(query ->
                query.update(registrationOptions)
                        .set(registrationOptions.priority, registrationOptions.priority.subtract((short) 1))
                        .where(registrationOptions.deleted.isFalse()
                                .and(registrationOptions.priority.gte(from))
                                .and(registrationOptions.priority.lte(to))
                                .and(registrationOptions.id.ne("00001_0000000000"))));
    }

    public List<RegistrationOption> loadByDocTypeId(String docTypeId) {
        // Folding the id first means a request for "00001_0000000009" queries the rows stored
        // under "00001_0000000004".
        String effectiveDocTypeId = getEffectiveDocTypeId(docTypeId);
        return wcrQuery.select(query ->
                query.select(tableDefinition)
                        .from(registrationOptions)
                        .where(registrationOptions.deleted.isFalse()
                                .and(registrationOptions.docTypeId.eq(effectiveDocTypeId)))
                        .orderBy(registrationOptions.priority.asc()));
    }

    /**
     * Looks up the default option by its fixed id; the result is empty when that row is missing or
     * flagged deleted.
     */
    public Optional<RegistrationOption> getDefaultRegistrationOption() {
        return wcrQuery.selectOne(query ->
                query.select(tableDefinition)
                        .from(registrationOptions)
                        .where(registrationOptions.deleted.isFalse()
                                .and(registrationOptions.id.eq("00001_0000000000"))));
    }

    /**
     * Returns "00001_0000000004" for any member of GRAPHIC_DOCTYPES that StringUtils.checkForValue
     * accepts, and every other input unchanged; checkForValue runs first, so a value it rejects is
     * never passed to contains.
     */
    public static String getEffectiveDocTypeId(String docTypeId) {
        if (StringUtils.checkForValue(docTypeId) && GRAPHIC_DOCTYPES.contains(docTypeId)) {
            return "00001_0000000004";
        }
        return docTypeId;
    }
}
