/*
 * Shows a dimmed, full-screen dialog that fetches the signed-in user's order list as soon as it is
 * created and lets the user pick one order. onCreate sends a GET request with a bearer token read
 * from preferences. connectionSuccess stores the returned orders and only then attaches the
 * adapter, which draws each order with a selection mark. Tapping a row records selectedIndex,
 * fires the stored dismiss listener and closes the dialog, so a caller reads the choice through
 * getOrderNo from inside that listener.
 */
package com.garvirio.crema.lunar.ui.fragment.infomation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.module.network.http.JHHttpConnection;
import com.garvirio.crema.module.network.http.dataset.GSONDataSet;
import com.quavolio.ebook.fourth.R;
import com.quavolio.ebook.fourth.Yes24PrefrenceManager;
import com.quavolio.ebook.fourth.response.ResEbookMyOrderList;

import java.util.ArrayList;

/**
 * <p>주문목록조화</p>
 *
 */
public class InquiryOrderListDialog extends Dialog implements View.OnClickListener, JHHttpConnection.IConnListener, AdapterView.OnItemClickListener{

    /**
     * Position of the picked row, which stays -1 until onItemClick sets it; getOrderNo indexes the
     * list with it.
     */
    private int selectedIndex = -1;
    private Context mContext;
    /**
     * Filled only by a successful order-list response, and the adapter reads it.
     */
    private ArrayList<ResEbookMyOrderList.Order> mOrderList;
    /**
     * 닫기
     */
    private Button btnClose;

    /**
     * Kept here and not registered with the base Dialog, so a plain dismiss() does not reach it.
     */
    private DialogInterface.OnDismissListener onDismissListener;

    private ListView lvInquiryOrderlist;

    public InquiryOrderListDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A fresh LayoutParams replaces the window's attributes, with FLAG_DIM_BEHIND and a
        // dimAmount of 0.8 darkening whatever lies beneath the dialog.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_inquiry_order_list);

        btnClose = (Button) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);


        lvInquiryOrderlist = (ListView) findViewById(R.id.lv_inquiry_order_list);
        lvInquiryOrderlist.setOnItemClickListener(this);

        JHHttpConnection connection = new JHHttpConnection();
        // The token stored under KEY_EBOOK_AUTH_TOKEN must be added as a Bearer header before the
        // request goes out on the next line.
        connection.addHeader("Authorization", String.format("Bearer %s", Yes24PrefrenceManager.getInstance(mContext).getString("KEY_EBOOK_AUTH_TOKEN")));
        // connectionSuccess matches this identifier string, so both copies must stay identical;
        // the response is parsed into ResEbookMyOrderList.
        connection.get(mContext, this, "https://api.bookstore.example/digital/user/GetMyOrderList", "IDENTIFIER_USER_GETMYORDERlIST", new GSONDataSet(ResEbookMyOrderList.class), false);

    }

    // Only invoked when an order is picked from the list
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            dismiss();
        }

    }

    @Override
    public void connectionSuccess(JHHttpConnection.IDataSet result, String identifier) {

        if ("IDENTIFIER_USER_GETMYORDERlIST".equals(identifier)) {
            ResEbookMyOrderList resEbookMyOrderList = (ResEbookMyOrderList) ((GSONDataSet)result).getData();
            // When success is false, the server's message is shown in a toast and no adapter is
            // set, so the list stays empty.
            if (resEbookMyOrderList.success) {
                mOrderList = resEbookMyOrderList.OrderList;
                // Setting the adapter only after mOrderList is assigned keeps getCount from
                // running while the list is still unset.
                lvInquiryOrderlist.setAdapter(baseAdapter);
            }else {
                Toast.makeText(mContext, resEbookMyOrderList.message, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void connectionFailed(int errorCode, String errorMessage, String identifier) {
        // The dialog stays open with an empty list; the code and message only appear in a toast.
        Toast.makeText(mContext, String.format("errorCode = %s, errorMessage = %s", errorCode, errorMessage), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void connectionProgress(int now, int total) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // selectedIndex is set before the listener runs, so a listener that calls getOrderNo sees
        // the tapped order.
        selectedIndex = position;
        baseAdapter.notifyDataSetChanged();

        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }

        dismiss();
    }


    private BaseAdapter baseAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mOrderList.size();
        }

        @Override
        public Object getItem(int position) {
            return mOrderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Casts the Context to Activity to use its inflater, so the dialog must be built
                // with an Activity.
                convertView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.list_item_order_list, null);
                holder = new ViewHolder();
                holder.ivInquiryOrderSelect = (ImageView) convertView.findViewById(R.id.iv_inquiry_order_select);
                holder.tvInquiryOrderDate = (TextView) convertView.findViewById(R.id.tv_inquiry_order_date);
                holder.tvInquiryOrderContent = (TextView) convertView.findViewById(R.id.tv_inquiry_order_content);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ResEbookMyOrderList.Order orderData = (ResEbookMyOrderList.Order) getItem(position);

            // The else branch clears the mark on recycled rows, so only the row at selectedIndex
            // shows as selected.
            if (selectedIndex == position) {
                holder.ivInquiryOrderSelect.setSelected(true);
            }else {
                holder.ivInquiryOrderSelect.setSelected(false);
            }

            holder.tvInquiryOrderDate.setText(orderData.getOrderDate());
            holder.tvInquiryOrderContent.setText(orderData.GOODS_NM);

            return convertView;

        }

        class ViewHolder {
            ImageView ivInquiryOrderSelect;
            TextView tvInquiryOrderDate;
            TextView tvInquiryOrderContent;
        }
    };


    /**
     * Returns ORD_ID of the picked order, so call it only after onItemClick has set selectedIndex,
     * for example from the dismiss listener.
     */
    public String getOrderNo() {
        return ((ResEbookMyOrderList.Order)baseAdapter.getItem(selectedIndex)).ORD_ID;
    }
}
