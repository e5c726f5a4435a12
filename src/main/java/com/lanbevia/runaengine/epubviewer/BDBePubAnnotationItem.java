/*
 * Holds one highlight or memo annotation: its id, spine, start and end positions, colour, selected
 * text and memo, plus optional XPath strings and offsets, node-id and offset lists, and
 * Top/Left/Width/Height lists. Implementing Parcelable lets Android move it through a Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order. The
 * constructors differ in which positional data they take and in the Version they leave: two set
 * "0", one uses its argument, and the one without XPath data keeps the default "1".
 */
package com.lanbevia.runaengine.epubviewer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BDBePubAnnotationItem implements Parcelable{
	/**
	 * Android uses this static CREATOR to rebuild instances from a Parcel.
	 */
	@SuppressWarnings("rawtypes")
	public static final Parcelable.Creator CREATOR = new AnnotationItemCreator();

	/**
	 * Each constructor replaces these four with fresh empty lists, and clearPosition empties them
	 * together with the node lists.
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList Top		= new ArrayList();
	@SuppressWarnings("rawtypes")
	public ArrayList Left		= new ArrayList();
	@SuppressWarnings("rawtypes")
	public ArrayList Width		= new ArrayList();
	@SuppressWarnings("rawtypes")
	public ArrayList Height		= new ArrayList();
	/**
	 * The XPath offsets and strings are not written to the Parcel, so an item rebuilt from one has
	 * offsets 0 and empty XPath strings.
	 */
	public int StartXPathOffset; // with xpath만 사용
	public int EndXPathOffset;
	public String Version 		= "1";
	public String AnnotationId 	= "";
	public String SpineId 		= "";
	public String StartPosition	= "";
	public String EndPosition 	= "";
	public String SelectedText 	= "";
	public String Memo			= "";
	public BDBEPUB_ANNOTATION_TYPE type 		= BDBEPUB_ANNOTATION_TYPE.NONE;
	/**
	 * No constructor except the Parcel one assigns this, so it stays -1 until set from outside.
	 */
	public int	PageNo			= -1;
	public String Color 		= "";

	public String StartXPath	= ""; // with xpath만 사용
	public String EndXPath		= "";

	/**
	 * Written and read as a single byte between extraPositions and startOffsets; it keeps every
	 * later field of the Parcel layout in place.
	 */
	byte reserved;
	@SuppressWarnings("rawtypes")
	ArrayList startNodeIds		= new ArrayList();
	@SuppressWarnings("rawtypes")
	ArrayList startOffsets		= new ArrayList();
	@SuppressWarnings("rawtypes")
	ArrayList endNodeIds		= new ArrayList();
	@SuppressWarnings("rawtypes")
	ArrayList endOffsets		= new ArrayList();
	@SuppressWarnings("rawtypes")
	ArrayList extraPositions	= new ArrayList();
	
	/**
	 * Sets Version to "0" and keeps the given XPath offsets; StartXPath and EndXPath stay "".
	 */
	public BDBePubAnnotationItem(String id, String spineId, BDBEPUB_ANNOTATION_TYPE type, String startPosition,
			String endPosition, int startXOffset, int endXOffset, String color, 
			@SuppressWarnings("rawtypes") ArrayList startNodeIds, @SuppressWarnings("rawtypes") ArrayList startOffsets, 
			@SuppressWarnings("rawtypes") ArrayList endNodeIds, @SuppressWarnings("rawtypes") ArrayList endOffsets,
			String selectedText, String memo) {
		super();
		patchVersion();
		this.AnnotationId = id;
		this.SpineId = spineId;
		this.StartPosition = startPosition;
		this.EndPosition = endPosition;
		this.Color = color;
		this.Left = new ArrayList();
		this.Top = new ArrayList();
		this.Width = new ArrayList();
		this.Height = new ArrayList();
		this.SelectedText = selectedText;
		this.Memo = memo;
		this.type = type;

		this.StartXPathOffset = startXOffset;
		this.EndXPathOffset = endXOffset;

		this.startNodeIds = startNodeIds;
		this.startOffsets = startOffsets;
		this.endNodeIds = endNodeIds;
		this.endOffsets = endOffsets;
		
		this.extraPositions = new ArrayList();		
	}
	
	/**
	 * This is the only constructor that leaves Version at "1", because it does not call
	 * patchVersion; it zeroes the XPath offsets and strings.
	 */
	public BDBePubAnnotationItem(String id, String spineId, BDBEPUB_ANNOTATION_TYPE type, String startPosition,
			String endPosition, String color, 
			@SuppressWarnings("rawtypes") ArrayList startNodeIds, @SuppressWarnings("rawtypes") ArrayList startOffsets, 
			@SuppressWarnings("rawtypes") ArrayList endNodeIds, @SuppressWarnings("rawtypes") ArrayList endOffsets,
			String selectedText, String memo) {
		super();
		this.AnnotationId = id;
		this.SpineId = spineId;
		this.StartPosition = startPosition;
		this.EndPosition = endPosition;
		this.Color = color;
		this.Left = new ArrayList();
		this.Top = new ArrayList();
		this.Width = new ArrayList();
		this.Height = new ArrayList();
		this.SelectedText = selectedText;
		this.Memo = memo;
		this.type = type;

		this.StartXPathOffset = 0;
		this.EndXPathOffset = 0;
		this.StartXPath = "";
		this.EndXPath = "";		

		this.startNodeIds = startNodeIds;
		this.startOffsets = startOffsets;
		this.endNodeIds = endNodeIds;
		this.endOffsets = endOffsets;
		
		this.extraPositions = new ArrayList();	
	}

	public BDBePubAnnotationItem(String Version, String id, String spineId, BDBEPUB_ANNOTATION_TYPE type, String startPosition,
			String endPosition, String color, 
			@SuppressWarnings("rawtypes") ArrayList startNodeIds, @SuppressWarnings("rawtypes") ArrayList startOffsets, 
			@SuppressWarnings("rawtypes") ArrayList endNodeIds, @SuppressWarnings("rawtypes") ArrayList endOffsets,
			String selectedText, String memo) {
		super();
		// patchVersion must come before the next line: the argument then overwrites "0", but in
		// the reverse order Version would always end as "0".
		patchVersion();
		this.Version = Version;
		this.AnnotationId = id;
		this.SpineId = spineId;
		this.StartPosition = startPosition;
		this.EndPosition = endPosition;
		this.Color = color;
		this.Left = new ArrayList();
		this.Top = new ArrayList();
		this.Width = new ArrayList();
		this.Height = new ArrayList();
		this.SelectedText = selectedText;
		this.Memo = memo;
		this.type = type;

		this.StartXPathOffset = 0;
		this.EndXPathOffset = 0;

		this.startNodeIds = startNodeIds;
		this.startOffsets = startOffsets;
		this.endNodeIds = endNodeIds;
		this.endOffsets = endOffsets;
		
		this.extraPositions = new ArrayList();	
	}

	// for with xpath without version 
	public BDBePubAnnotationItem(String id, String spineId, BDBEPUB_ANNOTATION_TYPE type, String startPosition,
			String endPosition, String startXPath, String endXPath, int startXOffset, int endXOffset, String color, 
			@SuppressWarnings("rawtypes") ArrayList startNodeIds, @SuppressWarnings("rawtypes") ArrayList startOffsets, 
			@SuppressWarnings("rawtypes") ArrayList endNodeIds, @SuppressWarnings("rawtypes") ArrayList endOffsets,
			String selectedText, String memo) {
		// Sets Version to "0" and keeps both XPath strings and both offsets.
		super();
		patchVersion();
		this.AnnotationId = id;
		this.SpineId = spineId;
		this.StartPosition = startPosition;
		this.EndPosition = endPosition;
		this.Color = color;
		this.Left = new ArrayList();
		this.Top = new ArrayList();
		this.Width = new ArrayList();
		this.Height = new ArrayList();
		this.SelectedText = selectedText;
		this.Memo = memo;
		this.type = type;

		this.StartXPathOffset = startXOffset;
		this.EndXPathOffset = endXOffset;
		
		this.StartXPath = startXPath;
		this.EndXPath = endXPath;
		
		this.startNodeIds = startNodeIds;
		this.startOffsets = startOffsets;
		this.endNodeIds = endNodeIds;
		this.endOffsets = endOffsets;
		
		this.extraPositions = new ArrayList();	
	}
	
	private void patchVersion() {
		this.Version = "0";
	}
	
	/**
	 * Clears the node lists, offset lists and rectangle lists. extraPositions and the position
	 * strings are left as they are, and a null list from a constructor makes this throw
	 * NullPointerException.
	 */
	public void clearPosition() {
		this.startOffsets.clear();
		this.Top.clear();
		
		this.startNodeIds.clear();
		this.Left.clear();
		
		this.endNodeIds.clear();
		this.Width.clear();
		
		this.endOffsets.clear();
		this.Height.clear();		
	}

	/**
	 * Reads in exactly the order writeToParcel writes. If the order changes on one side only,
	 * every later field is read into the wrong slot. type is rebuilt from its integer code.
	 */
	private BDBePubAnnotationItem(Parcel in) {
		super();		
		this.Version 		= in.readString(); 			
		this.AnnotationId	= in.readString();
		this.SpineId 		= in.readString(); 			
		this.StartPosition 	= in.readString();	 		
		this.EndPosition 	= in.readString(); 			
		this.SelectedText 	= in.readString(); 			
		this.Memo 			= in.readString(); 		
		this.type	 		= BDBEPUB_ANNOTATION_TYPE.fromInteger(in.readInt()); 					
		this.PageNo 		= in.readInt(); 		
		this.Color 			= in.readString(); 				
		this.Top 			= in.readArrayList( Integer.class.getClassLoader()); 		
		this.Left 			= in.readArrayList( Integer.class.getClassLoader()); 		
		this.Width  		= in.readArrayList( Integer.class.getClassLoader()); 		
		this.Height 		= in.readArrayList( Integer.class.getClassLoader()); 		
		this.extraPositions = in.readArrayList( Integer.class.getClassLoader()); 	
		this.reserved 		= in.readByte(); 	
		this.startOffsets 	= in.readArrayList( Integer.class.getClassLoader()); 		
		this.startNodeIds 	= in.readArrayList( Integer.class.getClassLoader()); 		
		this.endNodeIds 	= in.readArrayList( Integer.class.getClassLoader()); 		
		this.endOffsets 	= in.readArrayList( Integer.class.getClassLoader()); 
	}  

	/**
	 * Gives code in this package access to the private Parcel constructor; the byte argument is
	 * not read.
	 */
	BDBePubAnnotationItem(Parcel in, byte unused) {
		this(in);
	}

	/**
	 * Returns 0 because the Parcel holds no file descriptors.
	 */
	public int describeContents() {  
		return 0;  
	} 
	
	/**
	 * Every field keeps its initializer: Version "1", type NONE, PageNo -1 and empty lists.
	 */
	public BDBePubAnnotationItem() {
	}

	/**
	 * The write order here is the contract that the Parcel constructor mirrors.
	 */
	public void writeToParcel( Parcel out, int flags ) {  
		out.writeString( this.Version );
		out.writeString( this.AnnotationId );
		out.writeString( this.SpineId );
		out.writeString( this.StartPosition );
		out.writeString( this.EndPosition );
		out.writeString( this.SelectedText );
		out.writeString( this.Memo );
		// The enum is stored as its integer code so that the reader can restore it with
		// fromInteger.
		out.writeInt( BDBEPUB_ANNOTATION_TYPE.toInteger(this.type) );
		out.writeInt( this.PageNo );
		out.writeString( this.Color );
		out.writeList( this.Top );
		out.writeList( this.Left );
		out.writeList( this.Width );
		out.writeList( this.Height );
		out.writeList( this.extraPositions );
		out.writeByte( this.reserved );
		out.writeList( this.startOffsets );
		out.writeList( this.startNodeIds );
		out.writeList( this.endNodeIds );
		out.writeList( this.endOffsets );
	}

}
