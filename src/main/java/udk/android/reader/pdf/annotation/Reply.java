package udk.android.reader.pdf.annotation;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import udk.android.reader.pdf.PDF;
import udk.android.reader.res.Message;

/**
 * A reply to an annotation (a Text annotation whose InReplyTo names its parent), with the
 * replies to it in turn.
 */
public class Reply extends Annotation {

	/**
	 * Replies are Text annotations, told apart by inreplyto and replyType.
	 */
	public static final String TYPE = "Text";

	private String inreplyto;
	/**
	 * Direct replies only, in the order added; each keeps its own replies.
	 */
	private List<Reply> replies = new ArrayList<Reply>();

	public Reply(PDF pdf, int page) {
		// No page points: a reply has no place of its own on the page.
		super(pdf, page, null);
	}

	public String getInreplyto() {
		return inreplyto;
	}

	public void setInreplyto(String inreplyto) {
		this.inreplyto = inreplyto;
	}

	public void addReply(Reply reply) {
		replies.add(reply);
	}

	public List<Reply> getReplies() {
		return replies;
	}

	public boolean hasReplies() {
		return !replies.isEmpty();
	}

	/** A text element marked as a reply to its parent's name. */
	@Override
	public void exportToXFDF(AnnotationService annotationService, Element elem) {
		super.exportToXFDF(annotationService, elem);
		// Without a parent name no inreplyto is written, but replyType still is.
		if (inreplyto != null) {
			elem.setAttribute("inreplyto", inreplyto);
		}
		elem.setAttribute("replyType", "reply");
	}

	@Override
	public String getDisplayedTypeName() {
		return Message.REPLY;
	}

	@Override
	public String getTypeName() {
		return TYPE;
	}
}
