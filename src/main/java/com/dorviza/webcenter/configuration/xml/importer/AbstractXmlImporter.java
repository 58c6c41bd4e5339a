/*
 * Rewrites identifier references inside an entity's stored XML so that they point at entities
 * resolved by a DependencyImporter, then writes the XML back. importData reads the bytes through
 * the supplied getter and counts identifier matches. Only when there is at least one match does it
 * build a subclass-supplied visitor around an ImportingListener, read the XML, store the visitor's
 * re-serialized XML through the setter and derive the output from the visitor. The listener's
 * resolved count is then checked against the match count to decide whether to raise a warning.
 */
package com.dorviza.webcenter.configuration.xml.importer;

import com.dorviza.webcenter.configuration.visitor.VisitorListener;
import com.dorviza.webcenter.configuration.visitor.VisitorReference;
import com.dorviza.webcenter.configuration.visitor.XMLDomVisitor;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.importer.ImportEvent;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Matcher;

public abstract class AbstractXmlImporter<V extends XMLDomVisitor, O> {


    /**
     * Returns createEmptyOutput() when the getter yields null, an empty array, or XML with no
     * identifier matches; in those cases the setter is never called.
     */
    public O importData(EntityReference ref, Supplier<byte[]> getter, Consumer<byte[]> setter, DependencyImporter importer) {
        O returnValue = createEmptyOutput();

        byte[] data = getter.get();
        if (data != null && data.length > 0) {
            String sXml = new String(data, StandardCharsets.UTF_8);
            // Counts every match of the identifier pattern across the whole decoded text, which
            // gives the number of references expected to be resolved.
            int databaseIdentifiers = 0;
            Matcher m = IdGenerator.pattern.matcher(sXml);
            while (m.find()) {
                databaseIdentifiers++;
            }
            if (databaseIdentifiers > 0) {
                ImportingListener listener = new ImportingListener(getDescription(), ref, importer);
                V visitor = getVisitor(listener);
                visitor.read(sXml);
                // toXML must follow read so that the rewritten or cleared ids are what gets
                // stored; the bytes are written as UTF-8 to match the decoding above.
                setter.accept(visitor.toXML().getBytes(StandardCharsets.UTF_8));
                // For example, 3 pattern matches with 2 references counted by the listener gives 2
                // < 3, so one summary warning is emitted on top of any per-reference warnings.
                if (listener.getCount() < databaseIdentifiers) {
                    importer.getImportListener().ifPresent(l -> l.onEvent(ImportEvent.WARNING, ref, String.format("%s contains unresolved dependencies", getDescription())));
                }
                returnValue = getOutputValue(visitor);
            }
        }
        return returnValue;
    }


    /**
     * The returned visitor must report references to the given listener, since importData relies
     * on the listener's count after reading.
     */
    protected abstract V getVisitor(ImportingListener listener);

    protected abstract String getDescription();

    protected abstract O createEmptyOutput();

    protected abstract O getOutputValue(V visitor);


    /**
     * Maps each reported reference onto the import target and counts the references that end up
     * with a usable id.
     */
    protected static class ImportingListener implements VisitorListener {

        /**
         * Incremented for internal ids that resolve and for external references that carry an id;
         * name-only references are never counted.
         */
        int idCounts = 0;
        private final EntityReference ref;
        private final DependencyImporter importer;
        private String description;

        public ImportingListener(String description, EntityReference ref, DependencyImporter importer) {
            this.ref = ref;
            this.importer = importer;
            this.description = description;
        }

        public int getCount() {
            return idCounts;
        }

        /**
         * With an id, the target is looked up by type and id. On success the reference takes the
         * target's id; otherwise its id is cleared and a warning names the reference by its name,
         * falling back to the raw id.
         */
        @Override
        public void onReference(VisitorReference reference) {
            Optional<String> idRef = reference.getId();
            idRef.ifPresent(id -> {
                Optional<EntityReference> targetReference = importer.tryGetTargetById(reference.getType(), id);
                if (targetReference.isPresent()) {
                    reference.setId(targetReference.get().getId());
                    idCounts++;
                } else {
                    reference.setId(null);
                    importer.getImportListener().ifPresent(l -> l.onEvent(
                            ImportEvent.WARNING, ref,
                            new EntityReference(reference.getName().orElse(null), reference.getType(), id),
                            String.format("Unresolved %s reference: %s '%s'",
                                    description, reference.getType(), reference.getName().orElse(id)
                            )
                    ));
                }
            });
            // A reference with a name but no id is only checked by key: a miss warns, while a hit
            // changes nothing and adds no count.
            if (!idRef.isPresent()) {
                reference.getName().ifPresent(name -> {
                    Optional<EntityReference> targetReference = importer.tryGetTargetByKey(reference.getType(), name);

                    if (!targetReference.isPresent()) {
                        importer.getImportListener().ifPresent(l -> l.onEvent(
                                ImportEvent.WARNING, ref,
                                new EntityReference(name, reference.getType(), null),
                                String.format("Unresolved %s reference: %s '%s'",
                                        description, reference.getType(), name
                                )
                        ));
                    }
                });
            }
        }

        /**
         * External references are not looked up; one that carries an id counts as resolved, so it
         * does not trigger the summary warning.
         */
        @Override
        public void onExternalReference(VisitorReference reference) {
            if (reference.getId().isPresent()) {
                idCounts++;
            }
        }
    }
}
