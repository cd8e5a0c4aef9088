/*
 * Shows the accounts held by the UserDataUtil singleton as list rows, asking it for the count and
 * each row on every call instead of keeping its own copy. getView writes each user's display name
 * and paints the row of the user whose id matches getCurUid light gray, and every other row white.
 * refreshData records a chosen index, makes that user current and asks the list to redraw, so the
 * gray highlight moves to that row.
 */
package com.talrevik.sdk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevik.R;
import com.talrevik.common.utils.UserDataUtil;
import com.talrevik.user.bean.User;

public class AccountListAdapter extends BaseAdapter{

	private static final String TAG = "AccountListAdapter";

	/**
	 * Index last passed to refreshData; starts at 0.
	 */
	public int selectedIndex = 0;

	public Context context ;

	public LayoutInflater inflater;

	public AccountListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return UserDataUtil.getInstance().getUserList().size();
	}

	@Override
	public Object getItem(int position) {
		// With no users, null is returned without calling getUserByIndex.
		if(getCount() > 0){
			return UserDataUtil.getInstance().getUserByIndex(position);
		}
		return null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when there is none to recycle; a recycled row brings its
        // ViewHolder in its tag.
        if (convertView == null) {
        	holder = new ViewHolder();
            try{
            	convertView = inflater.inflate(R.layout.talrevik_account_list_item, null);
            	holder.userHeadImg = (ImageView)convertView.findViewById(R.id.curaccountuserhead);
            	holder.accountNameTxt = (TextView)convertView.findViewById(R.id.curaccountname);
                convertView.setTag(holder);
            }catch(Exception ex){
                Log.e(TAG, ex.getLocalizedMessage());
            }
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        User user = UserDataUtil.getInstance().getUserByIndex(position);
        if(user != null){
        	try {
        		holder.accountNameTxt.setText(user.getShowName());
			} catch (Exception e) {
				Log.e(TAG, e.getLocalizedMessage());
			}

			// highlight the currently logged-in user
			if(user.getUserId().equals(UserDataUtil.getInstance().getCurUid())){
				convertView.setBackgroundColor(Color.LTGRAY);
			}else{
				// White is set explicitly because a recycled row may still be gray from the
				// current user it showed before.
				convertView.setBackgroundColor(Color.WHITE);
			}
        }
        return convertView;
    }

	/**
	 * When no user exists at the index, only the index is stored; otherwise that user becomes
	 * current and notifyDataSetChanged makes getView repaint the visible rows against the new
	 * current id.
	 */
	public void refreshData(int index){
		Log.i(TAG, "刷新数据：" + index);
		this.selectedIndex = index;
		User user = UserDataUtil.getInstance().getUserByIndex(index);
		Log.i(TAG, "选中用户：" + (user != null ? user.getUserId() : null));
		if(user != null){
			UserDataUtil.getInstance().setCurUser(user);
			this.notifyDataSetChanged();
		}
	}

	class ViewHolder{
		ImageView userHeadImg;
		TextView accountNameTxt;
	}

	public interface IOnItemSelectListener{
        public void onItemClick(int pos);
    }
}
