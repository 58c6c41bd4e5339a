/*
 * Loads templates for the shared loader base by ID or by name, then adds their configuration setup
 * and, when asked, their rule set. A lookup yields an object only when the loaded record is a
 * template; otherwise null goes back to the base class. onDataLoad attaches the configuration
 * setup, and loadRuleSetup sets the rules on the resolved template.
 */
package com.dorviza.webcenter.graph.loader.db;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.data.ResolvedTemplate;
import com.dorviza.webcenter.graph.loader.ITemplateLoader;
import com.dorviza.webcenter.ruleengine.RuleEngine_RuleDB;
import com.dorviza.webcenter.ruleengine.RuleWrapper;
import com.dorviza.webcenter.src.root.Template;
import com.dorviza.webcenter.src.root.TemplateConfigSetup;
import com.dorviza.webcenter.src.root.TemplateConfigSetupDB;
import com.dorviza.webcenter.src.root.TemplateDB;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;
import java.util.Optional;

public class TemplateDBLoader extends AbstractDBLoader<Template> implements ITemplateLoader {

	@Inject
	private TemplateDB					db;

	@Inject
	private RuleEngine_RuleDB			ruleDB;

	@Inject
	private TemplateConfigSetupDB		templateConfigDb;

	@Override
	protected Template loadById(String id) throws SQLException {
		// The instance comes from EntityTypes.template and is checked with isTemplate after
		// loading, so a record that is not a template gives null.
		Template result = EntityTypes.template.newInstance();
		db.load(ctx, id, result);
		return (result.isTemplate() ? result : null);
	}

	@Override
	protected Template loadByKey(String key) throws SQLException {
		Template result = EntityTypes.template.newInstance();
		db.findByName(ctx, key, result);
		return (result.isTemplate() ? result : null);
	}

	@Override
	protected Template onDataLoad(Template template) {
		try {
			Optional<TemplateConfigSetup> data = templateConfigDb.findByTemplateId(ctx, template.getObjectID());
			// The configuration is set only if the template casts to its resolved form, and a
			// template with no setup gets null.
			EntityTypes.template.castResolved(template).ifPresent(resolvedTemplate -> resolvedTemplate.setTemplateConfiguration(data.orElse(null)));
		}
		catch (SQLException e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
		}
		return template;
	}

	/**
	 * Loads the rules of the template's rule set; when CollectionUtils.checkForValue rejects the
	 * list, it is returned without being set on the template.
	 */
	public List<RuleWrapper> loadRuleSetup(Template template) {
		try {
			List<RuleWrapper> rules = ruleDB.loadRulesWithCollectionID(ctx, template.getRuleSetId());
			if (CollectionUtils.checkForValue(rules)) {
				// Unlike onDataLoad, a template that cannot be cast to its resolved form is an
				// error here, and the catch below rewraps it with the unknown-exception tag.
				ResolvedTemplate resolvedTemplate = EntityTypes.template.castResolved(template).orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to load rule setup"));
				resolvedTemplate.setRulesList(rules);
			}
			return rules;
		}
		catch (Exception e) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}

}
