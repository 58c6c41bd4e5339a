/*
 * Manages spell-check dictionaries and the requests to add words to them, storing dictionaries as
 * Hunspell-style .dic and .aff files under "default" and "custom/global" paths and storing
 * requests as suggestion records. spellCheck turns a language code into file paths, asks
 * Dictionary for suggestions across the default, per-language custom and shared "all" files, then
 * marks words with a pending request as "{requested}" in the JSON it returns. Requests move
 * through statuses: addSuggestionToDB inserts PENDING, acceptSuggestion and rejectSuggestion set
 * APPROVE, SKIPPED or REJECT, and deleteRequestedWord marks them deleted. Admin methods edit the
 * custom files through Dictionary, record AUTO_ADDED or DELETED rows and submit history events.
 * createNewWordsList, addWordsToDictionary and updateRequestData have matching shapes: each one's
 * output can be passed to the next.
 */
package com.dorviza.webcenter.src.root.assistedauthoring;

import static com.dorviza.util.StringUtils.checkForValue;
import static com.dorviza.webcenter.ejb.util.sql.TransactionUtil.withTransaction;
import static com.dorviza.webcenter.src.util.EjbSetup.withContext;
import static com.dorviza.webcenter.src.util.EjbSetup.withContextNoReturn;
import static com.valvonex.wc.ejb.GeneralErrorTags.INVALIDPARAMETER_TAG;
import static com.valvonex.wc.ejb.GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG;

import com.dorviza.webcenter.assistedauthoring.DictionaryMgrTM;
import com.dorviza.webcenter.audittrail.HistoryVersionComment;
import com.dorviza.webcenter.dictionarysuggestions.DictionarySuggestions;
import com.dorviza.webcenter.dictionarysuggestions.DictionarySuggestionsDB;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryCreatedEvent;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryDeletedEvent;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryRequestCancelledEvent;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryWordAddedEvent;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryWordDeletedEvent;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryWordRejectedEvent;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryWordRequestedEvent;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.mail.EventHandlerBean;
import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.src.root.DocumentMgrTMBean;
import com.dorviza.webcenter.src.root.ProjectTMBean;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * Transactions are bean-managed, so the container opens none; methods that need one wrap their
 * work in withTransaction on the context's connection.
 */
@Stateless(name = "DictionaryMgrTM")
@LocalBean
@Remote(DictionaryMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)

public class DictionaryMgrTMBean implements DictionaryMgrTM {

    private final static Logger logger = LogMgr.getLogger(DictionaryMgrTMBean.class);

    /**
     * Sends the approval and rejection notifications from acceptSuggestion and rejectSuggestion.
     */
    @EJB
    private EventHandlerBean eventHandlerBean;

    /**
     * Every read and write of suggestion records in this bean goes through this object.
     */
    protected DictionarySuggestionsDB suggestionsDB = new DictionarySuggestionsDB();

    /**
     * Used both as the base name of the shared all.dic file and as the language argument when
     * loading pending words.
     */
    private static final String ALL_DIC_PATH = "all";
    /**
     * Replaces a word's suggestion array in spellCheck when that word already has a pending
     * request.
     */
    private static final String REQUESTED = "{requested}";
    private static final String DEFAULT = "default";
    private static final String CUSTOM = "custom";
    private static final String GLOBAL = "global";
    private static final String USER_NAME = "userName";
    private static final String CREATED_DATE = "createDate";
    private static final String IS_REQUESTED_BY_CURRENT_USER = "isRequestedByCurrentUser";
    private static final String OBJECT_ID = "objectId";
    /**
     * JSON key for the word-to-suggestions object in the spellCheck response; requestedWordsInfo
     * below keys the request details.
     */
    private static final String misspelledWord = "misspelledWord";
    private static final String requestedWordsInfo = "requestedWordsInfo";
    private static final String DIC_EXT = ".dic";
    private static final String AFF_EXT = ".aff";
    private static final String WORD = "word";
    private static final String NORMALIZEDWORD = "normalizedWord";
    private static final String LANGUAGE = "language";
    private static final String COMMENT = "comment";
    private static final String HOSTNAME = "hostname";
    /**
     * These four keys are typed Object, which Map.get accepts directly; Map.put needs a cast to
     * String, as in updateRequestData.
     */
    private static final Object APPROVAL_LANGUAGES = "languages";
    private static final Object SKIPPED_LANGUAGES = "skippedLanguages";
    private static final Object CONTEXTTYPE = "contextType";
    private static final Object CONTEXT = "context";
    private static final String ERROR = "error";
    /**
     * Upper bound, in characters, on a request's comma-separated languages string, checked by
     * validateLanguageLength.
     */
    private static final int MAX_LANGUAGE_LENGTH = 512;


    /**
     * Resolves user IDs to display names for responses and events.
     */
    protected UserDB user = new UserDB();

    @EJB private ProjectTMBean projectTMBean;
    @EJB private DocumentMgrTMBean documentMgrTMBean;
    @Inject private EventBusBean eventBusBean;

    /**
     * Integer codes stored as a suggestion record's status; fromValue returns null for a code that
     * has no constant.
     */
    public enum STATUS {
        PENDING(1), APPROVE(2), REJECT(3), AUTO_ADDED(4), DELETED(5), SKIPPED(6);

        private final int value;
        /**
         * Filled once in the static block below from values(), mapping each code to its constant,
         * e.g. 4 to AUTO_ADDED.
         */
        private static final Map<Integer, STATUS> valueToStatusMap;

        static {
            valueToStatusMap = new HashMap<>();

            for (STATUS status : STATUS.values()) {
                valueToStatusMap.put(status.getValue(), status);
            }
        }

        private STATUS(int value) {
            this.value = value;
        }

        public static STATUS fromValue(int value) {
            return valueToStatusMap.get(value);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Integer codes for a suggestion's type; this bean only ever writes GLOBAL (1). The reverse
     * map keeps the name valueToStatusMap.
     */
    public enum TYPE {
        GLOBAL(1), PERSONAL(2), COMMON(3);

        private final int value;
        private static final Map<Integer, TYPE> valueToStatusMap;

        static {
            valueToStatusMap = new HashMap<>();

            for (TYPE status : TYPE.values()) {
                valueToStatusMap.put(status.getValue(), status);
            }
        }

        private TYPE(int value) {
            this.value = value;
        }

        public static TYPE fromValue(int value) {
            return valueToStatusMap.get(value);
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * Returns JSON with misspelledWord and requestedWordsInfo objects, e.g.
     * {"misspelledWord":{"teh":["the"],"foo":["{requested}"]},"requestedWordsInfo":{"foo":{...}}}.
     * The language must be a bare file name; requireFileName throws otherwise.
     */
    public String spellCheck(final String language, String sentence, String loginUserID) {
        long startTime = System.currentTimeMillis();
        JsonObject response = new JsonObject();
        Gson gson = new Gson();

        // The check runs before any context is opened; Gson serializes the empty object as "{}".
        if (!checkForValue(sentence)) {
            // Return an empty JSON response if the sentence is empty.
            return gson.toJson(response);
        }

        return withContext((ctx, setupUtil) -> {
            // Construct the file names for the dictionary, affix, and custom dictionary.
            requireFileName(language);
            // The default and custom dictionaries share the name <language>.dic; only the
            // directory differs. The affix file exists only under default.
            String dicFileName = language + DIC_EXT;
            String affFileName = language + AFF_EXT;
            String customDicFileName = language + DIC_EXT;
            String allDicFileName = ALL_DIC_PATH + DIC_EXT;

            // Retrieve dictionary files from the file API.
            Optional<File> defaultDicFile = ctx.fileAPI().getDictionary(DEFAULT + File.separator + dicFileName);
            // Optional per-language custom list under custom/global.
            Optional<File> customDicFile = ctx.fileAPI().getDictionary(CUSTOM + File.separator + GLOBAL + File.separator + customDicFileName);
            // all.dic is shared by every language and holds words accepted regardless of language.
            Optional<File> allDicFile = ctx.fileAPI().getDictionary(CUSTOM + File.separator + GLOBAL + File.separator + allDicFileName);
            Optional<File> affFile = ctx.fileAPI().getDictionary(DEFAULT + File.separator + affFileName);

            // Check if the required dictionary and affix files are present.
            if (!defaultDicFile.isPresent() || !affFile.isPresent()) {
                // Only the default .dic and .aff are required; a missing custom or all file just
                // narrows the lookup in getSuggestions.
                logger.log(Level.WARNING, "Dictionary or AFF rule file not found");
                response.addProperty(ERROR, "Dictionary or AFF rule file not found");
                return gson.toJson(response);
            }

            // Get spelling suggestions using the provided dictionary files.
            Map<String, String[]> suggestions = getSuggestions(ctx, sentence, defaultDicFile, customDicFile, allDicFile);

            // Load suggested words from the database.
            List<String> dbSuggestions = suggestionsDB.loadSuggestedWords(ctx, DictionaryMgrTMBean.STATUS.PENDING.getValue(), language, ALL_DIC_PATH);

            // Keyed by word, holding the request details sent back under requestedWordsInfo.
            Map<String, JsonObject> requestedWordsData = new HashMap<>();

            // Loop through suggestions to check if any of them have been requested.
            for (Entry<String, String[]> entry : suggestions.entrySet()) {
                String word = entry.getKey();
                // dbSuggestions holds the words whose records are PENDING for this language and
                // the all path, so only flagged words that already have a request are rewritten.
                if (dbSuggestions.contains(word)) {
                    // An array because loadRequestedWordInfo accepts several statuses at once;
                    // here only PENDING is wanted.
                    int[] status = {STATUS.PENDING.getValue()};
                    DictionarySuggestions requestedWord = suggestionsDB.loadRequestedWordInfo(ctx, status, word, language);
                    // If no record is found, the word is still marked requested below but gets no
                    // entry in requestedWordsInfo.
                    if (requestedWord != null) {
                        JsonObject details = new JsonObject();
                        details.addProperty(USER_NAME, user.loadSimpleUserInfoById(ctx, requestedWord.getCreatorId()).getDisplayNameAndUserId());
                        details.addProperty(CREATED_DATE, requestedWord.getCreatedDate().toString());
                        details.addProperty(IS_REQUESTED_BY_CURRENT_USER, loginUserID.equals(requestedWord.getCreatorId()));
                        details.addProperty(OBJECT_ID, requestedWord.getObjectID());
                        requestedWordsData.put(word, details);
                    }
                    // The real suggestions are dropped, so the client sees only the requested
                    // marker for this word.
                    suggestions.put(word, new String[] { REQUESTED });
                }
            }

            // Each value array becomes a JSON array under its word.
            JsonObject suggestionsJson = new JsonObject();
            // Convert the suggestions to JSON format.
            for (Entry<String, String[]> entry : suggestions.entrySet()) {
                JsonArray jsonArray = new JsonArray();
                for (String suggestion : entry.getValue()) {
                    jsonArray.add(suggestion);
                }
                suggestionsJson.add(entry.getKey(), jsonArray);
            }

            JsonObject requestedWordsDataJson = new JsonObject();
            // Convert the requested words data to JSON format.
            requestedWordsData.forEach(requestedWordsDataJson::add);
            // Add both suggestions and requested words data to the response.
            response.add(misspelledWord, suggestionsJson);
            response.add(requestedWordsInfo, requestedWordsDataJson);
            String result = gson.toJson(response);
            // The measured span starts before the empty-sentence check, so it covers file lookup,
            // all suggestion passes and the database reads.
            long endTime = System.currentTimeMillis(); // Stop timing
            long duration = endTime - startTime; // Calculate duration
            logger.log(Level.FINE, "Hunspell full api total time: " + duration);
            return result;
        });
    }

    /**
     * Combines up to two Dictionary passes: default plus custom, then default plus all.dic over
     * the words the first pass still flagged. Returns a map from flagged word to suggestions; an
     * empty map means nothing was flagged.
     */
    private Map<String, String[]> getSuggestions(AppContext ctx, String sentence, Optional<File> defaultDicFile, Optional<File> customDicFile,
                                                 Optional<File> allDicFile) {
        Dictionary dictionary = Dictionary.getInstance();

        // If no custom or "all" dictionary files are available, use only the default dictionary for suggestions.
        if (!customDicFile.isPresent() && !allDicFile.isPresent() && defaultDicFile.isPresent()) {
            // Only the default dictionary exists, so a single pass runs with no extra word file
            // (null).
            return dictionary.spellSuggestion(ctx, sentence, removeExtension(defaultDicFile.get().getAbsolutePath()), null);
        }

        // Initialize a map to hold suggestions from the custom dictionary.
        Map<String, String[]> customSuggestions = new HashMap<>();
        // First pass: default plus per-language custom words. The result's keys are the words both
        // files failed to accept.
        if (customDicFile.isPresent() && defaultDicFile.isPresent()) {
            // Use the custom dictionary and default dictionary to get spelling suggestions.
            customSuggestions = dictionary.spellSuggestion(ctx, sentence, removeExtension(defaultDicFile.get().getAbsolutePath()),
                    customDicFile.get().getAbsolutePath());

            // Reconstruct the sentence without the words already flagged as correct by custom suggestions.
            sentence = String.join(" ", customSuggestions.keySet());
        }

        // Initialize a map to hold the combined suggestions.
        Map<String, String[]> suggestions = new HashMap<>();

        // Second pass over the narrowed sentence. If custom is absent but all.dic exists,
        // customSuggestions is empty and the original sentence is checked.
        if (allDicFile.isPresent() && defaultDicFile.isPresent()) {
            // Get suggestions from the "all" dictionary as well as the default dictionary.
            Map<String, String[]> allSuggestions = dictionary.spellSuggestion(ctx, sentence, removeExtension(defaultDicFile.get().getAbsolutePath()),
                    allDicFile.get().getAbsolutePath());

            // Combine suggestions from custom and "all" dictionaries, ensuring unique entries.
            for (String key : allSuggestions.keySet()) {
                // Only keys from the all.dic pass survive. For example, with "teh" and "foo"
                // flagged by the custom pass and only "teh" flagged again, "foo" is dropped as
                // accepted by all.dic.
                Set<String> combinedSet = new LinkedHashSet<>(Arrays.asList(customSuggestions.getOrDefault(key, new String[] {})));
                // Adding all suggestions from allSuggestions to ensure uniqueness
                combinedSet.addAll(Arrays.asList(allSuggestions.get(key)));

                // "{unknown}" is kept only when it is the sole entry. For example, custom
                // ["{unknown}"] and all ["the"] combine to ["the"].
                if (combinedSet.size() > 1) {
                    combinedSet.remove("{unknown}");
                }

                suggestions.put(key, combinedSet.toArray(new String[0]));
            }
        } else {
            // If "all" dictionary is not available, use suggestions from custom dictionary only.
            suggestions.putAll(customSuggestions);
        }

        return suggestions;
    }

    /**
     * Keeps the directory and base name, e.g. "/d/default/en_US.dic" becomes "/d/default/en_US",
     * which is the form passed to spellSuggestion.
     */
    private static String removeExtension(String filePath) {
        return FilenameUtils.getFullPath(filePath) + FilenameUtils.getBaseName(filePath);
    }

    /**
     * Accepts a name only if it equals its own last path segment, so "en_US" passes while
     * "../en_US" or "x/en_US" throws INVALIDPARAMETER. A null name passes through unchanged.
     */
    private static String requireFileName(String name) {
        if (name != null && !name.equals(FilenameUtils.getName(name))) {
            throw new WebCenterRemoteException(INVALIDPARAMETER_TAG, "Invalid dictionary name: " + name);
        }
        return name;
    }


    /**
     * Records a PENDING global request from the requestData keys word, language, comment,
     * contextType and context, and submits a requested event. The outer lambda returns true
     * regardless of the transaction's result.
     */
    public boolean addSuggestionToDB(String userID, Map<String,String> requestData, String loginId){
        return (boolean) withContext(ctx -> {

            withTransaction(logger, ctx.getConnection(), t -> {
                DictionarySuggestions dictionarySuggestions = new DictionarySuggestions();
                dictionarySuggestions.setWord(requestData.get(WORD));
                dictionarySuggestions.setModified(true);
                dictionarySuggestions.setLanguage(requestData.get(LANGUAGE));
                dictionarySuggestions.setComment(requestData.get(COMMENT));
                dictionarySuggestions.setType(TYPE.GLOBAL.getValue());
                dictionarySuggestions.setCreatorId(userID);
                dictionarySuggestions.setStatus(STATUS.PENDING.getValue());
                dictionarySuggestions.setContextType(requestData.get(CONTEXTTYPE));
                dictionarySuggestions.setSuggestionContext(requestData.get(CONTEXT));

                // Record IDs come from the site's ID generator, not from the word or language.
                String suggestionId = ctx.getIdGenerator().getNextDictionarySuggestionsID(ctx.getSiteID());

                Timestamp now = new Timestamp(System.currentTimeMillis());
                dictionarySuggestions.setCreatedDate(now);

                suggestionsDB.insert(ctx, suggestionId, dictionarySuggestions);
                // Submitted inside the transaction, after the insert, with the requester's display
                // name and the raw request data.
                eventBusBean.submitEvent(new DictionaryWordRequestedEvent(ctx, AccessControlMgr.getInstance().getOperator(loginId), new HistoryVersionComment(requestData.get(COMMENT)),
                        user.loadSimpleUserInfoById(ctx,userID).getDisplayNameAndUserId(), requestData));
                return true;
            });

            return true;
        });
    }

    /**
     * Counts records in PENDING status through the suggestions DB within a transaction.
     */
    public int getPendingWordRequestCount() throws SQLException {
        return (int) withContext(ctx -> {
            return  withTransaction(logger, ctx.getConnection(), t -> {

                return suggestionsDB.getPendingWordRequestCount(ctx, DictionaryMgrTMBean.STATUS.PENDING.getValue());

            });
        });
    }

    public List<DictionarySuggestions> getAllPendingWordRequest() throws SQLException {
        return withContext(ctx -> {
            return  withTransaction(logger, ctx.getConnection(), t -> {
                List<DictionarySuggestions> pendingRequest =  suggestionsDB.getAllPendingWordRequest(ctx,DictionaryMgrTMBean.STATUS.PENDING.getValue());
                // Newest request first, by creation date.
                pendingRequest.sort(Comparator.comparing(DictionarySuggestions::getCreatedDate).reversed());
                return pendingRequest;
            });
        });
    }

    /**
     * Marks the record named by requestData's objectId as deleted, then submits a cancelled event
     * naming the user userId resolves to.
     */
    public void deleteRequestedWord(Map<String,String> requestData, String loginId, String userId){
        withContextNoReturn(ctx -> {
            withTransaction(logger, ctx.getConnection(), t -> {
                suggestionsDB.markAsDeleted(ctx,requestData.get(OBJECT_ID));
                eventBusBean.submitEvent(new DictionaryRequestCancelledEvent(ctx, AccessControlMgr.getInstance().getOperator(loginId),
                        new HistoryVersionComment(requestData.get(COMMENT)),user.loadSimpleUserInfoById(ctx, userId).getDisplayNameAndUserId(), requestData));
                return true;
            });
        });
    }

    /**
     * Keys of newWordsList are language codes and values are the words to add. Returns only
     * languages with skipped words, e.g. {"en_US":["foo"]}; a language whose words were all added
     * is absent.
     */
    public Map<String, List<String>> addWordsToDictionary(Map<String, List<String>> newWordsList, String loginId, String versionComment) {
        // Created outside the lambda, so an empty input returns before any context is opened.
        Map<String,List<String>> skippedWordsMap = new HashMap<>();
        if (newWordsList.isEmpty()) {
            return Collections.emptyMap();
        }
        return withContext(ctx -> {
            List<String> skippedWords = null;
            for (Entry<String, List<String>> entry : newWordsList.entrySet()) {
                skippedWords = new ArrayList<>();
                String language = requireFileName(entry.getKey());
                List<String> words = entry.getValue();
                // A code equal to "all" in any case targets all.dic; others get their own file,
                // e.g. "ALL" to "all.dic" and "en_US" to "en_US.dic".
                String dictName = language.equalsIgnoreCase(ALL_DIC_PATH) ? ALL_DIC_PATH + DIC_EXT : language + DIC_EXT;
                dictName = CUSTOM + File.separator + GLOBAL + File.separator + dictName;

                Dictionary dictionary = Dictionary.getInstance();
                // Dictionary receives the event bus and comment, so any history for these words is
                // submitted from there, not from this method.
                skippedWords = dictionary.addWordsToDictionary(ctx, dictName, words, loginId, eventBusBean, versionComment);
                if(!skippedWords.isEmpty()){
                    skippedWordsMap.put(language, skippedWords);
                }
            }
            return skippedWordsMap;
        });
    }

    /**
     * Reads the comment from the first entry only, so requestData must hold at least one map. The
     * event gets null for language and result and the full list as its last argument.
     */
    public void logHistoryForAcceptedRequests(List<Map<String, String>> requestData, String loginId, String userID) {
        withContextNoReturn(ctx -> {
                eventBusBean.submitEvent(new DictionaryWordAddedEvent(ctx, AccessControlMgr.getInstance().getOperator(loginId),
                        new HistoryVersionComment(requestData.get(0).get(COMMENT)), user.loadSimpleUserInfoById(ctx,userID).getDisplayNameAndUserId(), null, null,requestData));
        });
    }

    /**
     * Loads the record by objectId and returns false if there is none. A non-empty languages value
     * sets APPROVE with those languages; otherwise the record becomes SKIPPED and stores
     * skippedLanguages. In both cases the notification is sent with the label "Approved".
     */
    public boolean acceptSuggestion(String userID, Map<String,String> requestData){
        return (boolean) withContext(ctx -> {
            return withTransaction(logger, ctx.getConnection(), t -> {
                DictionarySuggestions approvalWord = suggestionsDB.getRequestedWordInfoById(ctx, requestData.get(OBJECT_ID));
                if (approvalWord == null) {
                    logger.log(Level.WARNING, "Suggestion not found.");
                    return false;
                } else {
                    // updateRequestData writes languages as the kept codes joined by commas, so an
                    // entry whose codes were all skipped takes the else branch when checkForValue
                    // rejects it.
                    if(checkForValue(requestData.get(APPROVAL_LANGUAGES))){
                        approvalWord.setStatus(STATUS.APPROVE.getValue());
                        approvalWord.setApprovalLanguage(requestData.get(APPROVAL_LANGUAGES));                    }
                    else {
                        approvalWord.setStatus(STATUS.SKIPPED.getValue());
                        approvalWord.setApprovalLanguage(requestData.get(SKIPPED_LANGUAGES));
                    }
                    approvalWord.setApprovalComment(requestData.get(COMMENT));
                    approvalWord.setApproverId(userID);
                    // The stored word is replaced with normalizedWord, which updateRequestData
                    // sets to the possibly lowercased word.
                    approvalWord.setWord(requestData.get(NORMALIZEDWORD));

                    Timestamp now = new Timestamp(System.currentTimeMillis());
                    approvalWord.setApprovalDate(now);

                    // Update and notification run in the same transaction as the lookup.
                    suggestionsDB.update(ctx, approvalWord);
                    eventHandlerBean.notifyOnDictionaryWordApprovalState(ctx, approvalWord, "Approved",requestData.get(HOSTNAME));

                    return true;
                }
            });
        });
    }

    /**
     * Same lookup as acceptSuggestion, but the status is always REJECT and the word and languages
     * are left as stored.
     */
    public boolean rejectSuggestion(String userID, Map<String,String> requestData){
        return (boolean) withContext(ctx -> {
            return withTransaction(logger, ctx.getConnection(), t -> {
                DictionarySuggestions rejectionWord = suggestionsDB.getRequestedWordInfoById(ctx, requestData.get(OBJECT_ID));
                if (rejectionWord == null) {
                    logger.log(Level.WARNING, "Suggestion not found.");
                    return false;
                } else {
                    rejectionWord.setStatus(STATUS.REJECT.getValue());
                    rejectionWord.setApprovalComment(requestData.get(COMMENT));
                    rejectionWord.setApproverId(userID);
                    Timestamp now = new Timestamp(System.currentTimeMillis());
                    rejectionWord.setApprovalDate(now);

                    suggestionsDB.update(ctx, rejectionWord);
                    eventHandlerBean.notifyOnDictionaryWordApprovalState(ctx, rejectionWord, "Rejected",requestData.get(HOSTNAME));

                    return true;
                }
            });
        });
    }

    /**
     * Like logHistoryForAcceptedRequests, reads the comment from the first entry only, so the list
     * must not be empty.
     */
    public void logHistoryForRejectedRequests(List<Map<String, String>> requestData, String loginId, String userID) {
        withContextNoReturn(ctx -> {
            eventBusBean.submitEvent(new DictionaryWordRejectedEvent(ctx, AccessControlMgr.getInstance().getOperator(loginId),
                    new HistoryVersionComment(requestData.get(0).get(COMMENT)), user.loadSimpleUserInfoById(ctx,userID).getDisplayNameAndUserId(),requestData));
        });
    }

    /**
     * dictName is a full file name including .dic, e.g. "en_US.dic", resolved under custom/global.
     * Returns one string per line after the first, or an empty list when the file is missing.
     */
    public List<String> getAllWordsFromCustom(String dictName){
    return withContext(ctx -> {
        Optional<File> customDicFile = ctx.fileAPI().getDictionary(CUSTOM + File.separator + GLOBAL + File.separator + requireFileName(dictName));
        if(!customDicFile.isPresent()) {
            logger.log(Level.WARNING, "Custom dictionary file not found");
            return Collections.emptyList();
        }

        // Dictionary reports the file's charset, so words are decoded the way that class writes
        // them.
        Charset encoding = Dictionary.getInstance().getEncoding(customDicFile.get().getAbsolutePath());
        try (BufferedReader reader = java.nio.file.Files.newBufferedReader(customDicFile.get().toPath(), encoding)) {
            // The first line of a Hunspell .dic file is the word count, not a word.
            // createNewDictionary writes "0" there.
            return reader.lines()
                    .skip(1) // Skip the first line
                    .collect(Collectors.toList());
        } catch (IOException e) {
            throw new WebCenterRemoteException(UNKNOWNIOEXCEPTION_TAG, "Failed to read custom dictionary file", e);
        }
    });
    }

    /**
     * Maps each file's base name to its word lines, e.g. "en_US" to ["colour", ...]. Every file
     * the listing returns is read, with no extension filter. An absent listing yields an empty
     * map.
     */
    public Map<String, List<String>> getAllCustomDictionaryWords(){
        return withContext(ctx -> {
            Map<String, List<String>> customDictionaryWords = new HashMap<>();

            Optional<List<File>> customdictionaryFiles = ctx.fileAPI().getAllDictionaryFiles(CUSTOM + File.separator + GLOBAL);
            if (customdictionaryFiles.isPresent()) {
                for (File customDicFile : customdictionaryFiles.get()) {
                    // getAllWordsFromCustom opens its own context and validates the name again for
                    // each file.
                    customDictionaryWords.put(FilenameUtils.removeExtension(customDicFile.getName()), getAllWordsFromCustom(customDicFile.getName()));
                }
            } else {
                logger.log(Level.WARNING, "No dictionary files found in the global directory");
            }

            return customDictionaryWords;
        });
    }

    /**
     * wordList is comma-separated and not trimmed, so "a, b" yields "a" and " b". Returns
     * added_words, skipped_words and updated_words, the last being the file's full word list after
     * the write.
     */
    public Map<String, List<String>> addWordToDictionary(String langCode, String wordList, String comment, String loginId, String userID){
        Map<String, List<String>> result = new HashMap<>();
        List<String> words = new ArrayList<>(Arrays.asList(wordList.split(",")));
        // split drops trailing empty strings, so ",," gives an empty list and returns an empty
        // map, while "" gives one empty word and continues.
        if(words.isEmpty()){
            return result;
        }
        return withContext(ctx -> {
            String fileName = CUSTOM + File.separator + GLOBAL + File.separator + requireFileName(langCode) +DIC_EXT;

            Dictionary dictionary = Dictionary.getInstance();
            List<String> skippedWords = dictionary.addWordsToDictionary(ctx, fileName, words, loginId, eventBusBean, comment);
            // Added means every input word that Dictionary did not report as skipped; duplicates
            // in the input stay in both lists.
            List<String> addedWords = words.stream().filter(item -> !skippedWords.contains(item)).collect(Collectors.toList());
            result.put("added_words",addedWords);
            result.put("skipped_words", skippedWords);

            // Each added word gets its own AUTO_ADDED record; updateWordStatusToDB runs outside
            // any transaction opened here.
            for(String singleWord : addedWords){
                updateWordStatusToDB(langCode, singleWord, userID, comment, true);
            }
            if(!addedWords.isEmpty()){
                // The event is submitted only when something was added, and carries the result map
                // holding added_words and skipped_words.
                eventBusBean.submitEvent(new DictionaryWordAddedEvent(ctx, AccessControlMgr.getInstance().getOperator(loginId), new HistoryVersionComment(comment),
                        user.loadSimpleUserInfoById(ctx,userID).getDisplayNameAndUserId(),langCode, result, null));
            }

            // Re-read after the write, so the caller sees the file as it now stands.
            result.put("updated_words",getAllWordsFromCustom(langCode+DIC_EXT));
            return result;
        });
    }

    /**
     * With isAdded, inserts a new record describing a direct admin addition. Otherwise it updates
     * the word's existing AUTO_ADDED or APPROVE record to DELETED. The approval fields are set the
     * same way in both cases.
     */
    private void updateWordStatusToDB(String language, String word, String userID, String comment, boolean isAdded) {
        withContextNoReturn(ctx -> {
            DictionarySuggestions dictionarySuggestions = null;
            Timestamp now = new Timestamp(System.currentTimeMillis());
            String suggestionId = ctx.getIdGenerator().getNextDictionarySuggestionsID(ctx.getSiteID());

            if (isAdded) {
                dictionarySuggestions = new DictionarySuggestions();
                dictionarySuggestions.setWord(word);
                dictionarySuggestions.setLanguage(language);
                dictionarySuggestions.setType(TYPE.GLOBAL.getValue());
                dictionarySuggestions.setCreatorId(userID);
                dictionarySuggestions.setComment(comment);
                dictionarySuggestions.setCreatedDate(now);

                // A word without a value is recorded as SKIPPED instead of AUTO_ADDED.
                if (checkForValue(word)) {
                    dictionarySuggestions.setStatus(STATUS.AUTO_ADDED.getValue());
                } else {
                    dictionarySuggestions.setStatus(STATUS.SKIPPED.getValue());
                }
            } else {
                // For a removal, the record with status AUTO_ADDED or APPROVE is loaded for this
                // word and language and marked DELETED. A word without one has nothing to mark.
                int[] status = {STATUS.AUTO_ADDED.getValue(), STATUS.APPROVE.getValue()};
                dictionarySuggestions = suggestionsDB.loadRequestedWordInfo(ctx, status, word, language);
                if (dictionarySuggestions == null) {
                    return;
                }
                dictionarySuggestions.setStatus(STATUS.DELETED.getValue());
            }

            // For a removal these fields overwrite the original approver, date and comment with
            // the removing user's.
            dictionarySuggestions.setModified(true);
            dictionarySuggestions.setApprovalDate(now);
            dictionarySuggestions.setApprovalComment(comment);
            dictionarySuggestions.setApproverId(userID);
            dictionarySuggestions.setApprovalLanguage(language);
            // Addition inserts under the freshly generated ID; removal updates the loaded record
            // in place.
            if(isAdded){
                suggestionsDB.insert(ctx, suggestionId, dictionarySuggestions);
            }else{
                suggestionsDB.update(ctx, dictionarySuggestions);
            }
        });
    }


    /**
     * With both values present, removes the word from custom/global/<langCode>.dic, marks its
     * record DELETED, submits a deleted event and returns the updated word list. Otherwise nothing
     * changes and the current list is returned.
     */
    public List<String> removeWordFromDictionary(String langCode, String word, String comment, String loginId, String userID){
        if(checkForValue(word) && checkForValue(langCode)){
            return withContext(ctx -> {
                String fileName = CUSTOM + File.separator + GLOBAL + File.separator + requireFileName(langCode) + DIC_EXT;

                Dictionary dictionary = Dictionary.getInstance();
                dictionary.removeWordFromDictionary(ctx, fileName, word);

                // The file is edited before the record is updated, so a word with no AUTO_ADDED or
                // APPROVE record is still removed from the file.
                updateWordStatusToDB(langCode, word, userID, comment, false);
                eventBusBean.submitEvent(new DictionaryWordDeletedEvent(ctx, AccessControlMgr.getInstance().getOperator(loginId),
                        new HistoryVersionComment(comment), langCode, word));

                return getAllWordsFromCustom(langCode+DIC_EXT);
            });
        }
        else{
            return getAllWordsFromCustom(langCode+DIC_EXT);
        }
    }

    /**
     * Lists languages that have a default .dic but no custom file yet. For example, default
     * en_US.dic, de_DE.dic and en_US.aff with custom en_US.dic give ["de_DE"].
     */
    public List<String> getNewDictionaryOptions() {
        return withContext(ctx -> {
            List<String> customFileNames = new ArrayList<>();

            List<String> defaultFileNames = new ArrayList<>();

            Optional<List<File>> customdictionaryFiles = ctx.fileAPI().getAllDictionaryFiles(CUSTOM + File.separator + GLOBAL);
            if (customdictionaryFiles.isPresent()) {
                for (File customDicFile : customdictionaryFiles.get()) {
                    customFileNames.add(org.apache.commons.io.FilenameUtils.removeExtension(customDicFile.getName()));
                }
            }

            Optional<List<File>> defaultdictionaryFiles = ctx.fileAPI().getAllDictionaryFiles(DEFAULT);
            if (defaultdictionaryFiles.isPresent()) {
                for (File defaultDicFile : defaultdictionaryFiles.get()) {
                    if (defaultDicFile.getName().endsWith(DIC_EXT)) {
                        defaultFileNames.add(org.apache.commons.io.FilenameUtils.removeExtension(defaultDicFile.getName()));
                    }
                }
            }

            // Custom names are taken from every file in custom/global without an extension check,
            // and every default name matching one of them is removed.
            defaultFileNames.removeAll(customFileNames);

            return defaultFileNames;
        });
    }

    /**
     * Lists the base names of default .dic files only, so .aff files are left out.
     */
    public List<String> getDefaultDictionaryOptions(){
        return withContext(ctx -> {

            List<String> defaultFileNames = new ArrayList<>();

            Optional<List<File>> defaultdictionaryFiles = ctx.fileAPI().getAllDictionaryFiles(DEFAULT);
            if (defaultdictionaryFiles.isPresent()) {
                for (File defaultDicFile : defaultdictionaryFiles.get()) {
                    if (defaultDicFile.getName().endsWith(DIC_EXT)) {
                        defaultFileNames.add(org.apache.commons.io.FilenameUtils.removeExtension(defaultDicFile.getName()));
                    }
                }
            }

            return defaultFileNames;
        });
    }

    /**
     * langCodeList is comma-separated and not trimmed, so "en_US, de_DE" produces " de_DE.dic". A
     * code that requireFileName rejects throws mid-loop, and files created for earlier codes
     * remain.
     */
    public Map<String, List<String>> createNewDictionary(String langCodeList, String comment, String loginId){
        return withContext(ctx -> {
            String[] langCodes = langCodeList.split(",");
            for(String langCode : langCodes) {
                String fileName = CUSTOM + File.separator + GLOBAL + File.separator + requireFileName(langCode) + DIC_EXT;

                Optional<File> dicFile = ctx.fileAPI().getDictionary(fileName);
                // An existing file is kept with its words; it only logs a warning.
                if (dicFile.isPresent()) {
                    logger.log(Level.WARNING, "Dictionary file is already present");
                    continue;
                }
                dicFile = ctx.fileAPI().createDictionary(fileName);
                try (OutputStream outputStream = new FileOutputStream(dicFile.get())) {
                    // A single line "0" in UTF-8: the word-count header that getAllWordsFromCustom
                    // skips, so a new dictionary lists no words.
                    IOUtils.writeLines(Arrays.asList("0"), System.lineSeparator(), outputStream, StandardCharsets.UTF_8);
                }
                // One created event for each new file; codes skipped as already present produce
                // none.
                eventBusBean.submitEvent(new DictionaryCreatedEvent(ctx, AccessControlMgr.getInstance().getOperator(loginId), new HistoryVersionComment(comment), langCode));
            }
            return getAllCustomDictionaryWords();
        });
    }

    /**
     * Deletes custom/global/<langCode>.dic and submits a deleted event. A missing file only logs a
     * warning, with no event. Both paths return the remaining custom dictionaries with their
     * words.
     */
    public Map<String, List<String>> deleteDictionary(String langCode, String comment, String loginId){
        return withContext(ctx -> {
            String fileName = CUSTOM + File.separator + GLOBAL + File.separator + requireFileName(langCode) + DIC_EXT;

            Optional<File> dicFile = ctx.fileAPI().getDictionary(fileName);
            if (dicFile.isPresent()) {
                try {
                    java.nio.file.Files.delete(dicFile.get().toPath());
                    eventBusBean.submitEvent(new DictionaryDeletedEvent(ctx, AccessControlMgr.getInstance().getOperator(loginId), new HistoryVersionComment(comment), langCode));
                    return getAllCustomDictionaryWords();
                } catch (IOException e) {
                    // Wraps the I/O failure as UNKNOWNIOEXCEPTION; no event is submitted in that
                    // case.
                    throw new WebCenterRemoteException(UNKNOWNIOEXCEPTION_TAG, "Failed to delete dictionary file: " + fileName, e);
                }
            } else {
                logger.log(Level.WARNING, "Dictionary file not found: " + fileName);
                return getAllCustomDictionaryWords();
            }
        });
    }

    /**
     * A missing languages value passes; one over 512 characters aborts the whole list before any
     * map is built.
     */
    private void validateLanguageLength(List<Map<String, String>> requestData) {
        for (Map<String, String> item : requestData) {
            String languages = item.get(APPROVAL_LANGUAGES);
            if (languages != null && languages.length() > MAX_LANGUAGE_LENGTH) {
                throw new WebCenterRemoteException(INVALIDPARAMETER_TAG,
                        "Language field exceeds the maximum allowed length of " + MAX_LANGUAGE_LENGTH + " characters.");
            }
        }
    }

    /**
     * Groups approved words by language, one list per code in each entry's comma-separated
     * languages. For example, [{word:" Foo
     * ",languages:"en_US,de_DE"},{word:"foo",languages:"en_US"}] with isLowerCase gives
     * {en_US:[foo], de_DE:[foo]}. Each entry needs both word and languages.
     */
    public Map<String, List<String>> createNewWordsList(List<Map<String, String>> requestData, boolean isLowerCase) {
        validateLanguageLength(requestData);

        Map<String, List<String>> newWordsList = new HashMap<>();
        for (Map<String, String> suggestionData : requestData) {
            // Trimming and optional lowercasing happen before the duplicate check, so " Foo " and
            // "foo" count as one word when lowercasing.
            String text = suggestionData.get(WORD).trim();
            if(isLowerCase){
                text = text.toLowerCase();
            }
            String[] languages = suggestionData.get(APPROVAL_LANGUAGES).split(",");
            for (String lang : languages) {
                List<String> words = newWordsList.computeIfAbsent(lang, k -> new ArrayList<>());
                if (!words.contains(text)) {
                    words.add(text);
                }
            }
        }
        return newWordsList;
    }

    /**
     * Mutates each request map in place: languages keeps only the codes where the word was not
     * skipped, skippedLanguages gets the rest, and normalizedWord gets the compared word. Every
     * entry is then passed to acceptSuggestion, but only entries with a kept language are
     * returned.
     */
    public List<Map<String, String>> updateRequestData(List<Map<String, String>> requestData, Map<String, List<String>> skippedWords, String userId, boolean isLowerCase) {
        List<Map<String, String>> modifiedRequestData = new ArrayList<>();

        for (Map<String, String> suggestionData : requestData) {
            // Lowercased but not trimmed, so this form is what gets matched against the skipped
            // lists and stored as normalizedWord.
            String word = isLowerCase ? suggestionData.get(WORD).toLowerCase() : suggestionData.get(WORD);
            List<String> languagesList = new ArrayList<>(Arrays.asList(suggestionData.get(APPROVAL_LANGUAGES).split(",")));

            // Example: word "foo", languages "en_US,de_DE" and skipped {de_DE:[foo]} give
            // languages "en_US" and skippedLanguages "de_DE".
            List<String> updatedLanguages = languagesList.stream()
                    .filter(lang -> !isSkippedWord(lang, word, skippedWords))
                    .collect(Collectors.toList());

            List<String> skippedLanguages = languagesList.stream()
                    .filter(lang -> isSkippedWord(lang, word, skippedWords))
                    .collect(Collectors.toList());

            String updatedLanguagesString = String.join(",", updatedLanguages);
            suggestionData.put((String) APPROVAL_LANGUAGES, updatedLanguagesString);

            String skippedLanguagesString = String.join(",", skippedLanguages);
            suggestionData.put((String) SKIPPED_LANGUAGES, skippedLanguagesString);

            suggestionData.put(NORMALIZEDWORD, word);

            if (!updatedLanguages.isEmpty()) {
                modifiedRequestData.add(suggestionData);
            }

            // Runs for every entry, including those left out of the result, so their records are
            // also updated, with each call in its own transaction.
            acceptSuggestion(userId, suggestionData);
        }

        return modifiedRequestData;
    }

    /**
     * True only if the language has a skipped list that contains this exact word; a language
     * missing from the map counts as not skipped.
     */
    private boolean isSkippedWord(String lang, String word, Map<String, List<String>> skippedWords) {
        List<String> skippedList = skippedWords.get(lang);
        return skippedList != null && skippedList.contains(word);
    }

    /**
     * Looks up the word's AUTO_ADDED or APPROVE record for dictCode, used as the language. Returns
     * null if none exists; otherwise adds the status name and the creator's and approver's display
     * names.
     */
    public DictionarySuggestions getCustomDictionaryWordInfo(String word, String dictCode){
        return withContext(ctx -> {
            DictionarySuggestions wordInfo = new DictionarySuggestions();
            int[] status = {STATUS.AUTO_ADDED.getValue(), STATUS.APPROVE.getValue()};
            wordInfo = suggestionsDB.loadRequestedWordInfo(ctx, status, word, dictCode);
            if (wordInfo == null) {
                return null;
            }
            // Only the two queried statuses can be loaded, so the name set is "AUTO_ADDED" or
            // "APPROVE".
            wordInfo.setWordStatus(STATUS.fromValue(wordInfo.getStatus()).toString());
            wordInfo.setCreatorName(user.loadSimpleUserInfoById(ctx, wordInfo.getCreatorId()).getDisplayNameAndUserId());
            wordInfo.setApproverName(user.loadSimpleUserInfoById(ctx, wordInfo.getApproverId()).getDisplayNameAndUserId());
            return wordInfo;
        });
    }

}
