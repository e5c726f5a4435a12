/*
 * Lets the user choose internal storage or a removable SD card as the save location for books. The
 * choice is stored as an int under "key_save_path" in the "pref" preferences, and the matching
 * book path is set through Const. onResume reads the preference to mark the selection: 1 or 2
 * shows external, and any other value shows internal. Choosing external checks for a mounted
 * removable card; if there is none, it falls back to internal, stores 0 and shows a toast.
 */
package com.garvirio.crema.lunar.ui.fragment.setting;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.StorageUtil;
import com.garvirio.crema.module.util.Log;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.quavolio.ebook.fourth.R;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ChangeSavePathFragment extends CremaFragment implements View.OnClickListener {

    /**
     * Name of the preference store, shared by every read and write of "key_save_path" in this
     * class.
     */
    static final String KEY_PREFERENCE = "pref";

    /**
     * Check markers for the two options; each branch selects exactly one of them.
     */
    View _checkSavepathInternal;
    View _checkSavepathExternal;

    public ChangeSavePathFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.change_savepath_fragment, null);
        v.findViewById(R.id.button_savepath_to_setting).setOnClickListener(this);
        v.findViewById(R.id.button_savepath_internal).setOnClickListener(this);
        v.findViewById(R.id.button_savepath_external).setOnClickListener(this);

        _checkSavepathInternal = v.findViewById(R.id.check_savepath_internal);
        _checkSavepathExternal = v.findViewById(R.id.check_savepath_external);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        int iSavePath = JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).getInt("key_save_path");
        Log.d("devlog", "===== " + iSavePath);
        Log.d("devlog", "===== " + Const.getBookBasePath());

        // 2 is the value written for a mounted removable card; 1 is also shown as external, and
        // anything else as internal.
        if (iSavePath == 1 || iSavePath == 2) {
            _checkSavepathInternal.setSelected(false);
            _checkSavepathExternal.setSelected(true);
        } else {
            _checkSavepathInternal.setSelected(true);
            _checkSavepathExternal.setSelected(false);
        }
    }

    @Override
    public void onClick(View v) {
        int clickedViewId = v.getId();
        if (clickedViewId == R.id.button_savepath_to_setting) {
            this.popBackStack();
        } else if (clickedViewId == R.id.button_savepath_internal) {
            // Internal stores 0 and the internal book path.
            JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setInt("key_save_path", 0);
            Const.setBookPath(getActivity(), Const.BOOK_PATH_INTERNAL);
            _checkSavepathInternal.setSelected(true);
            _checkSavepathExternal.setSelected(false);
        } else if (clickedViewId == R.id.button_savepath_external) {
            // The external path set here is replaced in both branches below, by the secondary path
            // or by the internal path.
            Const.setBookPath(getActivity(), Const.BOOK_PATH_EXTERNAL);
            String sdstate = Environment.getExternalStorageState();
            StorageUtil su = new StorageUtil();
            // Only the removable-card check decides the outcome; the value from Environment is
            // overwritten either way.
            if (su.isRemovebleSDCardMounted(getActivity()))
                sdstate = "mounted";
            else {
                sdstate = "unmounted";
                Log.d("devlog : SDcard", "secStore / Fail");
            }
            if (sdstate.contentEquals("mounted")) {// mount 되어 있다면

                // With a mounted card, the secondary path and value 2 are stored, and onResume
                // will show external from then on.
                Const.setBookPath(getActivity(), Const.BOOK_PATH_SECANDARY);

                JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setInt("key_save_path", 2);
                _checkSavepathInternal.setSelected(false);
                _checkSavepathExternal.setSelected(true);
                _checkSavepathInternal.setSelected(false);
                _checkSavepathExternal.setSelected(true);

            } else { // 외부 SD카드가 없을때
                // Without a card, the same state as choosing internal is written, so the stored
                // value and the path stay consistent.
                JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).setInt("key_save_path", 0);
                Const.setBookPath(getActivity(), Const.BOOK_PATH_INTERNAL);
                _checkSavepathInternal.setSelected(true);
                _checkSavepathExternal.setSelected(false);
                Toast.makeText(getActivity(), R.string.do_not_have_sdcard, Toast.LENGTH_LONG).show();
            }
        }
        // Logs the book base path that results from any click.
        Log.d("devlog", "===== " + Const.getBookBasePath());
    }

    /**
     * Builds one text block of all system properties and environment variables, one "key: value"
     * line each, and writes it to the devlog log.
     */
    private void getAllState() {
        String s = "";
        s += "System properties\n";
        s += "-------------\n";
        Properties p = System.getProperties();
        Enumeration keys = p.propertyNames();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String value = p.getProperty(key);
            s += key + ": " + value + "\n";
        }
        s += "\n";
        s += "Envirionment variables\n";
        s += "-------------\n";
        Map<String, String> env = System.getenv();
        Set ks = env.keySet();
        Iterator i = ks.iterator();
        while (i.hasNext()) {
            String k = (String) i.next();
            String v = env.get(k);
            s += k + ": " + v + "\n";
        }
        Log.d("devlog", s);
    }

}
