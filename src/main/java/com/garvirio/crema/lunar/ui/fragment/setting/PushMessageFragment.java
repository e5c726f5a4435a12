/*
 * Shows push messages stored by PMS in a paged list and handles marking them read and opening
 * their links. onResume rebuilds the list and the footer's more button raises currentPage; both go
 * through startInit. startInit shows a spinner dialog and, after a one-second delay posted to a
 * handler, calls setMsgList to query up to PUSH_MSG_ROW times currentPage rows and either set a
 * new adapter or swap its cursor. MessageListAdapter binds each row, marking unread ones, and rows
 * with an image expand and collapse, with the expanded message ids kept in selectList. Tapping a
 * row reports it read through ReadMsg, and a successful reply reloads the list.
 */
package com.garvirio.crema.lunar.ui.fragment.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirio.crema.lunar.common.CremaFragment;
import com.garvirio.crema.module.ui.AsyncImageView;
import com.drataro.sdk.PMS;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.api.request.ReadMsg;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.Prefs;
import com.quavolio.ebook.fourth.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessageFragment extends CremaFragment implements View.OnClickListener
{
	protected transient Context mCon = null;
    protected transient PMS mPms = null;
    protected transient Prefs mPref = null;

    private Dialog mDialog = null;
    private Cursor mMsgCursor = null;
    private MessageListAdapter mAdapter = null;

    private Button btnPrev;
    
    private LinearLayout footer;

    private ListView lvMessageList = null;
    
    /**
     * Page size; the query asks for this many rows times currentPage, e.g. 30 on page 1 and 60
     * after one more click.
     */
    public static final int PUSH_MSG_ROW = 30;
    /**
     * Starts at 1 and only grows; onResume does not reset it, so returning to the screen reloads
     * every page seen so far.
     */
    private int currentPage = 1;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.messagelist_fragment, null);
		
		mCon = getActivity();
        mPms = PMS.getInstance(mCon);
        mPref = new Prefs(mCon);
		
		btnPrev = (Button) rootView.findViewById(R.id.btn_prev);
		btnPrev.setOnClickListener(this);

		lvMessageList = (ListView) rootView.findViewById(R.id.lv_msg_list);
		
		// The footer is inflated once and added here, before setMsgList sets an adapter, which
		// older ListView versions require for footers.
		footer = (LinearLayout) inflater.inflate(R.layout.view_msg_footer, null);
		
		Button btnAddMore = (Button) footer.findViewById(R.id.btn_msg_more);
		btnAddMore.setOnClickListener(this);
		lvMessageList.addFooterView(footer);
		
		return rootView;
	}
	
	@Override
	public void onResume()
	{
		// Runs on every resume with state true, so a new adapter and cursor replace the old ones
		// each time.
		startInit(true);
		super.onResume();
	}
	
	@Override
	public void onClick(View v) 
	{
		int viewId = v.getId();
		
		if(viewId == R.id.btn_prev)
		{
			popBackStack();
		}
		else if(viewId == R.id.btn_msg_more)
		{
			// The page is raised before loading, and state false keeps the existing adapter and
			// swaps in the larger cursor.
			currentPage++;
			startInit(false);
		}
	}

	private void startInit(final Boolean state)
    {
        // Only one spinner dialog is built at a time; if building or showing it throws, mDialog
        // stays null and loading goes on without it.
        if (mDialog == null) {
            try {
                ProgressBar pro = new ProgressBar(mCon);
                mDialog = new Dialog(mCon, R.style.CustomDialog);
                mDialog.addContentView(pro, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mDialog.show();
            } catch (Exception e) {
                mDialog = null;
            }
        }

        // The new thread only posts to mHandler; the delayed runnable runs on the looper thread
        // the static handler was created on, so setMsgList and the dismiss run there about 1000 ms
        // later.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setMsgList(state);
                        if (mDialog != null) {
                            mDialog.dismiss();
                            // Reset to null so the next startInit builds a new dialog.
                            mDialog = null;
                        }
                    }
                }, 1000);
            }
        }).start();

    }

	private void setMsgList(Boolean state)
    {
    	// The row limit grows with the page, so each load asks for every row up to the current
    	// page, not only the newest page.
    	mMsgCursor = mPms.selectMsgList(1, (PUSH_MSG_ROW * currentPage));
        
    	if (state)
    	{
	        mAdapter = new MessageListAdapter(mCon, mMsgCursor, true);
	        lvMessageList.setAdapter(mAdapter);
    	}
    	else
    	{
    		// Keeps the existing adapter and replaces only its cursor.
    		mAdapter.swapCursor(mMsgCursor);
    	}
    	
    	// Fewer rows than asked for means there are no more; on page 2, 45 rows is below 60, so
    	// the more footer is removed. Nothing here adds it back, even after onResume.
    	if (mMsgCursor.getCount() < (PUSH_MSG_ROW * currentPage))
    	{
    		lvMessageList.removeFooterView(footer);
    	}
    }

    /**
     * Static handler created when the class loads; startInit posts its delayed work here.
     */
    private static final Handler mHandler = new Handler();

    /**
     * 메시지 목록
     */
    private class MessageListAdapter extends CursorAdapter
    {
        public MessageListAdapter(Context context, Cursor c, boolean autoRequery)
        {
            super(context, c, autoRequery);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {
            // The holder was attached in newView, and recycled views keep it.
            final MsgViewHolder holder = (MsgViewHolder) view.getTag();
            final Msg msg = new Msg(cursor);

            holder.llMsgMain.setTag(cursor.getPosition());
            holder.tvMsgTitle.setText(msg.pushTitle);
            holder.tvMsgContent.setText(msg.pushMsg);
            // regDate is parsed with the pattern yyyyMMddkkmmss and shown as yyyy.MM.dd.
            holder.tvMsgDate.setText(DateUtil.convertDate(msg.regDate, "yyyyMMddkkmmss", "yyyy.MM.dd"));

            // Only readYn "N" shows the new marker; any other value hides it.
            if (msg.readYn.equals("N")) {
                holder.ivNew.setVisibility(View.VISIBLE);
            } else {
                holder.ivNew.setVisibility(View.GONE);
            }
            
            // Expanded state comes from selectList, not from the view, so a recycled row shows the
            // icon and image state of its own message.
            if(selectList.contains(msg.userMsgId))
        	{
        		holder.ivIcon.setSelected(true);
        		holder.ivMsgImg.setVisibility(View.VISIBLE);
        	}
        	else
        	{
        		holder.ivIcon.setSelected(false);
        		holder.ivMsgImg.setVisibility(View.GONE);
        	}
            
            // A non-empty map1 marks a message with an image: tapping such a row expands or
            // collapses it and tapping the image opens the link, while other rows open the link at
            // once.
            if (!TextUtils.isEmpty(msg.map1))
            {
            	holder.ivIcon.setVisibility(View.VISIBLE);
            	// A cached bitmap is set directly; otherwise loadImage fetches it by the map1 url.
            	Bitmap bitmap = AsyncImageView.getHardCache(msg.map1);
                if(bitmap == null)
                {
                    holder.ivMsgImg.setIsAsyncFileLoad(false);
                    holder.ivMsgImg.loadImage(msg.map1, false);
                }
                else
                {
                    holder.ivMsgImg.setImageBitmap(bitmap);
                }

            	holder.llMsgMain.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                    	// Marking read comes first; a successful read reply reloads the list, and
                    	// rebinding takes expanded state from selectList.
                    	setReadMsg(msg);
                    	
                    	// The view is flipped directly and selectList updated to match, so both
                    	// agree until the next bind.
                    	holder.ivIcon.setSelected(!holder.ivIcon.isSelected());
                    	holder.ivMsgImg.setVisibility(holder.ivMsgImg.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    	if(selectList.contains(msg.userMsgId))
                    	{
                    		selectList.remove(msg.userMsgId);
                    	}
                    	else
                    	{
                    		selectList.add(msg.userMsgId);
                    	}
                    }
                });
            	
            	holder.ivMsgImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						moveMsgLink(msg);
					}
				});
            }
            else
            {
                holder.ivIcon.setVisibility(View.GONE);
            	holder.llMsgMain.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                    	setReadMsg(msg);
                    	moveMsgLink(msg);
                    }
                });
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.view_msg_item, parent, false);
            // A freshly inflated view has no tag yet, so a holder is built and attached for
            // bindView to reuse.
            final MsgViewHolder holder = (MsgViewHolder) view.getTag();

            if (holder == null)
            {
                final MsgViewHolder newHolder = new MsgViewHolder();
                newHolder.llMsgMain = (LinearLayout) view.findViewById(R.id.ll_msg_main);
                newHolder.tvMsgTitle = (TextView) view.findViewById(R.id.tv_msg_title);
                newHolder.tvMsgContent = (TextView) view.findViewById(R.id.tv_msg_content);
                newHolder.tvMsgDate = (TextView) view.findViewById(R.id.tv_msg_date);
                newHolder.ivNew = (ImageView) view.findViewById(R.id.iv_new);
                newHolder.ivIcon = (ImageView) view.findViewById(R.id.iv_list_icon);
                newHolder.ivMsgImg = (AsyncImageView)view.findViewById(R.id.iv_msg_img);
                
                view.setTag(newHolder);
            }
            
            return view;
        }
    }
    
    /**
     * Message ids of expanded rows; it belongs to the fragment instance, so it survives list
     * reloads.
     */
    private ArrayList<String> selectList = new ArrayList<String>();
    
    private static class MsgViewHolder
    {
    	LinearLayout llMsgMain = null;
        TextView tvMsgTitle = null;
        TextView tvMsgContent = null;
        TextView tvMsgDate = null;
        ImageView ivNew = null;
        ImageView ivIcon = null;
        
        AsyncImageView ivMsgImg = null;
    }
    
    /**
     * App Link 처리
     * 
     * @param msg 푸시 메시지 정보
     */
    private void moveMsgLink(Msg msg)
    {
        // A link opens only when it is non-null, non-empty and not the text "null"; anything else
        // shows a toast.
        if (msg.appLink != null && !TextUtils.isEmpty(msg.appLink) && !"null".equals(msg.appLink))
        {
        	// Sent as ACTION_VIEW with the parsed URI, so any app that handles that link can open
        	// it.
        	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(msg.appLink)));
        }
        else
        {
        	Toast.makeText(getActivity(), R.string.push_applink_empty, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 읽음 처리 
     * 
     * @param msg 푸시 메시지 정보
     */
    private void setReadMsg(Msg msg)
    {
        // Already-read messages skip the network call entirely.
        if (msg.readYn.equals("N"))
        {
            JSONArray reads = new JSONArray();
            // The read entry is built from msgId, not userMsgId, and sent as a one-element array.
            reads.put(PMSUtil.getReadParam(msg.msgId));

            new ReadMsg(mCon).request(reads, new APIManager.APICallback()
            {
                @Override
                public void response(String type, JSONObject responseJson)
                {
                    // Only type "000" triggers a reload; on other replies the row keeps its unread
                    // marker until the next load.
                    if ("000".equals(type))
                    {
                        //read_msg OK
                        setMsgList(false);
                    }
                }
            });
        }
    }

}
