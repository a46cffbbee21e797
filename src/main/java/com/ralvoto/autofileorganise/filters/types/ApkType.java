package com.ralvoto.autofileorganise.filters.types;

import com.ralvoto.autofileorganise.R;

public final class ApkType extends FileFilter {

	public ApkType()
	{
		// A file matches only when its last extension is "apk", in any letter case.
		super("Program", "Programs", R.mipmap.ic_apk, "apk");
	}
}
