package udk.android.reader.pdf.form;

import java.util.List;

import udk.android.reader.pdf.annotation.Annotation;

/**
 * What a form event is about: the field changed, the fields an action names, the annotation that
 * ran it and the action's URI.
 */
public class FormEvent {

	/**
	 * Plain public fields with no defaults; any left unset is null.
	 */
	public FormField current;
	public List<FormField> currents;
	public Annotation caller;
	public String uri;
}
