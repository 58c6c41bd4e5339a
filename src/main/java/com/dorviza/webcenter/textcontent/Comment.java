/*
 * Holds one comment as a JAXB-mapped, serializable value: the comment text is the body of a
 * comment element, and the author, delegate, name prefix and two dates travel as attributes, with
 * the dates converted by DateAdapter. Callers build or read it through plain setters and getters,
 * toString gives a short summary, and clone returns a shallow copy.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.util.StringUtils;

import java.io.Serializable;
import java.util.Date;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "content"
})
@XmlRootElement(name = "comment")
public class Comment implements Serializable, Cloneable {


    // Kept fixed so that serialized instances stay readable after compatible changes to the
    // fields.
    private static final long serialVersionUID = 1274728391011861498L;


    // Mapped as the element's text; JAXB allows a value field only alongside attributes, so any
    // new mapped field must be an attribute or be marked transient.
    @XmlValue
    protected String content;
    @XmlAttribute(name = "created")
    @XmlJavaTypeAdapter(DateAdapter.class)
    protected Date created;
    @XmlAttribute(name = "ts")
    @XmlJavaTypeAdapter(DateAdapter.class)
    protected Date ts;
    // Marked required only in the generated schema, like userName; nothing in this class checks
    // that it is set.
    @XmlAttribute(name = "user", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String user;
    @XmlAttribute(name = "userName", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String userName;
    @XmlAttribute(name = "delegate")
    @XmlSchemaType(name = "anySimpleType")
    protected String delegate;
    @XmlAttribute(name = "namePrefix")
    @XmlSchemaType(name = "anySimpleType")
    protected String namePrefix;

    public Comment() {
    }

    @Override
    public String toString() {
        // Leaves out ts, userName and namePrefix; the delegate part is added only when
        // StringUtils.checkForValue accepts the delegate.
        String value = "\nContent:" + content + "; Created:" + created + "; User:" + user;
        if (StringUtils.checkForValue(delegate))
            value += "; Delegate:" + delegate;
        return value;
    }

    /**
     * Gets the value of the content property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setContent(String value) {
        this.content = value;
    }

    /**
     * Gets the value of the created property.
     *
     * @return possible object is
     * {@link Date }
     */
    public Date getCreated() {
        return created;
    }

    /**
     * Sets the value of the created property.
     *
     * @param value allowed object is
     *              {@link Date }
     */
    public void setCreated(Date value) {
        this.created = value;
    }

    public Date getTs() {
        return ts;
    }

    public void setTs(Date value) {
        this.ts = value;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String value) {
        this.user = value;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String value) {
        this.userName = value;
    }

    public String getDelegate() {
        return delegate;
    }

    public void setDelegate(String delegate) {
        this.delegate = delegate;
    }

    public String getNamePrefix() {
        return namePrefix;
    }

    public void setNamePrefix(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Comment clone() {
        try {
            // The copy shares the mutable Date objects with the original, so changing a Date
            // through one object changes it for the other.
            return (Comment) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen because the class implements Cloneable; it is rethrown unchecked so
            // callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
