package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.src.root.Attribute;

public interface IAttributeSaver extends IEntitySaver<Attribute> {
}
