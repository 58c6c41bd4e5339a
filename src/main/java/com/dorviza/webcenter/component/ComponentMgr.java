package com.dorviza.webcenter.component;

/**
 * Call isViewableComponent before getViewableComponent, because getViewableComponent assumes the
 * name is viewable. No behaviour is defined here for a name that is not viewable.
 */
public interface ComponentMgr {

	/**
	 * JNDI name to find the bean in WC
	 */
	public final static String JNDI_NAME = "ComponentMgr";

	/**
	 * Check if a component is in the list of components, and if so, whether or not it has a viewer set
	 * @param componentName component to check
	 * @return true if the given component is viewable from inside WebCenter
	 */
	public boolean isViewableComponent(final String componentName);

	/**
	 * Returns the ViewableComponent object for the given component if it exists, where the URL has already been expanded
	 * with the WebCenter hostname and port
	 * Assumes the given component is viewable, @see ComponentMgr#isViewableComponent(String)
	 * @param componentName The name of the component or another component with the same folder as the component
	 * @return The ViewableComponent object for the given component
	 */
	public ViewableComponent getViewableComponent(final String componentName);
}
