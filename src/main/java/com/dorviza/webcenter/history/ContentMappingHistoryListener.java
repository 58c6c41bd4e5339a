/*
 * Records history entries for content mapping create, change and delete events. Each handler runs
 * inside executewithinTransaction and builds a custom message. The message is a title line naming
 * the mapping type in title case, followed by the formatter's text added one line at a time.
 * Changes list the old definition under "From:" and the new one under "To:".
 */
package com.dorviza.webcenter.history;

import com.dorviza.webcenter.contentmapping.pojo.ContentMapping;
import com.dorviza.webcenter.eventbus.event.contentmapping.ContentMappingChangedEvent;
import com.dorviza.webcenter.eventbus.event.contentmapping.ContentMappingCreatedEvent;
import com.dorviza.webcenter.eventbus.event.contentmapping.ContentMappingDeletedEvent;
import com.dorviza.webcenter.eventbus.event.contentmapping.ContentMappingEvent;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllContentMappingEvents;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless
@LocalBean
@TransactionManagement(value = TransactionManagementType.BEAN)
public class ContentMappingHistoryListener extends EventBusWatcherAllContentMappingEvents
        implements GenericHistoryListener<ContentMappingEvent, ContentMapping> {

	@Override
	public String getHistoryTypeLabel(final ContentMappingEvent event) {
		return "ContentMapping";
	}

	@Override
	public void onContentMappingChangedEvent(final ContentMappingChangedEvent event) {
		executewithinTransaction(event, (ctx, util) -> util.getCustomMessage(hsb -> {

			// quick null filter
			if (event.getOldContentMapping() == null || event.getNewContentMapping() == null || event.getNewContentMapping().getType() == null) {
				// Returning here writes no lines into the custom message.
				return;
			}

			//add the title
			var typeTitle = ContentMappingHistoryFormatter.toTitleCase(event.getNewContentMapping().getType().name());
			hsb.append("Content Mapping  \"").append(typeTitle).append("\" was changed").addNewLine();

			// format old, new now we are safe
			var oldFormatted = ContentMappingHistoryFormatter.format(event.getOldContentMapping());
			var newFormatted = ContentMappingHistoryFormatter.format(event.getNewContentMapping());

			// and add lines: From | To
			hsb.append("From:").addNewLine();
			// The formatter ends lines with System.lineSeparator, so an optional CR before LF
			// covers both separators; blank pieces are dropped so each real line gets exactly one
			// addNewLine.
			for (String ln : oldFormatted.split("\\r?\\n")) {
				if (!ln.isEmpty()){
					hsb.append(ln).addNewLine();
				}
			}

			hsb.append("To:").addNewLine();
			// Same splitting as the old side, so both halves line up line for line.
			for (String ln : newFormatted.split("\\r?\\n")) {
				if (!ln.isEmpty()){
					hsb.append(ln).addNewLine();
				}
			}

		}));
	}

	@Override
	public void onContentMappingCreatedEvent(final ContentMappingCreatedEvent event) {
		executewithinTransaction(event, (ctx, util) -> util.getCustomMessage(hsb -> {

			// Both checks are needed because the title calls getType().name(); without them this
			// would throw inside the transaction.
			if (event.getContentMapping() == null || event.getContentMapping().getType() == null) {
				return;
			}

			var typeTitle = ContentMappingHistoryFormatter.toTitleCase(event.getContentMapping().getType().name());
			hsb.append("New Content Mapping  \"").append(typeTitle).append("\" was created").addNewLine();

			var formatted = ContentMappingHistoryFormatter.format(event.getContentMapping());
			// Splits the formatted text the same way as the change handler, skipping empty lines.
			for (String ln : formatted.split("\\r?\\n")) {
				if (!ln.isEmpty()){
					hsb.append(ln).addNewLine();
				}
			}

		}));
	}

	@Override
	public void onContentMappingDeletedEvent(final ContentMappingDeletedEvent event) {
		executewithinTransaction(event, (ctx, util) -> util.getCustomMessage(hsb -> {

			// Same guard as creation, since the deleted mapping's type also feeds the title.
			if (event.getContentMapping() == null || event.getContentMapping().getType() == null) {
				return;
			}

			var typeTitle = ContentMappingHistoryFormatter.toTitleCase(event.getContentMapping().getType().name());
			hsb.append("Content Mapping  \"").append(typeTitle).append("\" was deleted").addNewLine();

			var formatted = ContentMappingHistoryFormatter.format(event.getContentMapping());
			for (String ln : formatted.split("\\r?\\n")) {
				if (!ln.isEmpty()){
					hsb.append(ln).addNewLine();
				}
			}

		}));
	}

}
