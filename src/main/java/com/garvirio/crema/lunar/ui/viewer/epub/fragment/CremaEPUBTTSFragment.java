package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvirio.crema.lunar.ui.viewer.epub.CremaEPUBActivity;
import com.garvirio.crema.lunar.ui.viewer.pdf.fragment.CremaPDFTTSFragment;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.quavolio.ebook.fourth.R;

import udk.android.reader.pdf.TextParagraph;

/**
 * The EPUB viewer's read-aloud panel: the PDF viewer's panel (VoiceText, settings, play/stop,
 * notification) reading from the engine instead of from PDF pages. The engine hands it one
 * sentence at a time (setTTSString, from the main fragment's OnGetSentenceForTTS), which is read
 * as the panel's next paragraph; once it is read out the next one is asked for. Speech starts only
 * after the VoiceText licence check passes; the start callback set with setStartTTS then tells the
 * engine where to begin.
 */
public class CremaEPUBTTSFragment extends CremaPDFTTSFragment {
    private BDBePubView mEpubView;
    private IStartTTS mStartTTS;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is found in the activity's layout, not in this panel's view.
        mEpubView = ((BDBePubView) getActivity().findViewById(R.id.epubview));
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // next and previous move between the engine's sentences
        rootView.findViewById(R.id.imageButton_tts_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEpubView.GetNextSentenceForTTS();
            }
        });
        rootView.findViewById(R.id.imageButton_tts_prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEpubView.GetPrevSentenceForTTS();
            }
        });
        return rootView;
    }

    /**
     * Set this before the licence check passes. With none set, initPageText does nothing and
     * reading never begins.
     */
    public void setStartTTS(IStartTTS startTTS) {
        mStartTTS = startTTS;
    }

    /** The licence check passed: the engine starts reading where the start callback says. */
    @Override
    public void initPageText() {
        if (mStartTTS != null) {
            mStartTTS.start();
        }
    }

    /**
     * A sentence from the engine, queued as the next paragraph; it is read at once when the panel
     * is waiting for text.
     */
    public void setTTSString(String sentence) {
        TextParagraph paragraph = new TextParagraph();
        paragraph.setText(sentence);
        // The sentence is tagged with the main fragment's current page, since the base panel keeps
        // a page with every paragraph.
        paragraphDatas.offer(new paragraphData(paragraph, getPage()));
        // The panel is moved to LICENSE_SUCCESS only while it waits in VT_ENGINE_START, so it
        // picks up the queued paragraph. In any other state the sentence waits in the queue.
        if (mVtEngineState == EngineState.VT_ENGINE_START) {
            mVtEngineState = EngineState.VT_ENGINE_LICENSE_SUCCESS;
            setVtEngineState(EngineState.VT_ENGINE_LICENSE_SUCCESS);
        }
    }

    private CremaEPUBMainFragment getMainFragment() {
        return (CremaEPUBMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag(CremaEPUBActivity.TAG_MAIN_FRAGMENT);
    }

    @Override
    protected int getPage() {
        // This throws if no main fragment is attached under TAG_MAIN_FRAGMENT.
        return getMainFragment().currentPage;
    }

    @Override
    protected int getPageCount() {
        return getMainFragment().totalPage;
    }

    /** The engine marks the sentence it hands over itself. */
    @Override
    protected void highlightText(int page, TextParagraph paragraph) {
    }

    /** The sentence is read out: the engine is asked for the next one. */
    @Override
    protected void nextPage() {
        mEpubView.GetNextSentenceForTTS();
    }

    @Override
    protected void clearTextHighlight() {
        // mEpubView is set only in onCreateView, so this can run before it exists.
        if (mEpubView != null) {
            mEpubView.EndTTS();
        }
    }
}
