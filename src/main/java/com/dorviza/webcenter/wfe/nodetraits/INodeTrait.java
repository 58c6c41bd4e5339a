package com.dorviza.webcenter.wfe.nodetraits;

import com.dorviza.webcenter.wfe.shared.WFEngineTokenData;
import com.dorviza.webcenter.wfe.submitter.WFEngineTokenDataHandler;
import com.dorviza.wf.eng.WF_TTaskExecution;

public interface INodeTrait {
    /**
     * Synchronous entry point; the default IAsyncNodeTrait.executeAsync also delegates here.
     */
    void Execute(WF_TTaskExecution wftt) throws Exception;

    /**
     * Unique identifier for the triggers of this trait, built from the workflow ID and the token ID.
     * OverRide to avoid clashes with other classes registering to triggers with the same string
     *
     * @return a unique TriggerID
     */
    default String getUniqueTriggerID(WF_TTaskExecution aContext) {
        // Joins the WFID and token ID with an underscore, so WFID "wf1" and token "7" give
        // "wf1_7". Two traits on the same token get the same ID unless one overrides this.
        return aContext.getWFToken().getWFID() + "_" + aContext.getWFToken().getID();
    }

    /**
     * Registers an incremental trigger in webcenter for this trait.
     *
     * @param aTriggerIdentifier Identifier for the type of trigger to register to
     * @param aContext           The task execution to register with. Make sure {@link #getUniqueTriggerID(WF_TTaskExecution)} is unique.
     */
    void addTrigger(String aTriggerIdentifier, WF_TTaskExecution aContext);

    /**
     * If the trait wants to update the tokendata, return the xml data object here.
     * If this trait also implements a {@link ITriggerHandlerTrait}, this must be its wftd object.
     *
     * @return New data to be saved to tokendatabase, or null if no changes were made.
     */
    WFEngineTokenData getTokenData();

    /**
     * Handler object for the nodetrait that also implements the ITriggerHandlerTrait interface.
     * If the getTokenData() return value gets updated in the database, this handler will hold onto it.
     *
     * @return Object holding the new token data object.
     */
    WFEngineTokenDataHandler getTokenDataHandler();

    /**
     * When this traits Execute interacts with a webcenter trait which is updating the tokendata, override this method.
     *
     * @return Whether Execute is going to change the tokendata.
     */
    default boolean isUpdatingTokenData() {
        // Defaults to false, so a trait whose Execute changes token data must override this to
        // report it.
        return false;
    }


    /**
     * Method to check whether this nodetrait is using the wcTaskExecution or not.
     * By default it is transparent; override this method if that does not hold.
     *
     * @return Whether or not Execute() uses the wcTaskExecution.
     */
    default boolean isTransparent() {
        // The default assumes Execute does not use the wcTaskExecution.
        return true;
    }
}
