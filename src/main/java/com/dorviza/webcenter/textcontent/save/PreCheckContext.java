package com.dorviza.webcenter.textcontent.save;

import com.dorviza.webcenter.approval.UserCredentials;
import com.dorviza.webcenter.security.PasswordRecheckFeedback;

/**
 * Gives save actions the server calls they use while they are checked, before any is applied.
 */
public interface PreCheckContext
{
    public PasswordRecheckFeedback validateApprovalCredentials(UserCredentials userCredentials);
}
