/*
 * Keeps versioned XFDF text for each document in a local SQLite table whose key is the document
 * sequence plus version, with the XFDF stored as UTF-8 bytes. Every read or write opens the
 * writable database through the helper and closes the helper before it returns, so callers never
 * open or close anything themselves. A pull with version 0 means "newest", and the last-version
 * lookup returns 0 when the document has no rows.
 */
package udk.android.reader.pdf.collaboration;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.UnsupportedEncodingException;

import udk.android.reader.env.LibConfiguration;

public class CollaborationDBHelper extends SQLiteOpenHelper {

	
	/**
	 * The database file name comes from LibConfiguration for this context, and the schema version
	 * is fixed at 1.
	 */
	public CollaborationDBHelper( Context context ){ super( context, LibConfiguration.getCollaborationDB( context ), null, 1 ); }
	
	@Override
	public void onCreate( SQLiteDatabase db ){
		
		// The composite primary key allows one row per (DOC_SEQ, VERSION) pair, so a document can
		// hold many versions but never two copies of the same one.
		db.execSQL( new StringBuffer()
					.append( " CREATE TABLE COLLABORATION_DATA( " )
					.append( " DOC_SEQ TEXT, VERSION INTEGER, XFDF BLOB, " )
					.append( " PRIMARY KEY( DOC_SEQ, VERSION ) " )
					.append( " ) " )
					.toString() );
	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ){}
	

	
	/**
	 * Returns the highest stored VERSION for the document, or 0 when none exists; for example,
	 * rows with versions 1, 2 and 5 sort as 5, 2, 1 and LIMIT 1 yields 5.
	 */
	public int getCollaborationDataLastVersion( String doc_seq ){
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int lastVersion = 0;
		
		db = getWritableDatabase();
		
		cursor = db.rawQuery( new StringBuffer()
								.append( " SELECT VERSION FROM COLLABORATION_DATA " )
								.append( " WHERE DOC_SEQ = ? " )
								.append( " ORDER BY VERSION DESC " ) 
								.append( " LIMIT 1 " ) 
								.toString(), new String[]{ String.valueOf( doc_seq ) } );
		
		if( cursor.moveToNext() ){
			lastVersion = cursor.getInt( 0 );
		}
		
		cursor.close();
		// Closing the helper closes its database, so the next call reopens it through
		// getWritableDatabase.
		close();

		return lastVersion;
	}
	
	public CollaborationData pullCollaborationData( String doc_seq ) throws UnsupportedEncodingException{ return pullCollaborationData( doc_seq, 0 ); }
	public CollaborationData pullCollaborationData( String doc_seq, int version ) throws UnsupportedEncodingException{
		
		CollaborationData data = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		StringBuffer query = null;
		
		db = getWritableDatabase();

		query = new StringBuffer();
		query.append( " SELECT DOC_SEQ, VERSION, XFDF FROM COLLABORATION_DATA " );
		query.append( " WHERE DOC_SEQ = ? " );
		// A positive version adds an exact match, so pull(doc, 3) returns row 3 or null. With 0 or
		// below, only the descending sort applies and the newest row wins.
		if( version > 0 ){ query.append( " AND VERSION = " + version + " " ); }
		query.append( " ORDER BY VERSION DESC " );
		query.append( " LIMIT 1 " );

		cursor = db.rawQuery( query.toString(), new String[]{ String.valueOf( doc_seq ) } );

		// With no matching row, data stays null and the caller receives null.
		if( cursor.moveToNext() ){
			
			data = new CollaborationData();
			
			data.setDoc_seq( cursor.getString( 0 ) );
			data.setVersion( cursor.getInt( 1 ) );
			// The blob is decoded as UTF-8, which matches the encoding putCollaborationData uses
			// when storing it.
			data.setXfdf( new String(cursor.getBlob( 2 ), "UTF-8") );
		}
		
		cursor.close();
		close();
		
		return data;
	}
	
	
	public void putCollaborationData( CollaborationData data ) throws UnsupportedEncodingException{
		
		SQLiteDatabase db = null;
		ContentValues value = null;

		db = getWritableDatabase();

		value = new ContentValues();

		value.put("DOC_SEQ", data.getDoc_seq() );
		value.put("VERSION", data.getVersion() );
		value.put("XFDF", data.getXfdf().getBytes("UTF-8") );
	
		// SQLiteDatabase.insert returns -1 on a constraint conflict instead of throwing, and the
		// result is not checked here, so re-putting an existing (DOC_SEQ, VERSION) pair leaves the
		// stored row as it was.
		db.insert( "COLLABORATION_DATA", null, value );

		close();
	}

}
