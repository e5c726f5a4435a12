package com.lanbevia.runaengine.epub;

/**
 * Title or author block of an NCX file (docTitle, docAuthor); BDBePubNcx keeps one of each.
 */
public class BDBePubNcxInfo {
}
