package com.ralvoto.autofileorganise.filters.types;

import android.content.Context;
import android.support.v4.provider.DocumentFile;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * One kind of file, recognised by its extension, that a type filter can switch on or off
 */
public abstract class FileFilter implements Serializable {

	/**
	 * Every type starts switched off until setEnabled turns it on.
	 */
	private Boolean enabled = false;

	private final String name;
	private final String key;
	private final Integer icon;
	private final List<String> extensions;

	/**
	 * @param name - The label shown for this type
	 * @param key - The plural name that identifies this type, e.g. "Videos"
	 */
	protected FileFilter(String name, String key, Integer icon, String... extensions)
	{
		this.name = name;
		this.key = key;
		this.icon = icon;
		// matches() compares against these entries exactly, so each must be lower case and carry
		// no dot.
		this.extensions = Arrays.asList(extensions);
	}

	/**
	 * Gets the text after the last dot of a file name, or "" when there is none
	 */
	public static String getExtension(String fileName)
	{
		int dot = fileName.lastIndexOf('.');
		// "photo.tar.gz" gives "gz", ".hidden" gives "hidden", "file." gives "" and "README" gives
		// "".
		return dot < 0 ? "" : fileName.substring(dot + 1);
	}

	/**
	 * Gets the file name without its extension
	 */
	public static String getBaseName(String fileName)
	{
		int dot = fileName.lastIndexOf('.');
		// "photo.tar.gz" gives "photo.tar"; a name with no dot comes back whole.
		return dot < 0 ? fileName : fileName.substring(0, dot);
	}

	public Boolean matches(Context context, DocumentFile file)
	{
		// Folders never match. The name must not be null, since getExtension calls lastIndexOf on
		// it.
		return file.isFile() && extensions.contains(getExtension(file.getName()).toLowerCase(Locale.ROOT));
	}

	public Boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(Boolean enabled)
	{
		this.enabled = enabled;
	}

	public String getName()
	{
		return name;
	}

	public String getKey()
	{
		return key;
	}

	public Integer getIcon()
	{
		return icon;
	}
}
