/*
 * Edits the text of a PDF note annotation in a memo form with its title row hidden. If an
 * annotation is selected on the host activity's PDFView, its contents fill the form and saving
 * overwrites them. Otherwise saving creates a new note at a view position passed in the arguments.
 * Closing or saving pops the fragment off the back stack, and destroying the view hides the
 * keyboard.
 */
package com.garvirio.crema.lunar.ui.viewer.pdf.fragment;

import android.graphics.PointF;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.quavolio.ebook.fourth.R;

import udk.android.reader.view.pdf.PDFView;

public class CremaPDFEditMemoFragment extends CremaFragment implements View.OnClickListener, TextWatcher {


    /**
     * Argument keys for the tap position in view coordinates, read as ints only when a new note is
     * created. Bundle.getInt returns 0 for a missing key.
     */
    public static final String KEY_POSITION_X = "KEY_POSITION_X";
    public static final String KEY_POSITION_Y = "KEY_POSITION_Y";

    TextView textCurrentLength;
    EditText editTextMemoBody;

    PDFView pdfView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.epub_memo_fragment, null);

        rootView.findViewById(R.id.button_close).setOnClickListener(this);
        rootView.findViewById(R.id.button_save).setOnClickListener(this);
        rootView.findViewById(R.id.ll_memo_title).setVisibility(View.GONE);

        textCurrentLength = (TextView) rootView.findViewById(R.id.text_current_length);
        editTextMemoBody = (EditText) rootView.findViewById(R.id.memobody);
        editTextMemoBody.addTextChangedListener(this);

        // The PDFView is found in the activity's layout, not this fragment's, so the host must
        // contain R.id.pdf_viewer.
        pdfView = (PDFView)getActivity().findViewById(R.id.pdf_viewer);
        // Only an existing selected annotation with non-null contents prefills the body; a new
        // note starts empty.
        if(pdfView.isAnnotationSelected()) {
            if(pdfView.getAnnotationContents(pdfView.getPage(), pdfView.getSelectedAnnotationId()) != null) {
                editTextMemoBody.setText(pdfView.getAnnotationContents(pdfView.getPage(), pdfView.getSelectedAnnotationId()));
            }
        }

        return rootView;
    }

    @Override
        public void onDestroyView() {
            super.onDestroyView();

            hideKeyboard(editTextMemoBody);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();

            if (id == R.id.button_close) {
                popBackStack();
            } else if (id == R.id.button_save) {
                // Whether an annotation is selected is checked again at save time, so the choice
                // between creating and updating follows the viewer's state when the button is
                // pressed.
                if(!pdfView.isAnnotationSelected()) {
                    // The view position is converted to page coordinates and then cast to int,
                    // which truncates; a converted x of 120.8 becomes 120.
                    PointF pointF = pdfView.convertViewPositionToPagePosition(new PointF(getArguments().getInt(KEY_POSITION_X), getArguments().getInt(KEY_POSITION_Y)));
                    pdfView.addAnnotationNote("", editTextMemoBody.getText().toString(), (int)pointF.x, (int)pointF.y);
                } else {
                    pdfView.updateAnnotationContents(pdfView.getPage(), pdfView.getSelectedAnnotationId(), editTextMemoBody.getText().toString());
                }

                popBackStack();
            }
        }

        @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Shows the character count after each edit, for example "12" once twelve
                // characters have been typed.
                textCurrentLength.setText("" + charSequence.length());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

}
