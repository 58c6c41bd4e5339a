/*
 * Saver for imported users that inherits everything from NoPersistDBSaver.
 */
package com.dorviza.webcenter.graph.saver.db;

import com.dorviza.webcenter.graph.saver.IUserSaver;
import com.dorviza.webcenter.src.root.User;

public class UserDBSaver extends NoPersistDBSaver<User> implements IUserSaver {
}
