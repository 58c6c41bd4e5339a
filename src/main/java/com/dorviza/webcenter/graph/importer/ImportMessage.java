/*
 * Immutable event record made through its nested Builder: builder(event) fixes the event, the
 * message, source and target setters chain by returning the same builder, and build() copies the
 * builder's four values into final fields. Any part not set on the builder stays null in the
 * message, as with the short ImportListener forms.
 */
package com.dorviza.webcenter.graph.importer;

import com.dorviza.webcenter.graph.EntityReference;

import java.io.Serializable;

/**
 * One import event as it is queued for, and polled by, the client.
 */
public class ImportMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ImportEvent event;
	private final String message;
	private final EntityReference source;
	private final EntityReference target;

	private ImportMessage(Builder builder) {
		event = builder.event;
		message = builder.message;
		source = builder.source;
		target = builder.target;
	}

	public static Builder builder(ImportEvent event) {
		return new Builder(event);
	}

	public ImportEvent getEvent() {
		return event;
	}

	public String getMessage() {
		return message;
	}

	public EntityReference getSource() {
		return source;
	}

	public EntityReference getTarget() {
		return target;
	}

	public static class Builder {
		private final ImportEvent event;
		private String message;
		private EntityReference source;
		private EntityReference target;

		private Builder(ImportEvent event) {
			this.event = event;
		}

		public Builder message(String message) {
			this.message = message;
			return this;
		}

		public Builder source(EntityReference source) {
			this.source = source;
			return this;
		}

		public Builder target(EntityReference target) {
			this.target = target;
			return this;
		}

		/**
		 * Each call makes a new message from the builder's current values, so setter calls made
		 * after build() do not change messages already built.
		 */
		public ImportMessage build() {
			return new ImportMessage(this);
		}
	}
}
