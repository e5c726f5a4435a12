/*
 * Holds an ordered vector of component elements for an ASN.1 SET. Decoding places each encoded
 * child into the first component whose tag matches, and encoding writes the components in
 * ascending order of their first identifier octet. findElement looks components up by name
 * afterward. setValue, getValue, addElement and both coding paths share one vector, so components
 * must be added before decodeContents runs; children that match no component are skipped.
 */
package dorlato.asn1;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * SetType is a component of an ASN.1 data structure that is a constructed
 * element containing a <i>set</i> of other element components.  The other elements
 * may have names associated with them to allow retrieval from the set using
 * <i>findElement</i>.
 */
public class SetType extends BaseASN1Object implements Comparator{
	/**
	 * Components in insertion order; setValue replaces this with the caller's own vector.
	 */
	private Vector elements=new Vector(); // List of other elements

/**
 * sets the contents of the object based on a byte array representing
 * a DER encoded object.
 */
public void decodeContents(byte[] buffer)
{
	Asn1TagInfo tagInfo=decodeTag(buffer,0);
	// The set takes the class, form and number of the outer tag read from the buffer.
	setTagClass(tagInfo.tagClass);
	setConstructed(tagInfo.isConstructed);
	setTagNumber(tagInfo.tagNumber);
/**
 * must determine what classes of objects are stored and call decode on them
 */
	log("Set.decode: "+this.toString());
	log("Set.decode: tagInfo =\n"+tagInfo.toString()+"\n");
	
	for (int offset=tagInfo.contentOffset;offset<tagInfo.contentOffset+tagInfo.contentLength;)
	{
		Asn1TagInfo x=decodeTag(buffer,offset);
		log("Set.decode: x =\n"+x.toString());
		for (int index=0;index<elements.size();index++)
		{
			Asn1Element element=(Asn1Element)elements.elementAt(index);
			log("Set.decode: checking for\tmatch: "+element.toString());
			// A component with tag number 0 matches any child. The search stops at the first
			// match, so when two children match the same component, the later child's decode
			// overwrites the earlier one.
			if (element.getTagNumber()==0||(element.getTagClass()==x.tagClass&&element.getTagNumber()==x.tagNumber)){
				log("Set.decode: setting the value of "+element.getName2()+"\n");
				int totalLength=x.contentLength+(x.contentOffset-x.tagOffset);
				byte[] content=new byte[totalLength];
				System.arraycopy(buffer,x.tagOffset,content,0,totalLength);
				element.decodeContents(content);
				break;
			}
		}
		// Moves past this child's header and contents whether or not a component took it.
		offset=x.contentOffset+x.contentLength;
	}
}


/**
 * The match ignores case and the first match wins; unnamed components are skipped, and null is
 * returned when none match.
 */
public Asn1Element findElement(String name)
{
	for(int i=0;i<elements.size();i++){
		Asn1Element element=(Asn1Element)elements.elementAt(i);
		String n2=element.getName2();
		if(n2!=null&&n2.equalsIgnoreCase(name))
			return element;
	}
	return null;
}


	/**
	  * set the value of this to a vector of elements
	  */
	public void setValue(Object value)
	{
		if (value instanceof Vector)
		  elements=(Vector)value;
	}

	public Object getValue()
	{
		return elements;
	}

	public void addElement(Asn1Element element)
	{
		elements.addElement(element);
	}

	protected byte[] encodeContents()
	{
	  int size=0;
	  Vector contents=new Vector(elements.size());
	  for (int index=0;index<elements.size();index++)
	  {
		Asn1Element childElement=(Asn1Element)elements.elementAt(index);
		// if OPTIONAL and DEFAULT then do not include in the encoding
		if(childElement.isOptional()&&childElement.hasDefault())
		{
			log("Set.getContentEncoding: "+childElement.getName2()+
				" is optional and has default value, not included in the encoding");
			continue;
		}else{
			byte[] encoding=childElement.getEncoded();
			if (encoding==null){
				if(childElement.isOptional()==true){
					log("Set."+this.getName2()+".getContentEncoding: "+
						childElement.getName2()+" is optional and has no value, "+
						"not included in the encoding");
					continue;
				}
			}
														
			contents.addElement(encoding);
			size+=encoding.length;
		}
	  }
	  byte[] retVal=new byte[size];
//	  Sort the encoded components of the Set here
	  Collections.sort(contents,this);
	  int offset=0;
	  for (int index=0;index<contents.size();index++){
		  byte[] next=(byte[])contents.elementAt(index);
		  System.arraycopy(next,0,retVal,offset,next.length);
		  offset+=next.length;
	  }
	  return retVal;
	}

	public boolean equals(Object x)
	{
		return (x instanceof SetType);
	}

	/**
	 * Compares first octets as unsigned values: 0x02 sorts before 0x04, and 0xa0 (160) sorts after
	 * 0x30 (48). Both arrays must be non-empty.
	 */
	public int compare(Object o1,Object o2)
	{
		int retVal=0;
		byte[] ay1=(byte[])o1;
		byte[] ay2=(byte[])o2;
		if ((ay1[0]&0xff)<(ay2[0]&0xff))
			retVal=-1;
		else if (ay1[0]==ay2[0])
			retVal=0;
		else
			retVal=1;
		return retVal;
	}
public SetType(String n)
{
	super(n);
	setTagClass(TagClass.UNIVERSAL);
	setTagging(0);
	setDefaultTag(Asn1TagInfo.SET);
	setTagNumber(Asn1TagInfo.SET);
	setConstructed(true);
}


public SetType(String n,Object v)
{
	super(n);
	setTagClass(TagClass.UNIVERSAL);
	setTagging(0);
	setDefaultTag(Asn1TagInfo.SET);
	setTagNumber(Asn1TagInfo.SET);
	setConstructed(true);
	setValue(v);
}


public SetType()
{
	super();
	setTagClass(TagClass.UNIVERSAL);
	setTagging(0);
	setDefaultTag(Asn1TagInfo.SET);
	setTagNumber(Asn1TagInfo.SET);
	setConstructed(true);
}

/**
 * Builds a set of two integers, decodes a hand-made buffer into them, looks them up by name in
 * differing case and prints the re-encoding in hex.
 */
static public void main(String[] args)
{
	SetType s=new SetType("Set");
	Asn1Integer exponent=new Asn1Integer("PublicExponent");
	Asn1Integer m=new Asn1Integer("Modulus");
	s.addElement(exponent);
	s.addElement(m);
	byte[] encoding=new byte[10];
	encoding[0]=0x30;
	encoding[1]=8;
	encoding[2]=2;encoding[3]=1;encoding[4]=0x10;
	encoding[5]=2;encoding[6]=3;encoding[7]=1;encoding[9]=1;

	s.decodeContents(encoding);

	Asn1Element e;
	e=s.findElement("PublicExponent");
	System.out.println("\nPublicExponent = "+e.getValue().toString());
	e=s.findElement("modulus");
	System.out.println("\nModulus =\t"+e.getValue().toString());
	encoding=s.getEncoded();
	for (int i=0;i<encoding.length;i++)
		System.out.print(Integer.toString((encoding[i]&0x0000ff),16)+"\t");
	System.out.println("");
}

public String toString()
{
  return new String(super.toString());
}
}
