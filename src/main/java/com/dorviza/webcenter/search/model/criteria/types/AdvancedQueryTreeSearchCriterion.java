/*
 * Holds a search condition as a tree of logic nodes (an operator over child nodes) and leaf nodes
 * (each wrapping another SearchCriterion), and moves that tree to and from nested ValueData.
 * Saving starts at toValueData and walks the tree top-down, so each logic node writes its operator
 * as "querynode-type" and puts each child in a new "querynode" list item. Loading goes through the
 * static fromValueDataBuild, which picks the node class from "querynode-type" and recurses through
 * QueryTreeLogicNode.fromValueData. Leaves are restored only for fields in the same section as
 * this criterion's own field. Both the criterion and its nodes use visitor double dispatch so
 * callers can walk them without type checks.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldSectionEnum;
import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntry;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdvancedQueryTreeSearchCriterion extends SearchCriterion {
  private static final long serialVersionUID = -2155563870032021743L;
  
  /**
   * Each node writes itself into a ValueData and rebuilds itself from one, and visit calls the
   * QueryTreeNodeVisitor method that matches the node's concrete class.
   */
  public static interface QueryTreeNode extends Serializable {
    public boolean containsSmartNames();
    public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin);
    public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin, SearchDataEntry.RemapFieldIds remapping, SearchFields availableFields, SearchFieldSectionEnum availableFieldsSection);

    public <R, D> R visit(QueryTreeNodeVisitor<R, D> visitor, D data);
  }
  
  public static interface QueryTreeNodeVisitor<R, D> {
    public R onLogicQueryNodeVisit(QueryTreeLogicNode node, D data);
    public R onLeafQueryNodeVisit(QueryTreeLeafNode node, D data);
  }
  
  public static class QueryTreeLogicNode implements QueryTreeNode {
    private static final long serialVersionUID = -5028482862389079305L;

    /**
     * The constant names are written out as the node type, and fromValueDataBuild recognises
     * exactly these four strings, so a constant added here alone would be read back as an unknown
     * node and yield null.
     */
    public enum Operator {OR, AND, NOT, NOTIN};
    
    private Operator operator = Operator.AND;
    private List<QueryTreeNode> children = new ArrayList<QueryTreeNode>();
    
    public Operator getOperator() {
      return operator;
    }
    
    /**
     * Null falls back to AND, the same value the field starts with.
     */
    public void setOperator(Operator operator) {
      if (operator == null) {
        operator = Operator.AND;
      }
      this.operator = operator;
    }
    
    public List<QueryTreeNode> getChildren() {
      return children;
    }
    
    /**
     * Null is replaced by a new empty list, so the other methods can loop over children without a
     * null check.
     */
    public void setChildren(List<QueryTreeNode> children) {
      if (children == null) {
        children = new ArrayList<QueryTreeNode>();
      }
      this.children = children;
    }
    
    public void addChild(QueryTreeNode child) {
      if (children == null) {
        children = new ArrayList<QueryTreeNode>();
      }
      children.add(child);
    }

    @Override
    public boolean containsSmartNames() {
      // Returns true at the first child that reports a smart name, so an empty operator node gives
      // false.
      for (QueryTreeNode child : children) {
        if (child.containsSmartNames()) {
          return true;
        }
      }
      return false;
    }
    
    @Override
    public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
      data.setValue("querynode-type", operator.toString());
      for (QueryTreeNode child : children) {
        // Each child gets its own new list item, so the tree's nesting is kept as nested
        // "querynode" lists.
        child.toValueData(data.addNewItemToList("querynode"), features, origin);
      }
    }
    
    @Override
    public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin, SearchDataEntry.RemapFieldIds remapping, SearchFields availableFields, SearchFieldSectionEnum availableFieldsSection) {
      // When reached through fromValueDataBuild the type is one of the four operator names, so
      // valueOf succeeds; if called directly with any other value it throws
      // IllegalArgumentException.
      setOperator(Operator.valueOf(data.getValue("querynode-type")));
      List<ValueData> list = data.getSubList("querynode");
      // The list is replaced rather than appended to, so loading twice into the same node does not
      // double its children.
      children = new ArrayList<QueryTreeNode>();
      for ( ValueData entry : list) {
        QueryTreeNode child = AdvancedQueryTreeSearchCriterion.fromValueDataBuild(entry, features, origin, remapping, availableFields, availableFieldsSection);
        children.add(child);
      }
    }
    
    @Override
    public <R, D> R visit(QueryTreeNodeVisitor<R, D> visitor, D data) {
      return visitor.onLogicQueryNodeVisit(this, data);
    }
  }
  
  public static class QueryTreeLeafNode implements QueryTreeNode {
    private static final long serialVersionUID = -7976960506073253089L;
    
    private SearchCriterion criterion;
  
    public SearchCriterion getCriterion() {
      return criterion;
    }
  
    public void setCriterion(SearchCriterion criterion) {
      this.criterion = criterion;
    }
  
    @Override
    public boolean containsSmartNames() {
      if (criterion == null) {
        return false;
      }
      return criterion.containsSmartName();
    }
    
    
    @Override
    public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
      // A leaf with no criterion writes only its type and no key, so reading it back produces a
      // leaf whose criterion is again null.
      if (criterion == null) {
        data.setValue("querynode-type", "query");
        return;
      }
      // The criterion writes its own values first, and the node type and key are set afterwards so
      // they win over any values of the same name it wrote.
      criterion.toValueData(data, features, origin);
      data.setValue("querynode-type", "query");
      data.setValue("key", criterion.getFieldId());
    }
    
    @Override
    public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin, SearchDataEntry.RemapFieldIds remapping, SearchFields availableFields, SearchFieldSectionEnum availableFieldsSection) {
      // only fields from the requested section are restored
      String key = data.getValue("key");
      if (StringUtils.checkForValue(key)) {
        // If the key is unknown or belongs to another section, criterion is left as it was, which
        // is null for a node created by fromValueDataBuild.
        SearchField field = availableFields.findFieldInformationByFieldId(key);
        if (field != null) {
          if (field.getSection() == availableFieldsSection) {
            criterion = field.makeEmptySearchCriterion();
            criterion.fromValueData(data, features, origin, remapping, availableFields);
          }
        }
      }
    }
    
    @Override
    public <R, D> R visit(QueryTreeNodeVisitor<R, D> visitor, D data) {
      return visitor.onLeafQueryNodeVisit(this, data);
    }
  }

  
  /**
   * Dispatches on the stored node type; for example "NOT" yields a logic node with operator NOT,
   * "query" yields a leaf, and a missing or unrecognised type yields null.
   */
  public static QueryTreeNode fromValueDataBuild(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin, SearchDataEntry.RemapFieldIds remapping, SearchFields availableFields, SearchFieldSectionEnum availableFieldsSection) {
    String querynodetype = data.getValue("querynode-type");
    
    if ("OR".equals(querynodetype) || "AND".equals(querynodetype) || "NOT".equals(querynodetype) || "NOTIN".equals(querynodetype)) {
      QueryTreeLogicNode logicNode = new QueryTreeLogicNode();
      logicNode.fromValueData(data, features, origin, remapping, availableFields, availableFieldsSection);
      return logicNode;
    }
    else if ("query".equals(querynodetype)) {
      QueryTreeLeafNode leafNode = new QueryTreeLeafNode();
      leafNode.fromValueData(data, features, origin, remapping, availableFields, availableFieldsSection);
      return leafNode;
    }
    // unknown node type
    return null;
  }
  
  /**
   * Null means the criterion is empty.
   */
  private QueryTreeNode query = null;
  
  public AdvancedQueryTreeSearchCriterion(String name) {
    super(name);
  }
  
  public QueryTreeNode getQuery() {
    return query;
  }
  
  public void setQuery(QueryTreeNode query) {
    this.query = query;
  }
  
  public boolean isEmpty() {
    return query == null;
  }
  
  /**
   * False for an empty criterion, otherwise the tree's containsSmartNames result.
   */
  public boolean containsSmartName() {
    return query != null && query.containsSmartNames();
  }
  
  @Override
  public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
    if (query != null) {
      // An empty criterion writes nothing, so reading the data back finds no node type and leaves
      // query null again.
      query.toValueData(data, features, origin);
    }
  }
  
  public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin, SearchDataEntry.RemapFieldIds remapping, SearchFields availableFields) {
    // The section of this criterion's own field decides which leaf fields the whole tree may
    // restore.
    query = fromValueDataBuild(data, features, origin, remapping, availableFields, availableFields.findFieldInformationByFieldId(getFieldId()).getSection());
  }
  
  @Override
  public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data) {
    return visitor.visitAdvancedQueryTreeSearchCriterion(this, data);
  }
  
  /**
   * Factory that creates an empty criterion for a given field id.
   */
  public static final SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>() {
    @Override
    public SearchCriterion make(String fieldid) {
      return new AdvancedQueryTreeSearchCriterion(fieldid);
    }
  };
}
