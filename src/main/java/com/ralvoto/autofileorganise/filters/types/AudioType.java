package com.ralvoto.autofileorganise.filters.types;

import com.ralvoto.autofileorganise.R;

public final class AudioType extends FileFilter {

	public AudioType()
	{
		super("mp3", "wav", "ogg", "m4a", "aac", "flac", "wma", "amr", "mid");
	}

	@Override
	public String getName()
	{
		return "Music";
	}

	@Override
	public String getKey()
	{
		return "Music";
	}

	@Override
	public Integer getIcon()
	{
		return R.mipmap.ic_audio;
	}
}
