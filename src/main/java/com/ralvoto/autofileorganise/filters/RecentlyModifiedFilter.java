package com.ralvoto.autofileorganise.filters;

import android.content.Context;
import android.support.v4.provider.DocumentFile;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.TimeUtils;

import java.io.Serializable;

/**
 * Represents a time period, all files must have been modified within, in order to match
 */
public final class RecentlyModifiedFilter extends FilterCriterion implements Serializable {

	public RecentlyModifiedFilter()
	{
		setDuration(null);
	}

	//How far back in time to search for files, in milliseconds
	private Long duration;

	@Override
	public Boolean matches(Context context, DocumentFile file)
	{
		Boolean matches = false;

		Long fileModifiedTime = file.lastModified();

		// A zero lastModified counts as unknown and does not match.
		if (fileModifiedTime != 0L)
		{
			// The cutoff is measured from the start of the current minute. Example: a duration of
			// 86400000 gives this minute yesterday. A null duration throws when unboxed.
			Long thresholdDate = TimeUtils.currentMinuteMillis() - getDuration();

			matches = (fileModifiedTime >= thresholdDate);
		}

		return matches ^ isInverted();
	}

	public Long getDuration()
	{
		return duration;
	}

	@Override
	public String describe(Context context)
	{
		StringBuilder desc = new StringBuilder();

		if (isConfigured())
		{
			desc.append("Modified" + AppUtils.space());
			desc.append((isInverted() ? "before" : "in") + AppUtils.space());
			desc.append("the" + AppUtils.space() + "last" + AppUtils.space());
			desc.append(new TimeUtils.DurationParts(getDuration()).toString());
		}

		return desc.toString();
	}

	/**
	 * Assigns how far back in time to search, in milliseconds
	 */
	public void setDuration(Long duration)
	{
		this.duration = duration;
	}

	/**
	 * Gets a value indicating if this will perform any useful filtering
	 */
	@Override
	public Boolean isConfigured()
	{
		return (getDuration() != null);
	}
}
