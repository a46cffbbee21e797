package com.ralvoto.autofileorganise.filters.types;

import com.ralvoto.autofileorganise.R;

public final class DocumentType extends FileFilter {

	public DocumentType()
	{
		super("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "odt", "ods", "odp", "rtf", "csv");
	}

	@Override
	public String getName()
	{
		return "Document";
	}

	@Override
	public String getKey()
	{
		return "Documents";
	}

	@Override
	public Integer getIcon()
	{
		return R.mipmap.ic_document;
	}
}
