/*
 * Keeps a local purchase list in step with the store and draws its rows. requestPurchaseList asks
 * the store for changes, connectionSuccess writes the reply into the DB on a background task and
 * saves the new sync date, and refreshList reads the DB back into purchaseList, which listAdapter
 * renders. Download state comes in through CremaBookDownloadManager listener calls and a
 * download-complete broadcast. The receiver and listener added in onCreateView are removed in
 * onDestroyView, so the two must stay paired.
 */
package com.garvirio.crema.lunar.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.lunar.manager.CremaBookDownloadManager;
import com.garvirio.crema.lunar.manager.account.CremaAccountManager;
import com.garvirio.crema.lunar.manager.book.CremaBookListManager;
import com.garvirio.crema.lunar.sync.connection.dataset.CremaDataSet;
import com.garvirio.crema.lunar.sync.connection.request.ReqGetPurchaseList;
import com.garvirio.crema.lunar.sync.connection.response.ResGetPurchaseList;
import com.garvirio.crema.lunar.sync.service.SyncDeviceCheckService;
import com.garvirio.crema.module.common.Const;
import com.garvirio.crema.module.common.CremaRequest;
import com.garvirio.crema.module.db.object.BookInfo;
import com.garvirio.crema.module.db.object.PurchaseInfo;
import com.garvirio.crema.module.db.object.UserInfo;
import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.util.NetworkUtil;
import com.garvirio.crema.module.util.preference.JHPreferenceManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quavolio.ebook.fourth.R;

import java.util.ArrayList;

/**
 * The purchase list screen: it syncs the signed-in user's purchases from the store (GetPurchaseList,
 * from "KEY_PURCHASE_LIST_LAST_SYNC_DATE" on) into the local DB and lists them in a
 * PurchaseListFragment (whose pull to refresh it answers). With "KEY_PARENT_BOOK_KEY" (a set's or
 * series' title, product type, user no, product code, seller order code, series code and search
 * text) it lists that set's or series' books from the DB. A long press opens a book's purchase info,
 * where it can be hidden; the list then syncs again.
 */
public class PurchaseFragment extends CremaFragment implements PullToRefreshBase.OnRefreshListener, View.OnClickListener, View.OnLongClickListener, CremaBookDownloadManager.IAddBookListener {
	public static final String TAG = "PurchaseFragment";

	/**
	 * Marks the purchase list reply in connectionSuccess, apart from IDENTIFIER_DEVICECHECK for
	 * the device check.
	 */
	private static final String IDENTIFIER_GET_PURCHASE_LIST = "IDENTIFIER_GET_PURCHASE_LIST";

	/**
	 * Child fragment that owns lvPurchaseList and tvListEmptyMsg; these are null until its own
	 * view exists, which is why refreshList checks them.
	 */
	private PurchaseListFragment listFragment;
	private TextView tvTitleName;
	private UserInfo yes24UserInfo;
	/**
	 * Indexes 0 to 6 follow the array built in onClick; refreshList reads 0 to 5, onCreateView
	 * takes 6 as searchText, and null means the top list.
	 */
	private String[] parentBookKey;
	private String searchText;
	/**
	 * Starts empty so listAdapter counts zero rows before the first refreshList replaces it.
	 */
	private ArrayList<PurchaseInfo> purchaseList = new ArrayList<PurchaseInfo>();
	/**
	 * Lets onStart run the first load only once per created view; onCreateView resets it, so a
	 * recreated view loads again.
	 */
	private boolean loaded;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each book-download broadcast triggers refreshList, so rows redraw with the stored book
		// state.
		getActivity().registerReceiver(purchaseBookDownloadSuccess, new IntentFilter("com.garvirio.crema.publicmodule.CREMA_BOOK_DOWN_OK"));
		CremaBookDownloadManager.getInstance(getActivity()).addDownloadListener(this);
		yes24UserInfo = CremaAccountManager.getInstance().getYes24UserInfo();
		// A missing argument or key leaves parentBookKey null, which selects the top purchase list
		// everywhere below.
		parentBookKey = getArguments() == null ? null : getArguments().getStringArray(KEY_PARENT_BOOK_KEY);
		if (parentBookKey != null) {
			// The search text from the parent list carries into this set's or series' query.
			searchText = parentBookKey[6];
		}

		View root = inflater.inflate(R.layout.fragment_purchase_list, container, false);
		root.findViewById(R.id.tv_prev).setOnClickListener(this);
		tvTitleName = (TextView) root.findViewById(R.id.tv_title_name);
		listFragment = new PurchaseListFragment();
		// commit is asynchronous, so listFragment's views can still be null when this method
		// returns.
		getChildFragmentManager().beginTransaction().replace(R.id.fl_purchase_list, listFragment).commit();
		loaded = false;
		return root;
	}

	/** Once the list's view is there: the top list syncs with the store first; a set's or series' list reads what is stored. */
	@Override
	public void onStart() {
		super.onStart();
		// loaded stops a return from the background (onStop then onStart) from syncing again.
		if (!loaded) {
			loaded = true;
			if (parentBookKey == null) {
				requestPurchaseList();
			} else {
				refreshList();
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView; unregistering a receiver that is not
		// registered throws, so the two must stay matched.
		getActivity().unregisterReceiver(purchaseBookDownloadSuccess);
		CremaBookDownloadManager.getInstance(getActivity()).removeListener(this);
		super.onDestroyView();
	}

	@Override
	public void addBookSuccess(PurchaseInfo purchaseInfo) {
	}

	/** A refused download leaves the queue: its row offers the download again. */
	@Override
	public void addBookFailed(PurchaseInfo purchaseInfo, long errorcode) {
		// If the view is gone, only the error message shows.
		if (getView() != null) {
			// getView tags each download view with its PurchaseInfo, and findViewWithTag compares
			// with equals, so this finds the row drawn for this purchase if it is visible.
			View flDownloadProgress = getView().findViewWithTag(purchaseInfo);
			// Only the download view gets the plain tag; the id check keeps the cast below on that
			// view.
			if (flDownloadProgress != null && flDownloadProgress.getId() == R.id.fl_download_progress) {
				((TextView) flDownloadProgress.findViewById(R.id.tv_download_progress)).setText(R.string.download);
			}
		}
		showDownloadBookErrorMsg(errorcode);
	}

	@Override
	public void addBookProgress(PurchaseInfo purchaseInfo, int now, int total) {
	}

	@Override
	public void onBookDownloading() {
	}

	@Override
	public void onBookDownloadClear() {
	}

	private final BroadcastReceiver purchaseBookDownloadSuccess = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshList();
		}
	};

	/** Asks the store for the user's purchases changed since the last sync (all of them after a sign-in). */
	private void requestPurchaseList() {
		// With no signed-in store user there is nothing to sync or show.
		if (yes24UserInfo == null) {
			return;
		}
		if (!NetworkUtil.isNetworkStat(getActivity())) {
			showNetworkDialog(getActivity());
			// Offline, the list still shows what the DB holds from the last sync.
			refreshList();
			return;
		}
		showLoadingDialog();
		ReqGetPurchaseList req = new ReqGetPurchaseList();
		// Reads the same preference key that connectionSuccess writes after storing each reply, so
		// one sync starts from the date the previous one saved.
		req.setData(yes24UserInfo.storeId, yes24UserInfo.userNo,
				JHPreferenceManager.getInstance(getActivity(), KEY_PREFERENCE).getString("KEY_PURCHASE_LIST_LAST_SYNC_DATE"), "5");
		// The reply comes back through connectionSuccess or connectionFailed with this identifier.
		CremaRequest.send(getActivity(), this, Const.PRODUCT_URL, req, IDENTIFIER_GET_PURCHASE_LIST, new CremaDataSet(ResGetPurchaseList.class));
	}

	/** Reads the list from the DB and shows it. */
	private void refreshList() {
		if (yes24UserInfo == null) {
			return;
		}
		// No parentBookKey lists all the user's purchases; product type "1" lists a set's books by
		// user no, product code and seller order code; any other type lists a series' books by
		// user no and series code.
		if (parentBookKey == null) {
			purchaseList = getDBHelper().selectPurchaseInfo(yes24UserInfo.userNo, sortKeyPurchase[0], searchText, false, false);
		} else if (parentBookKey[1].equals(Integer.toString(1))) {
			purchaseList = getDBHelper().selectSetChildBookPruchaseInfo(parentBookKey[2], parentBookKey[3], parentBookKey[4],
					sortKeyPurchase[0], searchText, false, null, null, null, null);
		} else {
			purchaseList = getDBHelper().selectSeriesChildPurchase(parentBookKey[2], parentBookKey[5], sortKeyPurchase[0],
					searchText, false, null, null, null, null, null);
		}
		// The DB is read even when the views are gone; purchaseList is still replaced, but no view
		// is touched.
		if (!isAdded() || listFragment.lvPurchaseList == null) {
			return;
		}
		tvTitleName.setText(parentBookKey == null ? getString(R.string.purchased_shelf)
				: parentBookKey[0] + String.format(" (%d)", purchaseList.size()));
		// The adapter is set on the first draw and only notified after that, so later refreshes
		// keep the list's scroll position.
		if (listFragment.lvPurchaseList.getAdapter() == null) {
			listFragment.lvPurchaseList.setAdapter(listAdapter);
		} else {
			listAdapter.notifyDataSetChanged();
		}
		listFragment.tvListEmptyMsg.setVisibility(purchaseList.size() > 0 ? View.GONE : View.VISIBLE);
	}

	/** Pulling the list syncs it with the store again. */
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// The pull indicator ends at once; when a store request is made, the loading dialog covers
		// it.
		refreshView.onRefreshComplete();
		if (parentBookKey == null) {
			requestPurchaseList();
		} else {
			refreshList();
		}
	}

	/** Checks every signed-in device with the store (after a purchase was hidden), then syncs the list. */
	public void requestDeviceCheck() {
		SyncDeviceCheckService service = new SyncDeviceCheckService();
		service.setConnectionListener(this);
		service.requestDeviceCheck(getActivity(), IDENTIFIER_DEVICECHECK);
	}

	@Override
	public void connectionSuccess(JHHttpConnection.IDataSet result, String identifier) {
		if (IDENTIFIER_DEVICECHECK.equals(identifier)) {
			// a user whose device was removed is gone now; the others' lists sync again
			yes24UserInfo = CremaAccountManager.getInstance().getYes24UserInfo();
			// requestPurchaseList returns at once if that re-read left no user.
			requestPurchaseList();
		} else if (IDENTIFIER_GET_PURCHASE_LIST.equals(identifier)) {
			final ResGetPurchaseList res = (ResGetPurchaseList) ((CremaDataSet) result).getData();
			// A missing or failed reply leaves the DB and the sync date unchanged, and the stored
			// list is shown.
			if (res == null || !res.isSuccess()) {
				dismissLoadingDialog();
				Toast.makeText(getActivity(), getString(R.string.error_PurchaseList_Request_Fail), Toast.LENGTH_SHORT).show();
				refreshList();
				return;
			}
			// DB writes run off the main thread; the dialog stays up until onPostExecute redraws
			// the list.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Each store entry is written in turn: the optional clearing, book rows,
					// series rows, series parents, then its sync date.
					for (ResGetPurchaseList.PurchaseInfo p : res.purchaseList) {
						// A first sync replaces the stored purchases (the book club's, sale type 3, have their own sync).
						if (TextUtils.isEmpty(JHPreferenceManager.getInstance(context, KEY_PREFERENCE).getString("KEY_PURCHASE_LIST_LAST_SYNC_DATE"))) {
							// Sale types 0 to 2 are cleared. The date that an earlier entry saves
							// at the end of this loop stops later entries in the same reply from
							// clearing again.
							for (String saleType : new String[] { "0", "1", "2" }) {
								getDBHelper().deletePurchaseInfo(p.storeId, p.userNo, saleType);
							}
						}
						// A failing row is logged and skipped inside the loop, so one bad book
						// does not stop the rest; a failure outside it skips
						// setTransactionSuccessful for that pass.
						try {
							SQLiteStatement statement = getDBHelper().setCompileStateMent(getDBHelper().getInsertPurchaseInfoQuery());
							for (ResGetPurchaseList.EbookInfo ebookInfo : p.ebookList) {
								try {
									insertPurchaseInfo(statement, ebookInfo, p.storeId, p.userNo, "");
								} catch (Exception e) {
									Log.e("ebookstore", e.toString());
								}
							}
							statement.close();
							getDBHelper().setTransactionSuccessful();
						} catch (Exception e) {
							Log.e("ebookstore", e.toString());
						} finally {
							getDBHelper().endTransaction();
						}
						try {
							// Series metadata uses the same insert query as books, with its own
							// pass and error handling.
							SQLiteStatement statement = getDBHelper().setCompileStateMent(getDBHelper().getInsertPurchaseInfoQuery());
							for (ResGetPurchaseList.SeriesMeta seriesMeta : p.seriesMetaList) {
								try {
									insertPurchaseInfoSeriesMetaList(statement, seriesMeta, p.storeId, p.userNo);
								} catch (Exception e) {
									Log.e("ebookstore", e.toString());
								}
							}
							statement.close();
							getDBHelper().setTransactionSuccessful();
						} catch (Exception e) {
							Log.e("ebookstore", e.toString());
						} finally {
							getDBHelper().endTransaction();
						}
						// Runs after both passes so series parents come from the rows just
						// inserted.
						getDBHelper().updateSeriesParentDataByPurchaseList();
						// Because the date is saved per entry, a task that stops partway keeps the
						// entries already stored, and the next request starts from the last saved
						// date.
						JHPreferenceManager.getInstance(context, KEY_PREFERENCE).setString("KEY_PURCHASE_LIST_LAST_SYNC_DATE", p.syncDate);
						CremaBookListManager.getInstance().syncPurchase(p.storeId, p.userNo);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					// onPostExecute runs on the main thread, so the dialog and list can be touched
					// here.
					dismissLoadingDialog();
					refreshList();
				}
			}.execute();
		}
	}

	@Override
	public void connectionFailed(int errorCode, String errorMessage, String identifier) {
		super.connectionFailed(errorCode, errorMessage, identifier);
		// After the base handling, the list falls back to what the DB holds.
		refreshList();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_prev) {
			getActivity().onBackPressed();
		} else if (id == R.id.fl_download_progress) {
			PurchaseInfo purchaseInfo = (PurchaseInfo) v.getTag(R.id.position);
			BookInfo bookInfo = getDBHelper().selectBookInfo(purchaseInfo);
			// A book already in the DB opens; otherwise a download is queued only when online and
			// not already queued, so a second tap while it is queued does nothing.
			if (bookInfo != null) {
				runBookViewer(bookInfo);
			} else if (!NetworkUtil.isNetworkStat(getActivity())) {
				showNetworkDialog(getActivity());
			} else if (!CremaBookDownloadManager.getInstance(getActivity()).hasPurchase(purchaseInfo)) {
				checkAndShowDownloadPathAlertDialog();
				CremaBookDownloadManager.getInstance(getActivity()).addDownloadBook(purchaseInfo);
				// Redraws the rows so each one reads its download state again.
				listAdapter.notifyDataSetChanged();
			}
		} else if (id == R.id.ll_list_book) {
			// A set or series opens the list of its books.
			PurchaseInfo info = (PurchaseInfo) v.getTag(R.id.position);
			// && binds tighter than ||, so this reads type "2", or type "1" with an empty
			// parentCode; any other row does not open a list.
			if (info.productType.equals(Integer.toString(2))
					|| info.productType.equals(Integer.toString(1)) && TextUtils.isEmpty(info.parentCode)) {
				Bundle bundle = new Bundle();
				// The order must match the indexes that refreshList and onCreateView read: 0 is
				// the title and 6 is searchText.
				bundle.putStringArray(KEY_PARENT_BOOK_KEY, new String[] { info.title, info.productType, info.userNo, info.productCode,
						info.sellerOrderCd, info.seriesCode, searchText });
				PurchaseFragment fragment = new PurchaseFragment();
				fragment.setArguments(bundle);
				AddModalFragment(R.id.fragment_container, fragment);
			}
		}
	}

	/** A long press on one of the user's own books opens its purchase info (where it can be hidden). */
	@Override
	public boolean onLongClick(View v) {
		final PurchaseInfo purchaseInfo = (PurchaseInfo) v.getTag(R.id.position);
		// A press on another user's purchase or on a set or series parent does nothing, but it is
		// still consumed.
		if (yes24UserInfo != null && yes24UserInfo.userNo.equals(purchaseInfo.userNo) && !isParentBook(purchaseInfo)) {
			showPurchaseListBookInfoFragment(purchaseInfo);
		}
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

	private final BaseAdapter listAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return purchaseList.size();
		}

		@Override
		public Object getItem(int position) {
			return purchaseList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated once and reused, so every text, tag and listener is set again
				// below; otherwise a reused row would keep the previous item's values.
				convertView = getActivity().getLayoutInflater().inflate(R.layout.purchaselist_mode_cell, null);
			}
			PurchaseInfo info = purchaseList.get(position);
			((TextView) convertView.findViewById(R.id.tv_buylist_title)).setText(info.title);
			((TextView) convertView.findViewById(R.id.tv_buylist_author)).setText(info.authorName);
			((TextView) convertView.findViewById(R.id.tv_buylist_publisher)).setText(info.publishingName);
			((TextView) convertView.findViewById(R.id.tv_buylist_purchases_date)).setText(info.orderDate);
			View download = convertView.findViewById(R.id.fl_download_progress);
			TextView tvDownloadProgress = (TextView) convertView.findViewById(R.id.tv_download_progress);
			// A set or series parent has no download action; INVISIBLE keeps its space so rows
			// stay aligned.
			if (isParentBook(info)) {
				download.setVisibility(View.INVISIBLE);
			} else {
				download.setVisibility(View.VISIBLE);
				// A book in the DB reads Open even if it is also queued; otherwise a queued book
				// reads as waiting, and any other reads Download.
				if (getDBHelper().selectBookInfo(info) != null) {
					tvDownloadProgress.setText(R.string.open);
				} else if (CremaBookDownloadManager.getInstance(getActivity()).hasPurchase(info)) {
					tvDownloadProgress.setText(R.string.download_stay);
				} else {
					tvDownloadProgress.setText(R.string.download);
				}
			}
			// The plain tag lets addBookFailed find this row by its PurchaseInfo; the keyed tag is
			// what onClick reads.
			download.setTag(info);
			download.setTag(R.id.position, info);
			download.setOnClickListener(PurchaseFragment.this);
			// The row carries its item under R.id.position for onClick and onLongClick.
			convertView.setTag(R.id.position, info);
			convertView.setOnClickListener(PurchaseFragment.this);
			convertView.setOnLongClickListener(PurchaseFragment.this);
			return convertView;
		}
	};
}
