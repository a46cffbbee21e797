/*
 * Copies the file found by findFile on the organise runner's executor, reusing MoveOperation's
 * destination folder and target file. On Android N and above it first tries
 * DocumentsContract.copyDocument into the destination folder, treating a non-null result as
 * success; otherwise, or on failure, it calls FileUtils.copyFile with the target file.
 */
package com.ralvoto.autofileorganise.operations;

import android.content.Context;
import android.os.Build;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;

import com.ralvoto.autofileorganise.storage.FileUtils;

import java.io.FileNotFoundException;
import java.io.Serializable;

/**
 * Defines the operation of copying a file to a location
 */
public final class CopyOperation extends MoveOperation implements Serializable {

	public CopyOperation()
	{
		super();
		setType(OperationType.copy);
	}

	@Override
	public Runnable createRunnable(final Context context)
	{
		return new Runnable()
		{
			@Override public void run()
			{
				DocumentFile documentFile = findFile();

				boolean success = false;

				if (documentFile != null)
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					{
						try
						{
							success = (DocumentsContract.copyDocument(context.getContentResolver(), documentFile.getUri(), getDestinationFolder().getUri()) != null);
						}
						catch (FileNotFoundException ignored) { }
					}

					if (!success)
					{
						//Fall back when the documents API is unavailable or failed
						success = FileUtils.copyFile(context, documentFile, getTargetFile());
					}
				}

				// Logs only after a successful copy; a file that findFile cannot locate is skipped
				// silently.
				if (success) { FileUtils.logOperation(context, getTaskId(), getParentFolder(), getTargetFile()); }
			}
		};
	}
}
