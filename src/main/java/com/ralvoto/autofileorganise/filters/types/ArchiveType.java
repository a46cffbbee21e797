package com.ralvoto.autofileorganise.filters.types;

import com.ralvoto.autofileorganise.R;

public final class ArchiveType extends FileFilter {

	public ArchiveType()
	{
		super("zip", "rar", "7z", "tar", "gz", "bz2", "xz");
	}

	@Override
	public String getName()
	{
		return "Archive";
	}

	@Override
	public String getKey()
	{
		return "Archives";
	}

	@Override
	public Integer getIcon()
	{
		return R.mipmap.ic_archive;
	}
}
