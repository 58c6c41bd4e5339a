/*
 * Describes one placement of a home page section in a layout, and sorts a set of placements into
 * two columns for display. Every setter except setHomepageSection flags the object modified.
 * Beyond the base state, clear and copy handle only the section id, column and order, so the
 * attached HomepageSection is neither reset nor copied. The static splitter reads only getColumn
 * and getOrder.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.shared.util.Pair;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * The place of a home page section in a setup: its column (0 left, 1 right) and its order.
 */
public class HomepageSectionSetup extends BaseObject
{
	private String _homepageSectionID = "";
	private short _column = 0;
	private short _order = 0;
	/**
	 * Starts as an empty section, so getHomepageSectionName has an object to ask before a loader
	 * attaches one.
	 */
	private HomepageSection _homepageSection = new HomepageSection();

	public String getHomepageSectionID()
	{
		return _homepageSectionID;
	}

	public void setHomepageSectionID(String homepageSectionID)
	{
		_homepageSectionID = homepageSectionID;
		_Modified = true;
	}

	/** The section this setup places, as attached by the loader. */
	public HomepageSection getHomepageSection()
	{
		return _homepageSection;
	}

	public void setHomepageSection(HomepageSection homepageSection)
	{
		_homepageSection = homepageSection;
	}

	public String getHomepageSectionName()
	{
		return _homepageSection.getName();
	}

	public short getColumn()
	{
		return _column;
	}

	public void setColumn(short column)
	{
		_column = column;
		_Modified = true;
	}

	public short getOrder()
	{
		return _order;
	}

	public void setOrder(short order)
	{
		_order = order;
		_Modified = true;
	}

	@Override
	public void clear()
	{
		super.clear();
		_homepageSectionID = "";
		_column = 0;
		_order = 0;
	}

	@Override
	public void copy(BaseObject base)
	{
		super.copy(base);
		if (base instanceof HomepageSectionSetup other)
		{
			_homepageSectionID = other._homepageSectionID;
			_column = other._column;
			_order = other._order;
		}
	}

	public static final short LEFT_COLUMN = 0;
	public static final short RIGHT_COLUMN = 1;

	/**
	 * Splits sections into the left and the right column, each sorted by order; null for null.
	 */
	public static <T extends HomepageSectionSetup> Pair<Collection<T>, Collection<T>> getHpSectionsBasedOnColumnGeneric(Collection<T> sections)
	{
		if (null == sections)
			return null;
		List<T> left = new ArrayList<T>();
		List<T> right = new ArrayList<T>();
		for (T section : sections)
			(RIGHT_COLUMN == section.getColumn() ? right : left).add(section);
		// List.sort is stable, so setups with equal order keep their input order: orders 3, 1, 3
		// become 1, 3, 3.
		left.sort(Comparator.comparingInt(HomepageSectionSetup::getOrder));
		right.sort(Comparator.comparingInt(HomepageSectionSetup::getOrder));
		return new Pair<Collection<T>, Collection<T>>(left, right);
	}
}
