package com.ralvoto.autofileorganise.filters.types;

import com.ralvoto.autofileorganise.R;

public final class ApkType extends FileFilter {

	public ApkType()
	{
		super("apk");
	}

	@Override
	public String getName()
	{
		return "Program";
	}

	@Override
	public String getKey()
	{
		return "Programs";
	}

	@Override
	public Integer getIcon()
	{
		return R.mipmap.ic_apk;
	}
}
