/*
 * Holds one trigger: the project, the rule and the instant at which the rule should be checked. It
 * serves as a database row and as the info attached to a container timer. Each setter marks the
 * object modified only when the value really changes.
 */
package com.dorviza.webcenter.ruleengine;

import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;
import java.sql.Timestamp;

public class RuleEngine_Trigger extends BaseObject implements Serializable{
    private static final long serialVersionUID = 1L;

    protected String projectId;

    protected String ruleId;

    protected Timestamp timestamp;

    public String getProjectId(){
        return projectId;
    }

    public void setProjectId(String projectId){
        // Change test: setting "A" over "A", or null over null, leaves _Modified untouched, while
        // null over "A" sets it. The other two setters use the same pattern.
        if (this.projectId == null && projectId!=null
            || this.projectId != null && !this.projectId.equals(projectId)) {
            this.projectId = projectId;
            _Modified = true;
        }
    }

    public String getRuleId(){
        return ruleId;
    }

    public void setRuleId(String ruleId){
        if (this.ruleId == null && ruleId!=null
            || this.ruleId != null && !this.ruleId.equals(ruleId)) {
            this.ruleId = ruleId;
            _Modified = true;
        }
    }

    public Timestamp getTimestamp(){
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp){
        // Timestamp.equals also compares nanoseconds, so two instants in the same millisecond
        // still count as a change.
        if (this.timestamp == null && timestamp != null
            || this.timestamp != null && !this.timestamp.equals(timestamp)) {
            this.timestamp = timestamp;
            _Modified = true;
        }
    }

    @Override
    public String toString(){
        return "RuleEngine_Trigger [projectId=" + projectId + ", ruleId=" + ruleId + ", timestamp=" + timestamp + ", _ObjectId=" + _ObjectId + "]";
    }
}
