/*
 * Builds, for each deep-copy request, a tree of documents to copy by following document-reference
 * attributes from a root document. It returns the plans for all requests as one JSON string.
 * loadAll picks the root (a named template from the target project's template library, a default
 * template by file extension, or a copied document version) and resolves its target folder.
 * handleDeepDoc then dispatches to handleDeepDocCopy or handleDeepDocTemplate; both walk
 * references through handleChildDocs and handleChildDoc, which recurse into each child the first
 * time it is copied. All state for one request lives in its DeepCopyTreeData, and every step is a
 * FetchResult callback whose errors bubble upward to a shared result that the fetch handler's
 * loadAllAndGet receives at the end of loadAll.
 */
package com.dorviza.webcenter.renderfw.deepcopyloading;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.utils.ItemUidUtils;
import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.model.instanceconfig.types.SourceSavedSearchInstanceConfig;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.FetchSideEffectOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class DeepCopyDocTreeLoader {

	public final static Logger log = LogMgr.getLogger(DeepCopyDocTreeLoader.class);

	/**
	 * Loads the source doc version of a copied doc and walks its references; the returned result
	 * resolves only after every child chain under it has resolved.
	 */
	private FetchResult<Void> handleDeepDocCopy(final DeepCopyDocTreeLoaderAPI api, final DeepCopyTreeData data, DeepDocCopy doc) {
		final FetchResult<Void> result = new FetchResult<>();
		api.loadDocVersion(doc.getSourceId())
				.errorsBubbleTo(result)
				.consume(docVersion -> handleChildDocs(api, doc, docVersion, data)
						.errorsBubbleTo(result)
						.consume(ignored -> result.resolve()));
		return result;
	}

	/**
	 * Looks the template up by name in the target project's source; when nothing is found the
	 * result resolves at once, so the template stays a leaf with no children walked.
	 */
	private FetchResult<Void> handleDeepDocTemplate(final DeepCopyDocTreeLoaderAPI api, final DeepCopyTreeData data, DeepDocTemplate doc) {
		FetchResult<Void> ret = new FetchResult<>();

		api.loadDocumentTemplateByName(data.targetProjectSourceId, doc.documentTemplateName)
				.errorsBubbleTo(ret)
				.consume(t -> {

					if (t == null) {
						ret.resolve();
						return;
					}

					DocVersionView docVersionView = t.getLeft();
					handleChildDocs(api, doc, docVersionView.getDocVersion(), data)
							.errorsBubbleTo(ret)
							.consume(ignored -> ret.resolve());
				});

		return ret;
	}

	/**
	 * A child is copied when the whole tree is requested (deepCopyAll) or when any project holding
	 * it is local; local projects are the root doc's projects and, for template roots, the
	 * template library. Example: under a plain copy, a child held only by an unrelated project
	 * gets no operation at all.
	 */
	private boolean shouldCopy(final DeepCopyDocTreeLoaderAPI api, final DeepCopyTreeData data, final List<ProjectDoc> projectDocs) {

		boolean isDeepCopyAllOperation = SourceSavedSearchInstanceConfig.CopyOperationType.deepCopyAll.equals(data.getCopyOperationType());

		boolean sitsInLocalProject = projectDocs
				.stream()
				.anyMatch(pd -> data.getLocalProjectIds().contains(pd.getProjectID()));

		return (isDeepCopyAllOperation || sitsInLocalProject);

	}

	/**
	 * Decides what happens to one reference from parentDoc to a child version: a remove operation
	 * when the child may not be viewed, nothing when it should not be copied, otherwise a replace
	 * operation pointing the reference at the child's copy, plus create and folder entries the
	 * first time that child is seen.
	 */
	private FetchResult<Void> handleChildDoc(final DeepCopyDocTreeLoaderAPI api, final DeepDoc parentDoc, String docRefAttrId, final String childDocVersionId, final String childDocumentName, final String childDocumentId,
											 final DeepCopyTreeData data) {

		final FetchResult<Void> retValue = new FetchResult<>();

		api.getProjectDocs(childDocVersionId)
				.errorsBubbleTo(retValue)
				.consume(projectDocs -> {
					DeepDoc child = null;

					boolean sitsInDoctemplateLibrary = false;

					// Only under a template root does a child found in the target's template
					// library stay a template, keyed by its name; every other child is copied by
					// version id.
					if (data.rootDoc instanceof DeepDocTemplate) {
						sitsInDoctemplateLibrary = projectDocs
								.stream()
								.anyMatch(pd -> pd.getProjectID().equals(data.getDocumentTemplateLibraryId()));

						if (sitsInDoctemplateLibrary) {
							child = new DeepDocTemplate(childDocumentName);
						}
					}

					if (child == null) {
						child = new DeepDocCopy(childDocVersionId);
					}

					final DeepDoc finalChild = child;

					FetchResult<Boolean> viewRights = new FetchResult<>();

					// Children in the template library skip the document permission check and
					// count as viewable.
					if (sitsInDoctemplateLibrary) {
						viewRights.resolve(true);
					}
					else {
						api.canViewDocument(childDocumentId)
								.errorsBubbleTo(retValue)
								.consume(hasViewPerm -> {
									if (!hasViewPerm) {
										viewRights.resolve(false);
										return;
									}

									// A viewable child is still treated as not viewable when any
									// of its projects is a project template; the loop ORs the
									// flags, so e.g. [false, true] gives true and the reference is
									// removed.
									List<FetchResult<Boolean>> isTemplateFetchList = projectDocs
											.stream()
											.map(pd -> api.isProjectTemplate(pd.getProjectID()))
											.collect(Collectors.toList());


									api.getFetchHandler().all(isTemplateFetchList)
											.errorsBubbleTo(retValue)
											.consume(isTemplateList -> {
												boolean isTemplate = false;

												for (boolean projIsTemplate : isTemplateList) {
													isTemplate = isTemplate || projIsTemplate;
												}

												viewRights.resolve(!isTemplate);
											});
								});
					}

					viewRights.errorsBubbleTo(retValue).consume(viewRight -> {
						if (!viewRight) {
							// Removal is keyed by parent, attribute and child version, so the same
							// child referenced from two attributes yields two operations.
							DeepCopyTreeRemoveOperation removeOp = new DeepCopyTreeRemoveOperation(parentDoc, docRefAttrId, childDocVersionId);

							data.addRemoveOperation(removeOp);

							retValue.resolve();
						}
						else {
							boolean shouldDoCopy = shouldCopy(api, data, projectDocs);

							if (shouldDoCopy) {
								// First sighting: records creation and target folder, points the
								// reference at the copy, then recurses into the child's own
								// references before resolving.
								if (!data.isDocHandled(finalChild)) {
									getFolder(api, projectDocs, data, parentDoc)
											.errorsBubbleTo(retValue)
											.consume(folder -> {
												data.addCreateDoc(finalChild, childDocVersionId);
												data.addCreateInFolders(finalChild, folder);

												DeepCopyTreeReplaceOperation replaceOp = new DeepCopyTreeReplaceOperation(parentDoc, docRefAttrId, finalChild);

												data.addReplaceOperation(replaceOp);

												handleDeepDoc(api, data, finalChild)
														.errorsBubbleTo(retValue)
														.consume(ignored -> retValue.resolve());
											});
								}
								else {
									// An already handled child only gets a replace operation, and
									// when it is the root itself a create entry is recorded for it
									// here as well.
									if (finalChild.equals(data.rootDoc)) {
										data.addCreateDoc(finalChild, childDocVersionId);
									}

									DeepCopyTreeReplaceOperation replaceOp = new DeepCopyTreeReplaceOperation(parentDoc, docRefAttrId, finalChild);
									data.addReplaceOperation(replaceOp);

									retValue.resolve();
								}

								// The child is marked handled as soon as this chain is set up, not
								// when getFolder resolves, and in both the first-sighting and
								// repeat branches.
								data.addHandledDoc(finalChild);
							}
							else {
								retValue.resolve();
							}
						}
					});
				});

		return retValue;
	}

	/**
	 * Marks doc handled before reading its references, so a reference back to it is seen as
	 * handled in handleChildDoc and not walked again. Attributes are read directly rather than
	 * through a fetch, and each reference in each doc-reference attribute gets its own
	 * handleChildDoc chain; the result resolves once all of them resolve.
	 */
	private FetchResult<Void> handleChildDocs(final DeepCopyDocTreeLoaderAPI api, DeepDoc doc, DocVersion docVersion, DeepCopyTreeData data) {
		final FetchResult<Void> result = new FetchResult<>();
		data.addHandledDoc(doc);

		List<DocVerAttrValue> attributes = api.getDocumentAttributes(docVersion.getDocumentID(), docVersion.getObjectID(), docVersion.getAttributeCategoryID());
		List<DocVerAttrValue> docreferences = attributes.stream().filter(a -> a.getAttribute().isDocReferenceType()).collect(Collectors.toList());

		final List<FetchResult<Void>> syncingFetchResultList = new ArrayList<>();

		for (DocVerAttrValue docreference : docreferences) {
			if (docreference.hasDocReferences()) {
				for (DocumentReferenceAttributeView docref : docreference.getDocReferences()) {
					syncingFetchResultList.add(handleChildDoc(api, doc, docreference.getAttributeID(), docref.getDocVersionID(), docref.getDocumentName(), docref.getDocumentId(), data).errorsBubbleTo(result));
				}
			}
		}

		api.getFetchHandler()
				.all(syncingFetchResultList)
				.errorsBubbleTo(result)
				.consume(l -> result.resolve());

		return result;
	}

	/**
	 * Chooses the target folder name for a copied child from the folders of the projects holding
	 * it: a folder counts when its source is viewable and the target grants ADD on a folder of the
	 * same name, a doc at project root counts as "" when the target root grants ADD, and anything
	 * else adds null. The first non-null entry wins, otherwise getParentFolder decides.
	 */
	public FetchResult<String> getFolder(final DeepCopyDocTreeLoaderAPI api, final List<ProjectDoc> projectDocs, final DeepCopyTreeData data, DeepDoc parent) {

		final FetchResult<String> folderFR = new FetchResult<>();
		final FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
		final List<String> folderNameList = new ArrayList<>();

		// Each project doc takes a slot from loopOrder before its fetches start, and the slot
		// taken after the loop runs the final pick.
		for (int i = 0; i < projectDocs.size(); i++) {
			final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
			final ProjectDoc projectDoc = projectDocs.get(i);

			final String originalFolderId = projectDoc.getFolderID();

			if (StringUtils.checkForValue(originalFolderId)) {

				api.loadFolder(originalFolderId).errorsBubbleTo(folderFR).consume(originalFolder -> api.validateFolderView(data, originalFolder.getProjectID(), originalFolder.getObjectID())
						.errorsBubbleTo(folderFR)
						.consume(hasOriginalFolderPerm -> {
					if (hasOriginalFolderPerm && data.hasTargetFolderPermissions(originalFolder.getName(), Permission.ADD)) {
						inOrder.add(folderNameList, originalFolder.getName(), folderFR);
					} else {
						inOrder.add(folderNameList, null, folderFR);
					}
				}));

			} else if (data.hasTargetFolderPermissions("", Permission.ADD)) {
				inOrder.add(folderNameList, "", folderFR);
			} else {
				inOrder.add(folderNameList, null, folderFR);
			}
		}

		loopOrder.next().use(() -> {
			// Only null is dropped, so an empty name counts: with project docs [no folder, folder
			// Specs] and ADD on the root, the pick is "" even if Specs also qualifies.
			Optional<String> folderName = folderNameList.stream().filter(f -> f != null).findFirst();

			if (folderName.isPresent()) {
				folderFR.resolve(folderName.get());
			} else {
				folderFR.resolve(getParentFolder(api, data, parent));
			}
		}, folderFR);

		return folderFR;
	}

	/**
	 * Finds the folder the root doc came from, used when the request names no destination folder.
	 * A template root takes the folder that loadDocumentTemplateByName pairs with it, or "" when
	 * none is found; a copied root scans the folders of its project docs.
	 */
	private FetchResult<String> getRootDocFolder(final DeepCopyDocTreeLoaderAPI api, final DeepCopyTreeData data) {

		final FetchResult<String> result = new FetchResult<>();

		if (data.rootDoc instanceof DeepDocTemplate) {
			api.loadDocumentTemplateByName(data.targetProjectSourceId, ((DeepDocTemplate) data.rootDoc).documentTemplateName)
					.errorsBubbleTo(result)
					.consume(pair -> {
				result.resolve(pair == null ? "" : pair.getRight());
			});
		}
		else if (data.rootDoc instanceof DeepDocCopy) {
			api.getProjectDocs(((DeepDocCopy) data.rootDoc).sourceId)
					.errorsBubbleTo(result)
					.consume(projectDocs -> {
				final List<String> folderNameList = new ArrayList<>();

				final FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();

				projectDocs.forEach((ProjectDoc pd) -> {
					final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();

					// Docs outside any folder add null, and so do folders the user cannot view,
					// checked here against the project doc's own project id.
					if (StringUtils.checkForValue(pd.getFolderID())) {
						api.loadFolder(pd.getFolderID())
								.errorsBubbleTo(result)
								.consume(folder -> {
							api.validateFolderView(data, pd.getProjectID(), folder.getObjectID())
									.errorsBubbleTo(result)
									.consume(hasFolderPerm -> {
								if (hasFolderPerm) {
									inOrder.add(folderNameList, folder.getName(), result);
								} else {
									inOrder.add(folderNameList, null, result);
								}
							});
						});
					} else {
						inOrder.add(folderNameList, null, result);
					}
				});

				loopOrder.next().use(() -> {
					// Unlike getFolder, this pick keeps only values StringUtils.checkForValue
					// accepts, so a blank name is skipped, and it falls back to "".
					Optional<String> folderName = folderNameList
							.stream()
							.filter(f -> StringUtils.checkForValue(f))
							.findFirst();

					result.resolve(folderName.orElse(""));
				}, result);
			});
		}
		else {
			// Reached only for a root that is neither DeepDocTemplate nor DeepDocCopy; loadAll
			// sets the root to one of those two before calling this.
			throw new IllegalStateException("Cannot get here");
		}

		return result;
	}

	/**
	 * Fallback folder for a child with no usable folder of its own: the folder already recorded
	 * for its parent, then the root's folder when the parent is the root, then "".
	 */
	private String getParentFolder(final DeepCopyDocTreeLoaderAPI api, final DeepCopyTreeData data, DeepDoc parent) {
		if (data.getToCreateInFolders().containsKey(parent)) {
			return data.getToCreateInFolders().get(parent);
		}

		if (data.rootDoc.equals(parent)) {
			return data.rootDocFolderName;
		}

		return "";
	}

	//Generic dispatch
	private FetchResult<Void> handleDeepDoc(final DeepCopyDocTreeLoaderAPI api, final DeepCopyTreeData data, DeepDoc doc) {
		if (doc instanceof DeepDocCopy) {
			return handleDeepDocCopy(api, data, (DeepDocCopy) doc);
		} else if (doc instanceof DeepDocTemplate) {
			return handleDeepDocTemplate(api, data, (DeepDocTemplate) doc);
		} else {
			throw new IllegalStateException("Cannot not get here");
		}
	}


	/**
	 * Sets up the chains for every request, then runs one fetch pass and returns a JSON object
	 * mapping each request identifier to its tree data. A request whose root cannot be used still
	 * gets an entry holding its data without a root, while a request whose chain does not complete
	 * gets none; an exception from the fetch pass is only logged, so the response can be partial.
	 */
	public String loadAll(final DeepCopyDocTreeLoaderAPI api, List<LoadDeepCopyTreeRequest> requests) {
		final FetchResult<Void> ret = FetchResult.nop();
		final JSONObject response = new JSONObject();

		for (LoadDeepCopyTreeRequest request : requests) {
			final String destinationProjectUid = request.destinationProjectUid;

			final String decodedProjectUid = TypedIdEncoding.extractId(destinationProjectUid);

			final boolean isTargetProjectCreation;
			final String targetProjectSourceId;

			// An encoded typed id refers to a target project that is still to be created
			if (TypedIdEncoding.isEncodedTypedId(destinationProjectUid)) {
				isTargetProjectCreation = true;
				targetProjectSourceId = ItemUidUtils.extractId(decodedProjectUid, "sourceid");
			}
			else {
				isTargetProjectCreation = false;
				targetProjectSourceId = decodedProjectUid;
			}

			final DeepCopyTreeData data = new DeepCopyTreeData(isTargetProjectCreation, targetProjectSourceId, request.destinationFolderName, request.copyOperationType);

			// Permissions are requested up front for every request but consumed only once the root
			// doc is known.
			final FetchResult<Map<String, Permission>> targetProjectPermissions = api.loadTargetProjectPermissions(data).errorsBubbleTo(ret);
			final FetchResult<DeepDoc> docFR = new FetchResult<>();

			// Template roots need a target project id, view rights on that project and a template
			// library; when any of these is missing docFR resolves with no value, which ends the
			// request with an empty tree.
			if (request.rootDoc instanceof DeepDocTemplateByFileExtension || request.rootDoc instanceof DeepDocTemplate) {
				if (!StringUtils.checkForValue(targetProjectSourceId)) {
					docFR.resolve();
					log.log(Level.SEVERE, "Cannot use document templates in project with id " + targetProjectSourceId);
				} else {
					api.canViewProject(targetProjectSourceId)
							.errorsBubbleTo(ret)
							.consume(canViewProject -> {
								if (!canViewProject) {
									docFR.resolve();
								} else {
									api.loadProject(targetProjectSourceId)
											.errorsBubbleTo(ret)
											.consume(project -> {
										if (StringUtils.checkForValue(project.getDocTemplateLibraryID())) {
											// The library counts as a local project so that
											// children found in it pass shouldCopy.
											data.addLocalProject(project.getDocTemplateLibraryID());
											data.setDocumentTemplateLibraryId(project.getDocTemplateLibraryID());

											if (request.rootDoc instanceof DeepDocTemplateByFileExtension) {
												final DeepDocTemplateByFileExtension deepDocByFileExtension = (DeepDocTemplateByFileExtension) request.rootDoc;

												// A by-extension root becomes the default template,
												// keyed by its doc name, or a plain copy of the
												// fallback source version when no default exists, or
												// nothing.
												api.loadDefaultDocumentTemplate(targetProjectSourceId, deepDocByFileExtension.documentTemplateByFileExtension)
														.errorsBubbleTo(ret)
														.consume(defaultDocTemplate -> {
															if (defaultDocTemplate != null) {
																docFR.resolve(new DeepDocTemplate(defaultDocTemplate.getLeft().getDoc().getName()));
															}
															else if (StringUtils.checkForValue(deepDocByFileExtension.fallbackCopySourceId)) {
																docFR.resolve(new DeepDocCopy(deepDocByFileExtension.fallbackCopySourceId));
															}
															else {
																docFR.resolve();
															}
														});
											}
											else {
												docFR.resolve(request.rootDoc);
											}
										}
										else {
											docFR.resolve();
											log.log(Level.SEVERE, "No document template library found for project with id " + targetProjectSourceId);
										}
									});
								}
							});
				}
			}
			else {
				// Every root that is not a template kind is cast to DeepDocCopy and copied from
				// its source version.
				final String copyDocVersionId = ((DeepDocCopy) request.rootDoc).getSourceId();

				api.loadDocVersion(copyDocVersionId)
						.errorsBubbleTo(ret)
						.consume(docVersion -> api.canViewDocument(docVersion.getDocumentID())
								.errorsBubbleTo(ret)
								.consume(canView -> {
									if (canView) {
										api.getProjectDocs(copyDocVersionId)
												.errorsBubbleTo(ret)
												.consume(projectDocs -> {
													// Every project holding the root version becomes
													// local, so referenced docs in those projects are
													// copied even without deepCopyAll.
													projectDocs.forEach(pd -> data.addLocalProject(pd.getProjectID()));

													docFR.resolve(request.rootDoc);
												});
									}
									else {
										docFR.resolve();
									}
								}));
			}

			docFR.errorsBubbleTo(ret)
					.consume(rootDoc -> {

						if (rootDoc == null) {
							response.put(request.identifier, data.toJson());
							return;
						}
						data.setRootDoc(rootDoc);

						targetProjectPermissions.consume(allTargetFolderPermissions -> {
							data.setTargetProjectPermissions(allTargetFolderPermissions);

							FetchResult<String> folderNameFR = new FetchResult<>();

							// An explicit destination folder is used only with ADD permission
							// there, otherwise ""; without one, the root's source folder is tried
							// under the same check.
							if (StringUtils.checkForValue(data.destinationFolderName)) {
								if (data.hasTargetFolderPermissions(data.destinationFolderName, Permission.ADD)) {
									folderNameFR.resolve(data.destinationFolderName);
								} else {
									folderNameFR.resolve("");
								}
							} else {
								getRootDocFolder(api, data)
										.errorsBubbleTo(folderNameFR)
										.consume(folder -> {
											if (data.hasTargetFolderPermissions(folder, Permission.ADD)) {
												folderNameFR.resolve(folder);
											} else {
												folderNameFR.resolve("");
											}
										});
							}

							folderNameFR.errorsBubbleTo(ret)
									.consume(folder -> {
										data.rootDocFolderName = folder;

										// The walk starts only once the root folder is stored,
										// because children without a usable folder fall back to it
										// through getParentFolder.
										handleDeepDoc(api, data, rootDoc)
												.errorsBubbleTo(ret)
												.consume(ignored -> {
											response.put(request.identifier, data.toJson());
										});
									});
						});
					});
		}

		try {
			// The chains above only register callbacks; loadAllAndGet is called once, with the
			// shared result that every request's errors bubble to, and the response is read after
			// it returns.
			api.getFetchHandler().loadAllAndGet(ret);
		}
		catch (Exception e) {
			log.log(Level.SEVERE, "Unable to load Deep Copy tree", e);
		}

		return response.toString();
	}

}
