/*
 * Pairs a ChiliSetup environment with a ChiliConfig in one serializable object, so both can be
 * created, cleared and replaced together.
 */
package com.dorviza.webcenter.chili;

import java.io.Serializable;

public class ChiliSetupView implements Serializable
{
	private static final long serialVersionUID = 2714531392385777996L;
	protected ChiliSetup environment;
    protected ChiliConfig config;

    public ChiliSetupView()
    {
        environment = new ChiliSetup();
        config = new ChiliConfig();
    }

    /**
     * Clears both objects in place rather than replacing them, so references handed out earlier
     * see the cleared state.
     */
    public void clear()
    {
        environment.clear();
        config.clear();
    }
   
    public ChiliConfig getConfig()
	{
		return config;
	}
    public void setConfig( ChiliConfig conf)
	{
		config = conf;
	}   
	public void setEnvironment(ChiliSetup env)
	{
		environment = env;
	}

	public ChiliSetup getEnvironment()
	{
		return environment;
	}


}
