package com.dorviza.wf.eng;

import java.util.ArrayList;
import java.util.Observer;

/**
 * Where the engine keeps its workflows, tokens and triggers. Iterations hand each item to the
 * observer; an IndexOutOfBoundsException from the observer stops them.
 */
public interface WF_IPersistencyProvider {
    WF_TWFWrapper FetchWF(String id) throws Exception;

    void SaveWF(WF_TWFWrapper wf) throws Exception;

    void DeleteWF(String id) throws Exception;

    void UpdateWFState(String id, boolean paused) throws Exception;

    WF_TWFTokenWrapper FetchToken(String id) throws Exception;

    void InsertToken(WF_TWFTokenWrapper tk) throws Exception;

    void DeleteTokens(String wfId) throws Exception;

    void UpdateTokenState(String id, String state) throws Exception;

    /** Tokens of the places; "allPlaces" gives every token of the workflow. */
    void IterateTokensOfPlace(Observer obs, String wfId, String[] placeIds, String tag) throws Exception;

    /** Tokens with the mark, of the workflow or, with wfId null, of all workflows. */
    void IterateMarkedTokens(Observer obs, String wfId, String mark) throws Exception;

    /** Tokens in the state, of the workflow or, with wfId null, of all workflows. */
    void IterateTokensInState(Observer obs, String wfId, String state) throws Exception;

    /** Places of the workflow's tokens that are still running (state F or L). */
    void IterateActivePlaceIds(Observer obs, String wfId, String tag) throws Exception;

    void AddTriggers(String tokenId, String wfId, ArrayList triggers) throws Exception;

    void RemoveTriggers(ArrayList triggers) throws Exception;

    void RemoveTriggers(String wfId) throws Exception;

    /** Each trigger as a list: trigger id, token id, armed, workflow id. */
    void IterateTriggerIds(Observer obs, ArrayList triggerIds) throws Exception;

    /** The armed triggers of the workflow, as IterateTriggerIds gives them. */
    void IterateTriggersForWF(Observer obs, String wfId) throws Exception;

    /** Ids of the token's triggers; only the armed ones when armed is set. */
    void IterateTokenTriggers(Observer obs, String tokenId, boolean armed) throws Exception;
}
