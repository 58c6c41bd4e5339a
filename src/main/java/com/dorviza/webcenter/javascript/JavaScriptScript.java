package com.dorviza.webcenter.javascript;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.Xml;

import java.util.Objects;

/**
 * The Class JavaScriptScript.
 */
public class JavaScriptScript extends BaseObject {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The name. */
	protected String name;
	
	/** The description. */
	protected String description;
	
	/** The script. */
	protected String script;

	/**
	 * Sets the name.
	 *
	 * @param name the new name
	 */
	public void setName(String name) {
        // Objects.equals treats two nulls as equal, so only a real change raises the modified
        // flag. Setting the same value again leaves the flag as it was.
        if (!Objects.equals(this.name, name)) {
            setModified(true);
            this.name = name;
        }
    }

    /**
     * Sets the description.
     *
     * @param description the new description
     */
    public void setDescription(String description) {
        if (!Objects.equals(this.description, description)) {
            setModified(true);
            this.description = description;
        }
    }

    /**
     * Sets the script.
     *
     * @param script the new script
     */
    public void setScript(String script) {
        if (!Objects.equals(this.script, script)) {
            setModified(true);
            this.script = script;
        }
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the description.
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets the script.
     *
     * @return the script
     */
    public String getScript() {
        return script;
    }

    /**
     * Get the name, description, id and script in Xml form (&lt;jsaction&gt;).
     *
     * @return String the jsaction xml
     */
    public String getInXml() {
        // Objects from the base-info queries have no script, so their XML lacks the script
        // element. Name, description and id elements are always emitted.
        StringBuilder sb = new StringBuilder();
        sb.append(Xml.getBeginTag("jsaction"));
        sb.append(Xml.getFieldXml("name", name));
        sb.append(Xml.getFieldXml("description", description));

        sb.append(Xml.getFieldXml("id", this._ObjectId));


        // the script is only added when it has a value
        if (StringUtils.checkForValue(script)) {
            sb.append(Xml.getFieldXml("script", script));
        }


        sb.append(Xml.getEndTag("jsaction"));
        return sb.toString();
    }
}
