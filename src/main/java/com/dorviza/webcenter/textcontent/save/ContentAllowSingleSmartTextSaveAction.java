/*
 * Sets or clears the allow-single-smart-text flag on a single-text smart-name content when the
 * requested value differs from the current one. Any other content kind, any other text type, or an
 * unchanged flag returns the content untouched. Otherwise applyTo checks manage permission, writes
 * the flag, empties every element's smart-name data when the flag is turned on, and records a
 * version comment.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.ContentTextType;
import com.dorviza.webcenter.textcontent.SingleTextContent;
import com.dorviza.webcenter.textcontent.TextContent;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.dorviza.webcenter.textcontent.TextDataSmartName;
import com.valvonex.wc.ejb.ErrorTag;

public class ContentAllowSingleSmartTextSaveAction extends ContentSaveAction
{
    private static final long                 serialVersionUID = -7489229144253618668L;
    public static final String                TYPE             = "ContentAllowSingleSmartTextSaveAction";
    /**
     * Used as the tie-breaker in ContentSaveAction.compareTo: with equal timestamps this action
     * (17) sorts before one with a higher value, such as 95.
     */
    private static final transient short      precedence       = 17;
    private boolean                           newValue         = false;
    /**
     * Transient, so it is not serialized; it stays false until applyTo actually changes the flag.
     */
    private transient boolean                 successfullApplied = false;
    
    @Override
    public Content applyTo(Content content, SaveContext saveContext)
    {
        if (!(content instanceof SingleTextContent))
        {
            return content;
        }
        else if (ContentTextType.SMARTNAME != content.getType())
        {
            return content;
        }
        else if (newValue == content.isAllowSingleSmartTextEnabled().booleanValue())
        {
            // An unchanged value returns early without a permission check and leaves
            // successfullApplied false.
            return content;
        }
        else
        {
            Pair<Boolean, ErrorTag> canManage = content.canManage();
            if (!canManage.getLeft().booleanValue())
            {
                // Thrown before anything is changed, so a content the user cannot manage keeps its
                // flag and data; the right side of the pair carries the reason tag.
                throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(content.getContentId()),
                        canManage.getRight());
            }
            content.setAllowSingleSmartText(newValue);
            // clearing the smart text data of all elements when allow single smart text is set.
            if (newValue){
                TextContent textcontent = (TextContent)content;
                // Each element gets fresh empty smart-name data rather than an edited copy, so all
                // existing smart text in every element is dropped.
                for(TextContentElement element: textcontent.getElements()){
                    element.setTextData(TextDataSmartName.createEmptySmartNameTextData());
                }
            }
            successfullApplied = true;
            generateVersionComment("Allow Single SmartText", newValue?"Set":"Unset", null);
            return content;
        }
    }
    
    @Override
    public boolean isSuccessFullyApplied()
    {
        return successfullApplied;
    }
    @Override
    public short getPrecedence()
    {
        return precedence;
    }
}
