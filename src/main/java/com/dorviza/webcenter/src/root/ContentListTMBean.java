/*
 * Stateless facade over the singleton lists of element types, table element types and
 * smart-inherit allowed characters. Each method fetches the list instance on every call. It either
 * returns that list's data or derives a value from it, such as a set of responsibles, a readable
 * form for a code, or a reverse lookup from readable form to table element type.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.pcm.lists.ElementType;
import com.dorviza.webcenter.pcm.lists.ElementTypesList;
import com.dorviza.webcenter.pcm.lists.SmartInheritAllowedCharList;
import com.dorviza.webcenter.pcm.lists.TableElementType;
import com.dorviza.webcenter.pcm.lists.TableElementTypesList;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

@Stateless(name = "ContentListTM")
@LocalBean
@Remote(ContentListTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ContentListTMBean implements ContentListTM {

	@Override
	public Pattern getSmartInheritWhitelistPattern(){
		return SmartInheritAllowedCharList.getInstance().getWhiteListPattern();
	}
	
	@Override
	public List<String> getSmartInheritWhitelist(){
		return SmartInheritAllowedCharList.getInstance().getSmartInheritWhitelist();
	}
	
	@Override
	public Map<String, ElementType> getElementTypes() {
		return ElementTypesList.getInstance()
				.getElementTypes();
	}
	
	/**
	 * Collects each element type's responsible into a set, so a responsible shared by several
	 * types appears only once.
	 */
	@Override
	public Set<String> getResponsibles() {
		Set<String> responsibles = new HashSet<>();
		
		Map<String, ElementType> elementTypes = getElementTypes();
		for(ElementType elementType : elementTypes.values()) {
			responsibles.add(elementType.getResponsible());
		}

		return responsibles;
	}

	@Override
	public ElementType findElementTypeByCode(String code) {
		return ElementTypesList.getInstance().findByCode(code);
	}

	/**
	 * Returns null for an unknown code instead of throwing.
	 */
	@Override
	public String getReadableElementType(final String code) {

		ElementType elementType = ElementTypesList.getInstance().findByCode(code);
		if (null == elementType) {
			return null;
		}

		return elementType.getReadableForm();
	}

	@Override
	public Map<String, TableElementType> getTableElementTypes() {
		return TableElementTypesList.getInstance().getTableElementTypes();
	}

	/**
	 * Same lookup as getReadableElementType but against the table element types; an unknown code
	 * gives null.
	 */
	@Override
	public String getReadableTableElementType(final String code) {

		TableElementType elementType = TableElementTypesList.getInstance().findByCode(code);
		if (null == elementType) {
			return null;
		}

		return elementType.getReadableForm();
	}

	/**
	 * Reverse lookup by readable form. It returns null for input that StringUtils.checkForValue
	 * rejects. Otherwise it scans all table element types and returns the first exact,
	 * case-sensitive match in the map's iteration order, or null if none matches.
	 */
	@Override
	public TableElementType getTableElementTypeByReadableForm(final String readableForm) {

		if (!StringUtils.checkForValue(readableForm)) {
			return null;
		}

		Map<String, TableElementType> tableElementTypes = TableElementTypesList.getInstance().getTableElementTypes();
		for (TableElementType tableElementType : tableElementTypes.values()) {
			if (tableElementType.getReadableForm().equals(readableForm)) {
				return tableElementType;
			}
		}
		return null;
	}

}
