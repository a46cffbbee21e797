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
	 * The id for this operation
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
	 * The target folder to perform the operation on
	 */
	private DocumentFile targetFolder;

	/**
	 * Both folders start out null. Callers must set them before execute, or findFile and the
	 * runnables will get null folders.
	 */
	public FileOperation()
	{
		setParentFolder(null);
		setTargetFolder(null);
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
	 * Assigns an id to this operation
	 * @param id - The id to set
	 */
	public void setId(Integer id) { this.id = id; }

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
	 * @param documentFile - The folder to search
	 */
	public void setParentFolder(DocumentFile documentFile)
	{
		this.parentFolder = documentFile;
	}

	/**
	 * Assigns the target folder for this operation
	 */
	public void setTargetFolder(DocumentFile targetFolder)
	{
		this.targetFolder = targetFolder;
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
	 * Gets the target folder for this operation
	 */
	DocumentFile getTargetFolder()
	{
		return targetFolder;
	}

	/**
	 * Gets the id of this operation
	 */
	public Integer getId()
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
