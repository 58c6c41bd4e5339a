/*
 * Turns each kind of dictionary event into a history text and stores it as a system history
 * record. Every handler hands a lambda to executewithinTransaction from GenericHistoryListener.
 * That lambda receives the context and a writer util and returns the message builder. It gets that
 * builder either from the util's generic created or deleted wording or from getCustomMessage,
 * where the handler appends fields from the event and its request maps. The handlers share no
 * state; the string constants are the map keys they read.
 */
package com.dorviza.webcenter.history;

import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryCreatedEvent;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryDeletedEvent;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryEvent;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryRequestCancelledEvent;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryWordAddedEvent;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryWordDeletedEvent;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryWordRejectedEvent;
import com.dorviza.webcenter.eventbus.event.dictionary.DictionaryWordRequestedEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllDictionaryEvents;
import com.dorviza.webcenter.src.root.assistedauthoring.Dictionary;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.Map;

/**
 * Bean-managed transactions mean the EJB container opens none for these methods; the transaction
 * comes from TransactionUtil.withTransaction inside executewithinTransaction.
 */
@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.BEAN)
public class DictionaryHistoryListener extends EventBusWatcherAllDictionaryEvents implements GenericHistoryListener<DictionaryEvent, Dictionary> {

	/**
	 * Keys into the per-request maps of getRequestedData: LANGUAGE is read from the single map of
	 * the requested and cancelled events, LANGUAGES from the list entries of the added and
	 * rejected events.
	 */
	private static final String WORD = "word";
	private static final String LANGUAGE = "language";
	private static final String LANGUAGES = "languages";
	private static final String REQUESTOR = "requestor";
	private static final String REQUESTED_COMMENT = "requestedComment";
	private static final String COMMENT = "comment";
	private static final String SKIPPED_LANGUAGES = "skippedLanguages";
	/**
	 * Keys into getAddedWords, whose two values are each joined with commas into one quoted
	 * string.
	 */
	private static final String ADDED_WORDS = "added_words";
	private static final String SKIPPED_WORDS = "skipped_words";
	/**
	 * Read only from the cancelled request's map, as the requestor; the cancelling user comes from
	 * event.getUserName instead.
	 */
	private static final String USERNAME = "userName";

	@Override
	public String getHistoryTypeLabel(DictionaryEvent event) {
		// The same label is returned for every dictionary event and is passed on as the history
		// type label.
		return "Dictionary";
	}

	@Override
	public void onDictionaryCreatedEvent(DictionaryCreatedEvent event) {
		// Creation and deletion use the util's generic wording built from the dictionary name
		// alone.
		executewithinTransaction(event, (ctx, util) -> util.getGenericCreatedString(event.getDictionaryName()));
	}

	@Override
	public void onDictionaryDeletedEvent(DictionaryDeletedEvent event) {
		executewithinTransaction(event, (ctx, util) -> util.getGenericDeletedString(event.getDictionaryName()));
	}

	@Override
	public void onDictionaryWordAddedEvent(DictionaryWordAddedEvent event) {
		executewithinTransaction(event, (ctx, util) -> util.getCustomMessage(hsb -> {

			// A direct addition is recognised by a non-empty added-words map plus a dictionary
			// name; only otherwise is the request list examined, and when neither holds nothing is
			// appended.
			if(event.getAddedWords() != null && !event.getAddedWords().isEmpty() && event.getDictionaryName() != null) {
				if(!event.getAddedWords().get(ADDED_WORDS).isEmpty()) {
					// For example, added words cat and dog give a new line reading Word Added:
					// "cat,dog"; followed by a space.
					String addedWord = String.join(",", event.getAddedWords().get(ADDED_WORDS));
					hsb.addNewLine().append("Word Added: \"").append(addedWord).append("\"; ");
				}
				if(!event.getAddedWords().get(SKIPPED_WORDS).isEmpty()) {
					String skippedWord = String.join(",", event.getAddedWords().get(SKIPPED_WORDS));
					hsb.addNewLine().append("Word Skipped: \"").append(skippedWord).append("\"; ");
				}
				// Dictionary and adder are written even when both word lists are empty.
				hsb.addNewLine().append("Dictionary: ").append(event.getDictionaryName()).append("; ");
				hsb.append("Added by: ").append(event.getUserName()).append(";");
			} else if(event.getRequestedData() != null && !event.getRequestedData().isEmpty()) {
				//Add event was triggered by a word request
				hsb.append("Words added:");
				// Each approved request gets its own line; the dictionary and skipped-dictionary
				// parts are left out when their values are empty, while the remaining fields are
				// always written.
				for(Map<String, String> suggestionData : event.getRequestedData()) {
					hsb.addNewLine().append("Word: \"").append(suggestionData.get(WORD)).append("\"; ");
					if(!suggestionData.get(LANGUAGES).isEmpty()) {
						hsb.append("Dictionary: ").append(suggestionData.get(LANGUAGES)).append("; ");
					}
					if(!suggestionData.get(SKIPPED_LANGUAGES).isEmpty()) {
						hsb.append("Skipped dictionary: ").append(suggestionData.get(SKIPPED_LANGUAGES)).append("; ");
					}
					hsb.append("Requested by: ").append(suggestionData.get(REQUESTOR)).append("; ");
					// The approver is the event's user, so it is the same on every line.
					hsb.append("Approved by: ").append(event.getUserName()).append("; ");
					hsb.append("Request comment: ").append(suggestionData.get(REQUESTED_COMMENT)).append("; ");
					hsb.append("Approval comment: ").append(suggestionData.get(COMMENT)).append(";");
				}
			}
		}));
	}

	@Override
	public void onDictionaryWordDeletedEvent(DictionaryWordDeletedEvent event) {
		executewithinTransaction(event, (ctx, util) -> util.getCustomMessage(hsb -> {
			// Builds a single line, e.g. deleting foo from dictionary en yields: Word "foo"
			// removed from dictionary: en.
			hsb.append("Word ").append("\"").append(event.getDeletedWord()).append("\"").append(" removed from dictionary: ").append(event.getDictionaryName());
		}));

	}

	@Override
	public void onDictionaryWordRejectedEvent(DictionaryWordRejectedEvent event) {
		executewithinTransaction(event, (ctx, util) -> util.getCustomMessage(hsb -> {
			hsb.append("Words rejected:");
			// Every field is written for each rejected request, without the empty-value checks of
			// the add path.
			for(Map<String, String> suggestionData : event.getRequestedData()) {
				hsb.addNewLine().append("Word: \"").append(suggestionData.get(WORD)).append("\"; ");
				hsb.append("Dictionary: ").append(suggestionData.get(LANGUAGES)).append("; ");
				hsb.append("Requested by: ").append(suggestionData.get(REQUESTOR)).append("; ");
				hsb.append("Rejected by: ").append(event.getUserName()).append("; ");
				hsb.append("Request comment: ").append(suggestionData.get(REQUESTED_COMMENT)).append("; ");
				hsb.append("Reject comment: ").append(suggestionData.get(COMMENT)).append(";");
			}
		}));
	}

	@Override
	public void onDictionaryWordRequestedEvent(DictionaryWordRequestedEvent event) {
		executewithinTransaction(event, (ctx, util) -> util.getCustomMessage(hsb -> {
			// A single request map rather than a list; the requestor written is the event's user.
			final Map<String, String> requestData = event.getRequestedData();
			hsb.append("Word requested:").addNewLine();
			hsb.append("Word: \"").append(requestData.get(WORD)).append("\"; ");
			hsb.append("Dictionary: ").append(requestData.get(LANGUAGE)).append("; ");
			hsb.append("Requested by: ").append(event.getUserName()).append("; ");
			hsb.append("Request comment: ").append(requestData.get(COMMENT)).append("; ");
		}));
	}

	@Override
	public void onDictionaryRequestCancelledEvent(DictionaryRequestCancelledEvent event) {
		executewithinTransaction(event, (ctx, util) -> util.getCustomMessage(hsb -> {
			Map<String, String> requestData = event.getRequestedData();
			// The requestor comes from the map's userName key, while the canceller is the event's
			// user.
			hsb.append("Word request cancelled:").addNewLine();
			hsb.append("Word: \"").append(requestData.get(WORD)).append("\"; ");
			hsb.append("Dictionary: ").append(requestData.get(LANGUAGE)).append("; ");
			hsb.append("Requested by: ").append(requestData.get(USERNAME)).append("; ");
			hsb.append("Cancelled by: ").append(event.getUserName()).append("; ");
			hsb.append("Cancel comment: ").append(requestData.get(COMMENT)).append("; ");
		}));
	}

}
