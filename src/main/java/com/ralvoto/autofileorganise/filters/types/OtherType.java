/*
 * Catches the files that no specific type claims. matches asks each of six other filters first,
 * and accepts the file only when none of them matched and it is a plain file.
 */
package com.ralvoto.autofileorganise.filters.types;

import android.content.Context;
import android.support.v4.provider.DocumentFile;

import com.ralvoto.autofileorganise.R;

public final class OtherType extends FileFilter {

	public OtherType()
	{
		super("Other", "Others", R.mipmap.ic_other);
	}

	/**
	 * Matches the files that no other type recognises
	 */
	@Override
	public Boolean matches(Context context, DocumentFile file)
	{
		FileFilter[] others = {new ImageType(), new AudioType(), new DocumentType(), new VideoType(),
				new ArchiveType(), new ApkType()};
		for (FileFilter other : others)
		{
			if (other.matches(context, file)) return false;
		}
		// Reached only when no other type matched; isFile still turns away folders and anything
		// else that is not a regular file.
		return file.isFile();
	}
}
