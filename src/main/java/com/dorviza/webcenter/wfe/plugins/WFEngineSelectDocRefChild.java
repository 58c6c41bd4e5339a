/*
 * Selects the children of each input document version through document references by overriding
 * the lookup that WFEngineSelectDocRef.Execute calls for every input. Everything else comes from
 * WFEngineSelectDocRefParent, apart from the type, icon and help topic.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.view.DocVersionPairView;

import java.util.Vector;

public class WFEngineSelectDocRefChild extends WFEngineSelectDocRefParent
{
  @Override
  public String getType()
  {
    return "selectdocrefchild";
  }

  @Override
  public String getIcon()
  {
    return "/workflow/images/AutomaticTask-DocRef_Select_Child.png";
  }
  
  
  @Override
  protected Vector<DocVersionPairView> getDocVersionWithAttributes(DocVersion docVersion, Attribute attribute, Project project) throws Exception
  {
    // Gets the attribute, null for any reference, and the project as filled by
    // validateAndInitialize.
    return getDocReferenceTMBean().getChildDocumentsLocal(docVersion, attribute, project);
  }
  
  @Override
  public String getHelpTopic() {
    return "common/wc/reference/re_wc_SelectChild";
  }
}
