package com.dorviza.webcenter.migration;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.audittrail.MigrationChangeComment;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;

/**
 * This abstract class defines a generic flow to perform when importing any sort of entity type. The entire flow
 * and error handling is defined in this class, and concrete classes should only override abstract methods.
 *
 * @param <T> the concrete type implementation to be imported.
 */
public abstract class GenericImportBean<T> {

    /**
     * Obtain the items to be imported and delegate the actual import work to {@link
     * #importItemsImpl(AppContext, Operator, MigrationChangeComment, List, ImportSelfContainedProject)}. If
     * {@link #getImportItems(ImportSelfContainedProject)} returns any items to be imported, the method {@link
     * #importItemsImpl(AppContext, Operator, MigrationChangeComment, List, ImportSelfContainedProject)} will be
     * invoked, otherwise this method will exit silently.
     * <p>
     * All exceptions thrown while importing are wrapped in {@link WebCenterRemoteException} with a tag from
     * {@link GeneralErrorTags}. GenericImportBean subclasses can therefore throw any sort of exception when
     * importing items, and the result will be consistently handled by this class.
     *
     * @param ctx                  the request context.
     * @param operator             the operator (acting user) of this import.
     * @param comment              the import comment.
     * @param selfContainedProject the self contained project to be imported.
     * @return an {@link Optional} containing a feedback string containing information about the import in xml format
     * if any items were given as input to import. Else, an empty {@link Optional} value will be returned indicating
     * no items were imported.
     */
    public Optional<String> importItems(AppContext ctx, Operator operator, MigrationChangeComment comment,
                                        ImportSelfContainedProject selfContainedProject) {
        // Failures while obtaining the items are wrapped the same way as failures during the
        // import itself.
        try {
            // invoke the implementation to obtain a list of items to be imported
            List<T> items = getImportItems(selfContainedProject);
            // A null or empty list from getImportItems yields an empty Optional. importItemsImpl
            // is not called, so this entity type produces no feedback at all.
            return CollectionUtils.checkForValue(items) ?
                    Optional.of(importItemsImpl(ctx, operator, comment, items, selfContainedProject)) : Optional.empty();
        } catch (NameConflictException e) {
            // Catch order matters here. Name conflicts get the illegal-argument tag and SQL errors
            // get the SQL tag. Every other Exception, including runtime ones, gets the generic
            // tag. Callers therefore only see failures from either abstract method as
            // WebCenterRemoteException.
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "GenericImportBean" +
                    "::importItems", e);
        } catch (SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, "GenericImportBean::importItems", e);
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "GenericImportBean::importItems", e);
        }
    }

    /**
     * @return a logger of the corresponding type to be used by the implementation of this class.
     */
    protected abstract Logger getLogger();

    /**
     * Get the list of items to be imported into the database. This method may return null.
     *
     * @param selfContainedProject the self contained project.
     * @return a list of items to be imported.
     */
    protected abstract List<T> getImportItems(ImportSelfContainedProject selfContainedProject);

    /**
     * Import the specified items in the input.
     *
     * @param ctx                   the context of the request.
     * @param operator              the operator of the request.
     * @param comment               the migration comment.
     * @param items                 the items to import
     * @param selfContainedProject the self contained project to be imported.
     * @return a feedback message in xml format describing the feedback of the import process.
     * @throws SQLException          if a database error occurs when importing items.
     * @throws NameConflictException if a name conflict error exists when importing items.
     */
    protected abstract String importItemsImpl(AppContext ctx, Operator operator,
                                              MigrationChangeComment comment, List<T> items,
                                              ImportSelfContainedProject selfContainedProject)
            throws SQLException, NameConflictException, Exception;

    /**
     * Generates an import warning message to be used in the import feedback.
     *
     * @param messageBody the body of the message
     * @return the feedback message, to be appended in the resulting import xml feedback.
     */
    protected String generateImportWarningMessage(String messageBody) {
        // Delegates to the feedback writer, passing the logger returned by the concrete bean's
        // getLogger.
        return ImportFeedbackWriter.generateImportWarningMessage(getLogger(), messageBody);
    }


    /**
     * Generates an import error message to be used in the import feedback.
     *
     * @param messageBody the body of the message
     * @return the feedback message, to be appended in the resulting import xml feedback.
     */
    protected String generateImportErrorMessage(String messageBody) {
        // Same delegation as the warning variant, but for error entries.
        return ImportFeedbackWriter.generateImportErrorMessage(getLogger(), messageBody);
    }

}
