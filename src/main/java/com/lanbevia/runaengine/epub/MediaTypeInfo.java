/*
 * Pairs a path with a mime type, starting as an empty path and the OEBPS package type.
 */
package com.lanbevia.runaengine.epub;

final class MediaTypeInfo
{
    private BDBePubMimeType mimeType = BDBePubMimeType.OEBPS_PACKAGE;
    private String path = "";
    
    MediaTypeInfo()
    {
        this.path = "";
        this.mimeType = BDBePubMimeType.OEBPS_PACKAGE;
    }
    
    public final BDBePubMimeType getMimeType()
    {
        return this.mimeType;
    }
    
    public final String getPath()
    {
        return this.path;
    }
    
    public final void setPathAndType(String path, String type)
    {
        this.path = path;
        // The type string is resolved through BDBePubMimeType.Find, not stored as given.
        this.mimeType = BDBePubMimeType.Find(type);
    }
}
