/*
 * Declares the video type for FileFilter: the labels "Video" and "Videos", an icon and nine
 * extensions.
 */
package com.ralvoto.autofileorganise.filters.types;

import com.ralvoto.autofileorganise.R;

public final class VideoType extends FileFilter {

	public VideoType()
	{
		super("Video", "Videos", R.mipmap.ic_video, "mp4", "mkv", "avi", "mov", "3gp", "webm", "wmv", "flv", "m4v");
	}
}
