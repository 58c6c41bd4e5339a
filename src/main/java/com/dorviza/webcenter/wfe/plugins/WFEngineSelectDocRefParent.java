/*
 * Selects the parents of each input document version through document references by supplying the
 * lookup that WFEngineSelectDocRef.Execute calls for every input. Parameters, validation,
 * duplicate removal and output all come from the base class.
 */
package com.dorviza.webcenter.wfe.plugins;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.view.DocVersionPairView;

import java.util.Vector;

public class WFEngineSelectDocRefParent extends WFEngineSelectDocRef
{
  @Override
  public String getType()
  {
    return "selectdocrefparent";
  }

  @Override
  public String getIcon()
  {
    return "/workflow/images/AutomaticTask-DocRef_Select_Parent.png";
  }
  
  
  @Override
  protected Vector<DocVersionPairView> getDocVersionWithAttributes(DocVersion docVersion, Attribute attribute, Project project) throws Exception
  {
    // Gets the attribute, null for any reference, and the project as filled by
    // validateAndInitialize.
    return getDocReferenceTMBean().getParentDocumentsLocal(docVersion, attribute, project);
  }
  
  @Override
  public String getHelpTopic() {
    return "common/wc/reference/re_wc_SelectParent";
  }
}
