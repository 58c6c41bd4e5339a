/*
 * Serves as the workflow engine's task executer factory. Every executer it hands out is one shared
 * WFEngineDefaultTaskExecuter, and setConfigInline adds executers to it, using classes named in
 * configuration XML.
 */
package com.dorviza.webcenter.wfe;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.wf.eng.WF_ITaskExecuter;
import com.dorviza.wf.eng.WF_ITaskExecuterFactory;
import com.dorviza.wf.eng.WF_TEngine;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

public class WFEngineTaskExecuterFactory implements WF_ITaskExecuterFactory {
    protected static final Logger sLogger = LogMgr.getLogger(WFEngineTaskExecuterFactory.class) ;
    /**
     * Created together with the factory and returned by every CreateTaskExecuter call, so all
     * callers see the executers registered so far.
     */
    WFEngineDefaultTaskExecuter iWFTaskExecuter = new WFEngineDefaultTaskExecuter();
    public WFEngineTaskExecuterFactory() {
    }


    public void setWFEngine(WF_TEngine engIn) {
    }

    public WF_ITaskExecuter CreateTaskExecuter() {
        return iWFTaskExecuter;
    }

    /**
     * Takes the text of the first "class" element, then loads and initializes that class through
     * this class's loader. It creates an instance with the no-argument constructor and registers
     * it as a WFEngineAbstractTaskExecuter. If the class cannot be found or created, the error is
     * logged and nothing is registered.
     */
    public void setConfigInline(Element element) {       
        // Find class element in config XML                
            String cl = element.getElementsByTagName("class").item(0).getTextContent();
            // load the task executer class and register an instance
            ClassLoader classLoader = this.getClass().getClassLoader();    
            try {                    
            Class taskExec = Class.forName(cl,true,classLoader);
            WFEngineAbstractTaskExecuter task = (WFEngineAbstractTaskExecuter) taskExec.newInstance();
            
            iWFTaskExecuter.addTaskExecuter(task); 
            sLogger.info("Registered new TaskExecuter of class "+task.getClass().getName());
            
            } catch (ClassNotFoundException e) {
                sLogger.log(Level.SEVERE, e.getMessage(), e);
            } catch (InstantiationException e) {
                sLogger.log(Level.SEVERE, e.getMessage(), e);
            } catch (IllegalAccessException e) {
                sLogger.log(Level.SEVERE, e.getMessage(), e);
            }  
    }
}
