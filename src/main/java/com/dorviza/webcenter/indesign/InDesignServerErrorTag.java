/*
 * Defines the error tags reported for InDesign Server failures, each built by
 * ErrorTag.makeErrorTag from an INDD_-prefixed code and a default message. Every tag is a static
 * constant typed as ErrorTag, and the class adds no instance state of its own. The tags cover
 * several kinds of failure: opening, closing, expiry, reset or refusal of the server connection,
 * and failed operations such as views, content application, mapped content and ROMD data.
 */
package com.dorviza.webcenter.indesign;

import com.valvonex.wc.ejb.ErrorTag;

public class InDesignServerErrorTag extends ErrorTag
{
   private static final long serialVersionUID = 7753224218364031858L;

   /**
    * A generic fallback for failures that match no more specific tag; its message asks the user to
    * retry later.
    */
   public static final ErrorTag UNKNOWN_EXCEPTION = ErrorTag.makeErrorTag("INDD_UNKNOWN_EXCEPTION", "Oops, looks like something went wrong here. Try again later.");
   public static final ErrorTag OPEN_CONNECTION_FAILED = ErrorTag.makeErrorTag("INDD_OPEN_CONNECTION_FAILED", "A new connection to the InDesign Server could not be created.");
   public static final ErrorTag SCRIPT_FAILED = ErrorTag.makeErrorTag("INDD_SCRIPT_FAILED", "A new connection to the InDesign Server could not be created.");
   /**
    * Used when a document comes from a newer InDesign release than the server can open.
    */
   public static final ErrorTag DOCUMENT_VERSION_MISMATCH = ErrorTag.makeErrorTag("INDD_DOCVER_MISMATCH", "A document was saved with a newer version of InDesign.  InDesign Server cannot open.");
   public static final ErrorTag CLOSE_CONNECTION_FAILED = ErrorTag.makeErrorTag("INDD_CLOSE_CONNECTION_FAILED", "The connection to the InDesign Server could not be closed.");
   public static final ErrorTag CONNECTION_EXPIRED = ErrorTag.makeErrorTag("INDD_CONNECTION_EXPIRED", "The connection to the InDesign Server expired.");
   public static final ErrorTag VIEW_FAILED = ErrorTag.makeErrorTag("INDD_VIEW_FAILED", "The connection was unable to generate the requested view data.");
   public static final ErrorTag APPLY_CONTENT_FAILED = ErrorTag.makeErrorTag("INDD_APPLY_CONTENT_FAILED", "The connection was unable to apply content.");
   public static final ErrorTag GET_MAPPED_CONTENT_FAILED = ErrorTag.makeErrorTag("INDD_GET_MAPPED_CONTENT_FAILED", "The connection was unable to get mapped content.");
   /**
    * Its message spells out ROMD as the number of pages and their dimensions.
    */
   public static final ErrorTag ROMD_FAILED = ErrorTag.makeErrorTag("INDD_ROMD_FAILED", "The connection was unable to generate the requested ROMD information (number of pages and dimensions)");
   /**
    * A reset marks a connection that broke mid-exchange, while the refused tag below marks a
    * server that could not be reached.
    */
   public static final ErrorTag CONNECTION_RESET = ErrorTag.makeErrorTag("INDD_CONNECTION_RESET", "The connection was reset while communicating with the InDesign Server (server crashed).");
   public static final ErrorTag CONNECTION_REFUSED = ErrorTag.makeErrorTag("INDD_CONNECTION_REFUSED", "The connection was refused while communicating with the InDesign Server (server is down).");
   /**
    * The message has a {0} placeholder for the document name shared by several referenced
    * documents.
    */
   public static final ErrorTag WORKSPACE_NAMING_CONFLICT = ErrorTag.makeErrorTag("INDD_WORKSPACE_NAMING_CONFLICT", "A naming conflict was encountered when creating a workspace for the InDesign document. Multiple referenced documents have the same name \"{0}\"");

}
