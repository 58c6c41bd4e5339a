/*
 * Project subtype whose template flag is forced to true when it is constructed, copied or cleared,
 * and whose compareTo also requires the template flags to match.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

public class Template extends Project implements Serializable {

    public Template() {
        super();
        _IsTemplate = true;
    }
    public Template(Project proj) {
        super();
        // The flag is set again after copy so the new object is a template whatever the copied
        // project held.
        copy(proj);
        _IsTemplate = true;
    }


    public void clear() {
        super.clear();
        _IsTemplate = true;
    }

    public void setIsTemplate(boolean isTemplate) {
        // Only an actual change of the flag sets _Modified.
        if (isTemplate!= _IsTemplate)
        {
            _IsTemplate= isTemplate;
            _Modified= true;
        }
    }

    public boolean compareTo(Template project) {
        boolean retval= false;

        retval= super.compareTo(project);

        if (retval) {
                retval= _IsTemplate == project.isTemplate();
        }
        return retval;
    }
}
