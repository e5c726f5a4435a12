/*
 * Builds a vertical panel for one annotation: an optional menu row, an EditText holding the
 * annotation's contents, and a reply list filled from the annotation service. The EditText toggles
 * between a read-only state and an editing state. In the read-only state it is not focusable and
 * the keyboard is hidden; in light theme it also has no background. Tapping the text enters the
 * editing state, and so does empty contents at construction. The menu offers Confirm and Reply.
 * Confirm saves changed contents and then runs onClose if one is set. Reply opens the service's
 * reply UI and refreshes the list afterwards. Both actions finish in stopEditing.
 */
package udk.android.reader.view.pdf;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.pdf.annotation.Reply;
import udk.android.reader.res.Message;
import udk.android.reader.view.pdf.menu.LinkMovementMethodEx;
import udk.android.util.AssignChecker;
import udk.android.util.SystemUtil;
import udk.android.util.vo.menu.MenuCommand;
import udk.android.util.vo.menu.MenuCommandSpan;

/**
 * 주석 내용 편집과 회신 목록을 함께 보여 준다.
 *
 * Reply List View에 대한 변경은 함수 콜로 한다.
 */
public class AnnotationContentsView extends LinearLayout {

	PDF pdf;
	Annotation annotation;

	private Drawable defaultBackground;

	private EditText editText;
	AnnotationReplyListView replyListView;

	private boolean lightTheme;
	private boolean showMenu;

	private TextView menuText;

	private Runnable onClose;

	public AnnotationContentsView(final Context context, PDF pdf, Annotation annotation, boolean lightTheme, boolean showMenu){
		super(context);
		this.pdf = pdf;
		this.annotation = annotation;
		this.showMenu = showMenu;
		this.lightTheme = lightTheme;

		// Replies are looked up once here and handed to the list adapter.
		List<Reply> replies = pdf.getAnnotationService().instantLookupAnnotationReplies(annotation);

		if (lightTheme){
			setBackgroundColor(LibConfiguration.COLOR_32_BACKGROUND_LIGHT);
		}

		final int padding = SystemUtil.dipToPixel(context, 5);
		setPadding(padding, padding, padding, padding);
		setOrientation(LinearLayout.VERTICAL);

		// menu
		if (showMenu){
			LinearLayout menuLinear = new LinearLayout(context);
			menuLinear.setGravity(Gravity.CENTER);
			menuLinear.setOrientation(LinearLayout.HORIZONTAL);
			// The row gets weight 0, and the spacer below gets weight 1, which pushes menuText to
			// the row's right end.
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			linearParams.weight = 0;
			addView(menuLinear, linearParams);

			View spaceView = new View(context);
			LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 1);
			spaceParams.weight = 1;
			menuLinear.addView(spaceView, spaceParams);

			menuText = new TextView(context);
			menuText.setMovementMethod(LinkMovementMethodEx.getInstance());
			menuText.setPadding(padding, 0, padding, 0);
			menuText.setTextScaleX(0.8f);
			menuText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LibConfiguration.SIZE_DIP_MAIN_MENU_TEXT);
			menuText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			textParams.weight = 0;
			menuLinear.addView(menuText, textParams);
		}

		// edit
		editText = new EditText(context);
		editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		// The stock background is captured before stopEditing removes it, so startEditing can
		// restore it later.
		if (lightTheme){
			defaultBackground = editText.getBackground();
		}
		// The view starts read-only. menuText must already exist here because stopEditing calls
		// refreshMenu.
		stopEditing();

		// With no contents, editing opens immediately, so the user can type at once.
		if (AssignChecker.isEmpty(annotation.getContents())) startEditing();
		editText.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v){
				startEditing();
			}
		});

		editText.setHint(Message.PLEASE_INPUT_CONTENTS);
		editText.setText(annotation.getContents());
		editText.setGravity(Gravity.TOP);
		if (lightTheme) editText.setTextColor(LibConfiguration.COLOR_32_TEXT_IN_LIGHT);

		LinearLayout.LayoutParams editTextParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		editTextParams.weight = 0;
		addView(editText, editTextParams);

		// reply list
		replyListView = new AnnotationReplyListView(context, null, new AnnotationReplyListAdapter(pdf, annotation, replies));
		LinearLayout.LayoutParams replyListParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// Weight 1 lets the reply list take the remaining height below the editor.
		replyListParams.weight = 1;
		addView(replyListView, replyListParams);

		refreshMenu();
	}

	private void startEditing(){
		// Focusability serves as the editing flag, so a tap while already editing does nothing.
		if (!editText.isFocusable()){
			if (lightTheme) editText.setBackgroundDrawable(defaultBackground);

			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();

			// The keyboard is shown 100 ms after the focus request, not in the same step.
			editText.postDelayed(new Runnable(){

				@Override
				public void run(){
					SystemUtil.showSoftInput(editText, null);
				}
			}, 100);

			refreshMenu();
		}
	}

	final void stopEditing(){
		if (lightTheme) editText.setBackgroundDrawable(null);

		editText.setFocusable(false);
		editText.setFocusableInTouchMode(false);
		SystemUtil.hideSoftInput(editText, null);

		refreshMenu();
	}

	private void refreshMenu(){
		if (showMenu){
			List<MenuCommand> menuCommands = new ArrayList<MenuCommand>();
			// The menu is rebuilt in full on each call. It holds the same two commands in both
			// states.
			menuCommands.add(new MenuCommand(Message.CONFIRM, new Runnable(){

				@Override
				public final void run(){
					// Saving happens before onClose, so contents are stored before any close
					// action runs.
					createSaveAction().run();
					if (onClose != null) onClose.run();
				}
			}));
			menuCommands.add(new MenuCommand(Message.REPLY, createReplyAction()));


			// Commands are joined by the "  .  " separator, with deactivated and activated
			// colours.
			CharSequence spanned = MenuCommandSpan.build(menuCommands, "  .  ", LibConfiguration.COLOR_32_MENU_DEACTIVATED, LibConfiguration.COLOR_32_MENU_ACTIVATED);
			menuText.setText(spanned, TextView.BufferType.SPANNABLE);
		}
	}

	private Runnable createSaveAction(){
		return new Runnable(){

			@Override
			public void run(){
				AnnotationService annotationService = pdf.getAnnotationService();
				String contents = editText.getText().toString();


				// Null or empty stored contents count as "". Example: stored null and typed ""
				// saves nothing, while stored null and typed "a" updates.
				if(!contents.equals(AssignChecker.isEmpty(annotation.getContents())?"":annotation.getContents())){
					annotationService.updateAnnotationContents(annotation, contents, !contents.equals(annotation.getContents()), true);
				}

				stopEditing();
			}
		};
	}

	private Runnable createReplyAction(){
		return new Runnable(){

			@Override
			public void run(){
				// The reply list reloads only in the completion callback, and stopEditing runs
				// right after the reply UI is opened.
				pdf.getAnnotationService().uiAddReply(AnnotationContentsView.this.getContext(), annotation, new Runnable(){
					@Override
					public void run(){
						replyListView.updateData();
					}
				});
				stopEditing();
			}
		};
	}

	public Runnable getOnClose(){
		return onClose;
	}


	public void reply(){
		createReplyAction().run();
	}

	/**
	 * The menu is rebuilt later, on the view's message queue.
	 */
	public void setOnClose(Runnable onClose){
		this.onClose = onClose;
		post(new Runnable(){

			@Override
			public void run(){
				refreshMenu();
			}
		});
	}

	/**
	 * Saves the contents and leaves editing without running onClose.
	 */
	public void updateContents(){
		createSaveAction().run();
	}

}
