package dorlato.x509;

/**
 * DistributionPointName, held as its fullName alternative, a list of GeneralNames; the context
 * tag number given to IssuingDistributionPoint.setDistributionPoint selects the alternative.
 */
public class DistributionPointName extends GeneralNames {

    /**
     * Decodes and encodes exactly as GeneralNames; only the element name differs.
     */
    public DistributionPointName(String name) {
        super(name);
    }
}
