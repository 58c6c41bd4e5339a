/*
 * Holds an approval rule tied to a project, folder, document or document version. It stores the
 * scope IDs, the approval master choice, the due-date and notification options, and an ordered
 * Vector of stages that each carry their own approvers. Most setters compare the old and new
 * values and raise the inherited _Modified flag only on a real change, so callers can tell whether
 * the rule changed. Stage-level edits are passed to each stage, and the stage's modified state is
 * folded back into the rule. Stages also carry a 1-based counter, which setStageAtIndex and
 * removeStage keep in step with Vector order. A rule with no stage list, or with a single unnamed
 * stage, counts as simple approval, which changes how approvers are found and how validity is
 * checked.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.InvalidApprovalRuleException;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

public class ComplexApprovalRule extends BaseObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Integer codes stored in _masterOption; approvalMasterString maps each code to the matching
	 * ApprovalMasterStrings value.
	 */
	public static class ApprovalMasterOptions {
		public static final int PM = 1;
		public static final int UPLOADER = 0;
		public static final int USER = 2;
		public static final int GROUP = 3;
	}
	
	/**
	 * Text names returned by approvalMasterString for each option code.
	 */
	public static class ApprovalMasterStrings {
		public static final String PM = "ProjectManager";
		public static final String UPLOADER = "Uploader";
		public static final String USER = "User";
		public static final String GROUP = "Group";
	}

	protected String  _projectID = null;
	protected String  _folderID = null;
	protected String _documentID = null;
	protected String _docVersionID = null;
	/**
	 * Code read by uponNewVersionString: 0 restart approval, 1 inherit approval, 2 restart stage,
	 * 3 approval stops; any other value reads as restart stage.
	 */
	protected int _uponNewVersion = 0;
	protected int	_masterOption = 0;
	protected String _masterUser = null;
	protected String _masterGroup = null;
	protected String _masterName = null;
	protected boolean _masterIsRole = false;
    /**
     * Code read by dueDateOptionString: 0 no due dates, 1 lead times, 2 fixed due dates, 3 lead
     * times with a final due date. setDueDate moves the value between 0 and 2 and between 1 and 3.
     */
    protected int _dueDateOption = 0;
    protected Timestamp _fixedDueDate = null;
    protected String _duedateAttributeID = null;
    protected String _duedateAttributeName = null;
    /**
     * Reset to zero by setDueDateAttributeID when the attribute ID is cleared.
     */
    protected long _duedateOffset = 0l;
    protected int _notificationOption = 0;
	protected Properties notifications = null;
  protected Vector<WcEventBase> _events = null;
	/**
	 * Ordered stages; each stage's counter is expected to equal its 1-based position, and
	 * setStageAtIndex renumbers them that way.
	 */
	protected Vector<ComplexApprovalStage> stages = new Vector<ComplexApprovalStage>();
  
	public ComplexApprovalRule() {
		super();
	}

	public ComplexApprovalRule(int nrStages) {
		super();
		stages = new Vector<ComplexApprovalStage>();
	}
    	
	@Override
	public void clear() {
		super.clear();
	}

	public ComplexApprovalRule(String approvalRuleXML) {
		super();
	}

  /**
   * Nulls the object IDs of the rule, of every stage and of every approver in each stage, while
   * names, counters and all other contents stay as they are.
   */
  public void clearIDs() {
    _ObjectId = null;
    if (stages != null) {
      for (int i = 0; i< stages.size(); i++) {
        stages.elementAt(i)._ObjectId = null;
        if (stages.elementAt(i)._approvers != null) {
          for (int j = 0; j < stages.elementAt(i)._approvers.size(); j++) {
            stages.elementAt(i)._approvers.elementAt(j)._ObjectId = null;
          }
        }
      }
    }
  }

  /**
   * Sets every scope and option field at once with no change checks, and always marks the rule
   * modified. It leaves the master name and role flag alone; those are set through the approval
   * master detail methods.
   */
  public void initialize(String projectID, String folderID, String documentID, String docVersionID, int uponNewVersion,
						 int stageMasterOption, String stageMasterUser, String stageMasterGroup, int dueDateOption,
						 Timestamp fixedDueDate, int notificationOption, String duedateAttributeID, 
						 String duedateAttributeName, long duedateOffset) {
		_projectID = projectID;
		_folderID = folderID;
		_documentID = documentID;
		_docVersionID = docVersionID;
		_uponNewVersion = uponNewVersion;
		_masterOption = stageMasterOption;
		_masterUser = stageMasterUser;
		_masterGroup = stageMasterGroup;
		_dueDateOption = dueDateOption;
		_fixedDueDate = fixedDueDate;
		_duedateAttributeID = duedateAttributeID;
        _duedateAttributeName = duedateAttributeName;
        _duedateOffset = duedateOffset;
		_notificationOption = notificationOption;
		_Modified = true;

	}

	/**
	 * Sets only the four scope IDs; options and stages keep their values.
	 */
	public void initialize(String projectID, String folderID, String documentID, String docVersionID) {
		_projectID = projectID;
		_folderID = folderID;
		_documentID = documentID;
		_docVersionID = docVersionID;
		_Modified = true;
	}

	/**
	 * Changes the master user only when the value passes IdGenerator.isIDFormat; other strings are
	 * ignored with no error. The comparison ignores case, so an ID that differs only in letter
	 * case leaves both the field and the modified flag as they are.
	 */
	public void setApprovalMasterUserID(String userID) {
        if (IdGenerator.isIDFormat(userID)) { // check if ID
            if (_masterUser != null) {
                if (userID == null) {
                    _masterUser = userID;
                    _Modified = true;
                } else if ( ! _masterUser.equalsIgnoreCase(userID) ) {
                    _masterUser = userID;
                    _Modified = true;
                }
            } else {
                if (userID != null) {
                    _masterUser = userID;
                    _Modified = true;
                }
            }
        }
	}
	
	/**
	 * Same rules as setApprovalMasterUserID, applied to the master group.
	 */
	public void setApprovalMasterGroupID(String groupID) {
	    if (IdGenerator.isIDFormat(groupID)) { // check if ID
    		if(_masterGroup != null) {
    			if(groupID == null) {
    				_masterGroup = groupID;
    				_Modified = true;
    			} else if (!_masterGroup.equalsIgnoreCase(groupID)) {
    				_masterGroup = groupID;
    				_Modified = true;
    			}
    		} else {
    			if(groupID != null) {
    				_masterGroup = groupID;
    				_Modified = true;
    			}
    		}
	    }
	}
  
	public void setApprovalMasterIsRole(boolean isRole) {
		if (_masterIsRole != isRole) {
			_masterIsRole = isRole;
			_Modified = true;
		}
	}
	
	/**
	 * Stores the display name and the role flag together; unlike the other setters, it leaves
	 * _Modified unchanged.
	 */
	private void setApprovalMasterDetails(String appMasterName, boolean isRole) {
		_masterName = appMasterName;
		_masterIsRole = isRole;
	}
	
	public void setUserApprovalMasterDetails(String appMasterName) {
		setApprovalMasterDetails(appMasterName, false);
	}
	
	/**
	 * For a user master the role flag is forced to false; for a group master the caller supplies
	 * it.
	 */
	public void setGroupApprovalMasterDetails(String appMasterName, boolean isRole) {
		setApprovalMasterDetails(appMasterName, isRole);
	}
	
	/**
	 * Case-sensitive change check. Setting the same ID, or null over null, leaves _Modified alone;
	 * null over a value clears the field and marks the change.
	 */
	public void setProjectID(String projectID) {
		if (_projectID != null) {
			if(!_projectID.equals(projectID)) {
				_projectID = projectID;
				_Modified = true;
			}
		} else {
			if (projectID != null) {
				_projectID = projectID;
				_Modified = true;
			}
		}
	}

	/**
	 * Same change check as setProjectID.
	 */
	public void setFolderID(String folderID) {
		if (_folderID != null) {
			if(!_folderID.equals(folderID)) {
				_folderID = folderID;
				_Modified = true;
			}
		} else {
			if (folderID != null) {
				_folderID = folderID;
				_Modified = true;
			}
		}
	}

	/**
	 * Same change check as setProjectID.
	 */
	public void setDocVersionID(String docVersionID) {
		if (_docVersionID != null) {
			if(!_docVersionID.equals(docVersionID)) {
				_docVersionID = docVersionID;
				_Modified = true;
			}
		} else {
			if (docVersionID != null) {
				_docVersionID = docVersionID;
				_Modified = true;
			}
		}
	}

	/**
	 * Same change check as setProjectID.
	 */
	public void setDocumentID(String docID) {
		if (_documentID != null) {
			if(!_documentID.equals(docID)) {
				_documentID = docID;
				_Modified = true;
			}
		} else {
			if (docID != null) {
				_documentID = docID;
				_Modified = true;
			}
		}
	}

	/**
	 * Appends at the end without touching any counter, unlike setStageAtIndex.
	 */
	public void addStage(ComplexApprovalStage complexApprovalStage) {
		stages.add(complexApprovalStage);
		_Modified = true;
	}

	public void setNotificationDetails(Properties notificationDetails) {
		notifications = notificationDetails;
		_Modified = true;
	}

	/**
	 * Passes the call to each stage; the rule's modified flag is not updated here.
	 */
	public void deExpandApprovers() {
		if (stages != null) {
			for (ComplexApprovalStage stage : stages) {
				stage.deExpandApprovers();
			}
		}
	}
	
	/**
	 * Copies the given stages into the existing Vector instead of replacing it, so a reference
	 * obtained from stages() stays current. The argument must be a different Vector from stages(),
	 * because the list is cleared before copying. Stage counters are left as they are.
	 */
	public void setStages(Vector<ComplexApprovalStage> complexApprovalStages) {
		stages.clear();
		stages.addAll(complexApprovalStages);
		_Modified = true;
	}

	/**
	 * Inserts at the 0-based position counter, clamped to the end of the list, then sets every
	 * stage's counter to its position plus one. Example: with three stages and counter 1, the new
	 * stage lands second and the counters become 1, 2, 3, 4. A negative counter makes Vector.add
	 * throw.
	 */
	public void setStageAtIndex(ComplexApprovalStage complexApprovalStage, int counter) {
		if (counter > stages.size()) {
			counter = stages.size();
		}
		stages.add(counter, complexApprovalStage);
		for (int i = 0; i < stages.size(); i++) {
			ComplexApprovalStage stage = stages.elementAt(i);
			stage.setCounter(i+1);
		}
		_Modified = true;
	}

	/**
	 * Removes every stage whose counter equals that of the given stage, and moves higher counters
	 * down by one. The loop runs backwards so that removals do not shift the indexes still to be
	 * visited. Example: counters 1, 2, 3, 4 with stage 2 removed leave 1, 2, 3. A counter above
	 * the stage count returns with no change.
	 */
	public void removeStage(ComplexApprovalStage stageToRemove) {
		int counterRemovedStage = stageToRemove.counter();
		if (counterRemovedStage > stages.size()) {
			return;
		}

		for (int i = stages.size()-1; i >= 0; i--) {
			ComplexApprovalStage stage = stages.elementAt(i);
			int stageCounter = stage.counter();
			if (stageCounter == counterRemovedStage) {
				stages.remove(i);
			} else if(stageCounter >= counterRemovedStage) {
				stage.setCounter(stageCounter -1);
			}
		}

		_Modified = true;
	}
	
	/**
	 * Keeps the stages before the first one whose name matches exactly (case-sensitive), and drops
	 * that stage and every stage after it; setting i to the size ends the loop. If no name
	 * matches, every stage is kept, but setStages still marks the rule modified.
	 */
	public void removeStagesStartingFromStage(String stageName) {
		Vector<ComplexApprovalStage> remainingStages = new Vector<ComplexApprovalStage>();
		for (int i = 0; i < stages.size(); i ++) {
		    ComplexApprovalStage stage = stages.elementAt(i);
		    if (!(stage.name().equals(stageName))) {
		        remainingStages.add(stage);
		    } else {
		        i = stages.size();
		    }
		}
		this.setStages(remainingStages);
    }

	public String projectID() {
		return _projectID;
	}

	public String folderID() {
		return _folderID;
	}

	public String documentID() {
		return _documentID;
	}

	public String docVersionID() {
		return _docVersionID;
	}

	public int uponNewVersion() {
		return _uponNewVersion;
	}
	
	public void setUponNewVersion(int uponNewVersion) {
		if (_uponNewVersion != uponNewVersion) {	
			_uponNewVersion = uponNewVersion;
			_Modified = true;
		}
	}

	public String uponNewVersionString() {
		if (_uponNewVersion == 0) {
			return "RestartApproval";
		} else if (_uponNewVersion == 1){
			return "InheritApproval";
		} else if (_uponNewVersion == 2){
			return "RestartStage";
		} else if (_uponNewVersion == 3){
			return "ApprovalStops";
		} else {
            // default is restart stage
            return "RestartStage";
        }
	}

    public String dueDateOptionString() {
        if (_dueDateOption == 0) {
            return "NoDueDates";
        } else if (_dueDateOption == 2) {
            return "FixedDueDates";
        } else if (_dueDateOption == 1) {
            return "LeadTimes";
        } else if( _dueDateOption == 3){
            return "LeadTimesFinalDueDate";
        } else {
            // default is No due dates
            return "NoDueDates";
        }
    }

    public String approvalMasterString(){
        if (_masterOption == ApprovalMasterOptions.PM) {
			return ApprovalMasterStrings.PM;
		} else if(_masterOption == ApprovalMasterOptions.GROUP){
			return ApprovalMasterStrings.GROUP;
		} else if(_masterOption == ApprovalMasterOptions.UPLOADER){
		    return ApprovalMasterStrings.UPLOADER;
		} else if(_masterOption == ApprovalMasterOptions.USER){
			return ApprovalMasterStrings.USER;
		} else {
            // default is Uploader
            return ApprovalMasterStrings.UPLOADER;
        }
    }
    
    /**
     * Stores any int with no range check; approvalMasterString reads an unknown code as Uploader.
     */
    public void setApprovalMasterOption(int masterOption) {
    	if (_masterOption != masterOption) {
	    	_masterOption = masterOption;
			_Modified = true;
    	}
    }

	public int stageMasterOption() {
		return _masterOption;
	}
  
	public void setNotificationOption(int notOption) {
		if (_notificationOption != notOption) {
			_notificationOption = notOption;
			_Modified = true;
		}
	}

	public int notificationOption() {
		return _notificationOption;
	}

	public String masterUserID() {
		return _masterUser;
	}
	
	public String masterGroupID() {
		return _masterGroup;
	}
	
	public String masterName() {
		return _masterName;
	}

	public boolean masterIsRole() {
		return _masterIsRole;
	}
	
	public Properties notifications() {
		return notifications;
	}

	/**
	 * Returns the live Vector, so changes made through it do not raise _Modified.
	 */
	public Vector<ComplexApprovalStage> stages() {
		return stages;
	}
	
	/**
	 * A null stage list counts as zero stages.
	 */
	public int nrStages() {
		if (stages != null) {
			return stages.size();
		} else {
			return 0;
		}
	}

	/**
	 * True when the stage list is null, or when it holds exactly one stage whose name is null or
	 * empty. An empty list, or more than one stage, gives false.
	 */
	public boolean isSimpleApproval() {
		if (stages != null) {
			if (stages.size() == 1) {
				String stageName = stages.elementAt(0).name();
				if (stageName == null || stageName.length() == 0) {
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Looks up by each stage's stored counter, not by its Vector position; returns the first
	 * match, or null.
	 */
	public ComplexApprovalStage getStageAtCounter(int index) {
		if(stages != null) {
			for(int i = 0; i<stages.size(); i++) {
				ComplexApprovalStage currentStage = stages.elementAt(i);
				if(currentStage.counter() == index) {
					return currentStage;
				}
			}
		}
		return null;
	}

	/**
	 * Searches from the end, so when names repeat (ignoring case) the last stage wins. Every stage
	 * name must be non-null, because equalsIgnoreCase is called on it.
	 */
	public ComplexApprovalStage getStageByName(String name) {
		if(stages != null) {
			for(int i = stages.size()-1; i>=0; i--) {
				ComplexApprovalStage currentStage = stages.elementAt(i);
				if(currentStage.name().equalsIgnoreCase(name)) {
					return currentStage;
				}
			}
		}
		return null;
	}

	/**
	 * Picks the stage with the highest counter. On equal counters the earliest stage in the Vector
	 * wins, because the comparison is strict. Returns null for a null or empty list.
	 */
	public ComplexApprovalStage getLastStage() {
	    int max_stage_counter = -1;
	    ComplexApprovalStage lastStage = null;
	    if(stages != null) {
	        for(int i = 0; i<stages.size(); i++) {
	            ComplexApprovalStage currentStage = stages.elementAt(i);
	            if(currentStage.counter() > max_stage_counter) {
	                max_stage_counter = currentStage.counter();
	                lastStage = currentStage;
	            }
	        }
	    }
	    if(lastStage != null){
	        return lastStage;
	    }
	    return null;
	}

	/**
	 * Returns the workflow task ID of the last stage in Vector order whose ID passes isIDFormat,
	 * or null when no stage's ID does.
	 */
	public String getWorkflowTaskId() {
		String workflowTaskId = null;
		if (stages != null) {
			for (int i = 0; i < stages.size(); i++) {
				ComplexApprovalStage currentStage = stages.elementAt(i);
				if (IdGenerator.isIDFormat(currentStage.getWorkflowTaskID())) {
					workflowTaskId = currentStage.getWorkflowTaskID();
				}
			}
		}
		return workflowTaskId;
	}
	
	/**
	 * A rule counts as workflow driven as soon as any stage has a well-formed workflow task ID.
	 */
	public boolean isWorkflowDriven() {
		return IdGenerator.isIDFormat(getWorkflowTaskId());
	}

	/**
	 * The rule's due date is taken from the stage with the highest counter, not from
	 * _fixedDueDate.
	 */
	public Timestamp dueDate() {
	    ComplexApprovalStage lastStage = getLastStage();
	    if(lastStage != null) {
	        return lastStage.dueDate();
	    }
	    return null;
	}

    /**
     * Acts only when dueDateAttributeID passes the ID check. A null date clears _fixedDueDate
     * without the option switch that setDueDate(Timestamp) performs; a non-null date is passed to
     * that method.
     */
    public void setDueDate(Timestamp dueDate, String dueDateAttributeID) {
        if (IdGenerator.isIDFormat(dueDateAttributeID)) { // check if ID
            if(dueDate == null){ // clear due date
                if(_fixedDueDate == null){
                    return; // no modification
                } else {
                    _fixedDueDate = null;
                    _Modified = true;
                }
            }  else {
                setDueDate(dueDate);
            }
        }
    }

	/**
	 * Returns early when the date is unchanged, so the due-date option is not adjusted in that
	 * case either.
	 */
	public void setDueDate(Timestamp dueDate) {
	    if((dueDate == null && _fixedDueDate == null)
				|| (dueDate != null && dueDate.equals(_fixedDueDate))){
            return; // no modification
        } else {
            _fixedDueDate = dueDate;
            // Without a date and without a milestone due date attribute, switch to the option without a
            // final due date; otherwise switch to the option with a final due date.
            if (_fixedDueDate == null && !IdGenerator.isIDFormat(_duedateAttributeID)) {
                // Example: with the date cleared and no attribute ID, option 3 becomes 1 and
                // option 2 becomes 0, while options 0 and 1 stay as they are.
                if (_dueDateOption == 3) {
                    _dueDateOption = 1;
                }
                if (_dueDateOption == 2) {
                    _dueDateOption = 0;
                }
			}
			else {
				// Reached with a new date, or with a null date while a valid attribute ID is set:
				// option 1 becomes 3 and option 0 becomes 2, while 2 and 3 stay.
				if (_dueDateOption == 1) {
					_dueDateOption = 3;
				}
				if (_dueDateOption == 0) {
					_dueDateOption = 2;
				}
            }
			_Modified = true;
		}
  	}

    public void setDueDateOption(int dueDateOption) {
    	if (_dueDateOption != dueDateOption) {
    		_dueDateOption = dueDateOption;
    		_Modified = true;
    	}
    }

    /**
     * Compares with Objects.equals, so null values are handled. When StringUtils.checkForValue
     * rejects the new ID, the offset is reset to 0 so that no offset outlives its attribute.
     */
    public void setDueDateAttributeID(String attrID) {
		if (!Objects.equals(_duedateAttributeID, attrID)) {
			_duedateAttributeID = attrID;
			_Modified = true;
			if (!StringUtils.checkForValue(attrID)) {
				_duedateOffset = 0L;
			}
		}
    }

	public Timestamp fixedDueDate() {
		return _fixedDueDate;
	}

	public int dueDateOption() {
		return _dueDateOption;
	}

    public String getDueDateAttributeID() {
		return _duedateAttributeID;
    }

    public String getDueDateAttributeName() {
		return _duedateAttributeName;
    }

    public long getDueDateOffset() {
		return _duedateOffset;
    }
    
    /**
     * For a simple approval the single stage is used, whatever stageName says; otherwise the last
     * stage whose name matches (ignoring case) is used. A fresh ComplexStageApprover built from
     * the arguments is passed to that stage's removeApprover. If the stage then reports itself
     * modified, the rule is marked modified too.
     */
    public void removeApprover(String stageName, String userID, String groupID, int groupType) {
        if (this.stages != null && this.stages.size() > 0) {
            ComplexApprovalStage stage = null;
            if (this.isSimpleApproval()) {
                stage = this.stages.elementAt(0);
            } else {
                for (int i=0; i<this.stages.size(); i++) {
                    if(this.stages.elementAt(i).name().equalsIgnoreCase(stageName)) {
                        stage = this.stages.elementAt(i);
                    }
                }
            }
            if (stage == null) {
                return;
            }

            ComplexStageApprover cApprover = new ComplexStageApprover();
            cApprover.initialize(stageName, userID, groupID, groupType);
            stage.removeApprover(cApprover);
            if (stage.isModified()) {
                _Modified = true;
            }
        }
    }
    
    /**
     * Removes the approver from each stage by calling the named-stage overload with each stage's
     * name. A simple rule passes an empty name, which that overload ignores when it picks the
     * single stage.
     */
    public void removeApprover(String userID, String groupID, int groupType) {
        if (this.stages != null && this.stages.size() > 0) {
            if (this.isSimpleApproval()) {
                this.removeApprover("", userID, groupID, groupType);
            } else {
                for (int i=0; i<this.stages.size(); i++) {
                    this.removeApprover(this.stages.elementAt(i).name(), userID, groupID, groupType);
                }
            }
        }
    }

    /**
     * Passes the same ID set to each stage, and marks the rule modified if any stage then reports
     * itself modified.
     */
    public void removeApproverByGroupID(String groupID, Set<String> originaApproverIDs) {
        if (stages != null) {
        	for (ComplexApprovalStage stage : stages) {
        		stage.removeApproverByGroupID(groupID, originaApproverIDs);
        		if (stage.isModified()) {
        			_Modified = true;
        		}
        	}
        }
    }
    
    /**
     * Same pattern as removeApproverByGroupID, keyed by user ID and a map of ID sets.
     */
    public void removeApproverByUserID(String userID, Map<String, Set<String>> originaApproverIDsMap) {
        if (stages != null) {
        	for (ComplexApprovalStage stage : stages) {
        		stage.removeApproverByUserID(userID, originaApproverIDsMap);
        		if (stage.isModified()) {
        			_Modified = true;
        		}
        	}
        }
    }
    
    /**
     * Uses the same stage lookup as removeApprover(String, String, String, int); the rule's own
     * modified flag is not raised here.
     */
    public void addApprover(String stageName, String userID, String groupID, int groupType) {
        if (this.stages != null && this.stages.size() > 0) {
            ComplexApprovalStage stage = null;
            if (this.isSimpleApproval()) {
                stage = this.stages.elementAt(0);
            } else {
                for (int i=0; i<this.stages.size(); i++) {
                    if(this.stages.elementAt(i).name().equalsIgnoreCase(stageName)) {
                        stage = this.stages.elementAt(i);
                    }
                }
            }
            if (stage == null) {
                return;
            } 
            
            ComplexStageApprover cApprover = new ComplexStageApprover();
            cApprover.initialize(stageName, userID, groupID, groupType);
            stage.addApprover(cApprover);
        } 
    }

    /**
     * Returns true as soon as any stage reports the ID as an approver; a null or empty list gives
     * false.
     */
    public boolean isApprover(String originalApproverID, boolean isUser) {
		boolean isApprover = false;
		if (stages != null) {
			for (int i=0; i<stages.size(); i++) {
				ComplexApprovalStage stage = stages.elementAt(i);
				if(stage.isApprover(originalApproverID, isUser)) {
					return true;
				}
			}
		}
		return isApprover;
	}
    
    /**
     * Limits the check to stages whose object ID equals stageID.
     */
    public boolean isApprover(String originalApproverID, String stageID, boolean isUser) {
		if (stages != null) {
			for (int i=0; i<stages.size(); i++) {
				ComplexApprovalStage stage = stages.elementAt(i);
                if (stage.getObjectID().equals(stageID) && stage.isApprover(originalApproverID, isUser)) {
                    return true;
                }
			}
		}
		return false;
	}

    /**
     * Like the stage-ID check, but the stage is picked by name, ignoring case.
     */
    public boolean isApproverByStageName(String originalApproverID, String stageName, boolean isUser) {
        if (stages != null) {
            for (int i=0; i<stages.size(); i++) {
                ComplexApprovalStage stage = stages.elementAt(i);
                if (stage.name().equalsIgnoreCase(stageName) && stage.isApprover(originalApproverID, isUser)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The new approver is the group when StringUtils.checkForValue accepts groupID, and the user
     * otherwise. Each stage replaces the original approver itself, and the stage's _Modified is
     * copied up to the rule. If the master is a user or group of the same kind that matches the
     * original ID (ignoring case), the master moves to the new approver. The option then switches
     * to USER or GROUP to match, so a user master can become a group master.
     */
    public void replaceApproverInDefaultRule(String originalApproverID, boolean originalIsGroup, String groupID, String userID) {
        boolean newApproverIsGroup = 
            StringUtils.checkForValue(groupID);
        String newApprover = newApproverIsGroup ? groupID : userID;
        if (stages != null) {
            for (int i=0; i<stages.size(); i++) {
                ComplexApprovalStage stage = stages.elementAt(i);
                stage.replaceApproverInStage(originalApproverID, originalIsGroup, newApprover, newApproverIsGroup);
                if (stage._Modified) {
                    _Modified = true;
                }
            }
        }
        if ((_masterOption == ApprovalMasterOptions.USER && !originalIsGroup
                                && originalApproverID.equalsIgnoreCase(_masterUser))
            || (_masterOption == ApprovalMasterOptions.GROUP && originalIsGroup
                                   && originalApproverID.equalsIgnoreCase(_masterGroup))) {
            if (newApproverIsGroup) {
                _masterGroup = newApprover;
                _masterOption = ApprovalMasterOptions.GROUP;
            } else {
                _masterUser = newApprover;
                _masterOption = ApprovalMasterOptions.USER;
            }
            _Modified = true;
        }
    }
  
	/**
	 * True when either the document ID or the version ID is non-empty; the project and folder IDs
	 * do not count.
	 */
	public boolean isDocumentApprovalRule() {
		if ((_documentID != null && _documentID.length() > 0)
				|| (_docVersionID != null && _docVersionID.length() > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Names are checked only for non-simple rules: each must be non-empty and unique ignoring
	 * case. The Hashtable is keyed by lower-case name, and put returns the earlier entry on a
	 * repeat, which triggers the error. Every stage, simple or not, needs at least one approver.
	 * Example: stages named Legal and legal throw the unique-name error. An empty stage list
	 * passes.
	 */
	public void checkValidApprovalRule() throws InvalidApprovalRuleException {
		boolean isSimple = isSimpleApproval();
		Hashtable<String, String> stageNames = new Hashtable<>();
		for (ComplexApprovalStage aStage : stages) {
			if (!isSimple) {
				String name = aStage.name();
				if (name == null || name.length() == 0) {
					throw new InvalidApprovalRuleException("All stages must have a non-empty name");
				}
				if (stageNames.put(name.toLowerCase(), name.toLowerCase()) != null) {
					throw new InvalidApprovalRuleException("All stages must have a unique name");
				}
			}
			if (aStage.approvers() == null || aStage.approvers().size() == 0) {
				throw new InvalidApprovalRuleException("All stages must have at least one approver assigned");
			}
		}
	}

    /**
     * With option 3 only the rule-level attribute ID decides; with option 2 any stage's own
     * attribute ID counts; every other option gives false.
     */
    public boolean hasMilestoneAttributeDueDate(){
        if(dueDateOption() == 3) {
            //check if there is one at the top
            String dueDateAttributeID = getDueDateAttributeID();
            if (IdGenerator.isIDFormat(dueDateAttributeID)) { // check if ID
                return true;
            }
        } else if ( dueDateOption() == 2){
            for(ComplexApprovalStage stage : stages()) {
                String dueDateAttributeID = stage.getDueDateAttributeID();
                if (IdGenerator.isIDFormat(dueDateAttributeID)) { // check if ID
                    return true;
                }
            }
        }
        return false;
    }
    
}
