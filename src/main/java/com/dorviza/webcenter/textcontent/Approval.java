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
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * JAXB reads and writes the annotated fields directly (FIELD access), not the getters, so the XML
 * mapping lives on the fields. Getter logic such as the null handling in getSignedApproval never
 * affects what is written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "approval")
public class Approval implements Serializable, Cloneable {


    /**
     * Changing this value makes previously serialized Approval instances fail to deserialize.
     */
    private static final long serialVersionUID = 1250293879302634407L;

    @XmlAttribute(name = "created")
    @XmlJavaTypeAdapter(DateAdapter.class)
    protected Date created;
    @XmlAttribute(name = "state", required = true)
    @XmlJavaTypeAdapter(ContentStateEnumAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected ContentState state;
    @XmlAttribute(name = "ts")
    @XmlJavaTypeAdapter(DateAdapter.class)
    protected Date ts;
    @XmlAttribute(name = "user", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String user;
    @XmlAttribute(name = "userName", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String userName;
    @XmlAttribute(name = "delegate")
    @XmlSchemaType(name = "anySimpleType")
    protected String delegate;
    @XmlAttribute(name = "delegateUserName")
    @XmlSchemaType(name = "anySimpleType")
    protected String delegateUserName;
    /**
     * Kept as a nullable Boolean so an absent attribute stays absent on output. Readers should go
     * through getSignedApproval, which maps null to false.
     */
    @XmlAttribute(name = "signedApproval")
    @XmlJavaTypeAdapter(BooleanAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected Boolean signedApproval;


    @Override
    public String toString() {
        // Leading newline so several approvals printed together land on separate lines. ts,
        // userName, delegateUserName and signedApproval are left out.
        String value = "\nCreated:" + created + "; State:" + state + " ;User:" + user;
        // The delegate part is appended only when StringUtils.checkForValue accepts it, so
        // approvals without a delegate print no empty "Delegate:" segment.
        if (StringUtils.checkForValue(delegate))
            value += "; Delegate:" + delegate;
        return value;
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

    /**
     * Gets the value of the state property.
     *
     * @return possible object is
     * {@link ContentState }
     */
    public ContentState getState() {
        return state;
    }

    /**
     * Sets the value of the state property.
     *
     * @param value allowed object is
     *              {@link ContentState }
     */
    public void setState(ContentState value) {
        this.state = value;
    }

    /**
     * Gets the value of the ts property.
     *
     * @return possible object is
     * {@link Date }
     */
    public Date getTs() {
        return ts;
    }

    /**
     * Sets the value of the ts property.
     *
     * @param value allowed object is
     *              {@link Date }
     */
    public void setTs(Date value) {
        this.ts = value;
    }

    /**
     * Gets the value of the user property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getUser() {
        return user;
    }

    /**
     * Sets the value of the user property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setUser(String value) {
        this.user = value;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDelegate() {
        return delegate;
    }

    public void setDelegate(String delegate) {
        this.delegate = delegate;
    }

    public String getDelegateUserName() {
        return delegateUserName;
    }

    public void setDelegateUserName(String delegateUserName) {
        this.delegateUserName = delegateUserName;
    }

    /**
     * Never returns null; a missing flag reads as false. The setter still stores null, so the
     * attribute stays omitted when marshalled.
     */
    public Boolean getSignedApproval() {
        if (null == this.signedApproval)
            return false;
        return signedApproval;
    }

    public void setSignedApproval(Boolean signedApproval) {
        this.signedApproval = signedApproval;
    }

    @Override
    public Approval clone() {
        try {
            return (Approval) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
