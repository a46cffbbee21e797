package com.ralvoto.autofileorganise.filters.types;

import com.ralvoto.autofileorganise.R;

public final class ArchiveType extends FileFilter {

	public ArchiveType()
	{
		// Only the last extension counts, so "backup.tar.gz" matches through "gz".
		super("Archive", "Archives", R.mipmap.ic_archive, "zip", "rar", "7z", "tar", "gz", "bz2", "xz");
	}
}
