/*
 * Lists invite reward tiers from an InviteEventBean, one row per entry in its list array, each
 * with a title, award text and an action button. The button's label and background follow the
 * entry's status: 0 invite, 1 claim, 2 already claimed. On a tap the status is checked again: 0
 * hands the whole bean to the hosting InviteGiftActivity to send invites, and 1 starts a
 * FacebookGiftRewards request whose success makes the activity refill its data. setData swaps the
 * bean and redraws.
 */
package com.talrevik.sdk.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevik.R;
import com.talrevik.sdk.activity.InviteGiftActivity;
import com.talrevik.sdk.api.FacebookGiftAPITask;
import com.talrevik.sdk.center.callback.TalreVikInnerCallback;
import com.talrevik.user.bean.InviteEventBean;
import com.talrevik.user.bean.InviteEventItemBean;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class InviteGiftAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private InviteEventBean inviteBean;

	private Activity context;

	/**
	 * The Activity has to be an InviteGiftActivity, because clicks cast it to that type.
	 */
	public InviteGiftAdapter(Activity context,InviteEventBean inviteBean) {
		this.context = context;
		this.inviteBean = inviteBean;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		int count;
		// A null bean or an empty array gives zero rows.
		if (inviteBean == null||inviteBean.getList().length== 0) {
			count = 0;
		} else {
			count = inviteBean.getList().length;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		final InviteEventItemBean item;
		if (inviteBean == null||inviteBean.getList().length == 0) {
			item = null;
		} else {
			item = inviteBean.getList()[position];
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = null;
		// Only fresh rows are inflated and given a ViewHolder tag; recycled rows reuse the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			try {
				view = inflater.inflate(R.layout.talrevik_invite_list_item,
						null);
				holder.imgInviteItem = (ImageView) view
						.findViewById(R.id.img_invite_item);
				holder.tvPeopleCount = (TextView) view
						.findViewById(R.id.tv_people_count);
				holder.tvInviteComtent = (TextView) view
						.findViewById(R.id.tv_invite_comtent);
				holder.imgInvite = (Button) view
						.findViewById(R.id.img_invite);

				view.setTag(holder);
			} catch (Exception e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
			}
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		try {
			final InviteEventItemBean itemBean = inviteBean.getList()[position];

			// Title and award arrive URL-encoded, so they are decoded as UTF-8; for example a
			// title of "5%20friends" shows as "5 friends".
			holder.tvPeopleCount.setText(URLDecoder.decode(
					itemBean.getTitle(), "utf-8"));
			holder.tvInviteComtent.setText(URLDecoder
					.decode(itemBean.getAward(), "utf-8"));
			holder.imgInviteItem.setImageResource(R.drawable.haoyou);
			// A status other than 0, 1 or 2 leaves the button's look as it was, which on a
			// recycled row belongs to the previous entry.
			switch (itemBean.getStatus()) {
			case 0:
				holder.imgInvite.setBackgroundResource(R.drawable.img_invite);
				holder.imgInvite.setText(context.getString(R.string.invite_peo_send));
				break;
			case 1:
				holder.imgInvite.setBackgroundResource(R.drawable.img_invite);				
				holder.imgInvite.setText(context.getString(R.string.fbevent_get));
				break;
			case 2:
				holder.imgInvite
						.setBackgroundResource(R.drawable.img_invite_sended);
				holder.imgInvite.setText(context.getString(R.string.invite_peo_hadsend));
				break;
			}

			// Each bind sets a new listener, which replaces the one left from the row's previous
			// entry.
			holder.imgInvite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The status is read at tap time from the entry captured for this row.
					switch (itemBean.getStatus()) {
					case 0:// 邀请
						showInviteDialog();
						break;
					case 1:// 领取奖励
						// Claims the reward for this entry's id; on success fillInviteGiftData is
						// called on the activity, and failures are only logged.
						new FacebookGiftAPITask.FacebookGiftRewards(context,
								FacebookGiftAPITask.REWARD_TYPE_INVITE,
								itemBean.getId(), new TalreVikInnerCallback() {

									@Override
									public void success(String result) {
										((InviteGiftActivity)context).fillInviteGiftData();
									}

									@Override
									public void fail(String errMsg) {
										Log.e("RCSDK", "更新数据出现异常: " + errMsg);
									}
								}).execute();
						break;
					case 2:// 已领取
							// 已经领取，不做任何处理
						break;
					}
				}
			});

		} catch (UnsupportedEncodingException e) {
			Log.e("RCSDK", e.getLocalizedMessage());
		} catch (Exception e) {
			Log.e("RCSDK", e.getLocalizedMessage());
		}

		return view;
	}

	/**
	 * The call is skipped when no bean or no context is held.
	 */
	public void showInviteDialog() {
		if (inviteBean != null && context != null) {
			((InviteGiftActivity) context)
					.onClickRequestButton(inviteBean);
		}
	}

	/**
	 * Replaces the bean and triggers a redraw; passing null empties the list.
	 */
	public void setData(InviteEventBean inviteBean) {
		this.inviteBean = inviteBean;
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView imgInviteItem;
		TextView tvPeopleCount;
		TextView tvInviteComtent;
		Button imgInvite;
	}

}
