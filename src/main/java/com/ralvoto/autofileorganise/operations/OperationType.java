/*
 * Lists the kinds of file operation, each with a byte code that fromCode maps back to a constant,
 * and derives display words and an icon from them. The is-checks compare codes, and sync_All
 * borrows sync's name for its tense forms.
 */
package com.ralvoto.autofileorganise.operations;

import com.ralvoto.autofileorganise.AppUtils;
import com.ralvoto.autofileorganise.R;

import java.io.Serializable;

/**
 * Defines operation types
 */
public enum OperationType implements Serializable {

	/**
	 * Move a file to the specified location
	 */
	move(0),

	/**
	 * Copy a file to the specified location
	 */
	copy(1),

	/**
	 * Remove a file or folder
	 */
	delete(2),

	sync(3),

	sync_All(4);

	private final Byte code;

	OperationType(Integer code)
	{
		// Narrows the Integer to a byte; the codes 0 to 4 fit without loss.
		this.code = code.byteValue();
	}

	public static OperationType fromCode(Byte code)
	{
		// Switching on a Byte unboxes it, so a null code throws; a code with no constant returns
		// null.
		switch (code)
		{
			case 0: return OperationType.move;
			case 1: return OperationType.copy;
			case 2: return OperationType.delete;
			case 3: return OperationType.sync;
			case 4: return OperationType.sync_All;
		}

		return null;
	}

	/**
	 * Get past-tense form of this operation e.g. moved
	 */
	public String getPastTense()
	{
		// Examples: move gives "moved", copy gives "copied", delete gives "deleted", and both sync
		// and sync_All give "synced".
		String opName = isSyncAll() ? sync.name() : this.toString();

		if (opName.endsWith("e"))
		{
			return opName + "d";
		}
		else if (opName.endsWith("y"))
		{
			return opName.substring(0, opName.lastIndexOf("y")) + "ied";
		}
		else
		{
			return opName + "ed";
		}
	}

	public Boolean isSyncAll()
	{
		return getCode().equals(OperationType.sync_All.getCode());
	}

	public Byte getCode()
	{
		return code;
	}

	/**
	 * Gets the gerund form of this name e.g. moving
	 */
	public String getGerund()
	{
		String opName = isSyncAll() ? sync.name() : this.toString();

		// Drops a trailing e, so delete gives "deleting" and move gives "moving"; copy gives
		// "copying".
		if (opName.endsWith("e"))
		{
			opName = opName.substring(0, opName.lastIndexOf("e"));
		}

		return opName + "ing";
	}

	public Integer getIcon()
	{
		return isMove() ? R.mipmap.ic_cut :
				isCopy() ? R.mipmap.ic_copy :
						isDelete() ? R.mipmap.ic_delete :
								isSync() ? R.mipmap.ic_sync :
										isSyncAll() ? R.mipmap.ic_sync_all :
												R.mipmap.ic_launcher_color;

	}

	public Boolean isMove()
	{
		return getCode().equals(OperationType.move.getCode());
	}

	public Boolean isCopy()
	{
		return getCode().equals(OperationType.copy.getCode());
	}

	public Boolean isDelete()
	{
		return getCode().equals(OperationType.delete.getCode());
	}

	public Boolean isSync()
	{
		return getCode().equals(OperationType.sync.getCode());
	}

	@Override
	public String toString()
	{
		return name().replace("_", AppUtils.space());
	}
}
