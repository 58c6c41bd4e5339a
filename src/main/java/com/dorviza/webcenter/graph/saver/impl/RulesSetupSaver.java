/*
 * Saves a template's rules: it resolves the rules of the incoming and existing templates, makes
 * sure the incoming template has a rule set ID, and stamps each new rule with that ID and a JSON
 * form of its details. It then passes both lists to the diff handler. Generating a missing rule
 * set ID is left to subclasses.
 */
package com.dorviza.webcenter.graph.saver.impl;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.data.ResolvedTemplate;
import com.dorviza.webcenter.graph.saver.diff.RulesSetupDiff;
import com.dorviza.webcenter.gson.GSONProvider;
import com.dorviza.webcenter.ruleengine.RuleWrapper;
import com.dorviza.webcenter.src.root.Template;
import com.google.inject.Inject;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

public abstract class RulesSetupSaver extends GenericDiffSaver<RuleWrapper> {

    @Inject
    private RulesSetupDiff diffhandler;

    /**
     * A null existing template routes to the single-argument overload, which compares against an
     * empty old list.
     */
    public boolean saveRulesSetup(Template data, Template existing) throws UnsupportedEncodingException {
        if (existing != null) {
        	return saveRulesSetup(
        			EntityTypes.template.safeCastResolved(data), 
        			EntityTypes.template.safeCastResolved(existing));
        }
        return saveRulesSetup(data);
    }
    
    public boolean saveRulesSetup(Template data) throws UnsupportedEncodingException {
    	return saveRulesSetup(EntityTypes.template.safeCastResolved(data), null);
    }

    public boolean saveRulesSetup(ResolvedTemplate data, ResolvedTemplate existing) throws UnsupportedEncodingException {

        List<RuleWrapper> newValues = getValues(data);
        List<RuleWrapper> oldValues = getValues(existing);

        // Returning here, before any ID is generated, means a template with no rules on either
        // side never gets a rule set ID.
        if (newValues.isEmpty() && oldValues.isEmpty()) {
            return false;
        }

        // make sure that the rule set ID is set, otherwise generate one
        String ruleSetID = data.getRuleSetId();
        // When checkForValue rejects the current ID, the subclass supplies a new one, which is
        // then used for every incoming rule.
        if (!StringUtils.checkForValue(ruleSetID)) {
            ruleSetID = updateProjectWithNextCollectionID(data);
        }
        
        // Each incoming rule is reset into a new record, and its stored data is replaced by the
        // UTF-8 bytes of the Gson JSON of its rule details.
        for (RuleWrapper rule : newValues) {
            rule.setObjectID(null);
            rule.setLoaded(true);
            rule.setModified(true);
            rule.setCollectionID(ruleSetID);
            
         // serialize the rule so that it can be persisted
            rule.setData(GSONProvider.gson.toJson(rule.getRuleDetails()).getBytes(StandardCharsets.UTF_8));
        }        

        return diffhandler.diff(newValues, oldValues, this);
    }

    protected abstract String updateProjectWithNextCollectionID(ResolvedTemplate projectTemplate);

    /**
     * A null template or a null rule list gives an empty list; otherwise the list from
     * getRulesList is used directly, so saveRulesSetup changes its rules in place.
     */
    protected List<RuleWrapper> getValues(ResolvedTemplate data) {
        if (data == null || data.getRulesList() == null) {
            return Collections.emptyList();
        }

        return data.getRulesList();
    }

}
