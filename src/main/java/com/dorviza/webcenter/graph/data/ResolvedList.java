package com.dorviza.webcenter.graph.data;

import com.dorviza.webcenter.src.root.WcList;

/**
 * A list as the graph loads and imports it.
 */
public class ResolvedList extends WcList {
}
