/*
 * Defines the "runastandard" node with four parameters: a standard chosen from the values A, B and
 * C, and width, height and depth as strings. The key, object and type arrays line up by index, so
 * entry i of each describes one parameter. Execute does nothing, so the token is neither consumed
 * nor given output.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.wfe.WFEngineAbstractTaskExecuter;
import com.dorviza.wf.eng.WF_TTaskExecution;

public class WFEngineRunAStandardExecuter extends WFEngineAbstractTaskExecuter
{
    private static final String sStandard = "ras.standard";
    private static final String sWidth = "ras.width";
    private static final String sHeight = "ras.height";
    private static final String sDepth = "ras.depth";

    @Override
    public String[] getParameterKeys()
    {
        return new String[] { sStandard, sWidth, sHeight, sDepth};
    }

    @Override
    public Object[] getParameterClasses()
    {
        // The first entry holds the enum choices; the others give the string values "100", "200"
        // and "300".
        return new Object[] { new String[]{"A", "B", "C"}, new String("100"), new String("200") , new String ("300")};
    }

    @Override
    public String[] getParameterTypes()
    {
        return new String[] { "Enum", "String", "String", "String"};
    }

    @Override
    public String getType()
    {
        return "runastandard";
    }
    
    @Override
    public String getIcon(){
    	return "/workflow/images/AutomaticTask-Run-a-Standard.png";
    }

    @Override
    public void Execute(WF_TTaskExecution task)
    {
        // Does nothing
    }

    @Override
    public String getHelpTopic() {
        return "common/wc/topic/to_systemandautonodetypes";
    }

}
