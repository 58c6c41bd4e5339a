/*
 * Plugs task-type data into the data-plugin framework by pairing a loader, obtained through a
 * local EJB lookup, with a new formatter that turns the loader's bulk data into rows.
 */
package com.dorviza.webcenter.renderfw.dataplugins.impl.tasktype;

import com.dorviza.webcenter.ejbutil.LocalBeanFinder;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultFormatter;
import com.dorviza.webcenter.renderfw.dataplugins.api.DPResultLoader;
import com.dorviza.webcenter.renderfw.dataplugins.api.DataPlugin;

public final class DPTaskType implements DataPlugin<DPTaskTypeBulkData>{
   @Override
   public DPResultLoader<DPTaskTypeBulkData> makeResultLoader() {
      return LocalBeanFinder.find(DPTaskTypeResultLoader.class);
   }

   @Override
   public DPResultFormatter<DPTaskTypeBulkData> makeResultFormatter() {
      return new DPTaskTypeResultFormatter();
   }

}
