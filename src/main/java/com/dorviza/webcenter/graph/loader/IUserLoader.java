/*
 * Ties the generic entity loader contract to User, adding no methods.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.root.User;

public interface IUserLoader extends IEntityLoader<User> {
}
