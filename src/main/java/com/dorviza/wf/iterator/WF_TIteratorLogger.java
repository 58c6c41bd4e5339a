package com.dorviza.wf.iterator;

import java.io.Serializable;
import java.util.Vector;

/**
 * Utility class to be used with an iterator. It will help in the logging of the throughout the process. It will also hold all the information about
 * what happens within the translation. It will make it possible to pass this information along in the different steps, instead of passing all the
 * attributes
 */
public class WF_TIteratorLogger implements Serializable {

  private static final long serialVersionUID = 8759980046808308868L;

  public static final int sResultCodeInprogress = -1;

  public static final int sResultCodeOK = 0;

  public static final int sResultCodeWarning = 1;

  public static final int sResultCodeError = 2;

  public static final int sResultCodeNotXMLFile = 3;

  public static final int sResultCodeWrongXMLFile = 4;

  public static final int sResultCodeUnknownError = 5;

  /**
   * Starts as OK with the no-argument constructor; any reported missing value forces it to Error,
   * overwriting an earlier Warning or other code.
   */
  private int iResultCode;

  /**
   * This will contain a list of values that couldn't be resolved. When a value is not found then we will add the
   * request value to the vector
   */
  private Vector<String> iErrorValues = new Vector<String>();

  /**
   * This will hold the bytes of the 'finished' xml file
   */
  private byte[] iAdaptedDocumentBytes;

  /**
   * This will hold the bytes of the signature
   */
  private byte[] iSignatureBytes;

  /**
   * The code is stored as given, with no check that it is one of the constants above.
   */
  public WF_TIteratorLogger(int pResultCode) {
    iResultCode = pResultCode;
  }

  public WF_TIteratorLogger() {
    iResultCode = sResultCodeOK;
  }

  public int getResultCode() {
    return iResultCode;
  }

  public void setAdaptedDocumentBytes(byte[] pAdaptedDocumentBytes) {
    iAdaptedDocumentBytes = pAdaptedDocumentBytes;
  }

  public byte[] getAdaptedDocumentBytes() {
    return iAdaptedDocumentBytes;
  }

  /**
   * This method will be executed in the given step process when a value could not be found
   * 
   * @param pValue value that couldn't be found
   */
  public void reportValueNotFound(String pValue) {
    iResultCode = sResultCodeError;
    // Keeps each missing value once; the check is a linear scan of the vector.
    if (!iErrorValues.contains(pValue)) {
      iErrorValues.add(pValue);
    }
  }

  /**
   * Returns the live vector, so changes made by the caller show up in this logger.
   */
  public Vector<String> getNonFoundValues() {
    return iErrorValues;
  }
}
