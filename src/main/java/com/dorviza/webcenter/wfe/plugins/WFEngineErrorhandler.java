package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.wf.eng.WF_TTaskExecution;

/**
 * 
 * Pseudo workflow plugin that marks the error handler node. Executing it does nothing.
 * 
 */
public class WFEngineErrorhandler extends WFEngineAbstractTaskExecuter
{
    /**
     * Type key that marks the error handler node. isInternal returns true for it, and Execute does
     * nothing.
     */
    public static final String sErrorHandlerType = "wfconstruct-errorhandler";

    @Override
    public void Execute(WF_TTaskExecution task) throws Exception
    {
        //This node is empty on purpose.
    }

    @Override
    public String getType()
    {
        return sErrorHandlerType;
    }

    @Override
    public String getIcon()
    {
        return "";
    }

    @Override
    public boolean isInternal()
    {
        return true;
    }

    @Override
    public String getHelpTopic()
    {
        return "common/wc/concept/co_wc_UsingErrorHandlerNode";
    }
}
