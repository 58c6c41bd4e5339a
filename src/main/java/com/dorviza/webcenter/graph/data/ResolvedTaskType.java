package com.dorviza.webcenter.graph.data;

import com.dorviza.webcenter.src.root.WcTaskType;

/**
 * A task type loaded with its full setup.
 */
public class ResolvedTaskType extends WcTaskType {
}
