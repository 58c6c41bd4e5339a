package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.IUserLoader;
import com.dorviza.webcenter.graph.saver.IUserSaver;

/**
 * Loads User objects from the in-memory model and saves imported ones into it.
 */
public class InMemoryUserLoader extends InMemorySaver<User> implements IUserLoader, IUserSaver {
    @Override
    protected EntityType getType() {
        return EntityType.USER;
    }

    @Override
    protected void copy(User source, User target) {
        target.copy(source);
    }
}
