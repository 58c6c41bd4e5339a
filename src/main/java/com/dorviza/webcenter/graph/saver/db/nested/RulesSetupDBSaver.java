/*
 * Writes rule engine rules from the import diff. Each rule is stored as a rule row plus a
 * rules-collection entry linking it to its collection. Inserts create both rows under two newly
 * generated IDs, updates rewrite both, and removals delete both. updateProjectWithNextCollectionID
 * gives a resolved template's project a new rule set collection ID and carries it to dependent
 * projects and the template.
 */
package com.dorviza.webcenter.graph.saver.db.nested;

import com.dorviza.webcenter.graph.data.ResolvedTemplate;
import com.dorviza.webcenter.graph.saver.impl.RulesSetupSaver;
import com.dorviza.webcenter.ruleengine.RuleEngineMgr;
import com.dorviza.webcenter.ruleengine.RuleEngine_RuleDB;
import com.dorviza.webcenter.ruleengine.RuleEngine_RulesCollection;
import com.dorviza.webcenter.ruleengine.RuleEngine_RulesCollectionDB;
import com.dorviza.webcenter.ruleengine.RuleWrapper;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.google.inject.Inject;

import java.sql.SQLException;

public class RulesSetupDBSaver extends RulesSetupSaver {
    @Inject
    protected AppContext ctx;
    @Inject
    RuleEngine_RulesCollectionDB rulesCollectionDB;
    @Inject
    RuleEngine_RuleDB ruleDB;
    @Inject
    RuleEngineMgr ruleEngineMg;

    /// #======================================================================
    /// # Methods
    /// #======================================================================

    @Override
    public void onInsert(RuleWrapper ruleWrapper) throws Exception {
	String ruleID = ctx.getIdGenerator().getNextRuleEngineRuleIndex(ctx.getSiteID());

	// The rule row is written before its collection entry, and the two IDs come from separate
	// generator sequences.
	ruleDB.insert(ctx, ruleID, ruleWrapper);

	String collectionIndexID = ctx.getIdGenerator().getNextRuleEngineRulesCollectionIndex(ctx.getSiteID());

	RuleEngine_RulesCollection collection = RuleWrapper.getCollectionInstance(ruleWrapper);
	// The collection entry built from the rule wrapper is flagged as modified before it is stored.
	collection.setModified(true);

	rulesCollectionDB.insert(ctx, collectionIndexID, collection);

    }

    @Override
    public void onUpdate(RuleWrapper source, RuleWrapper existing) throws Exception {
	super.onUpdate(source, existing);

	ruleDB.update(ctx, source);
	// The collection entry is rebuilt from the source wrapper, not taken from the existing one.
	RuleEngine_RulesCollection col = RuleWrapper.getCollectionInstance(source);

	// the collection entry is looked up by rule ID and collection ID
	rulesCollectionDB.updateByRuleAndCollectionId(ctx, source.getObjectID(), source.getCollectionID(), col);
    }

    @Override
    public void onRemove(RuleWrapper existing) throws Exception {
	super.onRemove(existing);

	// The rule rows go by rule ID alone, while the collection entry is removed only for the pair
	// of rule ID and this wrapper's collection ID.
	ruleDB.deleteRulesByRuleId(ctx, existing.getObjectID());
	rulesCollectionDB.deleteRulesByRuleAndCollectionId(ctx, existing.getObjectID(), existing.getCollectionID());

    }

    /**
     * Generates a new collection ID, sets it as the project's rule set, updates dependent projects
     * and stores it on the template, in that order. An SQLException at any step is printed and not
     * rethrown. The returned ID may then be null, or the new ID even though later steps did not
     * complete.
     */
    protected String updateProjectWithNextCollectionID(ResolvedTemplate template) {

	String collectionID = null;

	try {
	    String projectID = template.getObjectID();
	    collectionID = ctx.getIdGenerator().getNextRuleEngineCollectionID(ctx.getSiteID());

	    projectDB.updateProjectRuleSet(ctx, projectID, collectionID);

	    ruleMgr.updateDependentProjects(ctx, projectID, collectionID);

	    template.setRuleSetId(collectionID);
	} catch (SQLException e) {
	    e.printStackTrace();
	}

	return collectionID;
    }

    @Inject
    private ProjectDB projectDB;
    @Inject
    private RuleEngineMgr ruleMgr;

}
