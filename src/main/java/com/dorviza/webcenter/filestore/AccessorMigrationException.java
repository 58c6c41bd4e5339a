package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.filestore.MigrationAction.ExceptionWrapper;
import com.dorviza.webcenter.filestore.MigrationAction.MigrationType;
import com.dorviza.webcenter.gson.GSONProvider;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * Holds the details of one or more exceptions that occurred during an {@link AccessorMigration}.
 */

public final class AccessorMigrationException {
	private static final class JSONKeys {
		private static final String ERROR_MESSAGE = "errorMessage";
		private static final String DETAILS = "details";
	}

	private final List<ExceptionDetails> exceptionDetails;

	public static AccessorMigrationException fromJSON(String jsonString) {
		/**
		 * The data is parsed as ExceptionDetails[] (the current format); if that fails, it is read as a single JSONObject.
		 * Such a JSONObject need not have any fields in common with {@link ExceptionDetails},
		 * so it is read from a different set of JSON keys.
		 */
		try {
			// The current format is a JSON array of ExceptionDetails, as written by toJSON(); a
			// single object or other non-array input makes Gson throw JsonSyntaxException.
			return new AccessorMigrationException(Arrays.asList(GSONProvider.gson.fromJson(jsonString, ExceptionDetails[].class)), false);
		} catch (JsonSyntaxException e) {
			// Not a list of ExceptionDetails: read it as a single JSONObject
			final JSONObject json = new JSONObject(jsonString);
			// The single-object form is always typed RemoteFile. The message comes from
			// "errorMessage", else from "tag", else from the rendered UNKNOWN_EXCEPTION tag;
			// "details" may be absent and then stays null.
			return new AccessorMigrationException(MigrationType.RemoteFile, json.optString(
					JSONKeys.ERROR_MESSAGE,
					json.optString("tag", GeneralErrorTags.UNKNOWN_EXCEPTION.render(null))), json.optString(JSONKeys.DETAILS, null));
		}

	}

	public AccessorMigrationException(MigrationType type, ErrorTag errorTag, @Nullable String details) {
		this(type, errorTag.render(null), details);
	}

	public AccessorMigrationException(MigrationType type, String errorMessage, @Nullable String details) {
		this(Arrays.asList(new ExceptionDetails(type,errorMessage,details, Collections.emptyList())),false);
	}

	public AccessorMigrationException(List<ExceptionWrapper> exceptions){
		this(exceptions.stream().map(ExceptionDetails::new).collect(Collectors.toList()),false);
	}

	/**
	 * The boolean is never read. It only gives this constructor a signature distinct from the
	 * public List<ExceptionWrapper> one, because both lists erase to List and would otherwise
	 * clash.
	 */
	private AccessorMigrationException(List<ExceptionDetails> details, boolean dummy){

		this.exceptionDetails=details;
	}

	/**
	 * Serializes this migration error to a {@link String} representation of a JSON array,
	 * from which a {@link com.dorviza.webcenter.filestore.AccessorMigrationException}
	 * can later be recreated using {@link AccessorMigrationException#fromJSON(String)}
	 *
	 * @return A JSON array representing this migration error.
	 */
	public String toJSON(){
		return GSONProvider.gson.toJson(exceptionDetails);
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof AccessorMigrationException))
			return false;
		final AccessorMigrationException other=(AccessorMigrationException)obj;
		return Objects.equals(this.exceptionDetails, other.exceptionDetails);
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.exceptionDetails);
	}

	/**
	 * Gson reads and writes these fields by name, so renaming a field changes the JSON keys that
	 * fromJSON expects.
	 */
	private static class ExceptionDetails {
		private ExceptionDetails(MigrationType type, String errorMessage, String details, List<String> affectedFilePointerIDs){
			this.type=type;
			this.errorMessage=errorMessage;
			this.details=details;
			this.affectedFilePointerIDs=affectedFilePointerIDs;
		}

		/**
		 * Gives Gson a no-argument constructor to instantiate through when it reads
		 * ExceptionDetails[].
		 */
		public ExceptionDetails(){}

		private ExceptionDetails(ExceptionWrapper exWrapper){
			this.type=exWrapper.getType();
			WebCenterRemoteException ex=exWrapper.getException();
			this.errorMessage=ex.getTag().render(null);
			this.details=ex.getMessage();
			this.affectedFilePointerIDs=exWrapper.getAffectedFilePointerIDs();
		}


		private MigrationType type;
		private String errorMessage;
		private String details;
		/**
		 * Stored under "filePointerIDs" in the JSON, not under the field name.
		 */
		@SerializedName("filePointerIDs")
		private List<String> affectedFilePointerIDs;

		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof ExceptionDetails)){
				return false;
			}
			final ExceptionDetails other=(ExceptionDetails)obj;
			// Type takes no part in equality, so details that differ only in MigrationType are
			// equal; hashCode leaves it out too, to stay consistent.
			return Objects.equals(this.errorMessage,other.errorMessage) &&
					Objects.equals(this.details,other.details) &&
					Objects.equals(this.affectedFilePointerIDs,other.affectedFilePointerIDs);
		}

		@Override
		public int hashCode() {
			return Objects.hash(this.errorMessage,this.details,this.affectedFilePointerIDs);
		}
	}

}
