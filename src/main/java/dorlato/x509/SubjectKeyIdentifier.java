package dorlato.x509;

/**
 * SubjectKeyIdentifier ::= KeyIdentifier, the value of extension 2.5.29.14.
 */
public class SubjectKeyIdentifier extends KeyIdentifier {

    /**
     * Same encoding as KeyIdentifier; this type only names the extension value.
     */
    public SubjectKeyIdentifier(String name) {
        super(name);
    }
}
