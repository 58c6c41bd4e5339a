/*
 * Switches which language element a text content element takes its text from, and copies that
 * element's current text into it. applyTo first decides the permission. Then, when the parent
 * content allows inheritance and a source language is given, it records the source language,
 * replaces the element's text data with a copy shaped by the parent's text type, and hands the
 * element to the inherited updateInheritedContent. The version comment and success flag it sets
 * are what getVersionComment and isSuccessFullyApplied report.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextData;
import com.dorviza.webcenter.textcontent.TextDataResolvedStatus;
import com.dorviza.webcenter.textcontent.TextDataSmartName;
import com.valvonex.wc.ejb.ErrorTag;

import java.util.ArrayList;
import java.util.List;

public class TextContentElementInheritContentFromSaveAction extends TextContentElementSaveAction {

    private static final long serialVersionUID = 2307623831832971949L;

    public static final String TYPE = "TextContentElementInheritContentFromSaveAction";

    private static final transient short precedence = 76;

    /**
     * Requested source language; empty by default, in which case a permitted applyTo changes
     * nothing and leaves the success flag false.
     */
    private String inheritContentFrom = "";

    private transient boolean successfullApplied = false;

    private transient String comment;

    @Override
    public void applyTo(TextContentElement element, SaveContext saveContext) {
        TextContent textContent = element.getParentContent();
        final Pair<Boolean, ErrorTag> hasEdit = element.hasEdit();
        Pair<Boolean, ErrorTag> canChange = hasEdit;
        // Switching to None also accepts manage rights on the parent content when the user lacks
        // edit rights on the element; if both are missing, the error tag reported comes from
        // hasEdit.
        if ("None".equalsIgnoreCase(this.inheritContentFrom)) {
            final Pair<Boolean, ErrorTag> canManage = textContent.canManage();
            if (!hasEdit.getLeft() && canManage.getLeft()) canChange = canManage;
        }

        if (canChange.getLeft().booleanValue()) {
            if (textContent.isAllowInheritContentEnabled() && StringUtils.checkForValue(this.inheritContentFrom)) {
                element.setInheritContentFrom(this.inheritContentFrom);
                ContentTextType textType = element.getParentContent().getType();
                TextData textData = null;
                final TextContentElement inheritFromElement = textContent.getElementForLanguage(this.inheritContentFrom);
                // When no element exists for the source language, the setting, comment and success
                // flag still change but the text data is left as it was.
                if (inheritFromElement != null) {
                    final TextData textDataToInherit = inheritFromElement.getTextData();
                    if (ContentTextType.SMARTNAME == textType) {
                        // For smart names only the name is copied and its status reset to
                        // NOT_RESOLVED; the copy is set on the element before resolveSmartText
                        // works on it. The cast requires the source element's text data to be a
                        // TextDataSmartName.
                        TextDataSmartName inheritedTextData = (TextDataSmartName) textDataToInherit;
                        TextDataSmartName smartTextData = TextData.createEmptySmartNameTextData();
                        smartTextData.setSmartName(inheritedTextData.getSmartName());
                        smartTextData.setStatus(TextDataResolvedStatus.NOT_RESOLVED);
                        textData = smartTextData;
                        element.setTextData(textData);
                        resolveSmartText(saveContext, element, smartTextData);
                    } else if (ContentTextType.RICHTEXT == textType) {
                        // Rich and plain text get a fresh TextData carrying the source string, so
                        // the element never shares the source's TextData instance.
                        textData = TextData.createEmptyRichTextData();
                        textData.setTextDataString(textDataToInherit.getTextDataString());
                        element.setTextData(textData);
                    } else {
                        textData = TextData.createEmptyPlainTextData();
                        textData.setTextDataString(textDataToInherit.getTextDataString());
                        element.setTextData(textData);
                    }
                    // updateInheritedContent starts with an empty list of processed elements.
                    List<TextContentElement> processedElements = new ArrayList<>();
                    updateInheritedContent(saveContext, processedElements, element);
                    // Registers the new text data with the save context as seen by the user; that
                    // context's hasUserSeenLatestTextDataOf also gates approval transitions.
                    saveContext.userHasSeenTextData(element.getContentId(), textData);
                }
                this.comment = generateVersionComment("Element Inherit Content From", this.inheritContentFrom, element.getLanguage());
                this.successfullApplied = true;
            }
        } else {
            throw new TextContentSaveFailureException(ContentErrorTags.TEXTCONTENTELEMENT_OPERATION_NO_EDIT.parameterize(element.getContentId()), canChange.getRight());

        }
    }

    @Override
    public boolean isSuccessFullyApplied() {
        return successfullApplied;
    }

    @Override
    public String getVersionComment() {
        return this.comment;
    }

    @Override
    public short getPrecedence() {
        return precedence;
    }
}
