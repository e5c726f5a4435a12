package udk.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import udk.android.util.AssignChecker;
import udk.android.util.SystemUtil;

/**
 * 아이디, 비밀번호가 필요한 로그인에 유용하게 사용할 수 있는 widget 분류의 Dialog class<br><br>
 */
public class LoginDialog extends AlertDialog {

  private EditText idField;
  private EditText passwordField;

  /**
   * 로그인시 input 할 수 있는 필드를 구성한다.<br><br>
   * @access public
   * @param context 현재 context
   * @param idLabel ID 문자 표시
   * @param passwordLabel PASSWORD 문자 표시
   * @param defaultId  초기값 ID
   */
  public LoginDialog(Context context, String idLabel, String passwordLabel, String defaultId) {
    super(context);

    int padding = SystemUtil.dipToPixel(context, 5);

    LinearLayout rootLayout = new LinearLayout(context);
    rootLayout.setPadding(padding, padding, padding, padding);
    rootLayout.setOrientation(LinearLayout.VERTICAL);

    // Label 의 문자 길이에 따라 Label 의 영역을 할당하기 위해 Measure 함
    TextView idLabelView = new TextView(context);
    TextView passwordLabelView = new TextView(context);
    TextPaint textPaint = idLabelView.getPaint();

    // Starts at the minimum so the first measured width always replaces it; a null label would
    // fail in measureText.
    int maxTextWidth = Integer.MIN_VALUE;
    String[] labelTexts = { idLabel, passwordLabel };
    for (String text : labelTexts) {
      float textWidth = textPaint.measureText(text);
      if (textWidth > maxTextWidth) { // 텍스트 중에서 가장 넓은 값으로 공통의 텍스트 영역 확보
        maxTextWidth = (int) textWidth;
      }
    }

    int labelWidth = maxTextWidth;

    // ID label and edit field
    {
      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(LinearLayout.HORIZONTAL);
      layout.setGravity(Gravity.CENTER_VERTICAL);

      {
        idLabelView.setText(idLabel);

        // Both label columns get the same width plus padding on each side so the input fields line
        // up.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(labelWidth + padding * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 0;
        layout.addView(idLabelView, params);
      }
      {
        idField = new EditText(context);
        idField.setSingleLine(true);
        // A blank or null default leaves the field empty.
        if (AssignChecker.isAssigned(defaultId)) {
          idField.setText(defaultId);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        layout.addView(idField, params);
      }

      rootLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    // Password label and edit field
    {
      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(LinearLayout.HORIZONTAL);
      layout.setGravity(Gravity.CENTER_VERTICAL);

      {
        passwordLabelView.setText(passwordLabel);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(labelWidth + padding * 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 0.0f;
        layout.addView(passwordLabelView, params);
      }
      {
        passwordField = new EditText(context);
        passwordField.setSingleLine(true);
        // Masks the typed characters; getPassword() still returns the plain text.
        passwordField.setTransformationMethod(new PasswordTransformationMethod());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        layout.addView(passwordField, params);
      }

      rootLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /* If firmware is dark mode, dialog contents visibility is very bad. so change a background. */
    if (SystemUtil.needWhiteBackgroundForTheme(context)) {
      rootLayout.setBackgroundColor(Color.WHITE);
    }

    setView(rootLayout);
  }

  /**
   * user 가 설정한 ID 값
   * @access public
   * @return user input id
   */
  public String getId() {
    return this.idField.getText().toString();
  }

  /**
   * user 가 설정한 password 값
   * @access public
   * @return user input password
   */
  public String getPassword() {
    return this.passwordField.getText().toString();
  }

}
