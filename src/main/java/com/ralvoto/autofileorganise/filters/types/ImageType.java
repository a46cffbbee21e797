package com.ralvoto.autofileorganise.filters.types;

import com.ralvoto.autofileorganise.R;

public final class ImageType extends FileFilter {

	public ImageType()
	{
		super("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "svg");
	}

	@Override
	public String getName()
	{
		return "Image";
	}

	@Override
	public String getKey()
	{
		return "Images";
	}

	@Override
	public Integer getIcon()
	{
		return R.mipmap.ic_image;
	}
}
