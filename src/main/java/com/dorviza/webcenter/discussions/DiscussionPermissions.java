/*
 * Decides what a user or participant may do with one discussion thread. It combines per-context
 * permission objects, built once in the constructor through the permission manager, with the
 * thread's participant list, which loads lazily. Several checks ask each context in turn and
 * accept as soon as one grants. canAccess layers admin, context, privacy, owner, PM and
 * participant tests in a fixed order. Participants stay cached, with flags recording whether
 * metadata came along, until resetParticipantInfo clears them. Context checks can also run as
 * batched FetchResult work on a FetchHandler, with blocking wrappers that drive the handler and
 * read the combined answer.
 */
package com.dorviza.webcenter.discussions;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * class to resolve thread permissions using the related context and participants
 */
public class DiscussionPermissions {
	DiscussionThread thread;
	/**
	 * One permissions object per thread context, in the order the manager returned the contexts;
	 * most checks iterate this list.
	 */
	List<DiscussionContextPermissions> context;
	List<DiscussionParticipant> participants;
	
	/**
	 * Starts true and stays true until setParticipants runs, so isPrivate() loads participants
	 * before reading it.
	 */
	boolean isPrivate = true;
	
	/**
	 * Cache flags read by getParticipants: a load with metadata satisfies later plain requests,
	 * but not the other way round.
	 */
	boolean didLoadParticipants = false;
	boolean didLoadMetaData = false;
	DiscussionPermissionManager dPM;

	/**
	 * Asks the manager for the thread's contexts under projectId, then wraps each one in its
	 * permissions object, keeping their order.
	 */
	public DiscussionPermissions(DiscussionPermissionManager dpm,DiscussionThread thread,String projectId) throws IllegalArgumentException, SQLException,Exception {
		super();
		this.thread = thread;
		dPM = dpm;
		List<DiscussionThreadContext> threadContext = dPM.getThreadContextList(thread,projectId);
		
		context = new ArrayList<DiscussionContextPermissions>(threadContext.size());
		for( DiscussionThreadContext threadCtx : threadContext ) {
			context.add(dPM.getPermissionsForContext(threadCtx));
		}
	}

	/**
	 * True if any context reports the user as PM.
	 */
	boolean isPM(String userId) throws WebCenterRemoteException, SQLException, Exception {
		for( DiscussionContextPermissions perm : context ) {
			if( perm.isPM(userId)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * A global admin passes at once; otherwise every context must report the user as project
	 * admin, and the first context that refuses returns false.
	 */
	private boolean isAdmin(String userID) throws SQLException, Exception {

		if( dPM.isAdmin( userID)) {
			return true;
		}
		else {
		for( DiscussionContextPermissions perm : context ) {
			if( !perm.isAdminForProject(userID) ) {
				return false;
			}
		}
		return true;
		}
	}

	/**
	 * True if any context records a direct invitation of the user to that group or role.
	 */
	boolean isUserInvitedToGroupRole(String userId, String groupRoleId) throws SQLException {
		for( DiscussionContextPermissions perm : context ) {
			if( perm.isUserInvitedToGroupRole(userId, groupRoleId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same as the direct check, but accepting an indirect invitation from any context.
	 */
	boolean isUserInvitedToGroupRoleIndirectly(String userId, String groupRoleId) throws SQLException,Exception {
		for( DiscussionContextPermissions perm : context ) {
			if( perm.isUserInvitedToGroupRoleIndirectly(userId, groupRoleId)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Resolves the identity to a user id, then allows admins, PMs of any context, or the thread
	 * owner, but the owner only while still able to reach some context.
	 */
	boolean canModifyParticipants(String userIdentity) throws WebCenterRemoteException, SQLException, Exception {
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		String userId = aco.getUserId();
		
		return 
			dPM.isAdmin(userId) 
			|| isPM(userId) 
			|| (userId.equals(thread.getOwnerID()) &&  canUserAccessContext(userId));
	}
	
	/**
	 * Delegates to the manager with the thread's context object and context type.
	 */
	void validateContextAccess( EjbSetup ejbSetup,final String userIdentity) throws SQLException,Exception {
		dPM.validateThreadContextAccess(ejbSetup, userIdentity, thread.getContextObjID(), thread.getThreadContextType());
	}

	/**
	 * Only admins and PMs may delete; ownership is not enough here, unlike modifying participants.
	 */
	boolean canDelete(String userIdentity) throws WebCenterRemoteException, SQLException, Exception {
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		String userId = aco.getUserId();
		
		return 
			dPM.isAdmin(userId) 
			|| isPM(userId);
	}

	void validateDeletePermission(String userIdentity) throws WebCenterRemoteException, SQLException, Exception {
		// The global delete option is checked first, before the user's own rights.
		dPM.validateGlobalDeleteOption();
		if( !canDelete(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED,
					"User is not allowed to delete threads or messages in thread: "+thread.getObjectID()
					);
		}
	}

	
	/**
	 * Uses the same rule as canModifyParticipants: admin, PM, or the owner with context access.
	 */
	boolean canMakeReadOnly(String userIdentity) throws WebCenterRemoteException, SQLException, Exception {
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		String userId = aco.getUserId();
		
		return 
		dPM.isAdmin(userId) 
		|| isPM(userId)
		|| (userId.equals(thread.getOwnerID()) &&  canUserAccessContext(userId));
	}

	void validateMakeReadOnlyPermission(String userIdentity) throws WebCenterRemoteException, SQLException, Exception {
		if( !canMakeReadOnly(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED,
					"User is not allowed to make this thread read only: "+thread.getObjectID()
					);
		}
	}

	
	/**
	 * A user must first be able to see the thread; on a read-only thread only admins and PMs may
	 * still post. canAccess receives the resolved user id, not the identity.
	 */
	boolean canAddMessage(String userIdentity) throws WebCenterRemoteException, SQLException, Exception {
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		String userId = aco.getUserId();
		
		return 
		canAccess(userId)
		&& (!thread.isReadOnly() || dPM.isAdmin(userId) || isPM(userId));
	}

	void validateAddMessagePermission(String userIdentity) throws WebCenterRemoteException, SQLException, Exception {
		if( !canAddMessage(userIdentity)) {
			throw new WebCenterRemoteException(GeneralErrorTags.PERMISSION_DENIED,
					"User is not allowed to add messages in thread: "+thread.getObjectID()
					);
		}
	}

	/**
	 * Drops the cached participants so the next getParticipants reloads them; isPrivate returns to
	 * its default of true.
	 */
	public void resetParticipantInfo() {
		participants = null;
		didLoadParticipants = false;
		didLoadMetaData = false;
		isPrivate = true;
		
	}
	
	/**
	 * Returns a new list holding the context object of each permissions entry, in the same order.
	 */
	public List<DiscussionThreadContext> getContext() {
		List<DiscussionThreadContext> result = new ArrayList<DiscussionThreadContext>(context.size());
		for( DiscussionContextPermissions perm : context ) {
			result.add(perm.context);
		}
		return result;
	}
	/**
	 * Returns a copy of the list, so callers can't add or remove contexts, though the entries are
	 * shared.
	 */
	public List<DiscussionContextPermissions> getContextPermissions() {
		return new ArrayList<DiscussionContextPermissions>(context);
	}

	/**
	 * @return the participants
	 */
	private List<DiscussionParticipant> getParticipants( boolean includeMetaData) throws SQLException {
		// Reloads through the manager when nothing is loaded yet, or when metadata is wanted but
		// the last load lacked it; otherwise the cached list is returned.
		if( !didLoadParticipants ||
				(includeMetaData && !didLoadMetaData)) {
			dPM.loadParticipants(this, includeMetaData);
		}			
		return participants;
	}

	/**
	 * Loading participants is what sets isPrivate, so this triggers a load if needed before
	 * answering.
	 */
	public boolean isPrivate() throws SQLException {
		getParticipants(false);
		return isPrivate;
				
	}
	/**
	 * @return the participants
	 */
	public List<DiscussionParticipant> getDirectParticipants() throws SQLException, Exception {
		// Loads with metadata, then keeps only participants that can still reach some context.
		return filterParticipantsWithAccessToSources(getParticipants(true)).getLeft();
	}

	
	/**
	 * Collects project ids of the contexts this participant can reach. Template contexts are
	 * skipped unless requested, and a non-null userId also drops contexts that user can't reach.
	 */
	public Set<String> getProjectIdsForParticipant(DiscussionParticipant participant, String userId, boolean includeTemplates) throws SQLException, Exception {
		Set<String> projectIds = new HashSet<String>();
		for( DiscussionContextPermissions perm : context ) {
			
			if( !includeTemplates && perm.isProjectTemplate()){
				continue;
			}
			
			// check whether perm is allowed for participant
			if( !perm.canParticipantAccessContext(participant)) {
				continue;
			}
			if ( (userId != null) && !perm.canUserAccessContext(userId)){
				continue;
			}
			
			
			projectIds.add(perm.getProjectId());
		}
		return projectIds;
	}
	
	/**
	 * can the user see the thread based on context and participants
	 */
	public boolean canAccess( String userId) throws WebCenterRemoteException, SQLException, Exception {

		// check administrators	
		if( isAdmin(userId) ) {
			return true;
		}

		// Past the admin check, a user who can reach no context is refused, even if the user is
		// the owner, a PM or a listed participant.
		if( !canUserAccessContext(userId)) {
			return false;
		}
		
		// Loads without metadata; the isPrivate() call below reuses this load.
		List<DiscussionParticipant> participantList = getParticipants(false);
		
		// A thread without participants is public, so context access alone suffices.
		if( !isPrivate() ) {
			return true;
		} 
		
		// check thread owner
		if( userId.equals(thread.getOwnerID())) {
			return true;
		}

		// check PM
		if( isPM(userId) ) {
			return true;
		}

		// check individual user participant
		for( DiscussionParticipant participant : participantList ) {
			// A directly listed user needs no further context check, because the user's context
			// access was confirmed above.
			if( userId.equals( participant.getUserID())) {
				return true;
			}
		}

		// check group participant
		for( DiscussionParticipant participant : participantList ) {
			if( participant.isGroup()) {
				// A group participant counts only if the user belongs to the group and the group
				// itself can reach some context.
				if( dPM.getGroupsForUser(userId).contains(participant.getGroupID())) {
					if( canParticipantAccessContext(participant)) {
						return true;
					}
				}
			}
		}
	
		// check group or role participant invitation
		for( DiscussionParticipant participant : participantList ) {
			// Role participants are matched only through invitations, direct or indirect; the
			// group's or role's own context access is still required.
			if( participant.isGroup() || participant.isRole()) {
				if( isUserInvitedToGroupRole(userId, participant.getGroupID())
						|| isUserInvitedToGroupRoleIndirectly(userId, participant.getGroupID())) {
					if( canParticipantAccessContext(participant)) {
						return true;
					}
				}
			}
		}
	
		return false;
	}
	
	 /**
	 * @param participantList the participants to set
	 */
	void setParticipants(List<DiscussionParticipant> participantList, boolean includedMetaData) {
		// Called when participants are loaded; records which kind of load happened and derives
		// privacy, so a null or empty list makes the thread public.
		didLoadParticipants = true;
		didLoadMetaData = includedMetaData;
		participants = participantList;
		isPrivate = participants != null && participants.size() > 0;
	}
	


	/*
	 * helper functions to operate based on required permissions
	 */
	
	public boolean canUserAccessContext(String userId) throws SQLException, Exception {
		// Blocking wrapper: builds a fresh handler, queues the batched check and waits for its
		// result.
		FetchHandler fh = new FetchHandler();
		return (boolean)fh.loadAllAndGet(canUserAccessContext(fh, userId));
	}
	
	/**
	 * Queues one check per context and resolves true if any check came back TRUE; null or false
	 * results count as no. For example, results [false, TRUE, null] resolve to true, and no
	 * contexts resolve to false.
	 */
	public  FetchResult<Boolean> canUserAccessContext(FetchHandler fh, String userId) {
		FetchResult<Boolean> returnValue = new FetchResult<>();
		List<FetchResult<Boolean>> permChecks = new ArrayList<>();
		
		for( DiscussionContextPermissions perm : context ) {

			// errorsBubbleTo forwards a failure from any single check to the combined result.
			permChecks.add(perm.canUserAccessContext(fh,userId).errorsBubbleTo(returnValue));
		}
		fh.all(permChecks).errorsBubbleTo(returnValue).consume(checks -> {
			
			boolean combinedCheck = false;
			for( Boolean check : checks) {
				if(Boolean.TRUE.equals(check)) {
					combinedCheck = true;
				}
			}
			returnValue.resolve(combinedCheck);
		});
		
		return returnValue;
	}

	/**
	 * Same any-context combination as canUserAccessContext, but for a group or role id.
	 */
	public  FetchResult<Boolean> canGroupRoleAccessContext(FetchHandler fh, String groupRoleId) {
		FetchResult<Boolean> returnValue = new FetchResult<>();
		List<FetchResult<Boolean>> permChecks = new ArrayList<>();
		
		for( DiscussionContextPermissions perm : context ) {

			permChecks.add(perm.canGroupRoleAccessContext(fh, groupRoleId).errorsBubbleTo(returnValue));
		}
		fh.all(permChecks).errorsBubbleTo(returnValue).consume(checks -> {
			
			boolean combinedCheck = false;
			for( Boolean check : checks) {
				if(Boolean.TRUE.equals(check)) {
					combinedCheck = true;
				}
			}
			returnValue.resolve(combinedCheck);
		});
		
		return returnValue;
	}

	/**
	 * Groups and roles are checked by group id, users by user id; the first context that grants
	 * wins.
	 */
	public boolean canParticipantAccessContext(DiscussionParticipant participant) throws Exception {
		for( DiscussionContextPermissions perm : context ) {
			if( participant.isGroup() || participant.isRole()) {
				if( perm.canGroupRoleAccessContext(participant.getGroupID())) {
					return true;
				}
			}
			else {
				if( perm.canUserAccessContext(participant.getUserID())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Batched counterpart of the method above, choosing the group-role or user check by
	 * participant kind.
	 */
	public FetchResult<Boolean> canParticipantAccessContext(FetchHandler fh,DiscussionParticipant participant) {
		if( participant.isGroup() || participant.isRole()) {
			return canGroupRoleAccessContext(fh,participant.getGroupID());
		}
		else {
			return canUserAccessContext(fh,participant.getUserID());
		}
	}

	/**
	 * Users are judged by the full canAccess rules. A group or role first needs context access;
	 * then it passes if the thread is public, if it is listed directly, or, for a group, if a role
	 * tied to that group in any context is listed.
	 */
	public boolean canParticipantAccess(DiscussionParticipant participant) throws Exception {
		if( participant.isGroup() || participant.isRole()) {
			if( canParticipantAccessContext(participant)) {
				if( !isPrivate() ) {
					return true;
				}
				if ( getParticipants(false).contains(participant)) {
					return true;
				}
				if( participant.isGroup()) {
					for( DiscussionContextPermissions perm : context ) {
						for( String roleId : perm.getRolesForGroup(participant.getGroupID() )) {
							for( DiscussionParticipant par : getParticipants(false)) {
								if( par.isGroup() || par.isRole()) {
									if( par.getGroupID().equals(roleId)) {
										return true;
									}
								}
							}
						}
					}
				}
			}
		}
		else {
			return canAccess(participant.getUserID());
		}
		return false;
	}

	/**
	 * Returns a new set holding the users for whom canAccess is true; each user is checked
	 * separately.
	 */
	public Set<String> filterUsersWithAccess( Set<String> users) throws WebCenterRemoteException, SQLException, Exception {
		Set<String> filtered = new HashSet<String>();
		for( String user : users ) {
			if( canAccess(user)) {
				filtered.add(user);
			}
		}
		return filtered;
	}
	
	/**
	 * Splits participants into those that can reach some context (left) and those that cannot
	 * (right). A null collection yields two empty lists.
	 */
	public Pair<List<DiscussionParticipant>,List<DiscussionParticipant>> filterParticipantsWithAccessToSources( Collection<DiscussionParticipant> participants) throws SQLException, Exception {
		List<DiscussionParticipant> participantsWithAccess = new ArrayList<>();
		List<DiscussionParticipant> participantsWithRevokedAccess = new ArrayList<>();
		if( participants != null ) {
			FetchHandler fh = new FetchHandler();
			FetchResult<Void> fr = FetchResult.nop();
			List<FetchResult<Boolean>> resultList = new ArrayList<>();
			for( DiscussionParticipant participant : participants ) {
				// Results are queued in iteration order, and the callback below pairs them back by
				// position, so the collection must not change in between.
				canParticipantAccessContext(fh, participant).errorsBubbleTo(fr).addTo(resultList);
			}
			fh.all(resultList).errorsBubbleTo(fr).consume(checks -> {
				List<Boolean> accessResults = (List<Boolean>)checks;
				int i = 0;
				for(DiscussionParticipant participant : participants ) {
					// Index i walks the results in step with the second pass over the same
					// collection.
					Boolean canAccess = accessResults.get(i++);
					if( Boolean.TRUE.equals(canAccess) ) {
						participantsWithAccess.add(participant);
					} else {
						participantsWithRevokedAccess.add(participant);
					}
				}
								
			});
			// The lists are filled by the consume callback, so they are read only after this call
			// drives the queued work and returns.
			fh.loadAllAndGet(fr);
				}
				return new Pair<>( participantsWithAccess,participantsWithRevokedAccess);
	}

	/**
	 * The left set is the union of members granted by any context. A user granted by any context is
	 * never also in the right set, whatever the order of the contexts.
	 */
	public Pair<Set<String>, Set<String>> expandGroupRoleToMember( DiscussionParticipant participant) throws Exception {
		Set<String> usersWithAccess = new HashSet<String>();
		Set<String> usersWithRevokedAccess = new HashSet<>();

		// Worked case: context A grants u1 and revokes u2, context B grants u2 and revokes u1.
		// After A the sets are {u1} and {u2}; after B they are {u1,u2} and {u1}; the final removal
		// leaves the revoked set empty.
		for( DiscussionContextPermissions perm : context ) {
			Pair<Set<String>,Set<String>> res = perm.expandGroupRoleToMember(participant);
			usersWithAccess.addAll( res.getLeft());
			// A grant from this context cancels an earlier context's revocation of the same user.
			usersWithRevokedAccess.removeAll(res.getLeft());
			usersWithRevokedAccess.addAll( res.getRight());
		}
		// Removes users revoked by a later context but granted by an earlier one.
		usersWithRevokedAccess.removeAll(usersWithAccess);
		
		return new Pair<Set<String>, Set<String>>(usersWithAccess,usersWithRevokedAccess);
	
	}
	
	
	/**
	 * Keeps only participants for whom canParticipantAccess is true; accessible groups and roles
	 * contribute their granted members, and users contribute their own id.
	 */
	public Set<String> expandParticipantsToUserIDsWithAccess(List<DiscussionParticipant> participants) throws Exception {
		Set<String> users = new HashSet<String>();
		for( DiscussionParticipant participant : participants ) {
			if( canParticipantAccess(participant)) {
			if( participant.isGroup() || participant.isRole() ) {
				users.addAll(expandGroupRoleToMember(participant).getLeft());
			}
			else {
				users.add(participant.getUserID());
			}
			}
		}
		return users;
	}

	/**
	 * Roles are not kept themselves. Each context expands them into users, kept as they are, and
	 * groups, which join the groups expanded below. Direct groups go to the same queue, and direct
	 * users are kept.
	 */
	public Pair<Collection<DiscussionParticipant>,Collection<String>> expandParticipantsForIndex( List<DiscussionParticipant> participantsToExpand) throws SQLException, Exception {
		Set<String> usersWithRevokedAccess = new HashSet<String>();
		Set<DiscussionParticipant> participantsWithAccess = new HashSet<DiscussionParticipant>();

		
		Set<DiscussionParticipant> groupsToExpand = new HashSet<DiscussionParticipant>();

		for (DiscussionParticipant participant : participantsToExpand) {
			if (participant.isRole()){
				for( DiscussionContextPermissions perm : context ) {
					for (DiscussionParticipant part : perm.expandRoleToUsersAndGroups(participant.getGroupID())){
						if (part.isGroup()){
							groupsToExpand.add(part);
						}else{
							participantsWithAccess.add(part);
							}
						}
					}
			}else if (participant.isGroup()){
				groupsToExpand.add(participant);
			}else{
				participantsWithAccess.add(participant);
			}

		}
		
		// Each group is kept as a participant, and its members revoked by every context end up in
		// the revoked-user set.
		for (DiscussionParticipant group : groupsToExpand){
			participantsWithAccess.add(group);
			usersWithRevokedAccess.addAll(expandGroupRoleToMember(group).getRight());
		}
		
		return new Pair<>(participantsWithAccess, usersWithRevokedAccess);
	

}

	public void expandAndLoadGroupRole(DiscussionParticipant groupRole) throws Exception {
		// expandGroupRoleToMember lets a grant win over a revocation, whatever the order of the contexts.
		Pair<Set<String>,Set<String>> members = expandGroupRoleToMember(groupRole);
		
		// Granted and revoked user ids are turned into participant objects through the manager
		// before being attached to the group or role.
		groupRole.setMembers(dPM.getParticipantObjectsForUsers(members.getLeft()));
		groupRole.setRevokedMembers(dPM.getParticipantObjectsForUsers(members.getRight()));

		
	
	}

	/**
	 * Builds the index view: participants with access and user ids whose access is revoked. The
	 * owner counts when canAccess allows. A public thread draws from each project context, and a
	 * private one from its expanded direct participants.
	 */
	public Pair<Collection<DiscussionParticipant>,Collection<String>> getParticipantsForIndex( ) throws SQLException, Exception {
		
		Set<DiscussionParticipant>participantsWithAccess = new HashSet<DiscussionParticipant>();
		
		Set<String> usersWithRevokedAccess = new HashSet<String>();
	
		getParticipants(true);
		
		// The owner is added as a plain user participant built here, not taken from the
		// participant list.
		if( thread.getOwnerID()!= null && canAccess(thread.getOwnerID())){
			// participant == owner id
			DiscussionParticipant owner = new DiscussionParticipant();
			owner.setUserID(thread.getOwnerID());
			owner.setIsGroup(false);
			owner.setIsRole(false);
			participantsWithAccess.add(owner);
			
		}
		if( !isPrivate() ) {
			for( DiscussionContextPermissions perm : context ) {
				// Contexts without a project id add nothing to the index in the public case.
				if( perm.context.getProjectId() != null ) {
					Pair<List<DiscussionParticipant>,Set<String>> usersAndGroups = perm.getUsersAndGroupsForIndex();
					participantsWithAccess.addAll( usersAndGroups.getLeft());
					for( String userId : usersAndGroups.getRight()) {
						// only revoke the user if no other context gives access
						boolean canAccess = false;
						for( DiscussionContextPermissions otherPerm : context ) {
							if( otherPerm != perm ) {
								if( !canAccess && otherPerm.canUserAccessContext(userId)) {
									canAccess = true;
								}
							}
						}
						if( !canAccess ) {
							usersWithRevokedAccess.add(userId);						
						}
					}
				}
			}
		} else{
			// Direct participants are filtered by context access before roles and groups are
			// expanded.
			List<DiscussionParticipant> directParticipants = filterParticipantsWithAccessToSources(getParticipants(true)).getLeft();
			Pair<Collection<DiscussionParticipant>,Collection<String>> expanded = expandParticipantsForIndex(directParticipants);
			participantsWithAccess.addAll(expanded.getLeft());
			usersWithRevokedAccess.addAll(expanded.getRight());
		}
		return new Pair<>(participantsWithAccess, usersWithRevokedAccess);
	

}

	/**
	 * Left holds PM user ids, right holds PM group ids. A context without a PM participant is
	 * skipped, and an empty id is not added.
	 */
	public Pair<Set<String>,Set<String>> getPMIds() throws SQLException,Exception {
		Set<String> userIds = new HashSet<String>();
		Set<String> groupIds = new HashSet<String>();
		
		for( DiscussionContextPermissions perm : context ) {
			DiscussionParticipant participant = perm.getPMParticipant();
			if( participant == null ) {
				continue;
			}
			
			// A group PM with no group id falls through to the user-id check.
			if( participant.isGroup() 
					&& StringUtils.checkForValue(participant.getGroupID())
					) {
				groupIds.add(participant.getGroupID());
			}
			else if(StringUtils.checkForValue(participant.getUserID()) ) {
				userIds.add(participant.getUserID());
			}		
		}
		
		return new Pair<>(userIds, groupIds);
	}
	
	/**
	 * Collects each context's PM participant into a set, so PMs shared by several contexts may
	 * collapse into one entry.
	 */
	public Collection<DiscussionParticipant> getPMs() throws SQLException,Exception {
		Set<DiscussionParticipant> pms = new HashSet<>();
		for( DiscussionContextPermissions perm : context ) {

			pms.add(perm.getPMParticipant());
		}
		return pms;
	}
	
	/**
	 * Always loads participants with metadata and keeps only direct participants with context
	 * access. Group and role expansion and the indirect set (owner, PMs, and for public threads
	 * users with view permission) are optional.
	 */
	public DiscussionParticipantSet getParticipantSet(boolean expandGroupsAndRoles, boolean loadIndirectParticipants) throws SQLException, Exception {
		DiscussionParticipantSet participantSet = new DiscussionParticipantSet();		
		getParticipants(true);// Load with meta data
		participantSet.setPrivate(isPrivate());
		participantSet.setThreadID(thread.getObjectID());		
		List<DiscussionParticipant> directParticipants = filterParticipantsWithAccessToSources(getParticipants(true)).getLeft();
		
		for( DiscussionParticipant participant : directParticipants ) {
			if( !participant.isRole() && !participant.isGroup() ) {
				// Direct user participants are put into the manager's user cache, which the PM
				// flagging below reads.
				dPM.getUserCache().put(participant.getUserID(), participant);// Add user to cache				
			}			
		}
		
		if( expandGroupsAndRoles ) {
			for( DiscussionParticipant participant : directParticipants ) {
				if( participant.isRole() || participant.isGroup()) {
					expandAndLoadGroupRole(participant);
				}
			}
		}
		
		participantSet.setDirectParticipants(directParticipants);			
		
		// The owner is named only while canAccess still allows the owner.
		if( thread.getOwnerID() != null && canAccess(thread.getOwnerID())) {
			participantSet.setThreadOwnerID(thread.getOwnerID());
		}

		if( loadIndirectParticipants ) {
			
			Set<String> usersToAdd = new HashSet<String>();
			
			if( participantSet.getThreadOwnerID() != null ) {
				usersToAdd.add(participantSet.getThreadOwnerID());
			}
			
			Set<String> projectManagers = new HashSet<String>();			
			for( DiscussionContextPermissions perm : context ) {
				projectManagers.addAll(perm.project.getPMUserIds());
			}
			usersToAdd.addAll(projectManagers);
						
			// Users with view permission join only when the thread is public, because a private
			// thread limits viewers to its participants.
			if( !isPrivate()) {
				for( DiscussionContextPermissions perm : context ) {
					usersToAdd.addAll(perm.getUsersWithViewPermission());
				}
			}
			
			participantSet.setIndirectParticipants(dPM.getParticipantObjectsForUsers(usersToAdd));
			// Flags as PM whichever participant object the user cache holds for each PM id; ids
			// missing from the cache are skipped.
			for (String pmId :projectManagers ) {					
				if (dPM.getUserCache().containsKey(pmId)) {						
					(dPM.getUserCache().get(pmId)).setPM(true);					
				}
			}
		}
		
		return participantSet;
	}
	
}
