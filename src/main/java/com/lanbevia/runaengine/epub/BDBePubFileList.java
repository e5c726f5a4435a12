/*
 * Keeps an ordered list of path strings with substring lookup; the constants name the standard
 * EPUB container and META-INF files.
 */
package com.lanbevia.runaengine.epub;

import java.util.ArrayList;
import java.util.List;

public class BDBePubFileList
{
	public static final String META_INF = "META-INF";
	public static final String FILE_MIMETYPE = "mimetype";

	public static final String XML_CONTAINER = "container.xml";
	public static final String XML_ENCRYPTION = "encryption.xml";
	public static final String XML_MANIFEST = "manifest.xml";
	public static final String XML_METADATA = "metadata.xml";
	public static final String XML_RIGHTS = "rights.xml";
	public static final String XML_SIGNATURES = "signatures.xml";

	private List items = new ArrayList();

	public BDBePubFileList()
	{
		items.clear();
	}

	public void AddItem(String bdbItem)
	{
		items.add(bdbItem);
	}

	/**
	 * Returns the index of the first item containing pattern, or -1; "toc" finds "OEBPS/toc.ncx".
	 */
	public int GetContains(String pattern)
	{
		int found = -1;
		int count = items.size();
		for (int i = 0; i < count; i++)
		{
			String item = (String) items.get(i);
			if (item.indexOf(pattern) >= 0)
			{
				found = i;
				break;
			}
		}
		return found;
	}

	public String GetItem(int idx)
	{
		// Returns null outside the valid range instead of throwing.
		return (idx >= 0 && idx < items.size()) ? (String) items.get(idx) : null;
	}

	public int GetLength()
	{
		return items.size();
	}

	public void clear()
	{
		items.clear();
		// The list is nulled, so later calls on this object throw.
		items = null;
	}
}
