package com.ralvoto.autofileorganise.operations;

import android.content.Context;
import android.os.Build;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;

import com.ralvoto.autofileorganise.storage.FileUtils;

import java.io.FileNotFoundException;
import java.io.Serializable;

/**
 * Defines the operation of deleting a file from its current location
 */
public final class DeleteOperation extends FileOperation implements Serializable {

	public DeleteOperation()
	{
		super();
		setType(OperationType.delete);
	}

	/**
	 * The parent folder itself is the delete target when no name is set.
	 */
	@Override
	DocumentFile findFile()
	{
		//If there is no name, the parent folder itself is marked for deletion
		if (getName() == null)
		{
			return getParentFolder();
		}

		return super.findFile();
	}

	/**
	 * The runnable tries the documents API first and falls back to FileUtils. It logs only on
	 * success.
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
					// DocumentsContract.removeDocument exists from API 24. It needs the parent Uri
					// as well as the child Uri.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
					{
						try
						{
							success = DocumentsContract.removeDocument(context.getContentResolver(), documentFile.getUri(), getParentFolder().getUri());
						}
						catch (FileNotFoundException ignored) { }
					}

					// Reached below N, or when removeDocument returned false or threw.
					if (!success)
					{
						//Fall back when the documents API is unavailable or failed
						success = FileUtils.deleteFile(context, documentFile);
					}
				}

				// A failed or skipped delete leaves no log entry.
				if (success) { FileUtils.logOperation(context, getTaskId(), getParentFolder(), getTargetFile()); }
			}
		};
	}
}
