package kr.co.pelbenex.ebook.engine.epub30.specs;

/**
 * dc:publisher.
 */
public class DcmesPublisher extends DcmesSimpleElement {
}
