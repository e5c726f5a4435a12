package com.garvirio.crema.lunar.ui.viewer.epub.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbevia.runaengine.epub.BDBePubMultimediaItem;
import com.lanbevia.runaengine.epubviewer.BDBePubAnchor;
import com.lanbevia.runaengine.epubviewer.BDBePubPosition;
import com.lanbevia.runaengine.epubviewer.BDBePubView;
import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.CremaBookSyncManager;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.ui.viewer.OrientationManager;
import com.garvirio.crema.module.util.Log;
import com.quavolio.ebook.fourth.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class CremaEPUBMainFragment extends CremaFragment implements View.OnClickListener,
        OrientationManager.OrientationListener, CremaBookSyncManager.CremaSyncListener, JHHttpConnection.IConnListener {

    private Dialog mAncherDialog;
    private CremaEPUBMultimediaFragment multimediaFragment;

    public BDBePubView mEpubView;

    // Handles anchor navigation, external links and multimedia playback events from the viewer.
    class MyIBDBePubViewListenerWrapper extends IBDBePubViewListenerWrapper {

        @Override
        public void OnAnchorFired(BDBePubAnchor anchor, boolean isancher) {

            if (anchor != null) {
                // A remark whose target is at or before the current spine item is followed at
                // once. Every other anchor first gets a confirmation dialog that shows its text
                // and target text.
                if ((anchor.SpineIdx >= anchor.TargetSpineIdx) && anchor.isRemark) {
                    GotoAncher(anchor);
                } else {
                    // Only one anchor dialog is kept. Any earlier one is dismissed before it is
                    // replaced.
                    if (mAncherDialog != null) {
                        mAncherDialog.dismiss();
                    }

                    LayoutInflater inflater = (LayoutInflater) CremaEPUBMainFragment.this.getActivity()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    LinearLayout alrtView = (LinearLayout) inflater.inflate(R.layout.ancher_alert, null);

                    TextView txtAncherTitle = (TextView) alrtView.findViewById(R.id.TextView_AncherTitle);
                    txtAncherTitle.setText(anchor.Text);

                    TextView txtAncherTitletext = (TextView) alrtView.findViewById(R.id.TextView_AncherTitletext);
                    txtAncherTitletext.setText(anchor.TargetText);

                    View.OnClickListener mClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            if (id == R.id.btn_Ancher_move) {
                                // Nulling the field after dismissing stops a later event from
                                // dismissing a dialog that is already gone.
                                if (mAncherDialog != null) {
                                    mAncherDialog.dismiss();
                                    mAncherDialog = null;
                                }

                                BDBePubAnchor anchor = (BDBePubAnchor) v.getTag();
                                GotoAncher(anchor);

                            } else if (id == R.id.btn_Ancher_cancel) {
                                if (mAncherDialog != null) {
                                    mAncherDialog.dismiss();
                                    mAncherDialog = null;
                                }
                            }
                        }
                    };

                    // The anchor rides on the move button's tag, so the shared click listener can
                    // read it back without capturing the outer variable.
                    alrtView.findViewById(R.id.btn_Ancher_move).setTag(anchor);
                    alrtView.findViewById(R.id.btn_Ancher_move).setOnClickListener(mClickListener);
                    alrtView.findViewById(R.id.btn_Ancher_cancel).setOnClickListener(mClickListener);

                    mAncherDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    mAncherDialog.setContentView(alrtView);

                    mAncherDialog.setCancelable(true);
                    // Back or outside-touch cancellation clears the field the same way the buttons
                    // do.
                    mAncherDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (mAncherDialog != null) {
                                mAncherDialog.dismiss();
                                mAncherDialog = null;
                            }
                        }
                    });
                    mAncherDialog.show();
                }
            }
        }

        /**
         * Jumps to an anchor's target. A Href of the form "file#fragment" is split in two,
         * URL-decoded and resolved by path and fragment name. Any other shape (no '#', or more
         * than one) falls back to the engine's own anchor overload.
         */
        private void GotoAncher(BDBePubAnchor anchor) {
            String aFilePath[] = null;
            aFilePath = anchor.Href.split("#");
            if (aFilePath != null) {
                if (aFilePath.length == 2) {
                    String sSpine = "";
                    String sAnchor = "";
                    try {
                        // If decoding throws, both parts stay empty strings and the jump is still
                        // attempted with them.
                        sSpine = URLDecoder.decode(aFilePath[0], "UTF-8");
                        sAnchor = URLDecoder.decode(aFilePath[1], "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Collapses doubled slashes, e.g. "OEBPS//ch1.xhtml" becomes
                    // "OEBPS/ch1.xhtml", so the spine path matches a single-slash path.
                    sSpine = sSpine.replace("//", "/");
                    if (mEpubView != null) {
                        mEpubView.GotoPageByAnchor(sSpine, sAnchor);
                    }
                } else {
                    if (mEpubView != null) {
                        mEpubView.GotoPageByAnchor(anchor);
                    }
                }
            }
        }

        @Override
        public void OnStartBrowseWithLink(final String url) {
            // External links are opened only after the user confirms. The URL is passed to
            // ACTION_VIEW as given.
            new AlertDialog.Builder(CremaEPUBMainFragment.this.getActivity()).setMessage(String.format(getString(R.string.msg_move_url_link), url))
                    .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        }

        @Override
        public void OnCurrentEpubPosition(BDBePubPosition position) {
            Log.i("yes24", "OnCurrentEpubPosition");


            // Each position change from the viewer saves the reading state, so the saved page
            // follows the latest reported position.
            SavePageState();
        }

        @Override
        public void onChangedBrightness(float BrightnessValue) {
        }

        @Override
        public void onCheckPlayStateMedia(List playmods) {
            android.util.Log.i("yes24", "onCheckPlayStateMedia");

            // Lets the user pick one of several playable media items. The chosen item is started
            // directly in the viewer.
            AudioListAdapter adapter = new AudioListAdapter(CremaEPUBMainFragment.this.getActivity(), R.layout.audio_list_item, playmods);

            new AlertDialog.Builder(CremaEPUBMainFragment.this.getActivity(), R.style.TransparentProgressDialog).setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    BDBePubMultimediaItem item = (BDBePubMultimediaItem) adapter.getItem(which);

                    mEpubView.PlayMultimediaByItem(item);

                    dialog.dismiss();
                }
            }).show();
        }

        @Override
        public void OnMultimediaTimeUpdate(BDBePubMultimediaItem item) {
            android.util.Log.i("yes24", "OnMultimediaTimeUpdate");
            Log.ShowFiled(item);
            // State updates reach the multimedia panel only while it is visible. When it is
            // hidden, the updates are dropped.
            if (multimediaFragment != null && multimediaFragment.isVisible()) {
                multimediaFragment.setPalyState(item);
            }
        }

        @Override
        public void OnStartMultiMedia(BDBePubMultimediaItem item) {
            android.util.Log.i("yes24", "OnStartMultiMedia");
            Log.ShowFiled(item);
            if (multimediaFragment != null && multimediaFragment.isVisible()) {
                multimediaFragment.setPalyState(item);
            } else {

                // Playback starting while the panel is not visible pushes the panel into the menu
                // container, without animation.
                pushFragmentNoAni(R.id.layout_menu, multimediaFragment);

            }
        }

        @Override
        public void OnEndedMultiMedia(BDBePubMultimediaItem item) {
            android.util.Log.i("yes24", "OnEndedMultiMedia");
            Log.ShowFiled(item);
            if (multimediaFragment != null && multimediaFragment.isVisible()) {
                // When playback ends, the panel removes itself from the back stack, but only if it
                // is showing.
                multimediaFragment.popBackStack();
            }
        }

        @Override
        public void OnPausedMultiMedia(BDBePubMultimediaItem item) {
            android.util.Log.i("yes24", "OnPausedMultiMedia");
            Log.ShowFiled(item);
            if (multimediaFragment != null && multimediaFragment.isVisible()) {
                multimediaFragment.setPalyState(item);
            }
        }
    }
}
