package com.dorviza.webcenter.eventbus.event.document;

import com.dorviza.webcenter.eventbus.event.EBEvent;
import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.watcher.EventBusWatcherAllEvents;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Event raised when a verification code is sent to an email address. It extends EBEvent directly,
 * with no document or project context.
 */
public class VerificationCodeSentEvent extends EBEvent {

  /** Suppresses default compiler warning. */
  private static final long serialVersionUID = 1L;

  /** The language of the user that requested the verification code */
  @Mandatory
  private String userLangKey;

  /** The email address that is associated with the user. */
  @Mandatory
  private String email;

  /** The verification code that has been sent. */
  @Mandatory
  private String verificationCode;

  /**
   * Constructor for the VerificationCodeSentEvent class.
   * 
   * It creates a new VerificationCodeSentEvent with the specified content. 
   *
   * @param context The AppContext of the system environment.
   * @param operator The Operator that made the operation.
   * @param userLangKey The user language.
   * @param email The email address.
   * @param verificationCode The verification code that has been sent.
   */
  public VerificationCodeSentEvent(AppContext context, Operator operator, String userLangKey, String email, String verificationCode) {
    // Gets the corresponding event ID.
    super(context, operator, "00001_0000000215");

    // All three values are stored as given, without null checks beyond the @Mandatory markers.
    this.userLangKey = userLangKey;
    this.email = email;
    // The code is held as passed and returned unchanged by getVerificationCode. Since the event is
    // serializable, the code is part of its serialized form.
    this.verificationCode = verificationCode;
  }

  /**
   * Callback method used for the typesafe lookup for specific classes which are only interested in the VerificationCodeSentEvent.
   *
   * @param eventWatcherAllEvents The EventBusWatcherAllEvents to which this event is to be dispatched. 
   * The event will invoke the <code>onVerificationCodeSentEvent</code> method on the event watcher.
   */
  @Override
  public void invokeMatchingEventWatcherMethod(EventBusWatcherAllEvents eventWatcherAllEvents) {
    eventWatcherAllEvents.onVerificationCodeSentEvent(this);
  }

  /**
   * Getter/accessor for the userLangKey field.
   *
   * @return The String userLangKey field.
   */
  public String getUserLangKey() {
    return userLangKey;
  }

  /**
   * Getter/accessor for the email field.
   *
   * @return The String email field.
   */
  public String getEmail() {
    return email;
  }

  /**
   * Getter/accessor for the verificationCode field.
   *
   * @return The String verificationCode field.
   */
  public String getVerificationCode() {
    return verificationCode;
  }

}
