package com.ralvoto.autofileorganise.operations;

import android.content.Context;
import android.support.v4.provider.DocumentFile;

import com.ralvoto.autofileorganise.organising.OrganiseRunner;
import com.ralvoto.autofileorganise.storage.FileUtils;

import java.io.Serializable;

/**
 * Defines an operation that can be executed on files
 */
public abstract class FileOperation implements Serializable {

	/**
	 * The id of the task this operation belongs to
	 */
	private Integer id;

	/**
	 * The name of the file to operate on
	 */
	private String name;

	/**
	 * The type of operation this is
	 * @see OperationType
	 */
	private OperationType type;

	/**
	 * The parent folder of the file being located
	 */
	private DocumentFile parentFolder;

	/**
	 * The file the operation writes: an existing same-named file or a new uniquely named one
	 */
	private DocumentFile targetFolder;

	/**
	 * The folder and the target file start out null. Callers must set them before execute, or
	 * findFile and the runnables will get nulls.
	 */
	public FileOperation()
	{
		setParentFolder(null);
		setTargetFile(null);
	}

	/**
	 * @param context - The context creating this
	 * @return Constructs and returns a new runnable to execute this operation
	 */
	protected abstract Runnable createRunnable(Context context);

	/**
	 * Subclass constructors call this so each operation reports its own kind.
	 */
	public void setType(OperationType type)
	{
		this.type = type;
	}

	/**
	 * Assigns the id of the task this operation belongs to
	 * @param taskId - The id to set
	 */
	public void setTaskId(Integer taskId) { this.id = taskId; }

	/**
	 * Assigns the name of the file to operate on
	 * @param name - The name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Executes this operation through the organise runner
	 * @param context - The context requesting this
	 */
	public void execute(Context context)
	{
		Runnable r = createRunnable(context);

		if (r != null) { OrganiseRunner.runOnExecutor(r); }
	}

	/**
	 * Assigns the folder in which the file is located
	 * @param parentFolder - The folder to search
	 */
	public void setParentFolder(DocumentFile parentFolder)
	{
		this.parentFolder = parentFolder;
	}

	/**
	 * Assigns the target file for this operation
	 */
	public void setTargetFile(DocumentFile targetFile)
	{
		this.targetFolder = targetFile;
	}

	/**
	 * Gets the name of the file to operate on
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Gets the folder in which the file is located
	 */
	public DocumentFile getParentFolder()
	{
		return parentFolder;
	}

	/**
	 * Gets the type of action to perform
	 */
	public OperationType getType()
	{
		return type;
	}

	/**
	 * Gets the target file for this operation
	 */
	DocumentFile getTargetFile()
	{
		return targetFolder;
	}

	/**
	 * Gets the id of the task this operation belongs to
	 */
	public Integer getTaskId()
	{
		return id;
	}

	/**
	 * Locates a file in the given folder
	 * @return The DocumentFile representing the item
	 */
	DocumentFile findFile()
	{
		return FileUtils.findChildByName(getParentFolder(), getName());
	}
}
