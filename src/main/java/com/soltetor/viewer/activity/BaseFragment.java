package com.soltetor.viewer.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.soltetor.viewer.R;
import com.soltetor.viewer.bluetooth.BluetoothService;
import com.soltetor.viewer.bluetooth.Constants;
import com.soltetor.viewer.fragment.StoreFragment;

/**
 * Base fragment holding the same loading overlay plus the Bluetooth send setup used by subclasses.
 */
public class BaseFragment extends SherlockFragment implements IBaseFragment {
	// Target Fragment Code
	public static final int FRAGMENT_LIBRARY_CODE = 1;
	/**
	 * Codes 1 and 5 are also matched as request codes in onActivityResult.
	 */
	public static final int FRAGMENT_BOOK_CODE = 2;
	public static final int FRAGMENT_STORE_CODE = 3;
	public static final int FRAGMENT_STATUS_CODE = 4;
	public static final int FRAGMENT_B2B_CODE = 5;
	public static final int FRAGMENT_BOOK_DETAIL_FROM_LIST = 6;
	public static final int FRAGMENT_BOOK_DETAIL_FROM_PAGER = 7;
	public static final int FRAGMENT_VIEWER = 8;
	LinearLayout loadingLayout;
	
	
	  /**
     * Member object for the chat services
     */
    protected static BluetoothService mChatService = null;
	
    // Intent request codes
    protected static final int REQUEST_CONNECT_DEVICE_SECURE = 11;
    /**
     * Request codes 11 to 13 stay clear of the fragment codes 1 to 8, which onActivityResult also
     * switches on.
     */
    protected static final int REQUEST_CONNECT_DEVICE_INSECURE = 12;
    protected static final int REQUEST_ENABLE_BT = 13;
    
    /**
     * Name of the connected device
     */
    private String mConnectedDeviceName = null;
    
    /**
     * Local Bluetooth adapter
     */
    protected BluetoothAdapter mBluetoothAdapter = null;
    
    /**
     * The Handler that gets information back from the BluetoothService
     */
    private final Handler mHandler = new Handler() {
        // Messages come from BluetoothService; getActivity() is null once the fragment is
        // detached, so each toast checks for it first.
        @Override
        public void handleMessage(Message msg) {
        	FragmentActivity activity = getActivity();
            switch (msg.what) {
            case Constants.MESSAGE_STATE_CHANGE:
                // connection state change, nothing to do
                break;
                
            // What 4 carries the device name under "device_name" in the message's data bundle.
            case Constants.MESSAGE_DEVICE_NAME:
                // save the connected device's name
                mConnectedDeviceName = msg.getData().getString("device_name");
                if (null != activity) {
                    Toast.makeText(activity, "Connected to "
                                   + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                }
                break;
                
            // What 5 carries the text to show under "toast".
            case Constants.MESSAGE_TOAST:
            	if (null != activity) {
                    Toast.makeText(activity, msg.getData().getString("toast"),Toast.LENGTH_SHORT ).show();
                }
                break;
                
            // What 3 puts its payload in msg.obj, which is concatenated into the toast text.
            case Constants.MESSAGE_WRITE:
                // data written
                if (null != activity) {
                    Toast.makeText(activity, "데이터 전송 완료 : " + msg.obj, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }

      
    };
    
    public void switchFragment(Fragment fragment){
		
	}

	public void hideSoftInputFromWindow(){
		
	}
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mWindowParams;
	
	/**
	 * progress loading을 보여준다.
	 */
	protected void showLoading() {
		if(loadingLayout == null){
			// getActivity() is used directly, so this must only be called while the fragment is
			// attached.
			mWindowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			mWindowParams = new WindowManager.LayoutParams();
			mWindowParams.gravity = Gravity.CENTER;
			mWindowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
			mWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			mWindowParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			mWindowParams.format = PixelFormat.TRANSLUCENT;
			mWindowParams.windowAnimations = 0;
			
			LayoutInflater inflate = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			LinearLayout aniLayout = (LinearLayout) inflate.inflate(R.layout.layout_loading, null);
			mWindowManager.addView(aniLayout, mWindowParams);
			loadingLayout = aniLayout;
		}
	}
	

	/**
	 * progress loading이 보여져있는 상태인가?
	 */
	protected boolean isShowLoading() {
		return mWindowManager!=null && loadingLayout!=null;
	}

	/**
	 * 보여져있는 progress loading을 dismiss시킨다.
	 */
	protected void dismissLoading() {
		// Both fields are cleared in finally, so a view the window manager no longer holds still
		// resets the state and the next showLoading adds a new overlay.
		if(isShowLoading()){
			try{
				mWindowManager.removeView(loadingLayout);
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
			}finally{
				loadingLayout = null;
				mWindowManager = null;
			}
		}
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If the adapter is null, then Bluetooth is not supported
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CONNECT_DEVICE_SECURE:
            // When DeviceListActivity returns with a device to connect
            if (resultCode == Activity.RESULT_OK) {  //블루투스 디바이스 선택 페이지(블루투스 List Activity)
            	// secure and insecure only differ in the flag passed through to
            	// BluetoothService.connect.
            	connectDevice(data, true);
            }
            break;
        case REQUEST_CONNECT_DEVICE_INSECURE:
            // When DeviceListActivity returns with a device to connect
            if (resultCode == Activity.RESULT_OK) {
            	connectDevice(data, false);
            }
            break;
        case REQUEST_ENABLE_BT:
            // When the request to enable Bluetooth returns
            if (resultCode == Activity.RESULT_OK) { // 블루투스 USER 활성화 물어보는 정보 반환
                // Bluetooth is now enabled, so set up a chat session
                Toast.makeText(getActivity(),"블루투스가 활성화 되었습니다. 디바이스 선택 해주세요.",Toast.LENGTH_SHORT).show();
                
                // A new service replaces any existing one in the static field, which all
                // BaseFragment instances share.
                initBluetoothService();
            } else {
                // User did not enable Bluetooth or an error occured
                Toast.makeText(getActivity(), "블루투스가 비활성화 되었습니다.", Toast.LENGTH_SHORT).show();
                
            }
            break;
        // Results for codes 1 and 5 switch to the store, but switchFragment is empty here, so a
        // subclass must override it for this to do anything.
        case 1:
        case 5:
        	if(resultCode == Activity.RESULT_OK) {
        		switchFragment(new StoreFragment());
        	}
        	break;
        }
    }
	
	/**
	 * Same value as Activity.RESULT_OK (-1).
	 */
	protected static int RESULT_OK = -1;
	
	/**
	 * The handler passed in belongs to this fragment, so service callbacks report through
	 * whichever fragment last called this.
	 */
	protected void initBluetoothService(){
		mChatService = new BluetoothService(getActivity(), mHandler);
	}
	 
	/**
	 * data must carry EXTRA_DEVICE_ADDRESS, and initBluetoothService must have run first, since
	 * mChatService is used unchecked.
	 */
	private void connectDevice(Intent data, boolean secure) {
        // Get the device MAC address
        String address = data.getExtras()
            .getString(BluetoothDeviceListActivity.EXTRA_DEVICE_ADDRESS); // 선택한 디바이스 주소 정보
        // Get the BluetoothDevice object
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);

        mChatService.connect(device, secure);
    }
}
