/*
 * Carries the name, id and exception of a task type that failed to start, and turns them into a
 * user message. The exception's own message takes priority, then the task name, then the id.
 */
package com.dorviza.webcenter.ruleengine.rule;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ruleengine.IActionError;

public class StartTaskActionError implements IActionError
{
    private String taskName;
    private String taskTypeID;
    private Exception exception;

    public StartTaskActionError(String taskName, String taskTypeID, Exception exception)
    {
        this.taskName = taskName;
        this.taskTypeID = taskTypeID;
        this.exception = exception;
    }

    public String getMessage()
    {
        StringBuilder result = new StringBuilder();
        // The exception is dereferenced unconditionally, so it must not be null.
        String errorMesage = exception.getMessage();

        if(StringUtils.checkForValue(errorMesage))
        {
            result.append("Task \"");
            // Prefers the name and falls back to the id, giving for example: Task "Review"
            // followed by the exception message.
            if (StringUtils.checkForValue(taskName))
                result.append(taskName);
            else
            result.append(taskTypeID);
            result.append("\" ").append(errorMesage);
        }
        else if(StringUtils.checkForValue(taskName))
        {
            result.append("An error occurred when trying to start task \"" + taskName + "\"");
        }
        else
        {
            result.append("Tried to start an unkown task with ID: \"" + taskTypeID + "\"");
        }
        return result.toString();
    }

}
