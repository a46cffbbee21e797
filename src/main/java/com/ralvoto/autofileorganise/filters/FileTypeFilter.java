package com.ralvoto.autofileorganise.filters;

import android.content.Context;
import android.support.v4.provider.DocumentFile;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.R;
import com.ralvoto.autofileorganise.filters.types.ApkType;
import com.ralvoto.autofileorganise.filters.types.ArchiveType;
import com.ralvoto.autofileorganise.filters.types.AudioType;
import com.ralvoto.autofileorganise.filters.types.DocumentType;
import com.ralvoto.autofileorganise.filters.types.FileFilter;
import com.ralvoto.autofileorganise.filters.types.ImageType;
import com.ralvoto.autofileorganise.filters.types.OtherType;
import com.ralvoto.autofileorganise.filters.types.VideoType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Represents all the file type constraints that can be defined
 */
public final class FileTypeFilter extends FilterCriterion implements Serializable {

	public FileTypeFilter()
	{
		super();
	}

	//File type definitions for filters
	private ImageType imageType = new ImageType();
	private AudioType audioType = new AudioType();
	private DocumentType documentType = new DocumentType();
	private VideoType videoType = new VideoType();
	private ArchiveType archiveType = new ArchiveType();
	private ApkType apkType = new ApkType();
	private OtherType otherType = new OtherType();

	//The collection of file types
	private ArrayList<FileFilter> types;

	/**
	 * @param file - The file to find the icon resource of
	 * @return A resource id representing the icon for a particular file
	 */
	public static Integer getFileIcon(Context context, DocumentFile file)
	{
		// Folders get an empty or filled folder icon. Files get the icon of the first type in name
		// order that matches, with "other" as the default.
		Integer result;

		if (file.isDirectory())
		{
			result = (file.listFiles().length == 0 ? R.mipmap.ic_empty_folder : R.mipmap.ic_folder);
		}
		else
		{
			// A fresh filter is used here so the check covers every type regardless of whether it
			// is enabled.
			ArrayList<FileFilter> types = new FileTypeFilter().getTypes();

			result = R.mipmap.ic_filter_other;

			for (FileFilter type : types)
			{
				if (type.matches(context, file))
				{
					result = type.getIcon();
					break;
				}
			}
		}

		return result;
	}

	@Override
	public Boolean matches(Context context, DocumentFile file)
	{
		Boolean matches = false;

		// A file matches when any enabled type matches. With no types enabled nothing matches
		// unless inverted.
		for (FileFilter filter : types)
		{
			if (filter.isEnabled() && filter.matches(context, file))
			{
				matches = true;
				break;
			}
		}

		return matches ^ isInverted();
	}

	@Override
	public String describe(Context context)
	{
		StringBuilder desc = new StringBuilder();

		if (isConfigured())
		{
			String separator = "";

			for (FileFilter type : types)
			{
				if (type.isEnabled())
				{
					desc.append(separator + type.getName());
					separator = "," + AppUtils.space();
				}
			}

			if (!desc.toString().isEmpty())
			{
				// The prefix is built as "Of type " or "Not of type ".
				desc.insert(0, (isInverted() ? "Not" + AppUtils.space() + "o" : "O") + "f" + AppUtils.space() + "type" + AppUtils.space());
			}
		}

		return desc.toString();
	}

	public ArrayList<FileFilter> getTypes()
	{
		return types;
	}

	/**
	 * Assigns a value indicating if image files can be included in the filtered set
	 */
	public void setImageEnabled(Boolean value)
	{
		imageType.setEnabled(value);
	}

	public Boolean isImageEnabled()
	{
		return imageType.isEnabled();
	}

	/**
	 * Assigns a value indicating if audio files can be included in the filtered set
	 */
	public void setAudioEnabled(Boolean value)
	{
		audioType.setEnabled(value);
	}

	/**
	 * Gets a value indicating if this will perform any useful filtering
	 */
	@Override
	public Boolean isConfigured()
	{
		Boolean result = false;

		for (FileFilter filter : types)
		{
			if (filter.isEnabled())
			{
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Assigns a value indicating if common documents can be included in the filtered set
	 */
	public void setDocumentEnabled(Boolean value)
	{
		documentType.setEnabled(value);
	}

	public Boolean isAudioEnabled()
	{
		return audioType.isEnabled();
	}

	/**
	 * Assigns a value indicating if video files can be included in the filtered set
	 */
	public void setVideoEnabled(Boolean value)
	{
		videoType.setEnabled(value);
	}

	public Boolean isDocumentEnabled()
	{
		return documentType.isEnabled();
	}

	/**
	 * Assigns a value indicating if archive files can be included in the filtered set
	 */
	public void setArchiveEnabled(Boolean value)
	{
		archiveType.setEnabled(value);
	}

	public Boolean isVideoEnabled()
	{
		return videoType.isEnabled();
	}

	/**
	 * Assigns a value indicating if APK files can be included in the filtered set
	 */
	public void setApkEnabled(Boolean value)
	{
		apkType.setEnabled(value);
	}

	public Boolean isArchiveEnabled()
	{
		return archiveType.isEnabled();
	}

	/**
	 * Assigns a value indicating if not-recognised file types can be included in the filtered set
	 */
	public void setOtherEnabled(Boolean value)
	{
		otherType.setEnabled(value);
	}

	public Boolean isApkEnabled()
	{
		return apkType.isEnabled();
	}

	public Boolean isOtherEnabled()
	{
		return otherType.isEnabled();
	}

	{
		//Fill the collection and sort by file type
		types = new ArrayList<>();

		types.add(imageType);
		types.add(audioType);
		types.add(documentType);
		types.add(videoType);
		types.add(archiveType);
		types.add(apkType);
		types.add(otherType);

		Collections.sort(types, new Comparator<FileFilter>()
		{
			public int compareFilters(FileFilter a, FileFilter b)
			{
				return a.getName().compareToIgnoreCase(b.getName());
			}

			@Override public int compare(FileFilter a, FileFilter b)
			{
				return compareFilters(a, b);
			}
		});
	}
}
