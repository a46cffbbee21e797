/*
 * Declares the image type for FileFilter: the labels "Image" and "Images", an icon and eight
 * extensions.
 */
package com.ralvoto.autofileorganise.filters.types;

import com.ralvoto.autofileorganise.R;

public final class ImageType extends FileFilter {

	public ImageType()
	{
		super("Image", "Images", R.mipmap.ic_image, "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "svg");
	}
}
