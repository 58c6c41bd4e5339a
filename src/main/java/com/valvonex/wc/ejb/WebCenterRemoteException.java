/*
 * Unchecked exception that pairs an ErrorTag with an optional add-on message and a cause, plus a
 * flag that only the translate factories set. @ApplicationException(inherited = true) makes an EJB
 * container hand it and its subclasses to the caller as thrown. The cause lives in a transient
 * field outside Throwable's own, is served by the overridden getCause and initCause, and is
 * serialized by hand as a length-prefixed nested stream. Static helpers run callbacks and turn any
 * exception into this type, choosing the tag through getTag.
 */
package com.valvonex.wc.ejb;

import com.dorviza.webcenter.log.LogMgr;

import jakarta.ejb.ApplicationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

@ApplicationException(inherited = true)
public class WebCenterRemoteException extends RuntimeException {

  private final static Logger log = LogMgr.getLogger(WebCenterRemoteException.class);

  private static final long serialVersionUID = 1L;

  /**
   * Throwable's own cause is fixed to null in the constructor, so this field is the real one;
   * being transient, it is skipped by defaultWriteObject.
   */
  private transient Throwable cause;

  private final ErrorTag tag;

  private final boolean translateMessage;

  @Deprecated
  public WebCenterRemoteException() {
    this(GeneralErrorTags.UNKNOWN_EXCEPTION);
  }

  @Deprecated
  public WebCenterRemoteException(String id, String msg) {
    this(ErrorTag.lookup(id), msg);
  }

  @Deprecated
  public WebCenterRemoteException(String id, String msg, Throwable ex) {
    this(ErrorTag.lookup(id), msg, ex);
  }

  @Deprecated
  public WebCenterRemoteException(String id, Throwable cause) {
    this(ErrorTag.lookup(id), cause);
  }

  public WebCenterRemoteException(ErrorTag tag, String addonMessage, Throwable cause) {
    this(tag, addonMessage, cause, false);
  }

  private WebCenterRemoteException(ErrorTag tag, String addonMessage, Throwable cause, boolean translateMessage) {
    // Suppression is disabled, so addSuppressed records nothing, while the stack trace stays
    // writable.
    super(addonMessage, null, false, true);
    this.tag = tag;
    this.cause = cause;
    this.translateMessage = translateMessage;
  }

  public WebCenterRemoteException(ErrorTag tag, String addonMessage) {
    this(tag, addonMessage, null);
  }

  public WebCenterRemoteException(ErrorTag tag, Throwable cause) {
    // The cause's message becomes the add-on message, and a null cause fails here with a
    // NullPointerException.
    this(tag, cause.getMessage(), cause);
  }

  public WebCenterRemoteException(ErrorTag tag) {
    this(tag, null, null);
  }

  public ErrorTag getTag() {
    return tag;
  }

  /**
   * @return tag.getErrorCode()
   * @deprecated use getTag instead
   */
  @Deprecated
  public String getErrorCode() {
    return tag.getErrorCode();
  }

  @Override
  public String toString() {
    StringBuilder strBuf = new StringBuilder(getClass().getName());
    strBuf.append(": [").append(getTag()).append("]");
    String msg = getMessage();

    if ((msg != null) && (msg.length() > 0)) {
      strBuf.append(" ").append(msg);
    }

    Throwable t = this;

    // Walks the whole cause chain. For example, tag T, message "m" and an IOException cause "disk"
    // give "...WebCenterRemoteException: [T] m > Caused by: java.io.IOException - disk". A null or
    // empty message is left out.
    while ((t = t.getCause()) != null) {
      strBuf.append(" > Caused by: ").append(t.getClass().getName()).append(" - ").append(t.getMessage());
    }

    return strBuf.toString();
  }

  @Override
  public Throwable getCause() {
    return cause;
  }

  @Override
  public synchronized Throwable initCause(Throwable cause) {
    // Unlike Throwable's version, this accepts repeated calls and simply replaces the cause.
    if (cause == this) {
      throw new IllegalArgumentException("Self-causation not permitted");
    }

    this.cause = cause;
    return this;
  }

  /* ---- Serialization of the cause ---- */

  private void writeObject(ObjectOutputStream oos) throws IOException {
    oos.defaultWriteObject();

    // The cause goes into its own stream and is written as a length followed by bytes, so a reader
    // can consume the block whole even when the cause cannot be rebuilt. A null cause is written
    // as a null reference.
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bout);
    out.writeObject(cause);
    out.close();

    byte[] bar = bout.toByteArray();
    oos.writeInt(bar.length);
    oos.write(bar);
  }

  private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
    ois.defaultReadObject();

    // Must mirror writeObject's order. The block is read fully before decoding, so a
    // ClassNotFoundException for the cause's class only logs a warning and leaves cause null,
    // while other I/O errors still propagate.
    int length = ois.readInt();
    byte[] bar = new byte[length];
    ois.readFully(bar);

    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bar));

    try {
      cause = (Throwable) in.readObject();
    } catch (ClassNotFoundException e) {
      log.log(Level.WARNING, "Failed to deserialize cause", e);
    } finally {
      in.close();
    }
  }

  public static Set<ErrorTag> collectErrorTags(Collection<WebCenterRemoteException> sourceCollection)
  {
    // A null collection gives an empty set; repeated tags collapse to one entry under the set's
    // equality.
    Set<ErrorTag> result = new HashSet<>();

    if (sourceCollection != null) {
      final Iterator<WebCenterRemoteException> exIter = sourceCollection.iterator();
      for (; exIter.hasNext();) {
        final WebCenterRemoteException ex = exIter.next();
        result.add(ex.getTag());
      }
    }
    return result;
  }

  public boolean isTranslateMessage() {
    return this.translateMessage;
  }

  /* ---- Utility methods and functional interfaces ---- */

  @FunctionalInterface
  public static interface EmptyCallBack<R> {
    public R apply() throws Exception;
  }

  @FunctionalInterface
  public static interface EmptyCallBackNoReturn {
    public void apply() throws Exception;
  }

  public static <R> R wrap(EmptyCallBack<R> callback)
      throws WebCenterRemoteException {
    // An existing instance of this class is rethrown unchanged so its tag is kept; any other
    // exception is wrapped with a tag from getTag and its own message.
    try {
      return callback.apply();
    } catch (WebCenterRemoteException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new WebCenterRemoteException(getTag(ex), ex);
    }
  }

  public static void wrapNoReturn(EmptyCallBackNoReturn callback)
      throws WebCenterRemoteException {
    try {
      callback.apply();
    } catch (WebCenterRemoteException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new WebCenterRemoteException(getTag(ex), ex);
    }
  }

  public static ErrorTag getTag(Exception ex) {
    // Cases are tested in order, so this class and the IllegalArgument and IllegalState cases stay
    // ahead of RuntimeException. A NumberFormatException yields ILLEGALARGUMENTEXCEPTION_TAG, a
    // NullPointerException INVALID_OPERATION, and a FileNotFoundException UNKNOWNIOEXCEPTION_TAG.
    // With no case null, a null ex throws NullPointerException.
    return switch (ex) {
      case WebCenterRemoteException wcrEx -> wcrEx.getTag();
      case IllegalArgumentException illegalArgEx -> GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG;
      case IllegalStateException illegalStateEx -> GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG;
      case RuntimeException rtEx -> GeneralErrorTags.INVALID_OPERATION;
      case SQLException sqlEx -> GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG;
      case IOException ioEx -> GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG;
      default -> GeneralErrorTags.UNKNOWN_EXCEPTION;
    };
  }

  public static WebCenterRemoteException from(Exception ex) {
    if (ex instanceof WebCenterRemoteException wcrEx) {
      return wcrEx;
    } else {
      return new WebCenterRemoteException(getTag(ex), ex);
    }
  }

  public static WebCenterRemoteException from(String message, Exception ex) {
    // Always builds a new exception, even when ex is already this type, which then keeps its tag
    // but gains the given message.
    return new WebCenterRemoteException(getTag(ex), message, ex);
  }

  public static WebCenterRemoteException translate(ErrorTag tag, String label, Throwable cause) {
    // Sets translateMessage to true and uses the label as the message; every other constructor
    // path leaves the flag false.
    return new WebCenterRemoteException(tag, label, cause, true);
  }

  public static WebCenterRemoteException translate(ErrorTag tag, String label) {
    return new WebCenterRemoteException(tag, label, null, true);
  }

}
