/*
 * Sets or clears the inherit-only-smart-text flag of a content that allows inheriting, then
 * refills inherited text so the new rule takes effect. When inheritance is allowed and the value
 * changes, applyTo checks manage permission, writes the flag, runs updateInheritedContent once per
 * element with one shared processed list, marks success and records a version comment; otherwise
 * it returns the content untouched.
 */
package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.exceptions.TextContentSaveFailureException;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.TextContentElement;
import com.valvonex.wc.ejb.ErrorTag;

import java.util.ArrayList;
import java.util.List;

public class ContentInheritOnlySmartTextSaveAction extends ContentSaveAction
{
    private static final long                 serialVersionUID = 9196621780507516720L;
    public static final String                TYPE             = "ContentInheritOnlySmartTextSaveAction";
    private static final transient short      precedence       = 95;
    private boolean                           newValue         = false;
    private transient boolean                 successfullApplied = false;
    
    @Override
    public Content applyTo(Content content, SaveContext saveContext)
    {
        if (content.isAllowInheritContentEnabled() && newValue != content.isInheritOnlySmartTextEnabled().booleanValue())
        {
            Pair<Boolean, ErrorTag> canManage = content.canManage();
            if (!canManage.getLeft().booleanValue())
            {
                throw new TextContentSaveFailureException(ContentErrorTags.CONTENT_OPERATION_NO_MANAGE.parameterize(content.getContentId()),
                        canManage.getRight());
            }
            // Must be written before propagation, because checkInheritOnlySmartText reads this
            // flag from the parent content to decide which smart text may be copied.
            content.setInheritOnlySmartText(newValue);
            // Shared by all calls below, so an element already refilled from one source is not
            // refilled again when a later element acts as the source.
            List<TextContentElement> elements = new ArrayList<>();
            for (TextContentElement element : content.getElements())
            {
                updateInheritedContent(saveContext, elements, element);
            }
            successfullApplied = true;
            generateVersionComment("Inherit Only SmartText", newValue ? "Set" : "Unset", null);
        }
        return content;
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
