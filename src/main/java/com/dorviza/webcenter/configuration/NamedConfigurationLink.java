/*
 * Links a configuration to one target ID and carries a bit mask of NamedConfigurationFeature flags
 * for it. Features are tested with hasFeature and changed by replacing, adding or clearing bits.
 * Equality and hashing use only the target ID, so two links to the same target with different
 * flags count as equal.
 */
package com.dorviza.webcenter.configuration;

import java.io.Serializable;
import java.util.Objects;

public class NamedConfigurationLink implements Serializable {

	private static final long serialVersionUID = 1L;

	private String target;
	private int features = 0; // Contains additional properties for the string ID, such as feature flags

	public NamedConfigurationLink(String targetID) {
		this.target = targetID;
	}

	public NamedConfigurationLink(String targetID, int features) {
		this.target = targetID;
		this.features = features;
	}

	public boolean hasFeature(NamedConfigurationFeature feature) {
		// Every bit of the flag must be set; for NONE, whose flag is 0, the test is true for any
		// mask.
		return (features & feature.getFlag()) == feature.getFlag();
	}

	public void setFeatures(NamedConfigurationFeature feature) {
		// Replaces the whole mask, unlike addFeature: with mask 1, setFeatures(EXCLUSION) leaves
		// 2, while addFeature(EXCLUSION) gives 3.
		features = feature.getFlag();
	}

	public void addFeature(NamedConfigurationFeature feature) {
		features |= feature.getFlag();
	}

	public void removeFeature(NamedConfigurationFeature feature) {
		// With mask 3, removing INCLUDE_DOCUMENTS gives 3 & ~1 = 2.
		features &= ~feature.getFlag();
	}

	public int getFeatures() {
		return features;
	}

	/**
	 * Set the features from a given int directly.
	 * This method is used in combination with the fromDBType() on the ItemType, see NamedConfigurationDB
	 */
	public void setFeatures(int features) {
		this.features = features;
	}

	public String getTargetID() {
		return target;
	}

	/**
	 * The target feeds hashCode, so changing it on a link held in a hash-based collection leaves
	 * the link stored under its old hash.
	 */
	public void setTargetID(String target) {
		this.target = target;
	}

	public boolean includeDocuments() {
		return hasFeature(NamedConfigurationFeature.INCLUDE_DOCUMENTS);
	}

	public boolean isExclusion() {
		return hasFeature(NamedConfigurationFeature.EXCLUSION);
	}

	@Override
	public int hashCode() {
		return Objects.hash(target);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		NamedConfigurationLink other = (NamedConfigurationLink) obj;
		return Objects.equals(target, other.target);
	}

}
