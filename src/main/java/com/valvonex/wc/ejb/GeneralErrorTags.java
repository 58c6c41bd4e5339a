/*
 * Declares shared ErrorTag constants, each built once at class load by makeErrorTag from a code
 * string, a default message and, for a few, a third string. forException maps an exception to one
 * of two of these tags. The class is final with a private constructor, so its static members are
 * its only use. Because it extends ErrorTag, the unqualified makeErrorTag calls and the
 * ErrorTag.makeErrorTag calls further down reach the same static method.
 */
package com.valvonex.wc.ejb;

import com.querydsl.core.QueryException;

import java.sql.SQLException;

/**
 * An always-global set of tags.
 */
public final class GeneralErrorTags extends ErrorTag {

  /**
   * Kept fixed so serialized forms stay readable as long as the value is unchanged.
   */
  private static final long serialVersionUID = 7330883858869182788L;

  // A tag that may be used to 'convert' the message of a 'standard' exception:
  public static final ErrorTag UNKNOWN_EXCEPTION = makeErrorTag("UNKNOWN_EXCEPTION",
      "An unknown error occurred. Try your action again, if the problem persists contact your administrator.",
      "UNKNOWNEXCEPTION_TAG");

  public static final ErrorTag UNKNOWNSQLEXCEPTION_TAG = makeErrorTag("UNKNOWNSQLEXCEPTION_TAG",
      "The SQL request made is invalid.");

  public static final ErrorTag UNKNOWNIOEXCEPTION_TAG = makeErrorTag("UNKNOWNIOEXCEPTION_TAG",
      "An error occured while loading/saving data.");

  public static final ErrorTag INVALIDPARAMETER_TAG = makeErrorTag("INVALIDPARAMETER_TAG", "Invalid parameter.");
  public static final ErrorTag INVALID_SESSION_TOKEN_TAG = makeErrorTag("INVALID_SESSION_TOKEN_TAG",
      "The form cannot be submitted (invalid request).", "INVALID_SESSION_TOKEN");

  public static final ErrorTag ILLEGALARGUMENTEXCEPTION_TAG = makeErrorTag("ILLEGALARGUMENTEXCEPTION_TAG",
      "One of the parameters passed in by the request was invalid.");
  public static final ErrorTag ILLEGALSTATEEXCEPTION_TAG = makeErrorTag("ILLEGALSTATEEXCEPTION_TAG",
      "Encountered an invalid state during execution.");

  /**
   * Field name and code string differ here, PERMISSION_DENIED versus PERMISSION_DENIED_TAG, as
   * they also do for the authentication, file-not-found and name-conflict tags.
   */
  public static final ErrorTag PERMISSION_DENIED = makeErrorTag("PERMISSION_DENIED_TAG",
      "You do not have permission to perform this action.");

  public static final ErrorTag AUTHENTICATION_FAILED = makeErrorTag("AUTHENTICATIONFAILED_TAG",
      "Failed to authenticate User.");

  public static final ErrorTag CONNECTIONFAILURE_TAG = makeErrorTag("CONNECTIONFAILURE_TAG",
      "Unable to obtain a connection to the database. Try your action again, if the problem persists contact your administrator.");

  public static final ErrorTag HTTP_CONNECTIONFAILURE_TAG = makeErrorTag("HTTP_CONNECTIONFAILURE_TAG",
      "Unable to connect to external system.");

  public static final ErrorTag APP_CONTEXT_INIT_EXCEPTION = makeErrorTag("APP_CONTEXT_INIT_EXCEPTION",
      "Unable to initialize WebCenter application context environment.");

  public static final ErrorTag SECURITYEXCEPTION_TAG = makeErrorTag("SECURITYEXCEPTION_TAG",
      "Permission denied");

  public static final ErrorTag FILENOTFOUNDEXCEPTION_TAG = makeErrorTag("FILENOTFOUND", "File not found.");

  public static final ErrorTag NAME_CONFLICT_EXCEPTION_TAG = makeErrorTag("NAMEISINUSE", "Name is in use.");

  /**
   * The message holds a {0} slot, the only placeholder among these texts.
   */
  public static final ErrorTag NO_NAME_EXCEPTION_TAG = makeErrorTag("NO_NAME_EXCEPTION_TAG",
      "Please add a name to your {0}.");

  // Invalid operation (exception)
  public static final ErrorTag INVALID_OPERATION = makeErrorTag("INVALIDOPERATION",
      "The operation you attempted is not valid within the current context.");

  public static final ErrorTag INVALID_SORT_COLUMN = ErrorTag.makeErrorTag(
      "INVALID_SORT_COLUMN", "Invalid sort column provided");

  public static final ErrorTag INVALID_SORT_ORDER = ErrorTag.makeErrorTag(
      "INVALID_SORT_ORDER", "Invalid sort order provided");

  public static final ErrorTag DEVELOPMENT_EXCEPTION = makeErrorTag("DEVELOPMENT_EXCEPTION",
      "Invalid use of the code detected in development mode.");

  public static final ErrorTag DEEP_REFERENCE_LOOKUP_LIMIT_REACHED = makeErrorTag("DEEP_REFERENCE_LOOKUP_LIMIT_REACHED",
      "The document reference lookup found too many documents. Refine your search.");

  private GeneralErrorTags() {
    // Not used
  }

  /**
   * Only SQL-level failures get a specific tag: a java.sql.SQLException or a Querydsl
   * QueryException returns UNKNOWNSQLEXCEPTION_TAG.
   */
  public static ErrorTag forException(Exception e) {
    // The non-short-circuit | evaluates both instanceof tests but gives the same result as ||. A
    // null e matches neither and falls through to UNKNOWN_EXCEPTION. An IOException also lands
    // there, whereas WebCenterRemoteException.getTag maps it to UNKNOWNIOEXCEPTION_TAG.
    if (e instanceof SQLException | e instanceof QueryException) {
      return UNKNOWNSQLEXCEPTION_TAG;
    }
    return UNKNOWN_EXCEPTION;
  }

}
