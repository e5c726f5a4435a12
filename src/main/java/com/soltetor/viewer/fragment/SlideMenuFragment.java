/*
 * Builds the sliding side menu: a fixed menu list, a list of directly logged-on library accounts,
 * a push-notification toggle, an information entry and, in some layouts, a Bluetooth entry. Every
 * navigation path ends in switchFragment, which hands the new fragment to a hosting
 * SlideFrameActivity and does nothing under any other host. The account list reads the shared
 * directList, which loadLogonList refills from the logon manager. loadLogonList also resets that
 * list's layout weight and queues a one-shot layout listener that recomputes the weight once the
 * push row has been measured. DirectAdapter's hope flag decides whether a row's button opens a
 * request screen or starts a logout.
 */
package com.soltetor.viewer.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltetor.viewer.Keph;
import com.soltetor.viewer.KephLogon;
import com.soltetor.viewer.R;
import com.soltetor.viewer.activity.BaseFragment;
import com.soltetor.viewer.activity.BluetoothDeviceListActivity;
import com.soltetor.viewer.activity.SlideFrameActivity;
import com.soltetor.viewer.service.GCMService;
import com.soltetor.viewer.service.KephService;

import java.util.ArrayList;
import java.util.List;

import kr.co.beltevan.android.BFADevice;
import kr.co.beltevan.android.view.dialog.BFAAlert;

public class SlideMenuFragment extends BaseFragment {
	private ListView slide_menu_list;
	private ListView slide_direct_list;
	private RelativeLayout slide_push;
	/**
	 * Holds only logons flagged is_direct and is refilled in place by loadLogonList. DirectAdapter
	 * reads this field on every getCount and getItem call, so a change here shows on screen only
	 * after that adapter is notified.
	 */
	private List<KephLogon> directList;
	private DirectAdapter directAdapter;
	private MenuAdapter menuAdapter;

	/**
	 * Its label tracks DirectAdapter's hope mode: cancel while the mode is on, the request label
	 * while it is off.
	 */
	private TextView btnHopeReq;

	private int menu_b2b[] = { //
			R.drawable.icon_home_c_and_selector, //
			R.drawable.icon_mine_c_and_selector, //
			R.drawable.icon_library_c_and_selector };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout slide_library = (LinearLayout) inflater.inflate(R.layout.slide_menu, null);

		slide_menu_list = (ListView) slide_library.findViewById(R.id.slide_menu_list);
		slide_direct_list = (ListView) slide_library.findViewById(R.id.slide_direct_list);
		slide_push = (RelativeLayout) slide_library.findViewById(R.id.layout_push);

		LinearLayout llSlideMenuInformation = (LinearLayout) slide_library.findViewById(R.id.ll_slide_menu_information);
		llSlideMenuInformation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchFragment(new InformationFragment());
			}
		});
		// The Bluetooth entry exists only in some layouts, so its listener is wired only when the
		// view is found.
		if (slide_library.findViewById(R.id.ll_slide_menu_bluetooth) != null) {
			slide_library.findViewById(R.id.ll_slide_menu_bluetooth).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Bluetooth, Bluetooth admin and coarse location must all be granted. If any
					// one is missing, the dialog offers the app's system settings page instead.
					if (getActivity().getPackageManager().checkPermission(Manifest.permission.BLUETOOTH, getActivity().getPackageName())
							== PackageManager.PERMISSION_GRANTED
							&& getActivity().getPackageManager().checkPermission(Manifest.permission.BLUETOOTH_ADMIN, getActivity().getPackageName())
							== PackageManager.PERMISSION_GRANTED
							&& getActivity().getPackageManager().checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, getActivity().getPackageName())
							== PackageManager.PERMISSION_GRANTED) {
						// Without an adapter, only a toast is shown and the tap ends here.
						if (mBluetoothAdapter == null) {
							Toast.makeText(getActivity(), "블루투스를 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
							return;
						}

						// When Bluetooth is off, this tap only launches the system enable request.
						// The device list opens only on a tap made while the adapter is already
						// enabled.
						if (!mBluetoothAdapter.isEnabled()) {
							Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
						} else {
							initBluetoothService();
							// The picker is started for a result, so the chosen device comes back
							// through the activity result under this request code.
							Intent serverIntent = new Intent(getActivity(), BluetoothDeviceListActivity.class);
							startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_SECURE);
						}
					} else {
						new AlertDialog.Builder(getActivity()).setTitle(R.string.alert)
								.setMessage("블루투스 관련 권한이 없음")
								.setPositiveButton(R.string.text_button_move, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
												, Uri.fromParts("package", getActivity().getPackageName(), null)));
										// Both dialog buttons finish by calling the activity's
										// back handling, so either choice also leaves the current
										// screen.
										SlideMenuFragment.this.getActivity().onBackPressed();
									}
								})
								.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {
										SlideMenuFragment.this.getActivity().onBackPressed();
									}
								})
								.show();
					}
				}
			});
		}
		// B2B builds use their own icon array. menuGoFragment reads B2B taps by list position, so
		// that array's order decides which screen each row opens.
		if (Keph.sharedKeph().isB2B()) {
			menuAdapter = new MenuAdapter(getResources().obtainTypedArray(R.array.slide_menu_list_b2b));
		} else {
			menuAdapter = new MenuAdapter(getResources().obtainTypedArray(R.array.slide_menu_list));
		}
		slide_menu_list.setAdapter(menuAdapter);
		slide_menu_list.setOnItemClickListener(menuOnItemClickListener);

		directList = new ArrayList<KephLogon>();
		directAdapter = new DirectAdapter();
		slide_direct_list.setAdapter(directAdapter);
		slide_direct_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Tapping an account makes it the active logon and refreshes both lists. It then
				// opens the store when the network is up, or the shelf otherwise.
				KephLogon logon = (KephLogon) adapter.getItemAtPosition(position);
				Keph.sharedKeph().getLogonManage().logon(getActivity(), logon);
				loadLogonList();
				BFADevice device = new BFADevice(getActivity());
				if (device.isNetworkAlived()) {
					switchFragment(new StoreFragment());
				} else {
					switchFragment(new ShelfFragment());
				}
			}
		});

		btnHopeReq = (TextView) slide_library.findViewById(R.id.btnHopeReq);
		btnHopeReq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips hope mode. The notify rebinds every row, so each row button switches
				// between its request and logout labels.
				directAdapter.setHopeEnabled(!directAdapter.isHopeEnabled());
				directAdapter.notifyDataSetChanged();
				if (directAdapter.isHopeEnabled) {
					btnHopeReq.setText(R.string.desc_cancel);
				} else {
					btnHopeReq.setText(R.string.desc_book_hope_req);
				}
			}
		});
		// GCM Push Enable/Disable 체크
		View pushCbx = slide_library.findViewById(R.id.slide_menu_push_checkbox);
		// The checkbox's selected state starts from the stored GCM push setting. Each click flips
		// the view and the stored setting together, so the two stay in step.
		pushCbx.setSelected(GCMService.getInstance(getActivity()).isPushEnabled());
		pushCbx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.isSelected() == true) {
					v.setSelected(false);
					GCMService.getInstance(getActivity()).setPushEnable(false);
				} else {
					v.setSelected(true);
					GCMService.getInstance(getActivity()).setPushEnable(true);
				}
			}
		});
		
		return slide_library;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A configuration change can move the push row, so the list weight is recomputed.
		changeViewLayoutParams();
	}

	/**
	 * Returns the window's visible display frame, the part of the screen not covered by system
	 * decorations. Its bottom is the limit the push row is tested against.
	 */
	public Rect getScreenSize() {
		Rect rectgle = new Rect();
		Window window = getActivity().getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);

		return rectgle;
	}

	/**
	 * loadLogonList registers this listener after each refill. It fires after the next layout
	 * pass, when slide_push has a real position and height, and then removes itself so it runs
	 * once per registration. The version branch picks the removal method each API level provides.
	 */
	private void addOnGlobalLayoutListener() {
		slide_push.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				changeViewLayoutParams();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					slide_push.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					slide_push.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
	}

	private AdapterView.OnItemClickListener menuOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			menuGoFragment(position);
		}
	};

	/**
	 * If the push row's bottom edge reaches or passes the visible frame's bottom, the account list
	 * gets weight 1 so the parent LinearLayout gives it the leftover space; otherwise it gets
	 * weight 0. Example: row top at 1700 px, height 120, frame bottom 1794; 1820 >= 1794, so the
	 * weight is 1.
	 */
	private void changeViewLayoutParams() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slide_direct_list.getLayoutParams();
		int position[] = new int[2];
		slide_push.getLocationOnScreen(position);
		if (position[1] + slide_push.getHeight() >= getScreenSize().bottom) {
			params.weight = 1;
		} else {
			params.weight = 0;
		}

		slide_direct_list.setLayoutParams(params);
	}

	@Override
	public void switchFragment(Fragment fragment) {
		// A detached fragment has no activity, so the request is dropped.
		if (getActivity() == null)
			return;

		// Only a SlideFrameActivity host can swap the content fragment; other hosts ignore the
		// request.
		if (getActivity() instanceof SlideFrameActivity) {
			SlideFrameActivity ra = (SlideFrameActivity) getActivity();
			ra.switchContent(fragment);
		}
	}

	public void loadLogonList() {
		// The weight goes back to 0 before the refill so the list first lays out at its natural
		// size. The listener queued at the end then measures the push row and decides whether
		// weight 1 is needed.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slide_direct_list.getLayoutParams();
		params.weight = 0;
		slide_direct_list.setLayoutParams(params);
		List<KephLogon> logonList = Keph.sharedKeph().getLogonManage().getLogonList(getActivity());
		// A null result from the manager leaves the previous entries in place; only a non-null
		// list clears and refills directList.
		if (logonList != null) {
			if (directList == null) {
				directList = new ArrayList<KephLogon>();
			}
			directList.clear();
			for (KephLogon logon : logonList) {
				if (logon.is_direct) {
					directList.add(logon);
				}
			}
		}
		directAdapter.notifyDataSetChanged();
		// The menu is refreshed too, because its row highlight depends on the content fragment
		// currently shown.
		menuAdapter.notifyDataSetChanged();
		addOnGlobalLayoutListener();
	}

	/**
	 * Each item is a drawable resource id read from the typed array given at construction. The
	 * number of rows equals the number of array entries.
	 */
	private class MenuAdapter extends BaseAdapter {
		TypedArray slide_menus;

		public MenuAdapter(TypedArray m) {
			slide_menus = m;
		}

		@Override
		public int getCount() {
			return slide_menus.length();
		}

		@Override
		public Integer getItem(int position) {
			// Returns the resource id at that index, or -1 when the entry is not a resource.
			// menuGoFragment and getView compare these ids against known drawables.
			return slide_menus.getResourceId(position, -1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their old highlight, so both branches clear the state before
			// marking the current row.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.slide_menu_item, null);
			}
			ImageView img = (ImageView) convertView.findViewById(R.id.slide_menu_item_img);
			img.setImageResource(getItem(position));
			// Below Honeycomb the selected state stands in for the activated state. Both branches
			// use the same mapping: the library icon marks StoreFragment, the mine icon marks
			// ShelfFragment and the search icon marks LibraryFragment.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				convertView.setSelected(false);
				img.setSelected(false);
				// Requires the host to be a SlideFrameActivity; unlike switchFragment, this cast
				// has no fallback for another host.
				Fragment fragment = ((SlideFrameActivity) getActivity()).getmFragment();
				if (fragment != null) {
					if (R.drawable.icon_library_c_and_selector == getItem(position) && fragment instanceof StoreFragment) {
						convertView.setSelected(true);
						img.setSelected(true);
					} else if (R.drawable.icon_mine_c_and_selector == getItem(position) && fragment instanceof ShelfFragment) {
						convertView.setSelected(true);
						img.setSelected(true);
					} else if (R.drawable.icon_search_c_and_selector == getItem(position) && fragment instanceof LibraryFragment) {
						convertView.setSelected(true);
						img.setSelected(true);
					}
				}
			} else {
				convertView.setActivated(false);
				img.setActivated(false);
				Fragment fragment = ((SlideFrameActivity) getActivity()).getmFragment();
				if (fragment != null) {
					if (R.drawable.icon_library_c_and_selector == getItem(position) && fragment instanceof StoreFragment) {
						convertView.setActivated(true);
						img.setActivated(true);
					} else if (R.drawable.icon_mine_c_and_selector == getItem(position) && fragment instanceof ShelfFragment) {
						convertView.setActivated(true);
						img.setActivated(true);
					} else if (R.drawable.icon_search_c_and_selector == getItem(position) && fragment instanceof LibraryFragment) {
						convertView.setActivated(true);
						img.setActivated(true);
					}
				}
			}
			return convertView;
		}
	};

	/**
	 * Ensures a logon first by falling back to the default logon, then picks a target screen. A
	 * target stays null when a check fails, and then nothing is switched.
	 */
	private void menuGoFragment(int position) {
		KephLogon logon = Keph.sharedKeph().getLogonInfo();
		Fragment newContent = null;
		// defaultLogon may find nothing, so logon is read again and can still be null below.
		if (logon == null) {
			Keph.sharedKeph().getLogonManage().defaultLogon(getActivity());
			logon = Keph.sharedKeph().getLogonInfo();
		}
		if (Keph.sharedKeph().isB2B()) {
			switch (position) {
				case 0 :
					if (logon == null) {
						// The listener ignores which button was pressed, so any answer leads to
						// the B2B login screen.
						BFAAlert alert = BFAAlert.alert(getActivity(), getString(R.string.app_nofity),
								getString(R.string.message_logon_history_isnull_go_login));
						alert.setOnAlertClickListener(new BFAAlert.OnAlertClickListener() {
							@Override
							public void onClick(BFAAlert.ButtonType buttonType) {
								Fragment b2bFragment = new B2BFragment();
								switchFragment(b2bFragment);
							}
						});
						alert.show();
					} else {
						BFADevice device = new BFADevice(getActivity());
						if (!device.isNetworkAlived()) {
							BFAAlert.alert(getActivity(), getString(R.string.app_nofity), getString(R.string.message_network_connection_fail)).show();
						} else {
							newContent = new HomeFragment();
						}
					}
				break;
				// Position 1 needs a logon but no network check, unlike positions 0 and 2.
				case 1 :
					if (logon == null) {
						BFAAlert alert = BFAAlert.alert(getActivity(), getString(R.string.app_nofity),
								getString(R.string.message_logon_history_isnull_go_login));

						alert.setOnAlertClickListener(new BFAAlert.OnAlertClickListener() {
							@Override
							public void onClick(BFAAlert.ButtonType buttonType) {
								Fragment b2bFragment = new B2BFragment();
								switchFragment(b2bFragment);
							}
						});
						alert.show();
					} else {
						newContent = new ShelfFragment();
					}
				break;
				case 2 :
					if (logon == null) {
						BFAAlert alert = BFAAlert.alert(getActivity(), getString(R.string.app_nofity),
								getString(R.string.message_logon_history_isnull_go_login));

						alert.setOnAlertClickListener(new BFAAlert.OnAlertClickListener() {
							@Override
							public void onClick(BFAAlert.ButtonType buttonType) {
								Fragment b2bFragment = new B2BFragment();
								switchFragment(b2bFragment);
							}
						});
						alert.show();
					} else {
						BFADevice device = new BFADevice(getActivity());
						if (!device.isNetworkAlived()) {
							BFAAlert.alert(getActivity(), getString(R.string.app_nofity), getString(R.string.message_network_connection_fail)).show();
						} else {
							newContent = new StoreFragment();
						}
					}
				break;
				// Settings at position 3 needs neither a logon nor a network. Any other position
				// leaves newContent null.
				case 3 :
					newContent = new SetFragment();
				break;
				default :
			}
		} else {
			// Non-B2B taps dispatch by drawable id, not by position, so reordering the array keeps
			// each icon's target. An id that matches none leaves newContent null.
			int resId = menuAdapter.getItem(position);
			if (R.drawable.icon_search_c_and_selector == resId) {
				newContent = new LibraryFragment();
			} else if (R.drawable.icon_home_c_and_selector == resId) {
				// Home and store both need a logon and a live network. Each failed check shows its
				// own alert and returns at once.
				if (logon == null) {
					BFAAlert.alert(getActivity(), getString(R.string.app_nofity), getString(R.string.message_logon_history_isnull)).show();
					return;
				}
				BFADevice device = new BFADevice(getActivity());
				if (!device.isNetworkAlived()) {
					BFAAlert.alert(getActivity(), getString(R.string.app_nofity), getString(R.string.message_network_connection_fail)).show();
					return;
				}
				newContent = new HomeFragment();
			} else if (R.drawable.icon_mine_c_and_selector == resId) {
				if (logon == null) {
					BFAAlert.alert(getActivity(), getString(R.string.app_nofity), getString(R.string.message_logon_history_isnull)).show();
					return;
				}
				newContent = new ShelfFragment();
			} else if (R.drawable.icon_library_c_and_selector == resId) {
				if (logon == null) {
					BFAAlert.alert(getActivity(), getString(R.string.app_nofity), getString(R.string.message_logon_history_isnull)).show();
					return;
				}
				BFADevice device = new BFADevice(getActivity());
				if (!device.isNetworkAlived()) {
					BFAAlert.alert(getActivity(), getString(R.string.app_nofity), getString(R.string.message_network_connection_fail)).show();
					return;
				}
				newContent = new StoreFragment();
			} else if (R.drawable.icon_set_c_and_selector == resId) {
				newContent = new SetFragment();
			}
		}
		// Null here means a check failed or the item matched nothing; the current screen stays.
		if (newContent != null)
			switchFragment(newContent);
	}

	/**
	 * Binds one row per direct account, each with a shared button whose action follows
	 * isHopeEnabled. The flag starts off.
	 */
	private class DirectAdapter extends BaseAdapter {
		private boolean isHopeEnabled = false;

		public boolean isHopeEnabled() {
			return isHopeEnabled;
		}

		public void setHopeEnabled(boolean isHopeEnabled) {
			this.isHopeEnabled = isHopeEnabled;
		}

		@Override
		public int getCount() {
			// An empty or null list yields zero rows.
			return directList == null ? 0 : directList.size();
		}

		@Override
		public KephLogon getItem(int position) {
			return directList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder also records the row's position, so the one shared click listener can
			// tell which account was tapped.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.slide_menu_direct_item, null);

				holder = new ViewHolder();
				holder.tvLibName = (TextView) convertView.findViewById(R.id.slide_menu_direct_item_name);
				holder.btLogout = (TextView) convertView.findViewById(R.id.slide_set_item_logout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String lib_id = getItem(position).lib_id;
			// The display name comes from the cached library table, looked up by lib_id each time
			// a row is bound.
			String lib_name = Keph.sharedKeph().getCachedIN3Library(getActivity()).getFindByLibraryId(lib_id).get("lib_name");

			holder.position = position;
			holder.tvLibName.setText(lib_name);
			// 특정 패키지면 글자색 다른 색상으로 변경
			if(getContext().getPackageName().toLowerCase().contains("kbinsure")) {
				holder.tvLibName.setTextColor(getResources().getColor(R.color.bt_reservation_normal_text));
			}
			// The label follows hope mode: request while it is on, logout while it is off.
			holder.btLogout.setText(isHopeEnabled() ? R.string.desc_book_req : R.string.desc_logout);
			// The button is tagged with the holder, and holder.position is rewritten on every
			// bind, so a recycled row reports its current position when clicked.
			holder.btLogout.setTag(holder);
			holder.btLogout.setOnClickListener(onClickListener);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				convertView.setSelected(false);
				holder.tvLibName.setSelected(false);
				// The first row is always highlighted, whichever account is first in directList.
				if (position == 0) {
					convertView.setSelected(true);
					holder.tvLibName.setSelected(true);
				}
			} else {
				convertView.setActivated(false);
				holder.tvLibName.setActivated(false);
				if (position == 0) {
					convertView.setActivated(true);
					holder.tvLibName.setActivated(true);
				}
			}
			return convertView;
		}

		/**
		 * In hope mode with a live network, opens HopeFragment for the tapped account. Outside
		 * hope mode, asks for logout confirmation.
		 */
		private View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				final KephLogon logon = getItem(holder.position);
				if (isHopeEnabled()) {
					BFADevice device = new BFADevice(getActivity());
					if (device.isNetworkAlived()) {
						// A blank unique_id falls back to user_id. For example, unique_id "  "
						// trims to empty, so user_id is passed as "user_id".
						String uniqueId = logon.unique_id != null && !logon.unique_id.trim().isEmpty() ? logon.unique_id : logon.user_id;

						Bundle bundle = new Bundle();
						bundle.putString("lib_id", logon.lib_id);
						bundle.putString("user_id", uniqueId);

						Fragment fragment = new HopeFragment();
						fragment.setArguments(bundle);
						switchFragment(fragment);
					} else {
						BFAAlert.alert(getActivity(), getString(R.string.app_nofity), getString(R.string.message_network_connection_fail)).show();
					}
				} else {
					String lib_id = logon.lib_id;
					String lib_name = Keph.sharedKeph().getCachedIN3Library(getActivity()).getFindByLibraryId(lib_id).get("lib_name");
					String logoutMsg = String.format(getString(R.string.message_logout), lib_name);
					BFAAlert alert = BFAAlert.alert(getActivity(), getString(R.string.text_logout), logoutMsg);
					alert.setPositive(getString(R.string.text_logout));
					alert.setNegative(getString(R.string.desc_cancel));
					alert.setOnAlertClickListener(new BFAAlert.OnAlertClickListener() {
						@Override
						public void onClick(BFAAlert.ButtonType buttonType) {
							if (buttonType == BFAAlert.ButtonType.POSITIVE) {
								// The steps run in this order: drop the account's books, log it
								// out, pick a default logon, then reload the lists. Navigation
								// then depends on what remains, and menuGoFragment's positions
								// mean different screens in B2B and non-B2B builds.
								new KephService(getActivity()).destoryBook(logon.lib_id, logon.user_id);
								Keph.sharedKeph().getLogonManage().logout(getActivity(), logon);
								Keph.sharedKeph().getLogonManage().defaultLogon(getActivity());
								loadLogonList();
								SlideFrameActivity slideFrameActivity = (SlideFrameActivity) getActivity();
								Fragment fragment = slideFrameActivity.getmFragment();
								// Read after loadLogonList, so the count reflects the list after
								// the logout. If accounts remain and the store is not showing, go
								// to position 0; otherwise just reveal the content.
								if (directAdapter.getCount() > 0) {
									if (fragment != null && (!(fragment instanceof StoreFragment))) {
										menuGoFragment(0);
									} else {
										slideFrameActivity.getSlidingMenu().showContent();
									}
								} else {
									// If no account remains, stay on a library or bookmark screen;
									// otherwise go to position 2.
									if (fragment != null && (fragment instanceof LibraryFragment || fragment instanceof BookmarkFragment)) {
										slideFrameActivity.getSlidingMenu().showContent();
									} else {
										menuGoFragment(2);
									}
								}
							}
						}
					});
					alert.show();
				}
			}
		};

		/**
		 * Caches one row's views plus the position it was last bound to.
		 */
		public class ViewHolder {
			TextView tvLibName;
			TextView btLogout;
			int position;
		}
	}
}
