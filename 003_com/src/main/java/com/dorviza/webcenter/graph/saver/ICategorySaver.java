package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.src.root.Category;

public interface ICategorySaver extends IEntitySaver<Category> {
}
