package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;

/**
 * Object to store a checklist item of a task type
 */
@SuppressWarnings("unused")
public class WcTaskTypeChecklistItem extends BaseObject implements Serializable {

    /**
     * Class variable for serialization
     */
    private static final long serialVersionUID = 1;

    /**
     * Instance variable to hold the ID of the task type this item belongs to
     */
    protected String _TaskTypeID ="";
    /**
     * The name of the checklist item
     */
    protected String _ItemName ="";
    /**
     * The order that the items are displayed in. (Lowest goes first to largest last).
     */
    protected int _DisplayOrder =0;

    /**
     * Method to clear all the member variables
     */
    @Override
	public void clear(){
        // Base state is reset first, then the fields go back to the same defaults their
        // declarations give.
        super.clear();
        _TaskTypeID ="";
        _ItemName ="";
        _DisplayOrder =0;
    }

    /**
     * Copies the values of another item into this one
     */
    public void copy(WcTaskTypeChecklistItem base){
        super.copy(base);
        this.setDisplayOrder(base.getDisplayOrder());
        this.setItemName(new String(base.getItemName()));
        this.setTaskTypeID(new String(base.getTaskTypeID()));
    }

    /**
     * Gets _DisplayOrder
     */
    public int getDisplayOrder() {
        return _DisplayOrder;
    }

    /**
     * Sets _DisplayOrder
     * @param display_Order the value to set
     */
    public void setDisplayOrder(int display_Order){
        // Marks the item modified even when the value is unchanged, unlike the string setters,
        // which do so only on a real change.
        _DisplayOrder=display_Order;
        _Modified = true;
    }

    /**
     * Gets _ItemName
     */
    public String getItemName() {
        return _ItemName;
    }

    /**
     * Sets _ItemName
     * @param item_Name the value to set
     */
    public void setItemName(String item_Name){
        // Null is ignored and the old value kept, so a field set only through setters never
        // becomes null, which the new String calls in copy rely on.
        if(null == item_Name)
            return;

        if(0 != item_Name.compareTo(_ItemName)){
            _ItemName = item_Name;
            _Modified = true;
        }
    }

    /**
     * Gets _TaskTypeID
     */
    public String getTaskTypeID() {
        return _TaskTypeID;
    }

    /**
     * Sets _TaskTypeID
     * @param task_Type_ID the value to set
     */
    public void setTaskTypeID(String task_Type_ID){
        if(null == task_Type_ID)
            return;

        if(0 != task_Type_ID.compareTo(_TaskTypeID)){
            _TaskTypeID = task_Type_ID;
            _Modified = true;
        }
    }

    /**
     * Compares only these three fields; state held in BaseObject is not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof WcTaskTypeChecklistItem))
            return false;

        WcTaskTypeChecklistItem other = (WcTaskTypeChecklistItem) obj;

        return Objects.equals(_TaskTypeID, other._TaskTypeID)
                && Objects.equals(_ItemName, other._ItemName)
                && _DisplayOrder == other._DisplayOrder;
    }

    /**
     * Uses the same three fields as equals, so equal items hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(_TaskTypeID, _ItemName, _DisplayOrder);
    }
}
