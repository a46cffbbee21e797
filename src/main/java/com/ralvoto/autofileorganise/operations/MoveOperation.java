package com.ralvoto.autofileorganise.operations;

import android.content.Context;
import android.os.Build;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;

import com.ralvoto.autofileorganise.storage.FileUtils;

import java.io.FileNotFoundException;
import java.io.Serializable;

/**
 * Defines the operation of moving a file from one location to another
 */
public class MoveOperation extends FileOperation implements Serializable {

	/**
	 * The folder passed to DocumentsContract on N and above. The fallback path uses the target
	 * file instead, so both need to be set.
	 */
	private DocumentFile destinationFolder;

	public MoveOperation()
	{
		super();
		setType(OperationType.move);
	}

	/**
	 * Moves the file found under the parent folder, and logs only when the move succeeded.
	 */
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
					// DocumentsContract.moveDocument exists from API 24. It returns the moved
					// document's Uri, and null counts as failure.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					{
						try
						{
							success = (DocumentsContract.moveDocument(context.getContentResolver(), documentFile.getUri(), getParentFolder().getUri(), getDestinationFolder().getUri()) != null);
						}
						catch (FileNotFoundException ignored) { }
					}

					// Reached below N, or after a null result or FileNotFoundException.
					if (!success)
					{
						//Fall back when the documents API is unavailable or failed
						success = FileUtils.moveFile(context, documentFile, getTargetFile());
					}
				}

				if (success)
				{
					FileUtils.logOperation(context, getTaskId(), getParentFolder(), getTargetFile());
				}
			}
		};
	}

	public void setDestinationFolder(DocumentFile destinationFolder)
	{
		this.destinationFolder = destinationFolder;
	}

	DocumentFile getDestinationFolder()
	{
		return destinationFolder;
	}
}
