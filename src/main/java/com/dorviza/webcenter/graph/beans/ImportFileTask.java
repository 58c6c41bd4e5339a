/*
 * Runs one upload-based import on an executor thread. It reads the uploaded file into a
 * ResolvedEntityGraph, builds a DependencyImporter for it and reports progress through the message
 * queue and running flag that it shares, via ImportTask, with its ImportTaskData. run first calls
 * unzipAndLoadGraph, then createImporter, which picks in-memory modules over a snapshot of the
 * current system for a dry run or database-backed modules otherwise. It then configures the
 * importer from the task's options and hands it to runImport. A failure before runImport is
 * reported as ERROR followed by IMPORT_INTERRUPTED, and the temporary upload is cleaned up when
 * run ends, whatever the outcome.
 */
package com.dorviza.webcenter.graph.beans;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.configuration.migration.ImportFileStore;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.functional.StringPredicates;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.InMemoryModel;
import com.dorviza.webcenter.graph.ResolveRequest;
import com.dorviza.webcenter.graph.ResolvedEntityGraph;
import com.dorviza.webcenter.graph.importer.ImportEvent;
import com.dorviza.webcenter.graph.importer.ImportMessage;
import com.dorviza.webcenter.graph.importer.ImportOptions;
import com.dorviza.webcenter.graph.module.DBBackedImporterModule;
import com.dorviza.webcenter.graph.module.DBBackedIndexerModule;
import com.dorviza.webcenter.graph.module.InMemoryImporterModule;
import com.dorviza.webcenter.graph.module.InMemoryIndexerModule;
import com.dorviza.webcenter.gson.GSONProvider;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.DependencyIndexerTMBean;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ImportFileTask extends ImportTask {

    private static final Logger logger = LogMgr.getLogger(ImportFileTask.class);

    private final ImportTaskData data;
    /**
     * Not final because cleanup clears it after deleting its temporary folder, so a second cleanup
     * call does nothing.
     */
    private TempFile file;
    private final Operator operator;
    /**
     * Login id of the scheduling user; the bean uses it to pick the thread context the task runs
     * in.
     */
    private final String userIdentity;

    /**
     * Extension checks ignore case, so both export.zip and EXPORT.ZIP count as archives.
     */
    private static final Predicate<String> ISZIP = StringPredicates.endsWithIgnoreCase(".zip");
    private static final Predicate<String> ISJSON = StringPredicates.endsWithIgnoreCase(".json");
    /**
     * Only an entry with exactly this name at the top level of the extracted archive is read as
     * the graph.
     */
    private static final String GRAPH_FILE = "data.json";


    public ImportFileTask(ImportTaskData data, Operator operator, String userIdentity) {
        // Sharing the data's queue and flag lets the bean poll messages and stop the import
        // without holding a reference to this task.
        super(data.getOutputMessageQueue(), data.getRunning());
        this.data = data;
        this.file = data.getFile();
        this.operator = operator;
        this.userIdentity = userIdentity;
    }

    public String getGuid() {
        return data.getGuid();
    }

    public String getUserIdentity() {
        return userIdentity;
    }

    private ImportOptions options() {
        return data.getOptions();
    }

    private void cleanup() {
        if (file != null) {
            logger.info("Cleaning op temporary folder");
            file.deleteTempFolderAndFiles();
            file = null;
        }
    }

    private DependencyImporter createImporter(AppContext ctx, Operator operator, ResolvedEntityGraph importGraph) {
        // A dry run indexes against an in-memory model built from the current system graph and
        // skips getVersionComment, so it does not require a named configuration node at this
        // point.
        if (options().isDryRun()) {
            ResolvedEntityGraph currentSystemGraph = createSystemGraph(ctx, importGraph);
            submitMessage(ImportMessage.builder(ImportEvent.INFO)
                    .message("Starting dryRun")
                    .build());
            return new DependencyImporter(importGraph,
                    new InMemoryIndexerModule(new InMemoryModel(currentSystemGraph), operator),
                    new InMemoryImporterModule());
        }
        submitMessage(ImportMessage.builder(ImportEvent.INFO)
                .message("Start Import")
                .build());
        DBBackedIndexerModule indexModule = new DBBackedIndexerModule(ctx, operator);
        // Throws when the graph has no named configuration node; run catches that and reports it
        // as ERROR plus IMPORT_INTERRUPTED.
        MigrationChangeComment versionComment = getVersionComment(importGraph);
        DBBackedImporterModule module = new DBBackedImporterModule(ctx, operator, versionComment);
        return new DependencyImporter(importGraph, indexModule, module);
    }

    private MigrationChangeComment getVersionComment(ResolvedEntityGraph importGraph) {
        EntityReference namedConfigRef = importGraph.graph().nodes(EntityType.NAMED_CONFIGURATION).findAny()
                .orElse(null);
        if (namedConfigRef == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALID_OPERATION,
                    "Failed to get the named configuration");
        }

        // A version comment given in the options takes precedence; otherwise the comment uses the
        // key of whichever named configuration node findAny returned.
        return StringUtils.checkForValue(options().getVersionComment()) ?
                new MigrationChangeComment(options().getVersionComment()) :
                MigrationChangeComment.createImportedByNamedConfig(namedConfigRef.getKey());
    }

    private ResolvedEntityGraph createSystemGraph(AppContext ctx, ResolvedEntityGraph importGraph) {
        // Keeps only nodes of named types and rebuilds each reference from its key and type,
        // leaving the third constructor argument null.
        List<EntityReference> refs = importGraph.graph()
                .nodes()
                .filter(n -> n.getType().isNamedType())
                .map(r -> new EntityReference(r.getKey(), r.getType(), null))
                .collect(Collectors.toList());

        ResolveRequest request = new ResolveRequest();
        // Entities in the import that do not yet exist in the system then do not fail the lookup.
        request.setTolerateMissingEntries(true);
        request.setReferences(refs);

        DependencyIndexerTMBean.IndexHandler handler = new DependencyIndexerTMBean.IndexHandler();
        return handler.getResolvedDependencyGraph(ctx, request, operator);
    }

    private ResolvedEntityGraph unzipAndLoadGraph() throws IOException {

        Gson gson = GSONProvider.createInstance();

        // The choice rests on the uploaded file name, not its content; any other extension yields
        // null, which run reports as an invalid file format.
        if (ISZIP.test(data.getFileName())) {

            submitMessage(ImportMessage.builder(ImportEvent.INFO)
                    .message("Unpack files")
                    .build());

            File targetUnzipFolder = file.getTempDir();
            // Extracts into the folder returned by getTempDir, the same folder later given to
            // ImportFileStore, so the importer can reach files unpacked beside the graph.
            FileUtils.extractFiles(file.getFile(), targetUnzipFolder, true);

            // Check data file
            try (Stream<Path> findFile = Files.list(targetUnzipFolder.toPath())
                    .filter(p -> GRAPH_FILE.equals(p.getFileName().toString()))) {
                Optional<Path> graphFile = findFile.findFirst();
                if (graphFile.isPresent()) {
                    try (Reader reader = Files.newBufferedReader(graphFile.get(), StandardCharsets.UTF_8)) {
                        return gson.fromJson(reader, ResolvedEntityGraph.class);
                    }
                }
            }
        } else if (ISJSON.test(data.getFileName())) {
            // A plain JSON upload is read whole into memory and parsed as the graph; nothing is
            // extracted, but the temp folder is still given to ImportFileStore.
            String resolvedGraph = FileUtils.readFileAsString(file.getFile());
            return gson.fromJson(resolvedGraph, ResolvedEntityGraph.class);
        }

        return null;
    }

    /**
     * Called through the thread context set up in DependencyImporterTMBean, which supplies ctx.
     */
    public void run(AppContext ctx) {
        try {
            ResolvedEntityGraph importGraph;
            DependencyImporter importer;
            try {

                importGraph = unzipAndLoadGraph();
                if (importGraph == null) {
                    submitMessage(ImportMessage.builder(ImportEvent.ERROR)
                            .message("Invalid file format")
                            .build());
                    submitMessage(ImportMessage.builder(ImportEvent.IMPORT_INTERRUPTED)
                            .build());
                    return;
                }
                importer = createImporter(ctx, operator, importGraph);
                // Skipped references and credentials from the request options are applied before
                // runImport starts importing.
                importer.getOptions().addKeepReferences(options().getSkippedReferences());
                importer.getOptions().setCredInfo(options().getCredInfo());
                ImportFileStore fileStore = importer.getInstance(ImportFileStore.class);
                // Points the file store at the extraction folder and at the file list recorded in
                // the graph, so the importer can find the files the graph lists.
                fileStore.configure(file.getTempDir(), importGraph != null ? importGraph.files() : null);

            } catch (Exception e) {
                // Errors while reading the file or building the importer, such as a missing named
                // configuration, end the task here; a null exception message is replaced by fixed
                // text.
                logger.log(Level.SEVERE, "Failed to create importer", e);
                submitMessage(ImportMessage.builder(ImportEvent.ERROR)
                        .message(e.getMessage() == null ? "Failed to create importer" : e.getMessage())
                        .build());
                submitMessage(ImportMessage.builder(ImportEvent.IMPORT_INTERRUPTED)
                        .build());
                return;
            }

            // runImport catches its own exceptions and turns them into ERROR and
            // IMPORT_INTERRUPTED messages.
            runImport(importer);
        } catch (Exception e) {
            throw WebCenterRemoteException.from(e);
        } finally {
            // Runs after success, failure and early return alike.
            cleanup();
        }
    }

}
