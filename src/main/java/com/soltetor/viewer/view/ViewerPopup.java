/*
 * Builds and manages the viewer's option popups for a book shown through an IBookMediator:
 * settings, table of contents and scraps, thumbnails, font settings, search, and bookmark or text
 * memos. Every show method goes through createPopupWindow, which closes any open popup and records
 * the new window, its content view and its mode in the single shared PopupMgr. The settings,
 * scrap, thumbnail, font and search methods first compare that recorded mode and return the
 * existing window instead of inflating a new one, while the memo methods always build fresh.
 * Widget clicks write straight to ViewerSettings or call the mediator, and popup outcomes are
 * reported to onPopupListener with the mode.
 */
package com.soltetor.viewer.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltetor.viewer.KephAnnotation;
import com.soltetor.viewer.R;
import com.soltetor.viewer.app.ViewerSettings;
import com.soltetor.viewer.listener.ViewerSearchListener;
import com.soltetor.viewer.view.adapter.ArrayAdapterTouchMode;
import com.soltetor.viewer.view.dialog.ColorPickerDialog;
import com.soltetor.viewer.view.mediator.CPUBBookMediator;
import com.soltetor.viewer.view.mediator.EPUBBookMediator;
import com.soltetor.viewer.view.mediator.IBookMediator;
import com.soltetor.viewer.view.mediator.PDFBookMediator;

import java.util.HashMap;
import java.util.Map;

import kr.co.beltevan.android.BFADevice;

public class ViewerPopup {

    /**
     * Mode codes stored in PopupMgr.mode and passed to onPopupListener. The show methods compare
     * against them to decide whether to reuse the open window, so each must stay distinct and none
     * may be -1, which PopupMgr uses to mean no popup.
     */
    public static final int POPUP_MODE_SETTING = 0x01;
    public static final int POPUP_MODE_THUMB = 0x02;
    public static final int POPUP_MODE_SCRAP = 0x03;
    public static final int POPUP_MODE_SEARCH = 0x04;
    public static final int POPUP_MODE_FONTSET = 0x05;
    public static final int POPUP_MODE_BOOKMARKMEMO = 0x07;
    public static final int POPUP_MODE_MEMO = 0x08;

    /**
     * Must be an Activity. The brightness, orientation-lock and window code casts it to Activity,
     * and the same context also inflates every layout and resolves every dimension.
     */
    private Context mContext;
    /**
     * The one record of the current popup. It is created once in the constructor and afterwards
     * only overwritten field by field, so listeners built for earlier popups still read its latest
     * mode.
     */
    private PopupMgr lastPopupMgr;

    /**
     * Instance settings accessor used mainly by the font popup; the other popups call
     * ViewerSettings' static methods with mContext.
     */
    private ViewerSettings viewerSettings;
    /**
     * Receives save, cancel and dismiss events. The dismiss listener calls it without a null
     * check, so it must be non-null before any popup from this object is dismissed.
     */
    private onPopupListener popupListener;

    /**
     * The popup record is created here, before any show method runs, so the reuse checks and the
     * dismiss listener never find it null.
     */
    public ViewerPopup(Context ctx, onPopupListener popupListener) {
        mContext = ctx;
        lastPopupMgr = new PopupMgr();
        this.popupListener = popupListener;
        viewerSettings = ViewerSettings.getInstance(ctx);
    }

    /**
     * Replaces the current popup with a new focusable window of the given pixel size, or a
     * LayoutParams constant such as WRAP_CONTENT, showing contentView, and records it under
     * popupMode. It does not show the window; callers get it back and choose where to display it.
     */
    private PopupWindow createPopupWindow(View contentView, int w, int h, int popupMode) {
        // 현재 풀다운이 있으면 닫기
        if(lastPopupMgr != null && lastPopupMgr.popupWindow != null) {
            if(lastPopupMgr.popupWindow.isShowing()) {
                lastPopupMgr.popupWindow.dismiss();
            }
            lastPopupMgr.popupWindow = null;
            lastPopupMgr.view = null;
            lastPopupMgr.mode = -1;
        }

        PopupWindow popupWindow = new PopupWindow(mContext);
        // Focusable so the search and memo EditTexts inside the popups can take keyboard input.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(w);
        popupWindow.setHeight(h);
        popupWindow.setContentView(contentView);
        popupWindow.setOutsideTouchable(true);
        // A transparent background leaves the layout's own drawing visible while still giving the
        // window a background drawable. The memo popups later replace it with null.
        popupWindow.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));

        // The mode is read from the shared record when the callback runs, not captured here, so
        // the reported mode is whatever the record holds at that moment.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupListener.onDismissed(lastPopupMgr.mode);
            }
        });

        // Recorded last, so the reuse checks find this window under its mode until another popup
        // replaces it. Dismissing alone does not clear the record, so asking for the same kind of
        // popup again returns this same window and view.
        lastPopupMgr.popupWindow = popupWindow;
        lastPopupMgr.view = contentView;
        lastPopupMgr.mode = popupMode;

        return popupWindow;
    }

    /**
     * Returns the recorded window and also clears the static settings-changed flag. The flag
     * raised by the spread toggle therefore survives only until the next reuse or dismissPopup
     * call.
     */
    private PopupWindow getLastPopupWindow() {
        ViewerSettings.setSettingChanged(false);
        return lastPopupMgr.popupWindow;
    }

    /**
     * 팝업 닫음
     */
    public void dismissPopup() {
        // Requires that some popup has already been created; before that the recorded window is
        // null.
        getLastPopupWindow().dismiss();
    }

    /**
     * 팝업 호출
     */
    public PopupWindow showPdfSetting() {
        // Brightness-only settings popup. It shares POPUP_MODE_SETTING with showSetting, so a
        // window built by either method is reused by the other, and both layouts carry the same
        // brightness seek bar id.
        PopupWindow returnPopupWindow = null;

        // On reuse only the seek bar is re-synced from the window's current brightness. Its max
        // and listener were set when the view was first built.
        if(lastPopupMgr != null && lastPopupMgr.mode == POPUP_MODE_SETTING) {
            // 현재 설정창 있으면
            SeekBar setting_brightness = (SeekBar) lastPopupMgr.view.findViewById(R.id.viewer_setting_brightness);

            float sc = ((Activity) mContext).getWindow().getAttributes().screenBrightness;
            // screenBrightness runs from 0 to 1, so 0.35 becomes progress 35. The default of -1
            // (BRIGHTNESS_OVERRIDE_NONE) gives -100, which the seek bar clamps to 0.
            int val = (int)(sc * 100);
            setting_brightness.setProgress(val);

            returnPopupWindow = getLastPopupWindow();

        } else {
            LayoutInflater mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View customView =  mLayoutInflater.inflate(R.layout.viewer_option_pdfsetting, null);

            int w = mContext.getResources().getDimensionPixelSize(R.dimen.viewer_option_setting_w);
            // The brightness-only layout uses its own fixed height dimension, unlike the
            // wrap-content height of the full settings popup.
            int h = mContext.getResources().getDimensionPixelSize(R.dimen.viewer_option_pdfsetting_h);

            PopupWindow popupWindow = createPopupWindow(customView, w, h, POPUP_MODE_SETTING);
            returnPopupWindow = popupWindow;

            /**
             * 밝기 설정
             */
            // 밝기 seekbar 설정
            SeekBar setting_brightness = (SeekBar) customView.findViewById(R.id.viewer_setting_brightness);
            // A max of 100 makes each progress step one hundredth of full brightness in
            // onProgressChanged.
            setting_brightness.setMax(100);

            float sc = ((Activity) mContext).getWindow().getAttributes().screenBrightness;
            int val = (int)(sc * 100);
            setting_brightness.setProgress(val);
            // Window brightness changes live while the thumb is dragged. It is persisted only
            // once, when the drag ends.
            setting_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // 밝기 셋팅 저장
                    ViewerSettings.saveBrightness(mContext);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // 화면밝기 조절
                    WindowManager.LayoutParams lpa = ((Activity) mContext).getWindow().getAttributes();
                    // Progress 50 gives 0.5. Progress 0 would give 0.0 and is raised to 0.01
                    // below, so the window never requests zero brightness; values above 1 are
                    // capped.
                    lpa.screenBrightness = (float) progress / (float)100;

                    if (lpa.screenBrightness > 1) {
                        lpa.screenBrightness = 1;
                    } else if (lpa.screenBrightness < 0.01f) {
                        lpa.screenBrightness = 0.01f;
                    }

                    ((Activity) mContext).getWindow().setAttributes(lpa);
                }
            });
        }

        return returnPopupWindow;
    }

    /**
     * 팝업 호출
     */
    public PopupWindow showCpubSetting() {
        return null;
    }

    /**
     * 팝업 호출
     */
    public PopupWindow showSetting(final IBookMediator bookMediator) {
        // Full settings popup: brightness, two-page spread, rotation lock, highlight and memo
        // colors, bookmark memo, background theme, page numbers and page-turn style. The
        // page-number and page-turn handlers cast bookMediator to EPUBBookMediator, so those two
        // controls require an EPUB mediator.
        PopupWindow returnPopupWindow = null;

        // Read once per call. Both the reuse branch and the build path use it to decide whether
        // the spread row is shown.
        int orientation = mContext.getResources().getConfiguration().orientation;

        // Reuse refreshes only brightness and the spread row; every other control keeps the state
        // the user left it in.
        if(lastPopupMgr != null && lastPopupMgr.mode == POPUP_MODE_SETTING) {
            // 현재 설정창 있으면
            SeekBar setting_brightness = (SeekBar) lastPopupMgr.view.findViewById(R.id.viewer_setting_brightness);

            float sc = ((Activity) mContext).getWindow().getAttributes().screenBrightness;
            int val = (int)(sc * 100);
            setting_brightness.setProgress(val);

            /**
             * 태플릿 좌우 2페이지 보기 설정
             */
            if(Configuration.ORIENTATION_LANDSCAPE == orientation) {
                lastPopupMgr.view.findViewById(R.id.layout_spread).setVisibility(View.VISIBLE);
                boolean isSpread = ViewerSettings.isSpread(mContext);
                lastPopupMgr.view.findViewById(R.id.viewer_setting_spread_btn).setSelected(isSpread);
            } else {
                lastPopupMgr.view.findViewById(R.id.layout_spread).setVisibility(View.GONE);
            }

            returnPopupWindow = getLastPopupWindow();

        } else {
            LayoutInflater mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final View customView =  mLayoutInflater.inflate(R.layout.viewer_option_setting, null);

            int w = mContext.getResources().getDimensionPixelSize(R.dimen.viewer_option_setting_w);
            // WRAP_CONTENT lets the popup height follow the rows left visible, since the spread
            // and rotation rows are hidden depending on device type and orientation.
            int h = ViewGroup.LayoutParams.WRAP_CONTENT;

            PopupWindow popupWindow = createPopupWindow(customView, w, h, POPUP_MODE_SETTING);
            returnPopupWindow = popupWindow;

            /**
             * 밝기 설정
             */
            // 밝기 seekbar 설정
            SeekBar setting_brightness = (SeekBar) customView.findViewById(R.id.viewer_setting_brightness);
            setting_brightness.setMax(100);

            float sc = ((Activity) mContext).getWindow().getAttributes().screenBrightness;
            int val = (int)(sc * 100);
            setting_brightness.setProgress(val);
            setting_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // 밝기 셋팅 저장
                    ViewerSettings.saveBrightness(mContext);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // 화면밝기 조절
                    WindowManager.LayoutParams lpa = ((Activity) mContext).getWindow().getAttributes();
                    lpa.screenBrightness = (float) progress / (float)100;

                    if (lpa.screenBrightness > 1) {
                        lpa.screenBrightness = 1;
                    } else if (lpa.screenBrightness < 0.01f) {
                        lpa.screenBrightness = 0.01f;
                    }

                    ((Activity) mContext).getWindow().setAttributes(lpa);
                }
            });

            /**
             * 태플릿 좌우 2페이지 보기 설정
             */
            if(BFADevice.isTablet(mContext)) {

                customView.findViewById(R.id.layout_spread).setVisibility(View.VISIBLE);

                if(Configuration.ORIENTATION_LANDSCAPE != orientation) {
                    customView.findViewById(R.id.layout_spread).setVisibility(View.GONE);
                }

                final ImageView toggleSpread = (ImageView) customView.findViewById(R.id.viewer_setting_spread_btn);
                boolean isSpread = ViewerSettings.isSpread(mContext);
                toggleSpread.setSelected(isSpread);
                // Shared by the lock label, the unlock label and the toggle icon. The labels force
                // a state, the icon flips it, and in every case the resulting selected state is
                // saved and the static settings-changed flag is raised.
                View.OnClickListener spreadClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(R.id.viewer_setting_spread_lock == v.getId()) {
                            toggleSpread.setSelected(true);
                        } else if(R.id.viewer_setting_spread_unlock == v.getId()) {
                            toggleSpread.setSelected(false);
                        } else if(R.id.viewer_setting_spread_btn == v.getId()) {
                            if(toggleSpread.isSelected()) {
                                toggleSpread.setSelected(false);
                            } else {
                                toggleSpread.setSelected(true);
                            }
                        }

                        // The saved value always comes from the icon's selected state, which all
                        // three controls update before this line.
                        boolean isSpread = toggleSpread.isSelected();
                        ViewerSettings.saveSpread(mContext, isSpread);
                        ViewerSettings.setSettingChanged(true);
                    }
                };

                customView.findViewById(R.id.viewer_setting_spread_lock).setOnClickListener(spreadClick);
                customView.findViewById(R.id.viewer_setting_spread_unlock).setOnClickListener(spreadClick);
                toggleSpread.setOnClickListener(spreadClick);

            } else {
                customView.findViewById(R.id.layout_spread).setVisibility(View.GONE);
            }

            /**
             * 화면 고정 설정
             */
            if(BFADevice.isTablet(mContext)) {

                customView.findViewById(R.id.layout_rotate).setVisibility(View.VISIBLE);

                final ImageView rotatelock_btn = (ImageView) customView.findViewById(R.id.viewer_setting_rotatelock_btn);
                boolean isLock = ViewerSettings.isScreenLock(mContext);
                rotatelock_btn.setSelected(isLock);
                View.OnClickListener roatelockClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(R.id.viewer_setting_rotatelock_lock == v.getId()) {
                            rotatelock_btn.setSelected(true);
                        } else if(R.id.viewer_setting_rotatelock_unlock == v.getId()) {
                            rotatelock_btn.setSelected(false);
                        } else if(R.id.viewer_setting_rotatelock_btn == v.getId()) {
                            if(rotatelock_btn.isSelected()) {
                                rotatelock_btn.setSelected(false);
                            } else {
                                rotatelock_btn.setSelected(true);
                            }
                        }

                        boolean isLock = rotatelock_btn.isSelected();
                        ViewerSettings.saveScreenLock(mContext, isLock);

                        // Applied at once. Locking calls ViewerSettings.lockScreenOrientation on
                        // the activity, and unlocking hands orientation back to the system with
                        // SCREEN_ORIENTATION_UNSPECIFIED.
                        if(isLock) {
                            ViewerSettings.lockScreenOrientation((Activity)mContext);
                        } else {
                            ((Activity)mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    }
                };

                customView.findViewById(R.id.viewer_setting_rotatelock_lock).setOnClickListener(roatelockClick);
                customView.findViewById(R.id.viewer_setting_rotatelock_unlock).setOnClickListener(roatelockClick);
                rotatelock_btn.setOnClickListener(roatelockClick);

            } else {
                customView.findViewById(R.id.layout_rotate).setVisibility(View.GONE);
            }

            /**
             * 하이라이트 색상 설정
             */
            final ImageView hilightcolor_box = (ImageView) customView.findViewById(R.id.viewer_setting_hilightcolor_box);
            final TextView hilightcolor_btn = (TextView) customView.findViewById(R.id.viewer_setting_hilightcolor_btn);

            // The swatch shows the stored highlight color as of the moment this popup view is
            // built.
            int color = ViewerSettings.getHilightColor(mContext);
              hilightcolor_box.setBackgroundColor(color);

            // Captured once, so every picker opened from this popup starts at the color read at
            // build time, even after a new color has been picked and saved. The swatch and the
            // stored value do follow each pick.
            final int initialHilightColor = color;
            hilightcolor_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each pick updates the swatch and saves immediately; this popup has no
                    // separate confirm step.
                    new ColorPickerDialog(mContext, new ColorPickerDialog.OnColorChangedListener() {
                        public void colorChanged(int color) {
                            hilightcolor_box.setBackgroundColor(color);

                            // 셋팅 저장
                            ViewerSettings.saveHilightColor(mContext, color);
                        }
                    }, initialHilightColor).show();
                }
            });

            /**
             * 메모 색상 설정
             */
            final ImageView memocolor_box = (ImageView) customView.findViewById(R.id.viewer_setting_memocolor_box);

            final TextView memocolor_btn = (TextView) customView.findViewById(R.id.viewer_setting_memocolor_btn);

            color = ViewerSettings.getMemoColor(mContext);
            memocolor_box.setBackgroundColor(color);

            // Same captured start color as the highlight picker: later pickers from this popup
            // open at the memo color read when the view was built.
            final int initialMemoColor = color;
            memocolor_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new ColorPickerDialog(mContext, new ColorPickerDialog.OnColorChangedListener() {
                        public void colorChanged(int color) {
                            memocolor_box.setBackgroundColor(color);

                            // 셋팅 저장
                            ViewerSettings.saveMemoColor(mContext, color);
                        }
                    }, initialMemoColor).show();
                }
            });

            /**
             * 북마크 메모 on/off
             */
            final ImageView bookmemo_on = (ImageView) customView.findViewById(R.id.viewer_setting_bookmemo_on);
            final ImageView bookmemo_btn = (ImageView) customView.findViewById(R.id.viewer_setting_bookmemo_btn);
            final ImageView bookmemo_off = (ImageView) customView.findViewById(R.id.viewer_setting_bookmemo_off);

            boolean isOn = ViewerSettings.isBookmarkMemo(mContext);
            bookmemo_btn.setSelected(isOn);

            // Views are matched by identity. The on and off images force a state, the switch icon
            // toggles it, and the icon's resulting state is saved.
            View.OnClickListener bookmarkMemoClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v == bookmemo_on) {
                        bookmemo_btn.setSelected(true);
                    } else if(v == bookmemo_off) {
                        bookmemo_btn.setSelected(false);
                    } else if(v == bookmemo_btn) {
                        if(bookmemo_btn.isSelected()) {
                            bookmemo_btn.setSelected(false);
                        } else {
                            bookmemo_btn.setSelected(true);
                        }
                    }
                    boolean isOn = bookmemo_btn.isSelected();
                    ViewerSettings.saveBookmarkMemo(mContext, isOn);
                }
            };

            bookmemo_on.setOnClickListener(bookmarkMemoClick);
            bookmemo_btn.setOnClickListener(bookmarkMemoClick);
            bookmemo_off.setOnClickListener(bookmarkMemoClick);

            /**
             * 배경테마
             */
            final ImageView bgThemeWhite = (ImageView) customView.findViewById(R.id.viewer_setting_bgcolor_white);
            final ImageView bgThemeBlack = (ImageView) customView.findViewById(R.id.viewer_setting_bgcolor_black);
            final ImageView bgThemeBrown = (ImageView) customView.findViewById(R.id.viewer_setting_bgcolor_brown);
            final ImageView bgThemeGray = (ImageView) customView.findViewById(R.id.viewer_setting_bgcolor_gray);

            // The initial selection compares the stored value against the BgTheme indices. Any
            // value that matches none of black, brown or gray falls back to white.
            int mode = ViewerSettings.getBgTheme(mContext);
            if(mode == ViewerSettings.BgTheme.BLACK.getIndex()) {
                // 어두운 테마
                bgThemeWhite.setSelected(false);
                bgThemeBlack.setSelected(true);
                bgThemeBrown.setSelected(false);
                bgThemeGray.setSelected(false);
            } else if(mode == ViewerSettings.BgTheme.BROWN.getIndex()) {
                // 눈보호 테마
                bgThemeWhite.setSelected(false);
                bgThemeBlack.setSelected(false);
                bgThemeBrown.setSelected(true);
                bgThemeGray.setSelected(false);
            } else if(mode == ViewerSettings.BgTheme.GRAY.getIndex()) {
                // 회색 테마
                bgThemeWhite.setSelected(false);
                bgThemeBlack.setSelected(false);
                bgThemeBrown.setSelected(false);
                bgThemeGray.setSelected(true);
            } else {
                // 흰색 테마
                bgThemeWhite.setSelected(true);
                bgThemeBlack.setSelected(false);
                bgThemeBrown.setSelected(false);
                bgThemeGray.setSelected(false);
            }

            // The literals saved here (white 0, black 1, brown 2, gray 3) must agree with the
            // BgTheme indices the initial selection compares against. Otherwise reopening would
            // highlight a different theme than the one saved.
            View.OnClickListener bgTheme = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int bgTheme = -1;
                    if(v == bgThemeWhite) {
                        bgTheme = 0;
                        bgThemeWhite.setSelected(true);
                        bgThemeBlack.setSelected(false);
                        bgThemeBrown.setSelected(false);
                        bgThemeGray.setSelected(false);
                    } else if(v == bgThemeBlack) {
                        bgTheme = 1;
                        bgThemeWhite.setSelected(false);
                        bgThemeBlack.setSelected(true);
                        bgThemeBrown.setSelected(false);
                        bgThemeGray.setSelected(false);
                    } else if(v == bgThemeBrown) {
                        bgTheme = 2;
                        bgThemeWhite.setSelected(false);
                        bgThemeBlack.setSelected(false);
                        bgThemeBrown.setSelected(true);
                        bgThemeGray.setSelected(false);
                    } else if(v == bgThemeGray) {
                        bgTheme = 3;
                        bgThemeWhite.setSelected(false);
                        bgThemeBlack.setSelected(false);
                        bgThemeBrown.setSelected(false);
                        bgThemeGray.setSelected(true);
                    }
                    // Guards the -1 default left when the clicked view matched none of the four
                    // theme views; nothing is saved then.
                    if(bgTheme > -1) {
                        ViewerSettings.saveBgTheme(mContext, bgTheme);
                    }
                }
            };

            bgThemeWhite.setOnClickListener(bgTheme);
            bgThemeBlack.setOnClickListener(bgTheme);
            bgThemeBrown.setOnClickListener(bgTheme);
            bgThemeGray.setOnClickListener(bgTheme);

            /**
             * 팝업을 갱신한다.
             */
            popupWindow.update();

            /**
             * 페이지번호 노출
             */
            final ImageView pageno_on = (ImageView) customView.findViewById(R.id.viewer_setting_pageno_on);
            final ImageView pageno_btn = (ImageView) customView.findViewById(R.id.viewer_setting_pageno_btn);
            final ImageView pageno_off = (ImageView) customView.findViewById(R.id.viewer_setting_pageno_off);

            // Reuses the isOn variable from the bookmark memo block to hold the stored page-number
            // visibility.
            isOn = ViewerSettings.isVisiblePageNo(mContext);
            pageno_btn.setSelected(isOn);

            // Same on, off and toggle pattern. After saving, the EPUB mediator is told to show or
            // hide page numbers immediately, so the change appears while the popup is still open.
            View.OnClickListener pagenoClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(v == pageno_on) {
                        pageno_btn.setSelected(true);
                    } else if(v == pageno_off) {
                        pageno_btn.setSelected(false);
                    } else if(v == pageno_btn) {
                        if(pageno_btn.isSelected()) {
                            pageno_btn.setSelected(false);
                        } else {
                            pageno_btn.setSelected(true);
                        }
                    }
                    boolean isOn = pageno_btn.isSelected();
                    ViewerSettings.saveVisiblePageNo(mContext, isOn);

                    // 이퍼브인 경우
                    ((EPUBBookMediator) bookMediator).displayPageNo(isOn);
                }
            };

            pageno_on.setOnClickListener(pagenoClick);
            pageno_btn.setOnClickListener(pagenoClick);
            pageno_off.setOnClickListener(pagenoClick);



            // 디버그 빌드에서만 길게 누르기 리스너 등록
            if( (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ) {
                pageno_on.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        //화면밝기
                        ((SeekBar) customView.findViewById(R.id.viewer_setting_brightness)).getProgress();

                        //화면고정
                        ViewerSettings.isScreenLock(mContext);

                        return true;
                    }
                });
            }


            /**
             * 페이지 넘김방식
             */
            final ImageView pageflip_book = (ImageView) customView.findViewById(R.id.viewer_setting_pageflip_book);
            final ImageView pageflip_doc = (ImageView) customView.findViewById(R.id.viewer_setting_pageflip_doc);
            final ImageView pageflip_radio1 = (ImageView) customView.findViewById(R.id.viewer_setting_pageflip_radio1);
            final ImageView pageflip_radio2 = (ImageView) customView.findViewById(R.id.viewer_setting_pageflip_radio2);

            // A stored page-flip mode of 2 selects the second radio icon; any other value shows
            // the first.
            mode = ViewerSettings.getPageFlip(mContext);
            if(mode == 2) {
                pageflip_radio1.setSelected(false);
                pageflip_radio2.setSelected(true);
            } else {
                pageflip_radio1.setSelected(true);
                pageflip_radio2.setSelected(false);
            }

            // The book and doc images and the two radio icons all map onto modes 1 and 2, so
            // tapping a label acts the same as tapping its radio.
            View.OnClickListener flipModeClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int mode = -1;
                    if(v == pageflip_book) {
                        mode = 1;
                        pageflip_radio1.setSelected(true);
                        pageflip_radio2.setSelected(false);
                    } else if(v == pageflip_doc) {
                        mode = 2;
                        pageflip_radio1.setSelected(false);
                        pageflip_radio2.setSelected(true);
                    } else if(v == pageflip_radio1) {
                        mode = 1;
                        pageflip_radio1.setSelected(true);
                        pageflip_radio2.setSelected(false);
                    } else if(v == pageflip_radio2) {
                        mode = 2;
                        pageflip_radio1.setSelected(false);
                        pageflip_radio2.setSelected(true);
                    }
                    // The save happens before the mediator call, so any read of the stored mode
                    // during the restyle already sees the new value.
                    if(mode > -1) {
                        ViewerSettings.savePageFlip(mContext, mode);

                        // 페이지 넘김 방식을 변경한다.
                        ((EPUBBookMediator) bookMediator).changePageTurnStyle();
                    }
                }
            };

            pageflip_book.setOnClickListener(flipModeClick);
            pageflip_doc.setOnClickListener(flipModeClick);
            pageflip_radio1.setOnClickListener(flipModeClick);
            pageflip_radio2.setOnClickListener(flipModeClick);
        }

        return returnPopupWindow;
    }

    /**
     * 스크랩 팝업
     *
     * @param bookMediator
     * @return
     */
    public PopupWindow showScrap(final IBookMediator bookMediator) {
        // Table of contents and annotation lists in one popup with up to four tabs. Each tab
        // button fills its own ListView through the mediator, and the bottom delete bar acts on
        // whichever annotation tab is showing.
        PopupWindow returnPopupWindow = null;

        // Reuse returns the window as it was last left: the same tab stays selected and no list is
        // reloaded.
        if(lastPopupMgr != null && lastPopupMgr.mode == POPUP_MODE_SCRAP) {
            returnPopupWindow = getLastPopupWindow();

        } else {
            LayoutInflater mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View customView =  mLayoutInflater.inflate(R.layout.viewer_option_scrap, null);

            int w = mContext.getResources().getDimensionPixelSize(R.dimen.viewer_option_setting_w);
            int h = mContext.getResources().getDimensionPixelSize(R.dimen.viewer_option_setting_h);
            PopupWindow popupWindow = createPopupWindow(customView, w, h, POPUP_MODE_SCRAP);
            returnPopupWindow = popupWindow;

            // 버튼별 뷰 - 상단 아이콘
            final TextView scrap_button1 = (TextView) customView.findViewById(R.id.viewer_scrap_button1);
            final TextView scrap_button2 = (TextView) customView.findViewById(R.id.viewer_scrap_button2);
            final TextView scrap_button3 = (TextView) customView.findViewById(R.id.viewer_scrap_button3);
            final TextView scrap_button4 = (TextView) customView.findViewById(R.id.viewer_scrap_button4);

            // 버튼별 결과 뷰 - 하단
            final View scrap_result1 = customView.findViewById(R.id.viewer_scrap_result1);
            final View scrap_result2 = customView.findViewById(R.id.viewer_scrap_result2);
            final View scrap_result3 = customView.findViewById(R.id.viewer_scrap_result3);
            final View scrap_result4 = customView.findViewById(R.id.viewer_scrap_result4);

            // 버튼별 결과를 표시할 뷰(버튼 클릭 시 마다 사라지고 나타나고 함)
            final ListView scrap_result_list1 = (ListView) scrap_result1.findViewById(R.id.scrap_result_list);
            final ListView scrap_result_list2 = (ListView) scrap_result2.findViewById(R.id.scrap_result_list);
            final ListView scrap_result_list3 = (ListView) scrap_result3.findViewById(R.id.scrap_result_list);
            final ListView scrap_result_list4 = (ListView) scrap_result4.findViewById(R.id.scrap_result_list);
            final View scrap_result_btn_layout = customView.findViewById(R.id.scrap_result_btn_layout);

            // Tab visibility depends on book type: PDF shows the first two, CPUB only the first,
            // and any other mediator gets all four. INVISIBLE rather than GONE keeps the remaining
            // buttons in their positions.
            if(bookMediator instanceof com.soltetor.viewer.view.mediator.PDFBookMediator) {
                // pdf 책인 경우
                scrap_button1.setVisibility(View.VISIBLE);
                scrap_button2.setVisibility(View.VISIBLE);
                scrap_button3.setVisibility(View.INVISIBLE);
                scrap_button4.setVisibility(View.INVISIBLE);

            } else if(bookMediator instanceof com.soltetor.viewer.view.mediator.CPUBBookMediator) {
                // cpub 책인 경우
                scrap_button1.setVisibility(View.VISIBLE);
                scrap_button2.setVisibility(View.INVISIBLE);
                scrap_button3.setVisibility(View.INVISIBLE);
                scrap_button4.setVisibility(View.INVISIBLE);

            } else {
                // epub 책인 경우
                scrap_button1.setVisibility(View.VISIBLE);
                scrap_button2.setVisibility(View.VISIBLE);
                scrap_button3.setVisibility(View.VISIBLE);
                scrap_button4.setVisibility(View.VISIBLE);
            }

            // 하단 부분
            //    전체삭제
            //     선택삭제
            //삭제 리스너는 하단 체크박스 용.
            View.OnClickListener deleteClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ListView listView = null;

                    if(scrap_result2.getVisibility()==View.VISIBLE) {

                        listView = scrap_result_list2;
                    }
                    else if(scrap_result3.getVisibility()==View.VISIBLE) {
                        listView = scrap_result_list3;
                    }
                    else if(scrap_result4.getVisibility()==View.VISIBLE) {
                        listView = scrap_result_list4;
                    }
                    if(listView != null) {
                        // The holders are read from the list view's tag as a map from Integer to
                        // AnnoViewHolder. A null tag skips deletion, but the tab is still reloaded
                        // below.
                        HashMap<Integer, IBookMediator.AnnoViewHolder> holders = (HashMap<Integer, IBookMediator.AnnoViewHolder>) listView.getTag();// 리스트뷰가 가지고 있는 뷰홀더 목록을 가져옵니다.
                        if(holders != null) {
                            // Selected delete removes the annotation of each holder whose checkbox
                            // is checked. Delete-all removes the annotation of every holder in the
                            // map.
                            if(R.id.scrap_result_delete==v.getId()) {//선택 삭제
                                for( Map.Entry<Integer,IBookMediator.AnnoViewHolder>entry : holders.entrySet() ) {
                                    if( entry.getValue().checkbox.isChecked() ) {
                                        KephAnnotation anno = entry.getValue().anno;
                                        bookMediator.removeAnnotation(anno);
                                    }
                                }
                            }
                            //전체삭제
                            else if(R.id.scrap_result_deleteall==v.getId()) {

                                for( Map.Entry<Integer,IBookMediator.AnnoViewHolder>entry : holders.entrySet() ) {
                                    KephAnnotation anno = entry.getValue().anno;
                                    bookMediator.removeAnnotation(anno);
                                }
                            }
                        }
                        //스크랩 탭 클릭하는 함수
                        if(scrap_result2.getVisibility()==View.VISIBLE) {
                            scrap_button2.performClick();
                        }
                        else if(scrap_result3.getVisibility()==View.VISIBLE) {
                            scrap_button3.performClick();
                        }
                        else if(scrap_result4.getVisibility()==View.VISIBLE) {
                            scrap_button4.performClick();
                        }

                    }

                }
            };
            // 스크랩 하단 삭제 선택
            customView.findViewById(R.id.scrap_result_btn_layout).findViewById(R.id.scrap_result_delete).setOnClickListener(deleteClick);
            // 스크랩 하단 삭제 전체
            customView.findViewById(R.id.scrap_result_btn_layout).findViewById(R.id.scrap_result_deleteall).setOnClickListener(deleteClick);


            // 상단 아이콘 클릭 이벤트.
            // 결과 뷰는 모두 GONE 처리한 뒤 선택된 탭의 결과만 보여준다.
            final View.OnClickListener buttonClick = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 클릭 시 모든 결과 리스트  GONE 처리
                    scrap_result1.setVisibility(View.GONE);
                    scrap_result2.setVisibility(View.GONE);
                    scrap_result3.setVisibility(View.GONE);
                    scrap_result4.setVisibility(View.GONE);
                    scrap_result_btn_layout.setVisibility(View.GONE);

                    // 모든 아이콘 선택해제 처리
                    scrap_button1.setSelected(false);
                    scrap_button2.setSelected(false);
                    scrap_button3.setSelected(false);
                    scrap_button4.setSelected(false);

                    if(R.id.viewer_scrap_button1 == v.getId()) {
                        bookMediator.tableOfContents(scrap_result_list1);
                        scrap_result1.setVisibility(View.VISIBLE);
                    } else if(R.id.viewer_scrap_button2 == v.getId()) {
                        bookMediator.scrap(scrap_result_list2,scrap_result_btn_layout,2);
                        scrap_result2.setVisibility(View.VISIBLE);

                    } else if(R.id.viewer_scrap_button3 == v.getId()) {
                        // Tabs 3 and 4 work only with EPUB mediators. For any other mediator the
                        // handler returns with every result hidden and no tab selected.
                        if(!(bookMediator instanceof com.soltetor.viewer.view.mediator.EPUBBookMediator)) { return; }
                        bookMediator.scrap(scrap_result_list3,scrap_result_btn_layout,3);
                        scrap_result3.setVisibility(View.VISIBLE);
                    } else if(R.id.viewer_scrap_button4 == v.getId()) {
                        if(!(bookMediator instanceof com.soltetor.viewer.view.mediator.EPUBBookMediator)) { return; }
                        bookMediator.scrap(scrap_result_list4,scrap_result_btn_layout,4);
                        scrap_result4.setVisibility(View.VISIBLE);
                    }

                    // 클릭된 아이콘만 최종적으로 선택처리
                    v.setSelected(true);
                }
            };
            scrap_button1.setOnClickListener(buttonClick);
            scrap_button2.setOnClickListener(buttonClick);
            scrap_button3.setOnClickListener(buttonClick);
            scrap_button4.setOnClickListener(buttonClick);

            // 처음 목차 선택 처리.
            scrap_button1.performClick();
        }

        return returnPopupWindow;
    }

    /**
     * 썸네일 팝업
     */
    public PopupWindow showThumbnail(final IBookMediator bookMediator) {
        // Thumbnail grid sized to the full display width and the display height less 60dp. Only
        // PDF and CPUB mediators fill the grid and attach a click handler; for any other mediator
        // the grid stays empty.
        PopupWindow returnPopupWindow = null;

        // Reuse returns the window without re-filling the grid.
        if(lastPopupMgr != null && lastPopupMgr.mode == POPUP_MODE_THUMB) {
            returnPopupWindow = getLastPopupWindow();

        } else {
            LayoutInflater mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 뷰를 생성
            View customView =  mLayoutInflater.inflate(R.layout.viewer_option_thumb, null);

            // 사용할 크기 설정
            BFADevice device = new BFADevice(mContext);
            int w = device.getDisplay().widthPixels;
            int h = device.getDisplay().heightPixels - BFADevice.dip2px(mContext, 60);

            PopupWindow popupWindow = createPopupWindow(customView, w, h, POPUP_MODE_THUMB);
            returnPopupWindow = popupWindow;

            // The PDF mediator binds its thumbnails to the grid before the click listener is
            // attached.
            if(bookMediator instanceof PDFBookMediator) {
                // pdf 책인 경우
                GridView viewer_thumb_grid = (GridView) customView.findViewById(R.id.viewer_thumb_grid);
                ((PDFBookMediator) bookMediator).thumbnail(viewer_thumb_grid);

                final PopupWindow window = popupWindow;
                viewer_thumb_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    /**
                     * Callback method to be invoked when an item in this AdapterView has
                     * been clicked.
                     * @param parent   The AdapterView where the click happened.
                     * @param view     The view within the AdapterView that was clicked (this
                     *                 will be a view provided by the adapter)
                     * @param position The position of the view in the adapter.
                     * @param id       The row id of the item that was clicked.
                     */
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The grid position is used directly as the page index, so thumbnails must
                        // be laid out in page order. The popup closes once the jump has been
                        // requested.
                        bookMediator.goPage(position);
                        window.dismiss();
                    }
                });

            } else if(bookMediator instanceof CPUBBookMediator) {
                // cpub 책인 경우
                GridView viewer_thumb_grid = (GridView) customView.findViewById(R.id.viewer_thumb_grid);
                ((CPUBBookMediator) bookMediator).thumbnail(viewer_thumb_grid);


                // The CPUB branch follows the same position-to-page rule, casting to
                // CPUBBookMediator for the goPage call.
                final PopupWindow window = popupWindow;

                viewer_thumb_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    /**
                     * Callback method to be invoked when an item in this AdapterView has
                     * been clicked.
                     * <p/>
                     * Implementers can call getItemAtPosition(position) if they need
                     * to access the data associated with the selected item.
                     *
                     * @param parent   The AdapterView where the click happened.
                     * @param view     The view within the AdapterView that was clicked (this
                     *                 will be a view provided by the adapter)
                     * @param position The position of the view in the adapter.
                     * @param id       The row id of the item that was clicked.
                     */
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ((CPUBBookMediator) bookMediator).goPage(position);
                        window.dismiss();
                    }
                });

            }

        }

        return returnPopupWindow;
    }

    /**
     * 폰트 설정 팝업
     */
    public PopupWindow showFontSet() {
        // Font size, typeface, line height, margin, alignment, book style and touch-zone settings,
        // all read and saved through the viewerSettings instance. Book style locks the typeface,
        // line-height, margin and alignment controls, while the font-size buttons stay usable.
        PopupWindow returnPopupWindow = null;

        if(lastPopupMgr != null && lastPopupMgr.mode == POPUP_MODE_FONTSET) {

            returnPopupWindow = getLastPopupWindow();

        } else {
            LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View customView = mLayoutInflater.inflate(R.layout.viewer_option_fontset, null);

            // 사용할 크기 설정
            int w = mContext.getResources().getDimensionPixelSize(R.dimen.viewer_option_setting_w);
            int h = mContext.getResources().getDimensionPixelSize(R.dimen.viewer_option_setting_h);

            PopupWindow popupWindow = createPopupWindow(customView, w, h, POPUP_MODE_FONTSET);
            returnPopupWindow = popupWindow;

            /**
             * 글자크기
             */
            final TextView fontsample = (TextView) customView.findViewById(R.id.viewer_fontset_fontsample);
            // 북스타일 상태 여부
            boolean isBookStyle = viewerSettings.isBookStyle();

            final ImageView fontsize_small = (ImageView) customView.findViewById(R.id.viewer_fontset_fontsize_small);
            final ImageView fontsize_big = (ImageView) customView.findViewById(R.id.viewer_fontset_fontsize_big);
            // The sample text shows the stored size in scaled pixels, the same unit used on every
            // later change.
            fontsample.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewerSettings.getFontSize().getSp());

            View.OnClickListener fontSizeClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Previous and next sizes come from viewerSettings relative to its current
                    // size. A null result leaves both the sample and the stored size unchanged.
                    ViewerSettings.FontSize fontSize = null;
                    if(v == fontsize_small) {
                        fontSize = viewerSettings.getPrevFontSize();
                    } else if(v == fontsize_big) {
                        fontSize = viewerSettings.getNextFontSize();
                    }

                    if(fontSize != null) {
                        fontsample.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize.getSp());

                        fontsample.invalidate();
                        viewerSettings.saveFontSize(fontSize);
                    }
                }
            };
            fontsize_small.setOnClickListener(fontSizeClick);
            fontsize_big.setOnClickListener(fontSizeClick);



            /**
             * 글꼴
             */
            final RadioButton fontface1 = (RadioButton) customView.findViewById(R.id.viewer_setting_fontface1);
            final RadioButton fontface2 = (RadioButton) customView.findViewById(R.id.viewer_setting_fontface2);
            final RadioButton fontface3 = (RadioButton) customView.findViewById(R.id.viewer_setting_fontface3);
            final RadioButton fontface4 = (RadioButton) customView.findViewById(R.id.viewer_setting_fontface4);
            final RadioButton fontface5 = (RadioButton) customView.findViewById(R.id.viewer_setting_fontface5);

            // The stored face index is compared against each FontFace; a value matching none of
            // the four named faces checks the first, default option.
            int fontFaceIndex = viewerSettings.getFontFaceIndex();
            if(fontFaceIndex == ViewerSettings.FontFace.CREMA.getIndex()) {
                fontface2.setChecked(true);
            } else if(fontFaceIndex == ViewerSettings.FontFace.KOPUB.getIndex()) {
                fontface3.setChecked(true);
            } else if(fontFaceIndex == ViewerSettings.FontFace.SEOULHANGANG.getIndex()) {
                fontface4.setChecked(true);
            } else if(fontFaceIndex == ViewerSettings.FontFace.SEOULNAMSAN.getIndex()) {
                fontface5.setChecked(true);
            } else {
                fontface1.setChecked(true);
            }

            // The tags carry the index saved on click. 0 is the default face, and 1 to 4 follow
            // the order CREMA, KOPUB, SEOULHANGANG, SEOULNAMSAN, which must agree with the
            // FontFace indices used for the initial check above.
            fontface1.setTag(0);
            fontface2.setTag(1);
            fontface3.setTag(2);
            fontface4.setTag(3);
            fontface5.setTag(4);

            // Each named option is drawn in its own typeface; the first keeps the widget's
            // default.
            fontface2.setTypeface(ViewerSettings.getFontTypeface(mContext, ViewerSettings.FontFace.CREMA));
            fontface3.setTypeface(ViewerSettings.getFontTypeface(mContext, ViewerSettings.FontFace.KOPUB));
            fontface4.setTypeface(ViewerSettings.getFontTypeface(mContext, ViewerSettings.FontFace.SEOULHANGANG));
            fontface5.setTypeface(ViewerSettings.getFontTypeface(mContext, ViewerSettings.FontFace.SEOULNAMSAN));

            View.OnClickListener fontClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored entirely while book style is on, in addition to the
                    // buttons being disabled.
                    if (!viewerSettings.isBookStyle()) {
                        // Exclusive selection is done by hand: every option is unchecked before
                        // the clicked one is checked.
                        fontface1.setChecked(false);
                        fontface2.setChecked(false);
                        fontface3.setChecked(false);
                        fontface4.setChecked(false);
                        fontface5.setChecked(false);

                        RadioButton tmp = (RadioButton) v;
                        tmp.setChecked(true);

                        int index = (Integer)v.getTag();
                        // Index 0 maps to Typeface.DEFAULT; other indices are resolved by the int
                        // overload of ViewerSettings.getFontTypeface.
                        if(index == 0) {
                            fontsample.setTypeface(Typeface.DEFAULT);
                        } else {
                            fontsample.setTypeface(ViewerSettings.getFontTypeface(mContext, index));
                        }
                        // 폰트 저장
                        viewerSettings.saveFontFace(index);
                    }
                }
            };

            fontface1.setOnClickListener(fontClick);
            fontface2.setOnClickListener(fontClick);
            fontface3.setOnClickListener(fontClick);
            fontface4.setOnClickListener(fontClick);
            fontface5.setOnClickListener(fontClick);

            // The radio buttons are truly disabled; the image-based rows below are only dimmed.
            if (isBookStyle) {
                fontface1.setEnabled(false);
                fontface2.setEnabled(false);
                fontface3.setEnabled(false);
                fontface4.setEnabled(false);
                fontface5.setEnabled(false);
            }

            /**
             * 줄간격
             */
            final ImageView lineheight1 = (ImageView) customView.findViewById(R.id.viewer_setting_lineheight1);
            final ImageView lineheight2 = (ImageView) customView.findViewById(R.id.viewer_setting_lineheight2);
            final ImageView lineheight3 = (ImageView) customView.findViewById(R.id.viewer_setting_lineheight3);

            // HEIGHT_3_0 highlights the first icon and HEIGHT_2_0 the second; any other index
            // highlights the third.
            int lineHeightIndex = viewerSettings.getLineHeightIndex();
            if(lineHeightIndex == ViewerSettings.LineHeight.HEIGHT_3_0.getIndex()) {
                lineheight1.setSelected(true);
            } else if(lineHeightIndex == ViewerSettings.LineHeight.HEIGHT_2_0.getIndex()) {
                lineheight2.setSelected(true);
            } else {
                lineheight3.setSelected(true);
            }

            lineheight1.setTag(0);
            lineheight2.setTag(1);
            lineheight3.setTag(2);

            // The clicked icon's tag, 0 to 2, is saved as the line-height index, and the selection
            // moves to that icon only after saving.
            View.OnClickListener lineHeigntClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!viewerSettings.isBookStyle()) {
                        lineheight1.setSelected(false);
                        lineheight2.setSelected(false);
                        lineheight3.setSelected(false);

                        int index = (Integer)v.getTag();
                        viewerSettings.saveLineHeight(index);

                        v.setSelected(true);
                    }
                }
            };

            lineheight1.setOnClickListener(lineHeigntClick);
            lineheight2.setOnClickListener(lineHeigntClick);
            lineheight3.setOnClickListener(lineHeigntClick);

            // setEnable only changes alpha, so dimmed icons still receive clicks. The isBookStyle
            // check inside each handler is what blocks them.
            if (isBookStyle) {
                setEnable(lineheight1, !isBookStyle);
                setEnable(lineheight2, !isBookStyle);
                setEnable(lineheight3, !isBookStyle);
            }

            /**
             * 여백
             */
            final ImageView margin1 = (ImageView) customView.findViewById(R.id.viewer_setting_margin1);
            final ImageView margin2 = (ImageView) customView.findViewById(R.id.viewer_setting_margin2);
            final ImageView margin3 = (ImageView) customView.findViewById(R.id.viewer_setting_margin3);

            // MARGIN_3_0 highlights the first icon and MARGIN_2_0 the second; any other index
            // highlights the third.
            int marginIndex = viewerSettings.getMarginIndex();
            if(marginIndex == ViewerSettings.Margin.MARGIN_3_0.getIndex()) {
                margin1.setSelected(true);
            } else if(marginIndex == ViewerSettings.Margin.MARGIN_2_0.getIndex()) {
                margin2.setSelected(true);
            } else {
                margin3.setSelected(true);
            }

            margin1.setTag(0);
            margin2.setTag(1);
            margin3.setTag(2);

            View.OnClickListener marginClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!viewerSettings.isBookStyle()) {
                        margin1.setSelected(false);
                        margin2.setSelected(false);
                        margin3.setSelected(false);

                        int index = (Integer) v.getTag();
                        viewerSettings.saveMargin(index);

                        v.setSelected(true);
                    }
                }
            };

            margin1.setOnClickListener(marginClick);
            margin2.setOnClickListener(marginClick);
            margin3.setOnClickListener(marginClick);

            if (isBookStyle) {
                setEnable(margin1, !isBookStyle);
                setEnable(margin2, !isBookStyle);
                setEnable(margin3, !isBookStyle);
            }

            /**
             * 정렬방식
             */
            final ImageView align1 = (ImageView) customView.findViewById(R.id.viewer_setting_align1);
            final ImageView align2 = (ImageView) customView.findViewById(R.id.viewer_setting_align2);
            final ImageView align3 = (ImageView) customView.findViewById(R.id.viewer_setting_align3);
            final ImageView align4 = (ImageView) customView.findViewById(R.id.viewer_setting_align4);

            // RIGHT, CENTER and JUSTIFY select icons 2, 3 and 4; any other index selects the
            // first.
            int alignIndex = ViewerSettings.getInstance(mContext).getAlignIndex();
            if(alignIndex == ViewerSettings.Align.RIGHT.getIndex()) {
                align2.setSelected(true);
            } else if(alignIndex == ViewerSettings.Align.CENTER.getIndex()) {
                align3.setSelected(true);
            } else if(alignIndex == ViewerSettings.Align.JUSTIFY.getIndex()) {
                align4.setSelected(true);
            } else {
                align1.setSelected(true);
            }

            // Tags 0 to 3 are saved as the align index, so align1 to align4 must correspond to the
            // Align indices checked above for the selection to round-trip.
            align1.setTag(0);
            align2.setTag(1);
            align3.setTag(2);
            align4.setTag(3);

            View.OnClickListener alignClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!viewerSettings.isBookStyle()) {
                        align1.setSelected(false);
                        align2.setSelected(false);
                        align3.setSelected(false);
                        align4.setSelected(false);

                        int index = (Integer) v.getTag();
                        viewerSettings.saveAlign(mContext, index);

                        v.setSelected(true);
                    }
                }
            };

            align1.setOnClickListener(alignClick);
            align2.setOnClickListener(alignClick);
            align3.setOnClickListener(alignClick);
            align4.setOnClickListener(alignClick);

            if (isBookStyle) {
                setEnable(align1, !isBookStyle);
                setEnable(align2, !isBookStyle);
                setEnable(align3, !isBookStyle);
                setEnable(align4, !isBookStyle);
            }

            /**
             * 북스타일
             */
            final CheckBox bookstyle = (CheckBox) customView.findViewById(R.id.viewer_fontset_bookstyle);
            bookstyle.setChecked(isBookStyle);
            bookstyle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox has already toggled when the click arrives, so its checked
                    // state is the new value.
                    boolean isBookStyle = ((CheckBox)v).isChecked();

                    viewerSettings.saveBookStyle(isBookStyle);

                        // Turning book style on resets the stored font size to
                        // FontSize.getDefault() and shows it in the sample. Turning it off keeps
                        // whatever size is stored.
                        if(isBookStyle) {

                            viewerSettings.saveFontSize(ViewerSettings.FontSize.getDefault());
                            fontsample.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewerSettings.getFontSize().getSp());

                            fontsample.invalidate();
                        } else {
                            fontsample.setTextSize(TypedValue.COMPLEX_UNIT_SP, viewerSettings.getFontSize().getSp());

                            fontsample.invalidate();
                        }

                    // Every typeface radio is then enabled or disabled, and every line-height,
                    // margin and alignment icon dimmed or restored to match. Current selections
                    // are left as they are.
                    fontface1.setEnabled(!isBookStyle);
                    fontface2.setEnabled(!isBookStyle);
                    fontface3.setEnabled(!isBookStyle);
                    fontface4.setEnabled(!isBookStyle);
                    fontface5.setEnabled(!isBookStyle);

                    setEnable(lineheight1, !isBookStyle);
                    setEnable(lineheight2, !isBookStyle);
                    setEnable(lineheight3, !isBookStyle);

                    setEnable(margin1, !isBookStyle);
                    setEnable(margin2, !isBookStyle);
                    setEnable(margin3, !isBookStyle);

                    setEnable(align1, !isBookStyle);
                    setEnable(align2, !isBookStyle);
                    setEnable(align3, !isBookStyle);
                    setEnable(align4, !isBookStyle);


                }
            });


            /**
             * 터치영역 설정
             */
            final LinearLayout touchset = (LinearLayout) customView.findViewById(R.id.viewer_setting_touchset);

            // The adapter is built once per popup with three label and icon pairs at positions 0,
            // 1 and 2, and the stored touch-mode index marks the checked row.
            int index = viewerSettings.getTouchModeIndex();
            final ArrayAdapterTouchMode adapter =
                    new ArrayAdapterTouchMode(mContext,
                            new Integer[]{R.string.text_viewer_setting_touch1, R.string.text_viewer_setting_touch2, R.string.text_viewer_setting_touch3},
                            new Integer[]{R.drawable.img_center, R.drawable.img_left, R.drawable.img_right});
            adapter.setChecked(index);

            // 이벤트 터치영역 설정
            touchset.setOnClickListener(new View.OnClickListener() {
                // Each tap opens a new dialog over the same adapter. The dialog gets no item
                // listener; selections arrive through the adapter's TouchModeClickListener, which
                // is replaced on every tap so it dismisses the dialog just shown.
                @Override
                public void onClick(View v) {
                    // 이벤트 터치영역 설정
                    final AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                            .setTitle(R.string.text_viewer_setting_touchtitle)
                            .setAdapter(adapter, null)
                            .setNegativeButton(R.string.desc_cancel, null);
                    final AlertDialog dialog = builder.show();

                    adapter.setTouchModeClickListener(new ArrayAdapterTouchMode.TouchModeClickListener() {
                        @Override
                        public void onClick(int position) {
                            // 셋팅 저장
                            viewerSettings.saveTouchMode(position);

                            if(dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            });
        }

        return returnPopupWindow;
    }

    @SuppressLint("NewApi")
    private static void setEnable(ImageView target, boolean enable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            target.setImageAlpha(enable ? 255 : 127);
        } else {
            target.setAlpha(enable ? 255 : 127);
        }
    }

    /**
     * 검색 팝업
     *
     * @param bookMediator
     * @return
     */
    public PopupWindow showSearch(final IBookMediator bookMediator) {
        // Search popup that starts short and grows to full height once results arrive. The query
        // runs through the mediator, which fills the result list and reports start and finish.
        PopupWindow returnPopupWindow = null;

        if(lastPopupMgr != null && lastPopupMgr.mode == POPUP_MODE_SEARCH) {
            // 현재 설정창 있으면
            ListView listView = (ListView) lastPopupMgr.view.findViewById(R.id.viewer_search_result_list);
            // On reuse the window is grown to full search height only when the list already holds
            // results; otherwise it keeps its current size.
            if(listView.getAdapter() != null && listView.getAdapter().getCount() > 0) {
                // 리스트 뷰가 있으면

                int w = mContext.getResources().getDimensionPixelSize(R.dimen.viewer_option_search_w);
                int h = mContext.getResources().getDimensionPixelSize(R.dimen.viewer_option_search_h);

                // Setting the size on the stored window takes effect the next time it is shown or
                // updated.
                lastPopupMgr.popupWindow.setWidth(w);
                lastPopupMgr.popupWindow.setHeight(h);
            }

            returnPopupWindow = getLastPopupWindow();

        } else {
            LayoutInflater mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final View customView =  mLayoutInflater.inflate(R.layout.viewer_option_search, null);

            int w = mContext.getResources().getDimensionPixelSize(R.dimen.viewer_option_search_w);
            // Built with the shorter no-results height until a search finishes.
            int h = mContext.getResources().getDimensionPixelSize(R.dimen.viewer_option_nonsearch_h);

            final PopupWindow popupWindow = createPopupWindow(customView, w, h, POPUP_MODE_SEARCH);
            returnPopupWindow = popupWindow;

            final EditText search = (EditText) customView.findViewById(R.id.viewer_search_text);
            final Button search_btn = (Button) customView.findViewById(R.id.viewer_search_btn);
            search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Hardware key events trigger the search only for Enter or the search key. A
                    // null event, as sent by the soft keyboard's action button, always triggers
                    // it. True is returned in every case, so the editor never handles the action
                    // itself.
                    if(event != null) {
                        if(KeyEvent.KEYCODE_ENTER == event.getKeyCode() ||  KeyEvent.KEYCODE_SEARCH == event.getKeyCode()) {
                            // Enter 키나 검색 키 입력 시 검색 버튼 클릭
                            search_btn.performClick();
                        }
                    } else {
                        search_btn.performClick();
                    }
                    return true;
                }
            });

            final PopupWindow window = popupWindow;

            search_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ListView listView = (ListView) customView.findViewById(R.id.viewer_search_result_list);
                    final LinearLayout loading_layout = (LinearLayout) customView.findViewById(R.id.viewer_search_loading_layout);
                    // An empty keyword does nothing: there is no search, no resize, and the
                    // keyboard stays open.
                    String keyword = search.getText().toString();
                    if(keyword != null && keyword.length() != 0) {
                        // Created inside the click callback, so it is bound to the UI thread's
                        // looper. Both search callbacks post through it, so their view changes run
                        // on that thread whichever thread the mediator reports from.
                        final Handler handler = new Handler();
                        bookMediator.search(listView, keyword, new ViewerSearchListener() {
                            @Override
                            public void onStart() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // At search start the window shrinks back to the
                                        // no-results height, shows the loading row and hides the
                                        // results.
                                        int w = mContext.getResources().getDimensionPixelSize(R.dimen.viewer_option_search_w);
                                        int h = mContext.getResources().getDimensionPixelSize(R.dimen.viewer_option_nonsearch_h);
                                        window.update(w, h);

                                        loading_layout.setVisibility(View.VISIBLE);

                                        customView.findViewById(R.id.viewer_search_result_layout).setVisibility(View.GONE);
                                    }
                                });
                            }

                            @Override
                            public void onFinish() {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The resize is skipped if the popup was closed during the
                                        // search, but the views are still updated.
                                        if(window.isShowing()) {
                                            int w = mContext.getResources().getDimensionPixelSize(R.dimen.viewer_option_search_w);
                                            int h = mContext.getResources().getDimensionPixelSize(R.dimen.viewer_option_search_h);
                                            window.update(w, h);
                                        }

                                        loading_layout.setVisibility(View.GONE);
                                        customView.findViewById(R.id.viewer_search_result_layout).setVisibility(View.VISIBLE);

                                        // Assumes the mediator has set a BaseAdapter on the list
                                        // by the time it finishes; the change notification redraws
                                        // it with the new results.
                                        BaseAdapter adapter = (BaseAdapter) listView.getAdapter();
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });

                        // The keyboard is hidden right after the search is requested, before any
                        // result arrives.
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                    }
                }
            });
        }
        return returnPopupWindow;
    }

    /**
     * 북마크 메모 팝업
     *
     * @param bookMediator
     * @return
     */
    public PopupWindow showBookmarkMemo(final IBookMediator bookMediator) {
        // Bookmark popup for the current chapter. It is always built fresh under
        // POPUP_MODE_BOOKMARKMEMO and casts bookMediator to EPUBBookMediator for the chapter
        // title. Outside touches do not close it; save and cancel close it themselves.
        LayoutInflater mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 뷰를 생성
        final View customView =  mLayoutInflater.inflate(R.layout.viewer_option_bookmarkmemo, null);

        // 사용할 크기 설정
        int w = mContext.getResources().getDimensionPixelSize(R.dimen.viewer_option_memo_width);
        int h = mContext.getResources().getDimensionPixelSize(R.dimen.viewer_option_memo_height);

        PopupWindow popupWindow = createPopupWindow(customView, w, h, POPUP_MODE_BOOKMARKMEMO);
        // Turns off the outside-touch dismissal set in createPopupWindow and drops its transparent
        // background.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(null);

        // 현재 목차 데이터를 가져온다.
        String chapter = ((EPUBBookMediator) bookMediator).getCurrentChapter();

        TextView title = (TextView) customView.findViewById(R.id.viewer_bookmarkmemo_title);
        final EditText memo = (EditText) customView.findViewById(R.id.viewer_bookmarkmemo_memo);

        title.setText(chapter);

        TextView save = (TextView) customView.findViewById(R.id.viewer_bookmarkmemo_save);
        TextView cancel = (TextView) customView.findViewById(R.id.viewer_bookmarkmemo_cancel);

        // Save stores the bookmark with the typed memo, reports onSave with the current mode, then
        // dismisses. The dismissal also fires onDismissed, so a listener sees onSave before
        // onDismissed.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 즐겨찾기 저장
                bookMediator.createBookmark(memo.getText().toString());

                if(popupListener != null) {
                    popupListener.onSave(lastPopupMgr.mode);
                }

                if(lastPopupMgr != null && lastPopupMgr.popupWindow != null && lastPopupMgr.popupWindow.isShowing()) {
                    lastPopupMgr.popupWindow.dismiss();
                }
            }
        });
        // Cancel reports onCancel and closes without saving. As with save, the dismissal then
        // triggers onDismissed.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupListener != null) {
                    popupListener.onCancel(lastPopupMgr.mode);
                }

                if(lastPopupMgr != null && lastPopupMgr.popupWindow != null && lastPopupMgr.popupWindow.isShowing()) {
                    lastPopupMgr.popupWindow.dismiss();
                }
            }
        });

        return popupWindow;
    }

    /**
     * 선택한 텍스트 메모 팝업
     *
     * @param bookMediator
     * @return
     */
    public PopupWindow showMemo(final IBookMediator bookMediator, final String selected) {
        // Memo popup for newly selected text. It reuses the bookmark memo layout, with the
        // selection as the title and an empty memo field, and is always built fresh.
        LayoutInflater mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 뷰를 생성
        final View customView =  mLayoutInflater.inflate(R.layout.viewer_option_bookmarkmemo, null);

        // 사용할 크기 설정
        int w = mContext.getResources().getDimensionPixelSize(R.dimen.viewer_option_memo_width);
        int h = mContext.getResources().getDimensionPixelSize(R.dimen.viewer_option_memo_height);

        PopupWindow popupWindow = createPopupWindow(customView, w, h, POPUP_MODE_MEMO);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(null);

        TextView title = (TextView) customView.findViewById(R.id.viewer_bookmarkmemo_title);
        final EditText memo = (EditText) customView.findViewById(R.id.viewer_bookmarkmemo_memo);

        title.setText(selected);

        // Saving passes both the selected text and the typed note to the EPUB mediator's
        // createMemo, then reports and dismisses in the same order as the bookmark popup.
        customView.findViewById(R.id.viewer_bookmarkmemo_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 메모 저장
                ((EPUBBookMediator)bookMediator).createMemo(selected, memo.getText().toString());

                if(popupListener != null) {
                    popupListener.onSave(lastPopupMgr.mode);
                }

                if(lastPopupMgr != null && lastPopupMgr.popupWindow != null && lastPopupMgr.popupWindow.isShowing()) {
                    lastPopupMgr.popupWindow.dismiss();
                }
            }
        });
        customView.findViewById(R.id.viewer_bookmarkmemo_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupListener != null) {
                    popupListener.onCancel(lastPopupMgr.mode);
                }

                if(lastPopupMgr != null && lastPopupMgr.popupWindow != null && lastPopupMgr.popupWindow.isShowing()) {
                    lastPopupMgr.popupWindow.dismiss();
                }
            }
        });

        return popupWindow;
    }
    /**
     * 메모 팝업 - 기존 메모 수정
     *
     * @param mediator
     * @return
     */
    public PopupWindow showMemo(final IBookMediator mediator, final KephAnnotation anno) {

        // Edits an existing annotation. It uses the same layout and window behavior as the other
        // memo popups, prefilled with the annotation's chapter as the title and its text as the
        // memo.
        LayoutInflater mLayoutInflater 	= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View customView 	 		=  mLayoutInflater.inflate(R.layout.viewer_option_bookmarkmemo, null);

        int w 							= mContext.getResources().getDimensionPixelSize(R.dimen.viewer_option_memo_width);
        int h 							= mContext.getResources().getDimensionPixelSize(R.dimen.viewer_option_memo_height);
        PopupWindow popupWindow 		= createPopupWindow(customView, w, h, POPUP_MODE_MEMO);

        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(null);

        TextView title 				 	= (TextView) customView.findViewById(R.id.viewer_bookmarkmemo_title);
        final EditText memo 		 	= (EditText) customView.findViewById(R.id.viewer_bookmarkmemo_memo);

        title.setText(anno.chapter);
        memo.setText(anno.text);

        // Save hands the original annotation and the edited text to updateMemo; cancel leaves the
        // annotation unchanged.
        customView.findViewById(R.id.viewer_bookmarkmemo_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 메모 저장
                ((EPUBBookMediator)mediator).updateMemo(anno, memo.getText().toString());

                if(popupListener != null) {
                    popupListener.onSave(lastPopupMgr.mode);
                }

                if(lastPopupMgr != null && lastPopupMgr.popupWindow != null && lastPopupMgr.popupWindow.isShowing()) {
                    lastPopupMgr.popupWindow.dismiss();
                }
            }
        });

        customView.findViewById(R.id.viewer_bookmarkmemo_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupListener != null) {
                    popupListener.onCancel(lastPopupMgr.mode);
                }

                if(lastPopupMgr != null && lastPopupMgr.popupWindow != null && lastPopupMgr.popupWindow.isShowing()) {
                    lastPopupMgr.popupWindow.dismiss();
                }
            }
        });

        return popupWindow;
    }

    /**
     * Mutable record of the one current popup. A mode of -1 means nothing is recorded;
     * createPopupWindow resets it and then fills all three fields together.
     */
    private class PopupMgr{
        public PopupWindow popupWindow;
        public View view;
        public int mode = -1;
    }

    /**
     * Callbacks for popup outcomes, each carrying the POPUP_MODE value held by the shared record
     * when fired. onSave and onCancel come only from the memo popups, and onDismissed comes from
     * every popup's dismiss listener.
     */
    public interface onPopupListener {
        void onSave(int mode);
        void onCancel(int mode);

        void onDismissed(int mode);

    }


}
