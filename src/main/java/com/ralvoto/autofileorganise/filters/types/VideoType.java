package com.ralvoto.autofileorganise.filters.types;

import com.ralvoto.autofileorganise.R;

public final class VideoType extends FileFilter {

	public VideoType()
	{
		super("mp4", "mkv", "avi", "mov", "3gp", "webm", "wmv", "flv", "m4v");
	}

	@Override
	public String getName()
	{
		return "Video";
	}

	@Override
	public String getKey()
	{
		return "Videos";
	}

	@Override
	public Integer getIcon()
	{
		return R.mipmap.ic_video;
	}
}
