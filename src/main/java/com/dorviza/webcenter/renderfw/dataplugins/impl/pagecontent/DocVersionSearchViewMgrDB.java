/*
 * Builds a DocVersionSearchView for one doc-version ID and decides whether it should be indexed,
 * returning the view only when it should. load chains asynchronous DB steps through a
 * FetchHandler. It first loads the version. Then, when isPageContent is false or the version's
 * text can be obtained, it queues steps that find directly linked project documents, the next
 * version, referencing versions, all versions of the document, project documents on higher
 * versions and their projects, each storing its findings in the one shared view.
 * lookThroughDocVersionsForLatestVersions serves the referencing step, and errors from every step
 * bubble to the FetchResult that load returns.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.pagecontent;

import com.dorviza.webcenter.config.ConfigMgrUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.ndl.TextScraperUtil;
import com.dorviza.webcenter.search12.CrawlSingleton;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DocVersionSearchViewMgrDB {

	private static final Logger log = LogMgr.getLogger(DocVersionSearchViewMgrDB.class);

	/**
	 * Both flags are read once from CrawlSingleton at construction. referencedIndexed gates the
	 * referencing-documents step in load. revisionsIndexed gates the next-version lookups both in
	 * load and in lookThroughDocVersionsForLatestVersions.
	 */
	private final boolean referencedIndexed;
	private final boolean revisionsIndexed;
	private final DocVersionDB docVersionDB = new DocVersionDB();
	private final ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
	private final DocumentDB docDB = new DocumentDB();
	private final ProjectDB projectDB = new ProjectDB();
	/**
	 * When true, load drops versions whose text cannot be obtained (see the file-type test in
	 * load); when false, every loaded, non-deleted version goes on to the project checks.
	 */
	private final boolean isPageContent;
	
	public DocVersionSearchViewMgrDB(boolean isPageContent) {
		this.referencedIndexed = CrawlSingleton.getDoIndexNonLatestReferenced();
		this.revisionsIndexed = CrawlSingleton.getDoIndexRevisions();
		this.isPageContent = isPageContent;
	}

	/**
	 * Resolves the returned FetchResult with the view only when the version, directly or through a
	 * higher version, is linked to at least one project that is neither deleted nor a template. In
	 * every other case it resolves without a value, which the caller must read as "not indexed".
	 */
	public FetchResult<DocVersionSearchView> load(final FetchHandler fh,
												  final AppContext ctx,
												  final String id) {

		// Shared by all callbacks below: each step writes into it, and later steps read what
		// earlier ones stored, such as the index reason and the version list.
		final DocVersionSearchView view = new DocVersionSearchView();

		FetchResult<DocVersionSearchView> returnValue = new FetchResult<>();

		FetchResult.nop().errorsBubbleTo(returnValue).consume(
				x -> {

                    // Each step is registered on this list through nextafter and reports
                    // completion by resolving its dbCallWait; fh.all on the list is how load waits
                    // for the steps registered so far.
                    List<FetchResult<Void>> pendingDbCalls = new ArrayList<>();

                    // Parent doc-version.
                    fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue).consume(
							dbCallWait -> {

								// An ID not in ID format skips the load and leaves the view
								// without a doc version, so the check after fh.all falls to the
								// branch that resolves without a value.
								if (IdGenerator.isIDFormat(id)) {
									docVersionDB.load(fh, ctx, id).errorsBubbleTo(returnValue).consume(
											docVersion -> {
												// Deleted or not-loaded versions are not stored,
												// which gives the same empty outcome as a missing
												// ID.
												if (docVersion != null && (!docVersion.isDeleted() && docVersion.isLoaded())) {
													view.setDocVersion(docVersion);
												}
												// The wait is resolved on both paths, so this step
												// is reported finished whether or not a version was
												// kept.
												dbCallWait.resolve();
											});
								} else {
									dbCallWait.resolve();
								}
							});

					// Doc-version loaded and "validated" for parallel processing:
					fh.all(pendingDbCalls).errorsBubbleTo(returnValue).consume(
							xx -> {
								// because we need the document first to work with the revisions

									// Init all data
									if (view.getDocVersion() != null
											&& ( !isPageContent ||
											     TextScraperUtil.supportedFileType(view.getDocVersion().getEncodedName()) ||
												 ConfigMgrUtil.isViewableOther(view.getDocVersion().getDocTypeID(), view.getDocVersion().getEncodedName()) ||
												 view.getDocVersion().isStructuredContentDocument() ||
												 view.getDocVersion().isTextContentDocument()
											)) {

										// The directly-linked project documents
										fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue).consume(
												dbCallWait -> {
													// Reached only for a stored version that passes the
													// filter above: any version when isPageContent is
													// false, otherwise one whose name is a supported
													// text type, that is viewable under its doc type, or
													// that is structured or text content. This step
													// finds project documents that point straight at
													// this version.
													projectDocMgrDB.loadByDocVersionId(fh, ctx, id).errorsBubbleTo(returnValue).consume(
															projectDocuments -> {
																// A non-empty result marks the version
																// DIRECTLINKEDINPROJECT, which later steps see as a
																// reason already set.
																if (projectDocuments != null && projectDocuments.size() > 0) {
																	view.setProjectDocuments(projectDocuments);
																	// index it when project document directly linked
																	view.setIndexedBecause(DocVersionSearchView.IndexReason.DIRECTLINKEDINPROJECT);
																}
																dbCallWait.resolve();
															}
													);
												});

										// Look for newer version
										if (revisionsIndexed) {
											// Looks up the version one counter above this one; for
											// example, counter 4 looks up counter 5 of the same
											// document.
											fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue).consume(
													dbCallWait -> {
                                                        docVersionDB.loadVersionByDocIDAndCounter(fh, ctx, view.getDocVersion().getDocumentID(),
                                                                view.getDocVersion().getVersionCounter() + 1)
                                                                .errorsBubbleTo(returnValue)
                                                                .consume(nextVersion -> {
                                                                    if (nextVersion != null && nextVersion.isLoaded() && !nextVersion.isDeleted()) {
                                                                        view.setNextVersion(nextVersion);
                                                                        // The reason is set only if nothing set it earlier,
                                                                        // so DIRECTLINKEDINPROJECT is kept;
                                                                        // isLatestOfRevision is checked only after the next
                                                                        // version has been stored on the view.
                                                                        if (view.getIndexedBecause() == DocVersionSearchView.IndexReason.NOTINDEXED && view.isLatestOfRevision()) {
                                                                            // indexed because its the latest revision
                                                                            view.setIndexedBecause(DocVersionSearchView.IndexReason.LATESTOFREVISION);
                                                                        }
                                                                    }
                                                                    dbCallWait.resolve();
                                                                });
                                                    });
                                        }

										// Get all referencing docs
										if (referencedIndexed) {
											fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue).consume(
													dbCallWait -> {
														// Skipped when an earlier step already gave a
														// reason, so the reference lookup runs only for
														// versions not yet chosen for indexing.
														if (view.getIndexedBecause() == DocVersionSearchView.IndexReason.NOTINDEXED) {
															docDB.getReferencingDocVersionIDs(fh, ctx, view.getDocVersion().getObjectID())
																	.errorsBubbleTo(returnValue)
																	.consume(referencingDocVersions -> {
																		// A copy of the referencing IDs is kept on the view
																		// whether or not any of them proves to be current.
																		List<String> versionList = new ArrayList<>(referencingDocVersions);
																		view.setReferencingDocVersionIDs(versionList);
																		// Yields true when at least one referencing version
																		// is directly in a project or, with revisions
																		// indexed, has a next version of a different
																		// revision.
																		lookThroughDocVersionsForLatestVersions(fh, ctx, referencingDocVersions)
																				.errorsBubbleTo(returnValue)
																				.consume(hasLatest -> {
																					if (hasLatest) {
																						view.setIndexedBecause(DocVersionSearchView.IndexReason.REFERENCEDBYLATEST);
																					}
																					dbCallWait.resolve();
																				});
																	});
														} else {
                                                            dbCallWait.resolve();
														}
													});
                                        }

										// All versions of current doc
										fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue).consume(
												dbCallWait -> {
                                                    // The full version list is loaded only for versions
                                                    // marked latest of revision or referenced by latest;
                                                    // otherwise it is not set here, and the next step
                                                    // then finds higher versions only in whatever the
                                                    // view already holds.
                                                    if (view.isLatestOfRevision() || view.getIndexedBecause() == DocVersionSearchView.IndexReason.REFERENCEDBYLATEST) {
														// get all versions:
														docDB.loadVersionsList(fh, ctx, view.getDocVersion().getDocumentID(), false).errorsBubbleTo(returnValue).consume(
																docVersionList -> {
																	if (docVersionList != null && docVersionList.size() > 0) {
																		view.setAllDocVersionDocument(docVersionList);
																	}
                                                                    dbCallWait.resolve();
                                                                });
                                                    } else {
                                                        dbCallWait.resolve();
                                                    }
											});

										// Look for project docs from same document and higher version
										fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue).consume(
												dbCallWait -> {

                                                    // Queries, in parallel, the project documents of
                                                    // every version with a higher counter and collects
                                                    // them in getProjectDocumentsWithHigherVersion; for
                                                    // counter 3 in a list of versions 1 to 5, versions 4
                                                    // and 5 are queried.
                                                    List<FetchResult<List<ProjectDoc>>> projectDocsLoading = new ArrayList<>();

                                                    for(DocVersion otherDocVersion : view.getAllDocVersionDocument()) {
                                                        if(otherDocVersion.getVersionCounter() > view.getDocVersion().getVersionCounter()) {
                                                            projectDocMgrDB.loadByDocVersionId(fh, ctx, otherDocVersion.getObjectID()).errorsBubbleTo(returnValue).addTo(projectDocsLoading).consume(
                                                                    projectsLinkedToThisOtherDocumentVersion -> {
                                                                        if(projectsLinkedToThisOtherDocumentVersion != null) {
                                                                            view.getProjectDocumentsWithHigherVersion().addAll(projectsLinkedToThisOtherDocumentVersion);
                                                                        }
                                                                    }
                                                            );
                                                        }
                                                    }

                                                    // Wait for all of those
                                                    fh.all(projectDocsLoading).errorsBubbleTo(returnValue).consume(
                                                            allProjectDocumentHigherVersionsLoaded -> {
                                                                // resolve dependent pending db call
                                                                dbCallWait.resolve();
                                                            });

                                                });

										fh.nextafter(pendingDbCalls).errorsBubbleTo(returnValue).consume(
												dbCallWait -> {

                                                    // Check whether this doc version is linked to an enabled project
                                                    List<FetchResult<Project>> projectsLoading = new ArrayList<>();

                                                    // Loads the project of each direct and each
                                                    // higher-version project document, keeping only
                                                    // those that are not deleted and not templates, in
                                                    // two separate lists on the view; one fh.all waits
                                                    // for both loops.
                                                    for(ProjectDoc projectDoc : view.getProjectDocuments()) {
                                                        projectDB.load(fh, ctx, projectDoc.getProjectID())
                                                                .errorsBubbleTo(returnValue)
                                                                .addTo(projectsLoading)
                                                                .consume(project -> {
                                                                    if(project!= null && !project.isDeleted() && !project.isTemplate()) {
                                                                        view.getProjects().add(project);
                                                                    }
                                                                });
                                                    }

                                                    // Check whether higher versions linked to doc-version are linked to enabled project
                                                    for(ProjectDoc projectDoc : view.getProjectDocumentsWithHigherVersion()) {
                                                        projectDB.load(fh, ctx, projectDoc.getProjectID())
                                                                .errorsBubbleTo(returnValue)
                                                                .addTo(projectsLoading)
                                                                .consume(project -> {
                                                                    if(project!= null && !project.isDeleted() && !project.isTemplate()) {
                                                                        view.getProjectsWithHigherVersion().add(project);
                                                                    }
                                                                });
                                                    }

                                                    // Wait for all projects to load
                                                    fh.all(projectsLoading)
                                                            .errorsBubbleTo(returnValue)
                                                            .consume(allProjectsLoaded -> {
                                                                // resolve dependent pending db call
                                                                dbCallWait.resolve();
                                                            });
                                                });

										// Wait for all others to finished
										fh.all(pendingDbCalls).errorsBubbleTo(returnValue).consume(
												lastone -> {
													// ADDITIONAL CHECKS TO REDUCE WORK
		                                            // Verify the index reason is not just because the project is disabled
		                                            // Only index when
		                                            //    - when a higher version or current version is in a valid project
													if (view.getProjectDocuments().size() == 0 && view.getProjectDocumentsWithHigherVersion().size() == 0) {
		                                                // No project document at all, direct or on a higher
		                                                // version, so the version is not indexed.
		                                                returnValue.resolve();
		                                            } else if (view.getProjects().size() == 0 && view.getProjectsWithHigherVersion().size() == 0) {
		                                                // Project documents exist but none of their projects
		                                                // was kept, so the version is logged and skipped;
		                                                // only when at least one project was kept is the
		                                                // view itself returned.
		                                                log.log(Level.INFO, "load Document " + view.getDocVersion().getObjectID() + " IGNORED, only in template projects");
		                                                returnValue.resolve();
		                                            } else {
		                                                // Ok resolve
		                                                returnValue.resolve(view);
		                                            }
												}
										);
									} else {
										// CAN NOT GET TEXT FOR THIS FILE TYPE
										returnValue.resolve();
									}
							}
					);
				});

		// Returned at once; the callbacks above fill it later, and the caller consumes it to get
		// either the view or the empty result.
		return returnValue;
	}

	/**
	 * Resolves true if any referencing version counts as current. Each ID in ID format goes
	 * through up to three stages: load the version, look for project documents linked to it, then,
	 * if revisionsIndexed, compare it with its next version. IDs in any other format are ignored.
	 */
	public FetchResult<Boolean> lookThroughDocVersionsForLatestVersions(FetchHandler fh,
																		AppContext ctx,
																		Collection<String> referencingDocVersions) {

		FetchResult<Boolean> returnValue = new FetchResult<>();

		DocVersionDB docVersionDB = new DocVersionDB();
		ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();

		FetchResult<Void> wait = new FetchResult<>();
		int counters[] = { 0, 0, 0 };
		// 0: number loads started, 1: number loads finished, 2: number loaded indicating "latest"

		// All lambda limitations ...
		counters[0]++;
		// counters[0] starts at 1 before the loop, and counters[1] gets its matching extra
		// increment only after it, so the two cannot meet while IDs are still being registered,
		// even if loads complete synchronously. With two valid IDs, counters[0] ends at 3, the two
		// finishes bring counters[1] to 2, and the final increment makes it 3.
		for (String referencingDoc : referencingDocVersions) {
			if (IdGenerator.isIDFormat(referencingDoc)) {
				counters[0]++;
				// v passes a live version to the project-document stage, and v2 passes a version
				// with no project documents to the next-version stage; an ID that finishes at an
				// earlier stage never resolves the later ones.
				FetchResult<DocVersion> v = new FetchResult<>();
				FetchResult<DocVersion> v2 = new FetchResult<>();
				docVersionDB.load(fh, ctx, referencingDoc).errorsBubbleTo(returnValue).consume(
						docVersion -> {
							// A missing, deleted or unloaded version counts as finished without a
							// hit; whichever finish makes the two counters equal resolves wait.
							if (docVersion == null || (docVersion.isDeleted() || !docVersion.isLoaded())) {
								counters[1]++;
								if (counters[0] == counters[1]) {
									wait.resolve();
								}
							} else {
								v.resolve(docVersion);
							}
						});

				v.errorsBubbleTo(returnValue).consume(
						docVersion -> {
							projectDocMgrDB.loadByDocVersionId(fh, ctx, referencingDoc).errorsBubbleTo(returnValue).consume(
									projectDocuments -> {
										// Being linked to a project counts as a hit and ends the
										// checks for this ID.
										if (projectDocuments != null && projectDocuments.size() > 0) {
											counters[2]++;
											counters[1]++;
											if (counters[0] == counters[1]) {
												wait.resolve();
											}
										} else {
											v2.resolve(docVersion);
										}
									}
							);
						});

				v2.errorsBubbleTo(returnValue).consume(
						docVersion -> {
							if (revisionsIndexed) {
								docVersionDB.loadVersionByDocIDAndCounter(fh, ctx, docVersion.getDocumentID(),
										docVersion.getVersionCounter() + 1).errorsBubbleTo(returnValue).consume(nextVersion -> {
									if (nextVersion != null && nextVersion.isLoaded() && !nextVersion.isDeleted()) {
										// A live next version whose revision differs from this
										// one's counts as a hit.
										if (nextVersion.getRevision() != docVersion.getRevision()) {
											// Found a hit
											counters[2]++;
										}
									}
									counters[1]++;
									if (counters[0] == counters[1]) {
										wait.resolve();
									}
								});
							} else {
								// Without revision indexing, a version with no project documents
								// finishes without a hit.
								counters[1]++;
								if (counters[0] == counters[1]) {
									wait.resolve();
								}
							}
						});
			}
		}

		// All lambda limitations ...
		counters[1]++;
		// Equality here means every ID had already finished during the loop, or none was valid, so
		// the answer is given at once; wait is never resolved in this case and only forwards
		// errors.
		if (counters[0] == counters[1]) {
			returnValue.resolve(counters[2] > 0);
			wait.errorsBubbleTo(returnValue);
		} else {
			// Otherwise the last callback to finish resolves wait, and counters[2] is read only
			// then.
			wait.errorsBubbleTo(returnValue).consume(
					zz -> {
						returnValue.resolve(counters[2] > 0);
					});
		}

		return returnValue;
	}
}
