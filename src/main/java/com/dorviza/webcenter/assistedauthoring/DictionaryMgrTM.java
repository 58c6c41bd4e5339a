package com.dorviza.webcenter.assistedauthoring;

import com.dorviza.webcenter.dictionarysuggestions.DictionarySuggestions;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Assisted Authoring operations configuration
 * */
public interface DictionaryMgrTM {

    /**
     * JNDI lookup name for this bean. Methods report failure in different ways. addSuggestionToDB,
     * acceptSuggestion and rejectSuggestion return a boolean. The two pending-request reads are
     * the only methods that declare SQLException, and the rest declare none. addWordToDictionary
     * and removeWordFromDictionary take one submitted word and both the calling user and the
     * origin user. addWordsToDictionary takes a map of word lists for a batch. updateRequestData
     * and createNewWordsList each take a flag that switches between pending and accepted rows, so
     * the same requests can give two different results; pass the flag that matches the rows being
     * built. getCustomDictionaryWordInfo returns word info only when the word exists in the named
     * dictionary.
     */
    public static final String JNDI_NAME = "DictionaryMgrTM";

    /**
     * Search for words in documents asynchronously.
     * @param documentId The Id of the document we are currently working with that contains the words that we are matching.
     * @param userId The Id of the user that is calling the api.
     * @param dictionary The dictionary that we will use for matching words.
     * */
    public String spellCheck(String documentId, String userId, String dictionary);

    /**
     * Adds a suggestion request to the database, with status "In Progress". Returns true if added successfully in the db and false otherwise.
     * @param userId The Id of the user that is calling the api.
     * @param createParams The suggestion.
     * @param timeStamp The TimeStamp of the suggestion request.
     * */
    public boolean addSuggestionToDB(String userId, Map<String, String> createParams, String timeStamp);

    /**
     * Fetches the number of all the pending suggestion requests from the db.
     * */
    public int getPendingWordRequestCount() throws SQLException;

    /**
     * Fetches all the pending suggestion requests from the db.
     * */
    public List<DictionarySuggestions> getAllPendingWordRequest() throws SQLException;

    /**
     * Deletes a suggestion from the db.
     * @param suggestionDetails The suggestion.
     * @param originUserId The Id of the user that requested this suggestion.
     * @param suggestionId The Id of the suggestion.
     * */
    public void deleteRequestedWord(Map<String, String> suggestionDetails, String originUserId, String suggestionId);

    /**
     * Accepts a suggestion by sending a jms to the dictionary service to add the suggestion to the target dictionary and then updates the status in the db.
     * @param triggeringUserId The Id of the user that is calling the api and thus approving or rejecting this request.
     * @param triggeringUserDetails The info of the other user.
     * */
    public boolean acceptSuggestion(String triggeringUserId, Map<String, String> triggeringUserDetails);

    /**
     * Rejects a suggestion by updating the status in the db.
     * @param triggeringUserId The Id of the user that is calling the api and thus approving or rejecting this request.
     * @param triggeringUserDetails The info of the other user.
     * */
    public boolean rejectSuggestion(String triggeringUserId, Map<String, String> triggeringUserDetails);

    /**
     * Adds words to the dictionary.
     * @param words The words that we need to add.
     * @param originUserId The Id of the user that requested this suggestion.
     * @param triggeringUserId The Id of the user that is calling the api and thus approving or rejecting this request.
     * */
    public Map<String, List<String>> addWordsToDictionary(Map<String, List<String>> words, String originUserId, String triggeringUserId);

    /**
     * Retrieves all words of the dictionary.
     * @param dictionaryName the dictionary we want to get the words from.
     * */
    public List<String> getAllWordsFromCustom(String dictionaryName);

    /**
     * Get all words custom dictionaries
     * */
    public Map<String, List<String>> getAllCustomDictionaryWords();

    /**
     * Adds words to the dictionary.
     * @param userId The Id of the user that is calling the api.
     * @param dictionary The dictionary that we want to add the words to.
     * @param language The language of the dictionary.
     * */
    public Map <String, List<String>> addWordToDictionary(String userId, String dictionary, String language, String submittedWord, String originUserId);

    /**
     * Removes words from the dictionary.
     * @param userId The Id of the user that is calling the api.
     * @param dictionary The dictionary that we want to remove the words from.
     * @param language The language of the dictionary.
     * */
    public List<String> removeWordFromDictionary(String userId, String dictionary, String language, String submittedWord, String originUserId);

    /**
     * Returns all the possible options for a new dictionary name.
     * */
    public List<String> getNewDictionaryOptions();

    /**
     * Uses the dictionary service in order to create a new dictionary.
     * @param userId The Id of the user that is calling the api.
     * @param dictionary The name of the dictionary.
     * @param language The language of the dictionary.
     * */
    public Map<String, List<String>> createNewDictionary(String userId, String dictionary, String language);

    /**
     * Deletes the user dictionary.
     * @param userId The Id of the user that is calling the api.
     * @param dictionary The name of the dictionary.
     * @param language The language of the dictionary.
     * */
    public Map<String, List<String>> deleteDictionary(String userId, String dictionary, String language);

    /**
     * Returns the list of default dictionaries.
     * */
    public List<String> getDefaultDictionaryOptions();

    /**
     * Creates and logs history logs for each accepted and added request.
     * @param newWords The list of all accepted words.
     * @param triggeringUserId The Id of the user that is calling the api.
     * @param triggeringUsername The name of the user that is calling the api.
     * */
    public void logHistoryForAcceptedRequests(List<Map<String, String>> newWords, String triggeringUserId, String triggeringUsername);

    /**
     * Creates and logs history logs for each rejected request.
     * @param forbiddenWords The list of all forbidden words that the user submitted.
     * @param triggeringUserId The Id of the user that is calling the api.
     * @param triggeringUsername The name of the user that is calling the api.
     * */
    public void logHistoryForRejectedRequests(List<Map<String, String>> forbiddenWords, String triggeringUserId, String triggeringUsername);

    /**
     * Updates the status of the requests in the db.
     * @param newWords The list of all accepted words.
     * @param allWords The dictionary with all the words of the dictionary.
     * @param triggeringUserId The Id of the user that is calling the api and thus approving or rejecting this request.
     * @param isPendingAcceptedList The flag that generates the appropriate row for the user with either accepted or pending status.
     * */
    public List<Map<String, String>> updateRequestData(List<Map<String, String>> newWords, Map<String, List<String>> allWords, String triggeringUserId, boolean isPendingAcceptedList);

    /**
     * Return merged list of already added words and newly added words
     * */
    public Map<String, List<String>> createNewWordsList(List<Map<String, String>> allRequests, boolean isPendingOnly);

    /**
     * Retrieve a custom dictionary word info if exist
     * @param dictionaryName The dictionary name that we want to retrieve info from
     * @param customDictionaryWord The word that we want to retrieve information from
     * */
    public DictionarySuggestions getCustomDictionaryWordInfo(String dictionaryName, String customDictionaryWord);
    

}
