/*
 * Models an issuing distribution point as a sequence of three optional, context-tagged components.
 * Each setter replaces a component and rebuilds the component list at once, and no encoding is
 * cached here.
 */
package dorlato.x509;

import dorlato.asn1.Asn1Sequence;
import dorlato.asn1.TagClass;

public class IssuingDistributionPoint extends Asn1Sequence
{
    private DistributionPointName distributionPoint = new DistributionPointName("distributionPoint");
    private FailInfoBits reasons = new FailInfoBits("reasons");
    private GeneralNames cRLIssuer = new GeneralNames("cRLIssuer");

    public IssuingDistributionPoint(String tagName)
    {
        super(tagName);
        defineFields();
    }
    
    public void setDistributionPoint(DistributionPointName v, int type)
    {
        distributionPoint = v;
        // The caller's type becomes the distribution point's context tag number. defineFields sets
        // no tag number for it, so this class chooses it only here.
        v.setTagNumber(type);
        // clearComponents runs first because defineFields appends.
        clearComponents();
        defineFields();
    }
    public void setReasons(FailInfoBits v)
    {
        reasons = v;
        clearComponents();
        defineFields();
    }
    public void setCRLIssuer(GeneralNames v)
    {
        cRLIssuer = v;
        clearComponents();
        defineFields();
    }
    
    public GeneralNames getCRLIssuer()
    {
        return cRLIssuer;
    }
    public FailInfoBits getReasons()
    {
        return reasons;
    }
    public DistributionPointName getDistributionPoint()
    {
        return distributionPoint;
    }
    protected void defineFields()
    {
        // all three components are optional and context-tagged
        super.addComponent(distributionPoint);
        distributionPoint.setOptional(true);
        distributionPoint.setTagging(2);
        distributionPoint.setTagClass(TagClass.CONTEXT);
        
        super.addComponent(reasons);
        reasons.setOptional(true);
        // reasons and cRLIssuer use tags [1] and [2], with a tagging mode that differs from the
        // one set on distributionPoint.
        reasons.setTagging(1);
        reasons.setTagClass(TagClass.CONTEXT);
        reasons.setTagNumber(1);
        
        super.addComponent(cRLIssuer);
        cRLIssuer.setOptional(true);
        cRLIssuer.setTagging(1);
        cRLIssuer.setTagClass(TagClass.CONTEXT);
        cRLIssuer.setTagNumber(2);
    }
}
