/*
 * Builds XML text fragments describing the mail server settings and the mail queue state. getInXml
 * wraps one current element, filled by writeCurrentSettings, inside an email_env root element.
 * writeCurrentSettings reads each setting from an EmailConfig as a String and writes it as a field
 * element. getStateInXml writes a separate email_state fragment from a pair of counts. Both public
 * methods start their output with a CRLF and put a CRLF after the root end tag.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.mail.EmailConfig;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * Email server setup xml handling
 *
 */

public class EmailSetupXml extends BaseObjectXml {
  /**
   * Element names written into the output; renaming any of them changes the XML that callers of
   * these methods receive.
   */
  private static final String XMLTAG ="email_env";
  private static final String XMLCURRENTTAG ="current";
  private static final String XMLPROTOCOLTAG ="protocol";
  private static final String XMLTLSVERSIONTAG ="tlsversion";
  private static final String XMLHOSTTAG ="host";
  private static final String XMLAUTHENTICATETAG ="authenticate";
  private static final String XMLPORTTAG ="port";
  private static final String XMLFROMTAG ="from_address";
  private static final String XMLUSERNAMETAG ="user_name";
  public static final String XMLENABLED ="enabled";
  public static final String XMLDEGUG ="debug";
  private static final String XMLSTATETAG ="email_state";
  public static final String XMLQUEUED ="queued";
  public static final String XMLADDED ="added";
  Xml xmlUtility = new Xml();

  public EmailSetupXml() {
  }

  /**
   * Returns XML string of the email server setup parameters
   *
   * @return xml string of the email server setup parameters
   */
  public String getInXml(EmailConfig currentSettings)
    throws XmlException, InvalidParameterException {

    // The leading CRLF puts the root begin tag on its own line when this fragment is appended
    // after other text.
    StringBuilder xmlBuffer = new StringBuilder();
    xmlBuffer.append("\r\n");
    xmlBuffer.append(Xml.getBeginTag(XMLTAG));
    xmlBuffer.append("\r\n");

    writeCurrentSettings(xmlBuffer,currentSettings);

    xmlBuffer.append(Xml.getEndTag(XMLTAG));
    xmlBuffer.append("\r\n");
    return xmlBuffer.toString();
  }

  /**
   * Appends a current element whose children always come in the same order: protocol, tlsversion,
   * host, port, authenticate, from_address, user_name, enabled, debug.
   */
  private void writeCurrentSettings(StringBuilder xmlBuffer, EmailConfig currentSettings) throws XmlException, InvalidParameterException {
    xmlBuffer.append( Xml.getBeginTag(XMLCURRENTTAG));
    xmlBuffer.append("\r\n");

    // Every setting, including port, enabled and debug, is requested as a String under a
    // wc_mailsettings_ key and written out unchanged.
    String protocol = currentSettings.get("wc_mailsettings_protocol",String.class);
    String tlsVersion = currentSettings.get("wc_mailsettings_tlsversion",String.class);
    String hostURL = currentSettings.get("wc_mailsettings_host_url",String.class);
    String hostPort = currentSettings.get("wc_mailsettings_host_port",String.class);
    String authenticate = currentSettings.get("wc_mailsettings_authenticate",String.class);
    String fromAddress = currentSettings.get("wc_mailsettings_from_address",String.class);
    String userName = currentSettings.get("wc_mailsettings_user_name",String.class);
    String enabled = currentSettings.get("wc_mailsettings_enabled",String.class);
    String debug = currentSettings.get("wc_mailsettings_debug",String.class);



    xmlBuffer.append(Xml.getFieldXml(XMLPROTOCOLTAG,protocol));
    xmlBuffer.append(Xml.getFieldXml(XMLTLSVERSIONTAG,tlsVersion));
    xmlBuffer.append(Xml.getFieldXml(XMLHOSTTAG,hostURL));
    xmlBuffer.append(Xml.getFieldXml(XMLPORTTAG,hostPort));
    xmlBuffer.append(Xml.getFieldXml(XMLAUTHENTICATETAG,authenticate));
    xmlBuffer.append(Xml.getFieldXml(XMLFROMTAG,fromAddress));
    xmlBuffer.append(Xml.getFieldXml(XMLUSERNAMETAG,userName));
    xmlBuffer.append(Xml.getFieldXml(XMLENABLED,enabled));
    xmlBuffer.append(Xml.getFieldXml(XMLDEGUG,debug));
    // The current end tag is followed by a CRLF, so the caller's root end tag starts on a new
    // line.
    xmlBuffer.append(Xml.getEndTag(XMLCURRENTTAG));
    xmlBuffer.append("\r\n");
  }

  /**
   * Returns XML string of the email server state parameters
   *
   * @return xml string of the email server state parameters
   */
  public String getStateInXml(Pair<Long,Long> state)
    throws XmlException, InvalidParameterException {

    StringBuilder xmlBuffer = new StringBuilder();
    xmlBuffer.append("\r\n");
    xmlBuffer.append(Xml.getBeginTag(XMLSTATETAG));
    xmlBuffer.append("\r\n");

    // The left value of the pair becomes queued and the right value becomes added; for example, a
    // pair of 3 and 10 gives queued 3 and added 10. Both values must be non-null because toString
    // is called on each.
    xmlBuffer.append(Xml.getFieldXml(XMLQUEUED,state.getLeft().toString()));
    xmlBuffer.append(Xml.getFieldXml(XMLADDED,state.getRight().toString()));

    xmlBuffer.append(Xml.getEndTag(XMLSTATETAG));
    xmlBuffer.append("\r\n");

    return xmlBuffer.toString();
  }

}
