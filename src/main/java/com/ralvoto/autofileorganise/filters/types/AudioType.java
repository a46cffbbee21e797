package com.ralvoto.autofileorganise.filters.types;

import com.ralvoto.autofileorganise.R;

public final class AudioType extends FileFilter {

	public AudioType()
	{
		// Name and key are both "Music"; the key is what identifies the type.
		super("Music", "Music", R.mipmap.ic_audio, "mp3", "wav", "ogg", "m4a", "aac", "flac", "wma", "amr", "mid");
	}
}
