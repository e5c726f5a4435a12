/*
 * Viewer settings panel with two controls: a screen-rotation lock and a brightness bar. The
 * rotation lock is stored as a preference and applied to the activity's requested orientation. The
 * brightness bar writes the system brightness unless automatic brightness is on, in which case the
 * bar is snapped back. A handler loop started in onCreateView re-reads the system brightness every
 * 500 ms and stops in onDestroyView. On API 23 and above, the user is sent to the system settings
 * screen when this app may not write system settings.
 */
package com.garvirio.crema.lunar.ui.viewer.cpub.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;

public class CremaCPUBSettingFragment extends CremaFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private Button buttonAccept;
    private CheckBox cbScreenRotateLock;
    private ImageView ivBrightDown, ivBrightUp;
    private SeekBar sbBright;
    /**
     * The bar's position when a drag starts in automatic mode; onProgressChanged restores it.
     */
    private int startProgress = 0;

    /**
     * Message 0 copies the current system brightness into the bar, then re-posts itself 500 ms
     * later. The loop runs until onDestroyView removes it, and read errors are ignored without
     * stopping it. Setting the progress here also runs onProgressChanged when the value differs.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0 :
                    try {
                        int bright = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                        sbBright.setProgress(bright);
                    } catch (Exception e) {
                    }
                    mHandler.sendEmptyMessageDelayed(0, 500);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_crema_cpubsetting, container, false);

        buttonAccept = (Button) root.findViewById(R.id.button_accept);
        buttonAccept.setOnClickListener(this);

        cbScreenRotateLock = (CheckBox) root.findViewById(R.id.cb_screen_rotate_lock);
        cbScreenRotateLock.setOnCheckedChangeListener(this);
        // The listener is attached before the saved value is set. When the saved value is true,
        // the change runs onCheckedChanged, which reapplies the orientation lock as the panel
        // opens.
        cbScreenRotateLock.setChecked(Yes24PrefrenceManager.getInstance(getActivity()).getBoolean("KEY_COMIC_SCREEN_LOCK"));

        ivBrightDown = (ImageView) root.findViewById(R.id.iv_bright_down);
        ivBrightDown.setOnClickListener(this);

        ivBrightUp = (ImageView) root.findViewById(R.id.iv_bright_up);
        ivBrightUp.setOnClickListener(this);

        sbBright = (SeekBar) root.findViewById(R.id.sb_bright);
        sbBright.setOnSeekBarChangeListener(this);

        mHandler.sendEmptyMessageDelayed(0, 500);

        // Since API 23, writing system settings needs a grant the user makes on the system's
        // settings screen. The dialog opens this app's page there. Without the grant, brightness
        // writes throw, and onProgressChanged catches that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getActivity())) {
                new AlertDialog.Builder(context).setMessage(R.string.setting_dialog_message_brightness_permission).setPositiveButton(R.string.setting_dialog_button_text_move,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
            }
        }
        return root;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cb_screen_rotate_lock) {
            Yes24PrefrenceManager.getInstance(getActivity()).setBoolean("KEY_COMIC_SCREEN_LOCK", isChecked);
            // Locks to whatever orientation is current, so a portrait screen stays portrait. Other
            // orientation values leave the request unchanged. Unchecking returns the choice to the
            // system.
            if (isChecked) {
                int current_orientation = getResources().getConfiguration().orientation;
                switch (current_orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case Configuration.ORIENTATION_LANDSCAPE:
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                }

            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_accept) {
            popBackStack();
        } else if (id == R.id.iv_bright_down) {
            // Steps of 10, clamped by the SeekBar to its range, so a progress of 5 minus 10
            // becomes 0.
            sbBright.setProgress(sbBright.getProgress() - 10);
        } else if (id == R.id.iv_bright_up) {
            sbBright.setProgress(sbBright.getProgress() + 10);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // In automatic mode, each change is undone by resetting the bar to startProgress.
        // Otherwise the progress value is written directly as the system brightness.
        if (seekBar.getId() == R.id.sb_bright) {
            try {
                int automode = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
                if (automode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                    seekBar.setProgress(startProgress);
                } else {
                    Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
                }
            } catch (Exception e) {
                Log.e("yes24", e.toString());
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Only in automatic mode does it remember the starting position and tell the user that
        // manual changes have no effect.
        try {
            int automode = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            if (automode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                startProgress = seekBar.getProgress();
                Toast.makeText(getActivity(), R.string.msg_brightness_auto_mode, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("yes24", e.toString());
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onDestroyView() {
        // Stops the polling loop; otherwise it keeps reposting after the view is gone.
        mHandler.removeMessages(0);
        super.onDestroyView();
    }
}
