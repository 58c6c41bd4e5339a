/*
 * Holds one Content object and converts it to and from XML through a single JAXBContext shared by
 * all instances. A file or stream is read as UTF-8 through SecureXmlProcessingFactoryProvider.
 * Content flagged as a segment is checked against the segment rules and rebuilt as
 * SegmentTextContent, and compatibility upgrades run before the result is stored.
 * marshallContentObj writes the stored content back as indented UTF-8 XML and checks segment rules
 * again first.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.shared.util.Pair;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Pattern;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import org.apache.commons.lang.StringUtils;

public class ContentWrapper implements Serializable {

    private static final long serialVersionUID = -6577972739138084695L;

    /**
     * Built once when the class loads; if creation fails, class initialization fails with a
     * RuntimeException that wraps the JAXBException.
     */
    private static final JAXBContext jaxbContext;
    static {
        try {
            final JAXBContext context = JAXBContext.newInstance(TextContent.class, TableContent.class, SegmentTextContent.class);
            jaxbContext = context;
        } catch (JAXBException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Stays null when a constructor receives a null file or stream.
     */
    private Content content = null;

    /**
     * The stream is closed in the finally block whether or not unmarshalling throws, and an
     * IOException from close is ignored.
     */
    public ContentWrapper(final File contentFile) throws FileNotFoundException, JAXBException {
        if (null != contentFile) {
            final FileInputStream contentFIS = new FileInputStream(contentFile);
            try {
                unmarshallContentObj(contentFIS);
            } finally {
                try {
                    contentFIS.close();
                } catch (IOException e) {
                    // nothing more to do once reading is finished
                }
            }
        }
    }

    /**
     * Reads from the caller's stream but does not close it.
     */
    public ContentWrapper(final InputStream contentFIS) throws JAXBException {
        if (null != contentFIS) {
            unmarshallContentObj(contentFIS);
        }
    }

    public ContentWrapper(final Content content) {
        this.content = content;
    }

    private void unmarshallContentObj(final InputStream inputStream) throws JAXBException {

        Content contentObj = (Content) SecureXmlProcessingFactoryProvider.unmarshallSource(jaxbContext.createUnmarshaller(), new InputStreamReader(inputStream, StandardCharsets.UTF_8));

        // Conversion comes before the upgrades, so the upgrades see the SegmentTextContent form.
        contentObj = convertToTextContent(contentObj);
        ContentVersionCompatibilityUpgrader.applyAllCompatibilityUpgrades(contentObj);
        setContent(contentObj);
    }

    /**
     * Only a SingleTextContent whose segment field is Boolean.TRUE is replaced; a null or false
     * flag and every other Content type pass through unchanged.
     */
    private Content convertToTextContent(Content contentObj) {
        if (null != contentObj && contentObj instanceof SingleTextContent) {
            final SingleTextContent singleTextContent = (SingleTextContent) contentObj;
            if (Boolean.TRUE.equals(singleTextContent.segment)) {
                validateSegment(singleTextContent);
                return new SegmentTextContent(singleTextContent);
            }
            return singleTextContent;
        }
        return contentObj;
    }

    /**
     * The checks run in a fixed order and the first broken rule throws WebCenterRemoteException
     * with its own tag: exactly one master language, no translation languages, no permissions, the
     * SIMPLE text type, element type SEGMENT, invariant set, single-line text in the first element
     * and no approvals on that element.
     */
    private void validateSegment(final SingleTextContent singleTextContent) {
        final Pair<List<String>, List<String>> masterAndTranLanguages = singleTextContent.getMasterAndTransLangsAdded();
        if (masterAndTranLanguages.getLeft().isEmpty()) {
            throw new WebCenterRemoteException(ContentErrorTags.CONTENT_NOMASTER_ERROR);
        }
        if (masterAndTranLanguages.getLeft().size() > 1) {
            throw new WebCenterRemoteException(ContentErrorTags.CONTENT_INVARIANT_ERROR);
        }
        if (!masterAndTranLanguages.getRight().isEmpty()) {
            throw new WebCenterRemoteException(ContentErrorTags.SEGMENT_TRANSLATION_LANG_ERROR);
        }
        final List<TextContentPermission> permissions = singleTextContent.getPermission();
        if (!permissions.isEmpty()) {
            throw new WebCenterRemoteException(ContentErrorTags.SEGMENT_PERMISSIONS_ERROR);
        }
        if (!ContentTextType.SIMPLE.equals(singleTextContent.getType())) {
            throw new WebCenterRemoteException(ContentErrorTags.SEGMENT_TEXT_TYPE_ERROR);
        }
        if (!"SEGMENT".equals(singleTextContent.getElementType())) {
            throw new WebCenterRemoteException(ContentErrorTags.SEGMENT_ELEMENT_TYPE_ERROR);
        }
        if (!singleTextContent.isInvariant()) {
            throw new WebCenterRemoteException(ContentErrorTags.SEGMENT_INVARIANT_ERROR);
        }
        final List<TextContentElement> textContentElementList = singleTextContent.getElements();

        // Only the first element is checked, and the list must hold at least one, since get(0) on
        // an empty list throws IndexOutOfBoundsException.
        final TextContentElement element = textContentElementList.get(0);

        final TextData textData = element.getTextData();

        if (textData != null && StringUtils.isNotBlank(textData.getTextDataString())) {
            final Pattern regEx = Pattern.compile("^(.*)$", Pattern.MULTILINE);
            // The pattern matches each whole line, so for single-line text such as "abc" every
            // piece left by split is empty and is dropped, giving length 0; for "a\nb" the line
            // break remains as a piece, the length is above 0 and the text is rejected.
            if (regEx.split(textData.getTextDataString()).length > 0) {
                throw new WebCenterRemoteException(ContentErrorTags.SEGMENT_MULTI_LINE_TEXT_ERROR);
            }
        }

        if (!element.getApprovals().isEmpty()) {
            throw new WebCenterRemoteException(ContentErrorTags.SEGMENT_APPROVALS_ERROR);
        }
    }

    public ByteArrayOutputStream marshallContentObj() throws JAXBException {
        final Marshaller marshaller = jaxbContext.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Segment content is wrapped in a JAXBElement that gives the root element the local name
        // wcc with no namespace; other content is marshalled as it is.
        if (content instanceof SegmentTextContent) {
            final JAXBElement<SegmentTextContent> jaxbElement = new JAXBElement<>(new QName("", "wcc"), SegmentTextContent.class, (SegmentTextContent) content);
            // Validation runs before any bytes are written, so a segment that no longer meets the
            // rules throws instead of producing XML.
            validateSegment((SingleTextContent) content);
            marshaller.marshal(jaxbElement, baos);
        } else {

            marshaller.marshal(content, baos);
        }
        return baos;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public Content getContent() {
        return content;
    }

}
