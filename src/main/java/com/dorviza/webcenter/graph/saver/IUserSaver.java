/*
 * Narrows the generic entity saver to users, with no members of its own.
 */
package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.src.root.User;

public interface IUserSaver extends IEntitySaver<User> {
}
