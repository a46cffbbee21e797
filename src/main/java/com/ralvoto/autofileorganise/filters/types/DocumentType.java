package com.ralvoto.autofileorganise.filters.types;

import com.ralvoto.autofileorganise.R;

public final class DocumentType extends FileFilter {

	public DocumentType()
	{
		// Entries must stay lower case, because matches() lowercases the file's extension before
		// looking it up.
		super("Document", "Documents", R.mipmap.ic_document, "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "odt", "ods", "odp", "rtf", "csv");
	}
}
