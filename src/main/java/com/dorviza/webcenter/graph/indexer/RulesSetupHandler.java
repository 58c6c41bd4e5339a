/*
 * Links a template's rules to the attributes, task types and script rules they reference, and on
 * import converts those identifiers in place. indexRules needs the template to resolve, then
 * visits each rule's triggers and actions. afterImportDependents receives an already resolved
 * template and walks the same fields with ImportUtils conversions.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.data.ResolvedTemplate;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.dorviza.webcenter.ruleengine.RuleWrapper;
import com.dorviza.webcenter.ruleengine.rule.RuleActionData;
import com.dorviza.webcenter.ruleengine.rule.RuleTriggerData;
import com.dorviza.webcenter.src.root.Template;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

public class RulesSetupHandler {

	public void indexRules(Template data, EntityReference ref, DependencyIndexer indexer) {
		// A template that cannot be resolved aborts indexing with an UNKNOWN_EXCEPTION error
		// rather than producing no links.
		ResolvedTemplate resolvedTemplate = EntityTypes.template.castResolved(data).orElseThrow(
				() -> new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to resolve template"));
		
		// An absent or empty rules list adds no edges.
		if (!CollectionUtils.checkForValue(resolvedTemplate.getRulesList())) {
			return;
		}
		
		resolvedTemplate.getRulesList().forEach(rule -> indexRule(rule, ref, indexer));
	}

	private void indexRule(RuleWrapper rule, EntityReference ref, DependencyIndexer indexer) {
		for (RuleTriggerData trigger : rule.getTriggers()) {
			// Only values in ID format are linked; other values are skipped without a warning.
			if (IdGenerator.isIDFormat(trigger.getAttributeID())) {
				EntityTypes.attribute.linkTargetByID(ref, trigger.getAttributeID(), indexer);
			}
		}

		for (RuleActionData action : rule.getActions()) {
			// A single action can link both a task type and a script rule.
			if (IdGenerator.isIDFormat(action.getTaskTypeID())) {
				EntityTypes.taskType.linkTargetByID(ref, action.getTaskTypeID(), indexer);
			}

			if (IdGenerator.isIDFormat(action.getScriptId())) {
				EntityTypes.javascriptRule.linkTargetByID(ref, action.getScriptId(), indexer);
			}

		}
	}

	public void afterImportDependents(EntityReference ref, ResolvedTemplate template, DependencyImporter importer) {

		// Unlike indexing, there is no ID-format check here. Every trigger and action field is
		// handed to convertTargetIdentifier, which writes its result through the matching setter.
		for (RuleWrapper rule : template.getRulesList()) {
			for (RuleTriggerData trigger : rule.getTriggers()) {
				ImportUtils.convertTargetIdentifier(EntityTypes.attribute, trigger::getAttributeID, trigger::setAttributeID, importer, ref);

			}

			for (RuleActionData action : rule.getActions()) {
				ImportUtils.convertTargetIdentifier(EntityTypes.taskType, action::getTaskTypeID, action::setTaskTypeID, importer, ref);
				ImportUtils.convertTargetIdentifier(EntityTypes.javascriptRule, action::getScriptId, action::setScriptId, importer, ref);
			}
		}

	}
}
