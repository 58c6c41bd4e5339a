/*
 * Saves a submitted edit form through data plugins. Deltas are resolved from typed ids, matched to
 * search fields and grouped under every object type their type redirects to. One delta saver per
 * group is then obtained and pre-checked, and then run through the save hooks in enum order inside
 * one transaction call. Pre-check errors either drop the failing deltas (inline editing) or stop
 * the save. The grouped-deltas map is shared state that each hook rewrites with the deltas still
 * unsaved, and every saver created is released at the end, even on failure.
 */
package com.dorviza.webcenter.renderfw.dataplugins.entrypoint;

import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPDeltaSaver;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPDeltaSaver.SaveHook;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPDeltaSaver.SaveHookExecutor;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;
import com.dorviza.webcenter.renderfw.dataplugins.entrypoint.executionparams.RenderFWExecutionParams;
import com.dorviza.webcenter.renderfw.editing.EditDelta;
import com.dorviza.webcenter.renderfw.editing.EditFormSubmit;
import com.dorviza.webcenter.renderfw.editing.SaveFeedback;
import com.dorviza.webcenter.renderfw.fields.SearchPagesInfoCollectionApp;
import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.SearchTimingInfo;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.fields.SearchInformationProviderFactory;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ResultEditAPI {

	private final static Logger log = LogMgr.getLogger(ResultEditAPI.class);

	/**
	 * Builds one DeltasCollection per target object type. A delta whose field cannot be found is
	 * logged and skipped, but an id without a type prefix aborts the whole form. Each delta is
	 * added under every type in its type's redirect list, so one delta can appear in several
	 * groups, or in none if that list is empty.
	 */
	private static Map<RFDataObjectTypeEnum, DPDeltaSaver.DeltasCollection> findFieldsAndGroupDeltas(AppContext ctx, EditFormSubmit form) {
		// Sentinel field for deltas whose editfieldid is CREATE; such deltas skip the field
		// lookup.
		SearchField FIELD_CREATE = new SearchField("CREATE");
		SearchInformationProviderFactory providerFactory = SearchPagesInfoCollectionApp.getInstance(ctx);
		// Providers are fetched once per information type and reused for later deltas of the same
		// kind.
		Map<SearchInformationTypeEnum, SearchInformationProvider> providersCache = new HashMap<>();
		Map<RFDataObjectTypeEnum, List<DPDeltaSaver.Delta>> deltasGrouped = new HashMap<>();
		for (EditDelta editDelta : form.deltas) {
			if (!TypedIdEncoding.isTypedId(editDelta.uid)) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Expected renderfw prefixed/typed id, but got \"" + editDelta.uid
						+ "\".");
			}
			Pair<RFDataObjectTypeEnum, String> id = TypedIdEncoding.resolve(editDelta.uid);
			SearchInformationTypeEnum infoType = SearchInformationTypeEnum.findBestSearchInformationType(id.getLeft());

			if (!providersCache.containsKey(infoType)) {
				providersCache.put(infoType, providerFactory.getSearchInformationProvider(infoType));
			}

			SearchField editField;
			if (editDelta.editfieldid.equals("CREATE")) {
				editField = FIELD_CREATE;
			} else {
				editField = providersCache.get(infoType).getFields().findFieldInformationByFieldId(editDelta.editfieldid);
			}
			if (editField == null) {
				log.log(Level.SEVERE, "Saving Form: field \"" + editDelta.editfieldid + " for type \"" + infoType + "\" does not exist. Skipping!");
				continue;
			}
			DPDeltaSaver.Delta delta = new DPDeltaSaver.Delta(id.getLeft(), id.getRight(), editField, new JSONObject(editDelta.data),
					String.valueOf(editDelta.deltaId));
			List<RFDataObjectTypeEnum> redirectedObjectTypes = id.getLeft().getRedirectedTo();
			redirectedObjectTypes.forEach(redirectedObjectType -> {
				if (!deltasGrouped.containsKey(redirectedObjectType)) {
					deltasGrouped.put(redirectedObjectType, new ArrayList<DPDeltaSaver.Delta>());
				}
				deltasGrouped.get(redirectedObjectType).add(delta);
			});

		}
		Map<RFDataObjectTypeEnum, DPDeltaSaver.DeltasCollection> deltasCollections = new HashMap<>();
		for (Map.Entry<RFDataObjectTypeEnum, List<DPDeltaSaver.Delta>> deltas : deltasGrouped.entrySet()) {
			RFDataObjectTypeEnum group = deltas.getKey();
			List<DPDeltaSaver.Delta> deltasForGroup = deltas.getValue();
			deltasCollections.put(group, new DeltasCollectionImpl(deltasForGroup));
		}
		return deltasCollections;
	}

	/**
	 * Creates one saver per type into the caller's list, so the caller releases every saver made
	 * even when a later one fails. Each saver must exist and must pass the stateful bean check,
	 * otherwise saving aborts.
	 */
	private static void getDeltaSaverPlugins(Set<RFDataObjectTypeEnum> typesOfDeltas, List<Pair<RFDataObjectTypeEnum, DPDeltaSaver>> deltaSavers) {
		for (RFDataObjectTypeEnum rfDataObjectType : typesOfDeltas) {
			DataPlugin<?> dataPlugin = DataPluginFactory.get(rfDataObjectType);
			DPDeltaSaver deltaSaver = dataPlugin.makeDeltaSaver();
			deltaSavers.add(new Pair<>(rfDataObjectType, deltaSaver));

			if (deltaSaver == null) {
				throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG,
						"Illegal state. Trying to save, but no saving implementation found.");
			}
			// Throws IllegalStateException if the saver class does not itself declare a
			// @Remove-annotated release().
			StatefulBeanCheck.checkIsValidStatefulBean(deltaSaver.getClass());
		}
	}

	/**
	 * Inverts each saver's hook-to-executor map into hook → (type → executor), so callers can ask
	 * which types take part in a hook. Example: type A offers hooks X and Y, type B only Y; the
	 * result is X→{A}, Y→{A, B}. The types come from a set, so no entry is overwritten.
	 */
	private static Map<SaveHook, Map<RFDataObjectTypeEnum, SaveHookExecutor>> extractSaveStepsPerDataPlugin(
			List<Pair<RFDataObjectTypeEnum, DPDeltaSaver>> deltaSavers) {
		Map<SaveHook, Map<RFDataObjectTypeEnum, SaveHookExecutor>> deltaSaverSaveSteps = new HashMap<>();
		deltaSavers.forEach(deltaSaverPair -> {
			RFDataObjectTypeEnum typeOfDelta = deltaSaverPair.getLeft();
			Map<SaveHook, SaveHookExecutor> saveSteps = deltaSaverPair.getRight().getSaveSteps();
			saveSteps.forEach((step, executor) -> {
				if (!deltaSaverSaveSteps.containsKey(step)) {
					deltaSaverSaveSteps.put(step, new HashMap<>());
				}
				deltaSaverSaveSteps.get(step).put(typeOfDelta, executor);
			});
		});
		return deltaSaverSaveSteps;
	}

	private static void runDataPluginsPrechecks(AppContext ctx, String userSessionId, SaveFeedback feedback, SearchTimingInfo timings,
			RenderFWExecutionParams renderFWExecutionParams, List<Pair<RFDataObjectTypeEnum, DPDeltaSaver>> deltaSavers,
			Map<RFDataObjectTypeEnum, DPDeltaSaver.DeltasCollection> deltasGrouped) {
		// Savers run in list order, each given only its own group; feedback is shared, so any
		// errors recorded here are read by save once all pre-checks finish.
		for (Pair<RFDataObjectTypeEnum, DPDeltaSaver> deltaSaverPair : deltaSavers) {
			timings.startTimer("pre-checks \"" + deltaSaverPair.getLeft() + "\"");

			deltaSaverPair.getRight().preCheck(ctx, userSessionId, deltasGrouped.get(deltaSaverPair.getLeft()), feedback, timings, renderFWExecutionParams);
			timings.stopTimer("pre-checks \"" + deltaSaverPair.getLeft() + "\"");
		}
	}

	private static void runDataPluginsSaveSteps(AppContext ctx, String userSessionId, SaveFeedback feedback, SearchTimingInfo timings,
			RenderFWExecutionParams renderFWExecutionParams, List<Pair<RFDataObjectTypeEnum, DPDeltaSaver>> deltaSavers,
			Map<RFDataObjectTypeEnum, DPDeltaSaver.DeltasCollection> deltasGrouped) {
		Map<SaveHook, Map<RFDataObjectTypeEnum, SaveHookExecutor>> saveStepsPerDataPlugin = extractSaveStepsPerDataPlugin(deltaSavers);
		// Hooks run in SaveHook declaration order; a hook that no saver offers is skipped
		// entirely, timer included. Within a hook, savers run in the order of the deltaSavers
		// list.
		for (SaveHook saveStep : SaveHook.values()) {
			if (saveStepsPerDataPlugin.containsKey(saveStep)) {
				timings.startTimer("step " + saveStep);
				Map<RFDataObjectTypeEnum, SaveHookExecutor> stepsInPlugins = saveStepsPerDataPlugin.get(saveStep);
				for (Pair<RFDataObjectTypeEnum, DPDeltaSaver> deltaSaverPair : deltaSavers) {
					RFDataObjectTypeEnum typeOfDeltas = deltaSaverPair.getLeft();
					if (stepsInPlugins.containsKey(typeOfDeltas)) {
						DPDeltaSaver.DeltasCollection deltas = deltasGrouped.get(typeOfDeltas);
						List<DPDeltaSaver.Delta> deltasNotSaved = stepsInPlugins.get(typeOfDeltas).step(ctx, userSessionId, deltas, feedback, timings,
								renderFWExecutionParams);
						// The executor returns the deltas it did not save, and they replace the
						// group, so later hooks see only those. Example: a group of 3 deltas whose
						// step returns 1 leaves 1 delta for the next hook.
						deltasGrouped.put(typeOfDeltas, new DeltasCollectionImpl(deltasNotSaved));
					}
				}
				timings.stopTimer("step " + saveStep);
			}
		}
	}

	public static void save(AppContext ctx, String userSessionId, EditFormSubmit form, SaveFeedback feedback, SearchTimingInfo timings,
			RenderFWExecutionParams renderFWExecutionParams) throws IOException, SQLException {
		timings.startTimer("prepare");

		Map<RFDataObjectTypeEnum, DPDeltaSaver.DeltasCollection> deltasGrouped = findFieldsAndGroupDeltas(ctx, form);
		Set<RFDataObjectTypeEnum> typesOfDeltas = new HashSet<>(deltasGrouped.keySet());

		// Created outside the try so the finally block can release every saver already added,
		// including those added before getDeltaSaverPlugins threw.
		List<Pair<RFDataObjectTypeEnum, DPDeltaSaver>> deltaSavers = new LinkedList<>();
		try {
			timings.startTimer("get plugins");
			getDeltaSaverPlugins(typesOfDeltas, deltaSavers);
			timings.stopTimer("get plugins");
			timings.stopTimer("prepare");

			timings.startTimer("pre-checks");
			runDataPluginsPrechecks(ctx, userSessionId, feedback, timings, renderFWExecutionParams, deltaSavers, deltasGrouped);
			timings.stopTimer("pre-checks");

			if (!feedback.getErrors().isEmpty()) {
				if (form.isInlineEditing) {
					// Error values are flattened and stringified to match the String deltaIds
					// built in findFieldsAndGroupDeltas. Example: errors {f1:[7], f2:[9]} give
					// {"7","9"}, and deltas 7 and 9 are removed from every group they sit in.
					Set<String> deltasIdsWithError = feedback.getErrors().values().stream().flatMap(Collection::stream).map(String::valueOf).collect(Collectors.toSet());
					for (Pair<RFDataObjectTypeEnum, DPDeltaSaver> deltaSaverPair : deltaSavers) {
						DPDeltaSaver.DeltasCollection deltasCollection = deltasGrouped.get(deltaSaverPair.getLeft());
						DPDeltaSaver.DeltasCollection filteredCollection = deltasCollection.filter(d -> !deltasIdsWithError.contains(d.deltaId));
						deltasGrouped.put(deltaSaverPair.getLeft(), filteredCollection);
					}
				} else {
					// Outside inline editing, any pre-check error cancels the whole save; the
					// finally block still releases the savers.
					feedback.setErrorOccuredDuringPreCheck(true);
					return;
				}
			}

			// All save hooks of all savers run inside a single withEventOnlyTransaction call on
			// the context connection.
			TransactionUtil.withEventOnlyTransaction(log, ctx.getConnection(), t -> {
				runDataPluginsSaveSteps(ctx, userSessionId, feedback, timings, renderFWExecutionParams, deltaSavers, deltasGrouped);
				// Started inside the callback but stopped after withEventOnlyTransaction returns,
				// so this timer spans whatever the helper does after the save steps finish.
				timings.startTimer("after-save events");
				return null;
			});
			timings.stopTimer("after-save events");
		} finally {
			// Each release is attempted separately and its exceptions are swallowed, so one
			// failing saver cannot keep the rest from being released or replace an exception
			// already in flight.
			deltaSavers.forEach(pair -> {
				try {
					pair.getRight().release();
				} catch (Exception e) { /* do nothing */ }
			});
		}
	}
}
