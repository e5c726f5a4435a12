package udk.android.reader.pdf.quiz;

import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.form.FormField;

/**
 * The quizzes of an edupdf document, made of form fields: each quiz field carries its role
 * (EZPDFTEST_ROLE: "Question", "Answer" or "Score"); an answer names the title of its question
 * (EZPDFTEST_QUESTION), and a question carries its quiz type (EZPDFTEST_TYPE).
 */
public class QuizService {

	/**
	 * Role values are compared with equals; only the exact strings "Answer" and "Score" count.
	 */
	public static final String KEY_ROLE = "EZPDFTEST_ROLE";
	public static final String KEY_QUESTION = "EZPDFTEST_QUESTION";
	public static final String ROLE_ANSWER = "Answer";
	public static final String ROLE_SCORE = "Score";

	private PDF pdf;

	public QuizService(PDF pdf) {
		this.pdf = pdf;
	}

	/**
	 * Null when there is no field or it has no index in the document, so the equals checks above
	 * need no null check.
	 */
	private String roleOf(FormField field) {
		return field == null || field.getIndex() < 0 ? null : pdf.fieldGetNameValue(field.getIndex(), KEY_ROLE);
	}

	public boolean isQuizAnswer(FormField field) {
		return ROLE_ANSWER.equals(roleOf(field));
	}

	public boolean isQuizScore(FormField field) {
		return ROLE_SCORE.equals(roleOf(field));
	}

	/** The question an answer belongs to; <code>null</code> when it names none that exists. */
	public FormField getQuizQuestionFromAnswer(FormField answer) {
		if (!isQuizAnswer(answer)) {
			return null;
		}
		// The answer holds its question's title, not an index, and the field is looked up by that
		// title.
		String title = pdf.fieldGetStringValue(answer.getIndex(), KEY_QUESTION);
		// Null when the answer names no title or there is no form service.
		return title == null || pdf.getFormService() == null ? null : pdf.getFormService().getField(title);
	}
}
