package udk.android.reader.pdf.form;

/**
 * A signing toolkit plugged in by class name (LibConfiguration.USE_SIGNATURE_TOOLKIT).
 */
public interface SignService {
}
