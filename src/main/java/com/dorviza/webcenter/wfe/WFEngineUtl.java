package com.dorviza.webcenter.wfe;

import com.dorviza.util.DocumentBuilderFactoryHelper;
import com.dorviza.util.HashUtil;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class WFEngineUtl
{
    private static final Logger log = LogMgr.getLogger(WFEngineUtl.class);

    static final String sTrailingChar = "x";

    private static PublicKey PUBLICKEY;

    /**
     * If the key cannot be built, the failure is only logged and PUBLICKEY stays null. The class
     * still loads.
     */
    static
    {
        try
        {
            PUBLICKEY = getPublicKey("30820222300D06092A864886F70D01010105000382020F003082020A0282020100BFDA02645D643F5F758E9CB48B595C1E5E52DA52F566FAF96C65EC2E4A5432BD5A9F2FF4E3D11241F2326ABBCC457DE0246674E4D0AD2DB5D6440FB7A834003E832390E0ABC149E6C7AB5F4CF5490DB7EB8F99362F7D013C3008628BEA32449249A5C21F351FC450552A49A419A53FACC731F65226130A2BAD681B6DDA2D31A044660A91A81E85CD808B55436DB6B6AA71B86523657B9D2382FCDD32E3258DE2411B58C562F04C1B42EA613B1241E66FF7D77CAB9E7C613060E1E0B6A31FCDCD7CE79A64CF8CD6DFA2DD3FCEB2FDA3631C65B82ED15D895E6401F7E68903971AFEA1FDF6C1BCE1B82BC374F5FDAB03CED2504E09D3811557015D55E0266E3C49E5A2AC640956B7B9A736DFFB0A3ED2B0C141402E48692316FB4B8892048F3D7EED6C2DEE0A86C402A0707FCF57A945D7B3BD0D96E9F1D495E2AB8DC9CD2761DA49B793C6ADAD5E5EFA8146BE0E104F55D8A39A94F8108025C2E2D561C4FDD20497036DF369B0E3930B583B105B494C57BAD5006E5B3EBF88825CF8E804D40AB4668057080F4C54A765F2B603109A70B979820DEC38A204217D4044A42E2B69015FF13433AC3D82C1AF0272F5DC44EBB65D64237FC3EDBA153FFD00492705BB3CF4ED3A3D10F0A622DC16D7C71981CD3D39C3751E95B1F89F0C86658F0FCD2431BE6D3B5362D3B8009DD24AF276C8FF672811C0E547C5642DD5DF53E8F1D11F050203010001");
        }
        catch (Exception e)
        {
            log.log(Level.SEVERE, "Could not inititialize public key");
        }
    }

    public static Document XMLFile2Doc(File f, DocumentBuilder db)
    {
        // Any failure, including a missing file, is logged and rethrown unchecked.
        try (FileInputStream fis = new FileInputStream(f))
        {
            return Stream2Doc(fis, db);
        }
        catch (Throwable ex)
        {
            log.log(Level.SEVERE, "", ex);
            throw new RuntimeException(ex);
        }
    }

    public static Document Stream2Doc(InputStream inputStream, DocumentBuilder db)
    {
        Document retval = null;

        try
        {
            InputSource is = new InputSource(inputStream);
            retval = db.parse(is);
            return retval;
        }
        catch (Throwable ex)
        {
            log.log(Level.SEVERE, "", ex);
            throw new RuntimeException(ex);
        }
    }

    /**
     * An identity transform into a DOMResult yields a separate Document, which can be changed
     * without touching the source.
     */
    public static Document CloneDoc(Document doc) throws Exception
    {
        Transformer tr = SecureXmlProcessingFactoryProvider.getTransformerFactoryInstance().newTransformer();
        DOMSource source = new DOMSource(doc);
        DOMResult result = new DOMResult();
        tr.transform(source, result);
        return (Document)result.getNode();
    }

    public static byte[] Document2ByteArray(Node node) throws Exception
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream(2048);
        Transformer tr = SecureXmlProcessingFactoryProvider.getTransformerFactoryInstance().newTransformer();
        tr.transform(new DOMSource(node), new StreamResult(buf));

        return buf.toByteArray();
    }

    public static String Node2String(Node n)
    {
        return Node2String(n, false);
    }

    public static String Node2String(Node n, boolean inclPrefix)
    {
        String retval = null;

        if (n == null)
            return retval;

        try
        {
            ByteArrayOutputStream buf = new ByteArrayOutputStream(2048);

            Transformer tr = SecureXmlProcessingFactoryProvider.getTransformerFactoryInstance().newTransformer();
            tr.setOutputProperty(OutputKeys.INDENT, "yes");
            tr.transform(new DOMSource(n), new StreamResult(buf));

            // The transformer's default output encoding is UTF-8, so the bytes are decoded with
            // the same charset.
            retval = new String(buf.toByteArray(), 0, buf.size(), "UTF-8");

            if (!inclPrefix)
            {
                // Drops everything through the first "?>", which is the XML declaration the
                // transformer writes by default.
                int idx = retval.indexOf("?>");
                if (idx > 0)
                    retval = retval.substring(idx + 2).trim();
            }

            return retval;
        }
        catch (Throwable t)
        {
            log.log(Level.SEVERE, "", t);
            throw new RuntimeException(t);
        }
    }

    public static URL getUrl(String webcenter, String jsp, String username, String password) throws UnsupportedEncodingException, MalformedURLException
    {
        // Username and password are URL-encoded as UTF-8. For example, "j d" becomes
        // "username=j+d" and "p&q" becomes "password=p%26q". The query always ends with a trailing
        // "&".
        String sURL = (webcenter + "/" + jsp);
        sURL += "?";
        sURL += "username=" + encode(username);
        sURL += "&" + "password=" + encode(password);
        sURL += "&";
        return new URL(sURL);
    }

    /**
     * Appends text once per missing character. "ab" padded to 5 with "x" gives "abxxx". With "xy",
     * the same call gives "abxyxyxy".
     */
    public static String addTrailingText(String origstring, int amountofspaces, String text)
    {
        for (int i = origstring.length(); i < amountofspaces; i++)
        {
            origstring = origstring + text;
        }
        return origstring;
    }

    /**
     * Strips one character per pass while the string still ends with text. "abxx" with "x" gives
     * "ab". An empty text matches every string, so the result is "".
     */
    public static String removeTrailingText(String origstring, String text)
    {
        while (origstring.endsWith(text) && origstring.length() > 0)
        {
            origstring = origstring.substring(0, origstring.length() - 1);
        }
        return origstring;
    }

    private static String encode(String str) throws UnsupportedEncodingException
    {
        return URLEncoder.encode(str, "UTF-8");
    }

    /**
     * Continuation information for a group "(...)" in the match() method.
     *
     * A frame is created for each group that is entered. When an alternative of the group has been matched (a "|" or
     * ")" is reached), matching continues in the pattern at iPPos with the frame of the enclosing group.
     */
    static class PatternFrame
    {

        /**
         * Position in the pattern directly after the group, where matching continues.
         */
        public int iPPos;

        /**
         * Frame of the enclosing group, or null at the top level.
         */
        public PatternFrame iPrev;

        /**
         * Constructor of a PatternFrame for the matches method.
         * 
         * @param pos
         *            position in the pattern to continue at after the group.
         * @param prev
         *            frame of the enclosing group
         * 
         */
        public PatternFrame(int pos, PatternFrame prev)
        {
            iPPos = pos;
            iPrev = prev;
        }
    }

    /**
     * Determine recursively if the string from position pos on matches the pattern from position ppos on. The match
     * is required for the entire string.
     * 
     * The pattern supports "*" for any number of characters, "?" for one character, "[abc]" and "[^abc]" character
     * sets, "\" to escape the next character and "(a|b)" groups with alternatives.
     * 
     * @param str
     *            String to be tested
     * @param pos
     *            current position in str
     * @param pattern
     *            pattern to match with str
     * @param ppos
     *            current position in the pattern
     * @param frame
     *            frame of the enclosing group, or null
     * @return boolean
     */
    private static boolean match(String str, int pos, String pattern, int ppos, PatternFrame frame)
    {
        while (ppos < pattern.length())
        {
            switch (pattern.charAt(ppos))
            {

                case '\\' :
                    // A backslash at the very end of the pattern is not advanced past, so it
                    // matches a literal backslash.
                    if (ppos + 1 < pattern.length()) ppos++;
                    if (pos >= str.length() || str.charAt(pos) != pattern.charAt(ppos)) return false;
                    ppos++;
                    pos++;
                    continue;

                case '*' :
                    for (;;)
                    {
                        // Tries the shortest expansion first, then lets '*' take one more
                        // character. It gives up only once the string is exhausted, so a trailing
                        // "*" also matches the empty rest.
                        if (match(str, pos, pattern, ppos + 1, frame)) return true;
                        if (pos >= str.length()) return false;
                        pos++;
                    }

                case '?' :
                    if (pos >= str.length()) return false;
                    pos++;
                    ppos++;
                    continue;

                case '[' :
                    if (pos >= str.length()) return false;
                    ppos++;

                    boolean result = false;
                    boolean negate = pattern.charAt(ppos) == '^';
                    if (negate) ppos++;

                    if (pattern.charAt(ppos) == ']')
                    {
                        // a leading ']' is part of the character set.
                        result = str.charAt(pos) == ']';
                        ppos++;
                    }

                    // Stops at the first character in the set that matches. The next loop then
                    // skips to the closing ']'.
                    while (!result && ppos < pattern.length() && pattern.charAt(ppos) != ']')
                    {
                        result = (str.charAt(pos) == pattern.charAt(ppos));
                        ppos++;
                    }

                    while (ppos < pattern.length() && pattern.charAt(ppos) != ']')
                    {
                        ppos++;
                    }
                    // An unterminated set never matches.
                    if (ppos >= pattern.length()) return false;
                    // For "[^ab]" against 'a', result and negate are both true, so the match
                    // fails.
                    if (result == negate) return false;
                    ppos++;
                    pos++;
                    continue;

                // First finds endpos just past the ')' that closes this group, skipping escapes
                // and character sets so that a ')' inside "[)]" does not close it. For "(a|b)c"
                // starting at 0, endpos ends at 5, the 'c'.
                case '(' :

                    // search for end of contained expression and
                    // skip over character sets.
                    int endpos = ppos + 1;
                    int level = 1;
                    while (endpos < pattern.length() && level > 0)
                    {
                        switch (pattern.charAt(endpos))
                        {

                            case '\\' :
                                if (endpos + 1 < pattern.length()) endpos++;
                                break;

                            case '(' :
                                level++;
                                break;

                            case ')' :
                                level--;
                                break;

                            case '[' :
                                endpos++;
                                if (pattern.charAt(endpos) == '^') endpos++;
                                if (pattern.charAt(endpos) == ']') endpos++;
                                while (endpos < pattern.length() && pattern.charAt(endpos) != ']')
                                    endpos++;
                                if (endpos >= pattern.length()) return false;
                                break;

                            default :
                                // nothing special about this character, keep looking.
                                break;
                        }
                        endpos++;
                    }

                    // prepare for checking/parsing each alternative
                    frame = new PatternFrame(endpos, frame);
                    endpos = ppos + 1;
                    for (;;)
                    {
                        if (match(str, pos, pattern, endpos, frame)) return true;

                        // try the next alternative, parse to see if there is another one
                        boolean found = false;
                        level = 1;
                        // Looks for the next '|' at this group's own level; a '|' inside a nested
                        // group does not count. If the closing ')' drops the level to 0 first,
                        // there are no alternatives left.
                        while (endpos < pattern.length() && level > 0 && !found)
                        {
                            switch (pattern.charAt(endpos))
                            {

                                case '\\' :
                                    if (endpos + 1 < pattern.length()) endpos++;
                                    break;

                                case '(' :
                                    level++;
                                    break;

                                case ')' :
                                    level--;
                                    break;

                                case '|' :
                                    found = level == 1;
                                    break;

                                case '[' :
                                    endpos++;
                                    if (pattern.charAt(endpos) == '^') endpos++;
                                    if (pattern.charAt(endpos) == ']') endpos++;
                                    while (endpos < pattern.length() && pattern.charAt(endpos) != ']')
                                        endpos++;
                                    if (endpos >= pattern.length()) return false;
                                    break;

                                default :
                                    break;
                            }
                            endpos++;
                        }

                        // if there is another alternative, the found flag is set to true otherwise it is false.
                        if (!found)
                        {
                            return false;
                        }
                    }

                // Reaching '|' or ')' ends the current alternative. Outside any group there is no
                // frame, so a stray '|' or ')' never matches.
                case '|' :
                case ')' :
                    if (frame == null) return false;
                    // end of an alternative: continue after the enclosing group.
                    ppos = frame.iPPos;
                    frame = frame.iPrev;
                    continue;

                default :
                    if (pos >= str.length() || str.charAt(pos) != pattern.charAt(ppos)) return false;
                    ppos++;
                    pos++;
                    continue;
            }
        }

        // The whole string must be consumed, and matching must not have stopped inside an unclosed
        // group.
        return pos >= str.length() && frame == null;
    }

    public static boolean matches(String str, String pattern)
    {
        return match(str, 0, pattern, 0, null);
    }

    /**
     * Determine if the whole string matches the pattern.
     * 
     * @param str
     *            String to compare to
     * @param pattern
     *            A pattern that can use [abc], ? for 1 wildcard, * for any number of wildcards and (a|b) for
     *            alternatives.
     * @param nocase
     *            true to compare case-insensitively
     * @return true if the string matches the pattern
     */
    public static boolean matches(String str, String pattern, boolean nocase)
    {
        if (nocase)
        {
            // Both sides are upper-cased. The pattern's special characters are not letters, so
            // they are unaffected.
            return match(str.toUpperCase(), 0, pattern.toUpperCase(), 0, null);
        }
        else
        {
            return match(str, 0, pattern, 0, null);
        }
    }

    /**
     * Create a new DocumentBuilder.
     *
     * @return DocumentBuilder
     */
	public static DocumentBuilder getDocBuilder()
	{
		// Each call returns a new builder because a DocumentBuilder must not be shared between
		// threads.
		try
		{
			return DocumentBuilderFactoryHelper.getFactory().newDocumentBuilder();
		}
		catch (ParserConfigurationException ex)
		{
			log.log(Level.SEVERE, "", ex);
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Removes nodes from the element it is given, so the caller's DOM is changed. verifySignature
	 * passes a freshly parsed copy, and other callers can use CloneDoc. The element may be the
	 * process-definition itself or contain exactly one, matched by the qualified name with the
	 * "bswf" prefix.
	 */
	public static byte[] convertToSignableData(Element workflowDoc) throws Exception
	{
		Element workflow;

		if (!workflowDoc.getNodeName().equals("bswf:process-definition"))
		{
			NodeList workflows = workflowDoc.getElementsByTagName("bswf:process-definition");

			if (workflows.getLength() > 1)
				throw new IllegalArgumentException("Input workflowDoc can only contain 1 workflow");

			workflow = (Element) workflows.item(0);
			if (workflow == null)
				throw new IllegalArgumentException("No workflow found in input workflowDoc");
		}
		else
		{
			workflow = workflowDoc;
		}

		// remove parameters node
		NodeList parametersList = workflow.getElementsByTagName("parameters");
		NodeList filterList;
		// getElementsByTagName returns a live list that shrinks as nodes are removed. Walking
		// backwards keeps the remaining indices valid.
		for (int i = (parametersList.getLength() - 1) ; i >= 0; i--)
		{
			Node parameters = parametersList.item(i);
			parameters.getParentNode().removeChild(parameters);
		}

		// remove filter node children
		filterList = workflow.getElementsByTagName("filter");
		// Only the children of each filter are removed, not the filter itself, so the list stays
		// stable and a forward walk is fine.
		for (int i = 0; i < filterList.getLength(); i++)
		{
			Node filter = filterList.item(i);
			NodeList filterChildren = filter.getChildNodes();
			for (int j = (filterChildren.getLength() - 1); j >= 0; j--)
			{
				Node filterChild = filterChildren.item(j);
				filterChild.getParentNode().removeChild(filterChild);
			}
		}

		// in each output, remove the first 'id' element
		NodeList outputsList = workflow.getElementsByTagName("output");
		for (int i = (outputsList.getLength()-1); i >= 0; i--)
		{
			Node outputs = outputsList.item(i);
			// This searches descendants at any depth, so the first 'id' in document order under
			// the output is removed, not necessarily a direct child.
			NodeList ids = ((Element) outputs).getElementsByTagName("id");
			if (ids.getLength() > 0)
			{
				Node id = ids.item(0);
				id.getParentNode().removeChild(id);
			}
		}

		// 'wctask_type' id attributes
		NodeList taskTypesList = workflow.getElementsByTagName("wctask_type");
		for (int i = 0; i < taskTypesList.getLength(); i++)
		{
			Node taskTypes = taskTypesList.item(i);
			NamedNodeMap attributes = taskTypes.getAttributes();
			if (attributes.getNamedItem("id") != null)
			{
				attributes.removeNamedItem("id");
			}
		}

		// 'end-state' outctxt attribute
		NodeList endStateList = workflow.getElementsByTagName("end-state");
		for (int i = 0; i < endStateList.getLength(); i++)
		{
			Node endState = endStateList.item(i);
			
			NamedNodeMap attributes = endState.getAttributes();
			if (attributes.getNamedItem("outctxt") != null)
			{
				attributes.removeNamedItem("outctxt");
			}
		}

		// wfEditor
		NodeList wfEditorList = workflow.getElementsByTagName("wfEditor");
		for (int i = 0; i < wfEditorList.getLength(); i++)
		{
			Node wfEditor = wfEditorList.item(i);
			wfEditor.getParentNode().removeChild(wfEditor);
		}

		// webcenterinfo
		NodeList webcenterInfoList = workflow.getElementsByTagName("webcenterinfo");
		for (int i = 0; i < webcenterInfoList.getLength(); i++)
		{
			Node webcenterInfo = webcenterInfoList.item(i);
			webcenterInfo.getParentNode().removeChild(webcenterInfo);
		}

		// s
		NodeList sList = workflow.getElementsByTagName("s");
		for (int i = 0; i < sList.getLength(); i++)
		{
			Node s = sList.item(i);
			s.getParentNode().removeChild(s);
		}

		// Merges adjacent text nodes and drops empty ones that the removals leave behind, before
		// serializing.
		workflow.normalize();
		if (log.isLoggable(Level.FINE))
		{
			// This logged form is indented and has no XML declaration, so it is not byte-identical
			// to the signed data.
			String wfString = Node2String(workflow);
			log.log(Level.FINE, wfString);
		}
		return Document2ByteArray(workflow);

	}

	private static PublicKey getPublicKey(String hexEncodedPublicKey) throws Exception
	{
		// The hex string holds a DER-encoded X.509 SubjectPublicKeyInfo for an RSA key.
		KeyFactory kf = KeyFactory.getInstance("RSA");
		return kf.generatePublic(new X509EncodedKeySpec(HashUtil.hex2Bin(hexEncodedPublicKey)));
	}

	/**
	 * Provides the extra data to sign: the SHA-512 hash of the string "#WebCenter".
	 * 
	 * @return extra data to sign/verify next to the actual WF xml contents
	 */
	public static byte[] getMoreData() throws Exception
	{
		return HashUtil.sha512(new String("#WebCenter").getBytes("UTF-8"));
	}

	/**
	 * Verify signature with the built-in public key
	 * 
	 * @param workflowXML
	 * @param signature
	 * @throws Exception
	 * @return true if the signature is valid, false if it is invalid or null
	 */
	public static boolean verifySignature(byte[] workflowXML, String signature) throws Exception
	{
		return verifySignature(PUBLICKEY, workflowXML, signature);
	}

	/**
	 * Verify signature with the public key given
	 * 
	 * @param publicKey
	 * @param workflowXML
	 * @param signature
	 * @throws Exception
	 * @return true if the signature is valid, false if it is invalid or null
	 */
	private static boolean verifySignature(PublicKey publicKey, byte[] workflowXML, String signature) throws Exception
	{
		// A missing signature counts as invalid instead of raising an exception.
		if (signature == null)
		{
			return false;
		}

		// The XML is parsed again and reduced by convertToSignableData, so the verified bytes come
		// from the same reduction the signer is expected to apply.
		try(ByteArrayInputStream bis = new ByteArrayInputStream(workflowXML)) {
			// parse the original string again into doc
			Document doc = getDocBuilder().parse(bis);
			byte[] dataToSign2 = WFEngineUtl.convertToSignableData(doc.getDocumentElement());
	
			// verify
			Signature v = Signature.getInstance("SHA512withRSA");
			v.initVerify(publicKey);
			byte[] s = HashUtil.hex2Bin(signature);
			// The workflow bytes are fed before the getMoreData constant. A signature only
			// verifies if it was made over the same two inputs in the same order.
			v.update(dataToSign2);
			v.update(getMoreData());
			boolean valid = v.verify(s);
			return valid;
		}
	}
	
	/**
	 * Convert a raw bytes of an XML document back to a JAXP W3C Document.<br/> To convert the resulting document into a string
	 * use the WFEngineUtl.Node2String(Node n, boolean includePrefix) method
	 *
	 * @param bytes
	 *            byte array containing the xml document.
	 * @return Document the parsed content of the byte array.
	 */
	public static Document byteArrayToDoc(byte[] bytes) throws IOException, SAXException
	{
		// Malformed UTF-8 is replaced with U+FFFD here, so the parser always receives valid UTF-8
		// bytes.
		String wfxmlstring = new String(bytes, "UTF-8");

		byte[] b = wfxmlstring.getBytes("UTF-8");
		try(ByteArrayInputStream bis = new ByteArrayInputStream(b)) {
			return getDocBuilder().parse(bis);
		}
	}
	
}
