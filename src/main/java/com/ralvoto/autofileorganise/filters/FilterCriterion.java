package com.ralvoto.autofileorganise.filters;

import android.content.Context;
import android.support.v4.provider.DocumentFile;

import java.io.Serializable;

/**
 * Represents a single instance of a file search rule
 */
public abstract class FilterCriterion implements Serializable {

	/**
	 * Every subclass XORs its raw match result with this value.
	 */
	private Boolean inverted;

	public FilterCriterion()
	{
		setInverted(false);
	}

	/**
	 * Checks if a DocumentFile meets this FilterCriterion's criteria
	 * @param context - The context requesting the search
	 * @return True if the document adheres to the restrictions imposed by this FilterCriterion
	 */
	public abstract Boolean matches(Context context, DocumentFile file);

	/**
	 * Gets a human-readable string describing this filter
	 */
	public abstract String describe(Context context);

	/**
	 * Gets a value indicating if this will perform any useful filtering
	 */
	public abstract Boolean isConfigured();

	/**
	 * Assigns a value indicating if the filters result set will be inverted
	 * @param inverted - If true matches will be made for items NOT meeting the filter criteria
	 */
	public void setInverted(Boolean inverted)
	{
		this.inverted = inverted;
	}

	/**
	 * Gets a value indicating if the filter will return the set of items not meeting its criteria
	 */
	public Boolean isInverted()
	{
		return this.inverted;
	}
}
