/*
 * Decodes one alternative from an ordered list of candidate elements. decodeContents reads the
 * encoded tag and picks the first candidate whose tag class and number match, or whose default tag
 * is zero, which matches anything. It then hands that candidate the full tag-length-contents
 * slice. The picked element is stored as chosen, returned by getValue and used by encodeContents,
 * so addChoice must fill the list before decoding and a choice must exist before encoding.
 */
package dorlato.asn1;

import java.util.Vector;

/**
 * ChoiceType is a component of an ASN.1 data structure that holds one of
 * several alternative elements.  When decoding, the alternative whose tag
 * matches the encoded tag is chosen.
 */
  public class ChoiceType extends BaseASN1Object
  {
	int selector;
	private Vector choices;
	/**
	 * The alternative picked by the last decode or by setChosen; null until then.
	 */
	private Asn1Element chosen;

	public void decodeContents(byte[] buffer)
	{
	 Asn1TagInfo tagInfo=decodeTag(buffer,0);
	 log("Choice."+this.getName2()+".decode: tagInfo =\n"+tagInfo.toString()+"\n");
	 for (int index=0;index<choices.size();index++)
	 {
		 Asn1Element element=(Asn1Element)choices.elementAt(index);
		 log("Choice."+this.getName2()+".decode: checking for match: "+
			element.toString());
		 if(element.getDefaultTag()!=0){
			byte tc=element.getTagClass();
			log("Choice."+this.getName2()+".decode: Comparing tag classes; " +
				"component ("+tc+") == encoded ("+tagInfo.tagClass+")?");
			if(tc!=tagInfo.tagClass){
				log("tag classes are not equal");
				continue;
			}
			int tn=element.getTagNumber();
			log("Choice."+this.getName2()+".decode: Comparing tag numbers; " +
				"component ("+tn+") == encoded ("+tagInfo.tagNumber+")?");
			if(tn!=tagInfo.tagNumber){
				log("tag numbers are not equal");
				continue;
			}
		 }
		 
		 log("Choice."+this.getName2()+".decode: setting the value of "+element.getName2()+"\n");
		 chosen=element;
		 // Covers the header plus the contents: with the tag at offset 0, contents at 2 and a
		 // length of 3, 5 bytes are copied. If no candidate matches, chosen keeps its previous
		 // value.
		 int totalLength=tagInfo.contentLength+(tagInfo.contentOffset-tagInfo.tagOffset);
		 byte[] content=new byte[totalLength];
		 System.arraycopy(buffer,tagInfo.tagOffset,content,0,totalLength);
		 element.decodeContents(content);
		 break;
	 }

	}
		static public void main(String[] args)
		{
		Asn1Integer i=new Asn1Integer("integer");
		OctetStringValue o=new OctetStringValue("octetString");
		o.setTagging(1);o.setTagNumber(0);
		ChoiceType c=new ChoiceType("Test choice");
		c.addChoice(i);
		c.addChoice(o);
		byte[] encoding={0x55,0x42,0x03,0x04};
		o.setValue(encoding);
		// Re-decodes the octet string's own encoding so that the choice selects an alternative
		// from it.
		c.setValue(o);
		}
		public void setSelector(int x)
		{
			selector=x;
		}

		public Object getValue()
		{
			return this.chosen;
		}

		public Asn1Element getChoice(int x)
		{
			return (Asn1Element)choices.elementAt(x);
		}

		public void setValue(Object x)
		{
			// Only another element's encoding is used, and any other object is ignored.
			if(x instanceof BaseASN1Object)
			{
				decodeContents(((BaseASN1Object)x).getEncoded());
			}
		}

		public void setChosen(Asn1Element x)
		{
			chosen=x;
		}

		public ChoiceType(String n)
		{
			super(n);
			setTagClass(TagClass.UNIVERSAL);
			setTagging(0);
			setDefaultTag(Asn1TagInfo.SEQUENCE);
			setTagNumber(Asn1TagInfo.SEQUENCE);
			setConstructed(true);
	}

		public ChoiceType(String n,Object v)
			{
				super(n);
				setTagClass(TagClass.UNIVERSAL);
				setTagging(0);
				setDefaultTag(Asn1TagInfo.SEQUENCE);
				setTagNumber(Asn1TagInfo.SEQUENCE);
				setConstructed(true);
				if(v instanceof Vector)choices=(Vector)v;
	}
		public ChoiceType()
			{
				super();
				setTagClass(TagClass.UNIVERSAL);
				setTagging(0);
				setDefaultTag(Asn1TagInfo.SEQUENCE);
				setTagNumber(Asn1TagInfo.SEQUENCE);
				setConstructed(true);
		}
		public int getSelector()
		{
			return selector;
		}
		public void addChoice(Asn1Element x)
		{
			if(choices==null)choices=new Vector();
			choices.addElement(x);
		}
		/**
		 * A chosen NullType with tag number 5 contributes its whole encoding; any other
		 * alternative contributes only its content octets.
		 */
		protected byte[] encodeContents()
		{
			// tag number 5 (NULL) is encoded whole
			return (chosen.getTagNumber()==5 && chosen instanceof NullType)?
				((NullType) chosen).getEncoded() :
				((BaseASN1Object) chosen).encodeContents();
		}

		public String toString()
			{
			  return new String(super.toString());
			}

  }
