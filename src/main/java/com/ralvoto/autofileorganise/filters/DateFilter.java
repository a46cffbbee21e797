package com.ralvoto.autofileorganise.filters;

import android.content.Context;
import android.support.v4.provider.DocumentFile;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.TimeUtils;

import java.io.Serializable;

/**
 * Represents a time period, which all files must have lastModified time within, in order to match
 */
public final class DateFilter extends FilterCriterion implements Serializable {

	/**
	 * Minimum acceptable lastModified time in milliseconds
	 */
	private Long startDate;

	/**
	 * Maximum acceptable lastModified time in milliseconds
	 */
	private Long endDate;

	public DateFilter()
	{
		setStartDate(null);
		setEndDate(null);
	}

	/**
	 * A lastModified of 0 means the time is unknown, so the file counts as a non-match before
	 * inversion. A missing bound defaults to the current minute.
	 */
	@Override
	public Boolean matches(Context context, DocumentFile file)
	{
		Boolean matches = false;

		Long fileModifiedTime = file.lastModified();

		if (fileModifiedTime != 0L)
		{
			Long earliestDate = getEarliestDate();

			if (earliestDate == null)
			{
				earliestDate = TimeUtils.currentMinuteMillis();
			}

			Long latestDate = getLatestDate();

			if (latestDate == null)
			{
				latestDate = TimeUtils.currentMinuteMillis();
			}

			matches = (fileModifiedTime >= earliestDate && fileModifiedTime <= latestDate);
		}

		// XOR with the inverted flag flips the result, so an unknown time matches when inverted.
		return matches ^ isInverted();
	}

	/**
	 * Returns whichever configured date is earlier, so swapped start and end still give a valid
	 * range. A null date is treated as the current minute for the comparison, and null may be
	 * returned.
	 */
	public Long getEarliestDate()
	{
		Long latest = (endDate == null ? TimeUtils.currentMinuteMillis() : endDate);
		Long earliest = (startDate == null ? TimeUtils.currentMinuteMillis() : startDate);

		// When the two dates are equal, endDate is chosen. getLatestDate then returns startDate,
		// which has the same value.
		return (earliest < latest ? startDate : endDate);
	}

	@Override
	public String describe(Context context)
	{
		StringBuilder desc = new StringBuilder();

		if (isConfigured())
		{
			Long earliestDate = getEarliestDate();
			Long latestDate = getLatestDate();

			desc.append("Modified" + AppUtils.space());
			desc.append((isInverted() ? "before" : "between") + AppUtils.space());
			desc.append(earliestDate == null ? "the" + AppUtils.space() + "current" + AppUtils.space() + "time" : TimeUtils.formatDateTimeMillis(context, earliestDate));
			desc.append(AppUtils.space() + "and" + AppUtils.space());
			desc.append(isInverted() ? "after" + AppUtils.space() : "");
			desc.append(latestDate == null ? "the" + AppUtils.space() + "current" + AppUtils.space() + "time" : TimeUtils.formatDateTimeMillis(context, latestDate));
		}

		return desc.toString();
	}

	/**
	 * Assigns the oldest point in time to search
	 */
	public void setStartDate(Long startDate)
	{
		this.startDate = startDate;
	}

	/**
	 * Gets the later of the two configured dates
	 */
	public Long getLatestDate()
	{
		// Returns the date getEarliestDate did not pick. The reference comparison works here
		// because both refer to the same field object.
		return (getEarliestDate() == endDate ? startDate : endDate);
	}

	/**
	 * Assigns the most recent point in time to search
	 */
	public void setEndDate(Long endDate)
	{
		this.endDate = endDate;
	}

	/**
	 * Gets a value indicating if this will perform any useful filtering
	 */
	@Override
	public Boolean isConfigured()
	{
		return (endDate != null || startDate != null);
	}
}
