package com.ralvoto.autofileorganise.filters;

import android.content.Context;
import android.support.v4.provider.DocumentFile;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.storage.FileUtils;

import java.io.Serializable;

/**
 * Represents a range of file lengths a file must fall within in order to match
 */
public final class SizeFilter extends FilterCriterion implements Serializable {

	/**
	 * Minimum acceptable number of bytes required to accept any file
	 */
	private Long minSize;

	/**
	 * Maximum acceptable number of bytes required to accept any file
	 */
	private Long maxSize;

	public SizeFilter()
	{
		setMinSize(null);
		setMaxSize(null);
	}

	/**
	 * Directories never match before inversion. A missing lower bound counts as 0 bytes.
	 */
	@Override
	public Boolean matches(Context context, DocumentFile file)
	{
		Long size = file.length();

		Boolean matches = false;

		if (!file.isDirectory())
		{
			Long lowerBound = getLowerBound();

			if (lowerBound == null)
			{
				lowerBound = 0L;
			}

			// A null upper bound leaves the size unbounded above. Only maxSize set gives min = null
			// and max = maxSize, because the minimum is treated as 0.
			matches = (size >= lowerBound && (getUpperBound() == null || size <= getUpperBound()));
		}

		return matches ^ isInverted();
	}

	/**
	 * Returns the smaller configured size, with null treated as 0 for the comparison; a lone
	 * minimum stays the lower bound. Example: min 500 and max 100 gives a lower bound of 100 and an
	 * upper bound of 500.
	 */
	public Long getLowerBound()
	{
		Long upperBound = (maxSize == null ? 0L : maxSize);
		Long lowerBound = (minSize == null ? 0L : minSize);

		return (maxSize == null || lowerBound <= upperBound ? minSize : maxSize);
	}

	@Override
	public String describe(Context context)
	{
		StringBuilder desc = new StringBuilder();

		if (isConfigured())
		{
			desc.append("Size" + AppUtils.space());

			// With no lower bound, only the upper limit is described, and with no upper bound only
			// the lower one.
			if (getLowerBound() == null)
			{
				desc.append((isInverted() ? "above" : "below") + AppUtils.space());
				desc.append(FileUtils.formatSize(getUpperBound()) + AppUtils.space());
			}
			else if (getUpperBound() == null)
			{
				desc.append((isInverted() ? "below" : "above") + AppUtils.space());
				desc.append(FileUtils.formatSize(getLowerBound()) + AppUtils.space());
			}
			else
			{
				desc.append((isInverted() ? "below" : "between") + AppUtils.space());
				desc.append(FileUtils.formatSize(getLowerBound()) + AppUtils.space());
				desc.append("and" + AppUtils.space());
				desc.append((isInverted() ? "above" + AppUtils.space() : ""));
				desc.append(FileUtils.formatSize(getUpperBound()) + AppUtils.space());
			}
		}

		return desc.toString();
	}

	/**
	 * Assigns the lower boundary of accepted file lengths
	 */
	public void setMinSize(Long minSize)
	{
		this.minSize = minSize;
	}

	public Long getUpperBound()
	{
		// Returns the value getLowerBound did not pick, using reference comparison on the same
		// field object.
		return (getLowerBound() == maxSize ? minSize : maxSize);
	}

	/**
	 * Assigns the upper boundary of accepted file lengths
	 */
	public void setMaxSize(Long maxSize)
	{
		this.maxSize = maxSize;
	}

	/**
	 * Gets a value indicating if this will perform any useful filtering
	 */
	@Override
	public Boolean isConfigured()
	{
		return (minSize != null || maxSize != null);
	}
}
