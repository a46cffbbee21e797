/*
 * Tests a file's name, or its URI path when matchPath is set, against a list of patterns, and
 * builds a readable sentence from them. A pattern starting with the REGEX prefix is a regular
 * expression that must match the whole value once the prefix is removed; any other pattern is a
 * case-insensitive substring. The file matches when any pattern matches, and the inherited
 * inverted flag then flips that result.
 */
package com.ralvoto.autofileorganise.filters;

import android.content.Context;
import android.support.v4.provider.DocumentFile;

import com.ralvoto.autofileorganise.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Filters files according to criteria regarding their name
 */
public final class NameFilter extends FilterCriterion implements Serializable {

	//The search terms: Case insensitive substrings, and possibly regular expressions
	private ArrayList<String> patterns;

	//Decides if we match on the path or the filename
	private Boolean matchPath;

	public NameFilter()
	{
		super();
		// Starts with no patterns, so isConfigured is false until setPatterns supplies some.
		patterns = new ArrayList<>();
		setMatchPath(false);
	}

	public Boolean getMatchPath()
	{
		return matchPath;
	}

	@Override
	public Boolean matches(Context context, DocumentFile file)
	{
		boolean matches = false;

		// Uses |= without breaking out, so every pattern is tested; an empty list leaves matches
		// false, which inversion turns into true. Example: pattern "jpg" against "Photo.JPG"
		// compares "PHOTO.JPG" with "JPG" and matches.
		for (String pattern : getPatterns())
		{
			String checkValue = (getMatchPath() ? file.getUri().getPath() : file.getName());

			matches |= (pattern.startsWith("com.ralvoto.autofileorganise.REGEX")
					? checkValue.matches(pattern.replace("com.ralvoto.autofileorganise.REGEX", ""))
					: checkValue.toUpperCase().contains(pattern.toUpperCase()));
		}

		return matches ^ isInverted();
	}

	@Override
	public String describe(Context context)
	{
		StringBuilder desc = new StringBuilder();

		if (isConfigured())
		{
			desc.append((getMatchPath() ? "Path" : "Name") + AppUtils.space());

			//Separates out regex from the substrings
			String nonRegexStrings = "";
			String nonRegexSeparator = "";
			String regexStrings = "";
			String regexLinker = "";

			for (String pattern : getPatterns())
			{
				if (pattern.startsWith("com.ralvoto.autofileorganise.REGEX"))
				{
					String plainPattern = pattern.replace("com.ralvoto.autofileorganise.REGEX", "");

					regexStrings += regexLinker + plainPattern;
					regexLinker = "," + AppUtils.space();
				}
				else
				{
					nonRegexStrings += nonRegexSeparator + pattern;
					nonRegexSeparator = "," + AppUtils.space();
				}
			}

			// Example: patterns "a" and a prefixed "b.*", inverted, describe as "Name not having a
			// and not matching b.*".
			if (!nonRegexStrings.isEmpty())
			{
				desc.append((isInverted() ? "not" + AppUtils.space() : ""));
				desc.append("having" + AppUtils.space() + nonRegexStrings);
			}

			if (!regexStrings.isEmpty())
			{
				if (!nonRegexStrings.isEmpty())
				{
					desc.append(AppUtils.space() + "and" + AppUtils.space());
				}

				desc.append((isInverted() ? "not" + AppUtils.space() : ""));
				desc.append("matching" + AppUtils.space() + regexStrings);
			}
		}

		return desc.toString();
	}

	public void setMatchPath(Boolean matchPath)
	{
		this.matchPath = matchPath;
	}

	/**
	 * Assigns strings to include or exclude in the filter results
	 */
	public void setPatterns(ArrayList<String> patterns)
	{
		this.patterns = patterns;
	}

	public ArrayList<String> getPatterns()
	{
		return patterns;
	}

	/**
	 * Gets a value indicating if any patterns are set
	 */
	@Override
	public Boolean isConfigured()
	{
		return (!getPatterns().isEmpty());
	}
}
