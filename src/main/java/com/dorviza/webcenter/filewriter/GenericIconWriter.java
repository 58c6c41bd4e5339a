/*
 * Declares an icon writer opened by file name, whose getResult returns an Icon; its JNDI name is
 * WcProjectStatusIconWriter.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.dorviza.webcenter.src.root.Icon;

@NoCache
public interface GenericIconWriter extends GenericFileWriter {

    String JNDI_NAME = "WcProjectStatusIconWriter";

    public void open(String sessionId, String fileName);

    public Icon getResult();

}
