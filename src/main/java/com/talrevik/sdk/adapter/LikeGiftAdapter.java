/*
 * Lists like-gift reward tiers from a GiftEventItemBean array, one row per element, showing
 * decoded title and award text, an icon and a claim button. Each entry's status sets the row's
 * look: 0 not reached, 1 claimable, 2 received with a gray icon. Only status 1 gets a click
 * listener, which sends a FacebookGiftRewards request of the like type. On success that request
 * has the hosting LikeGiftActivity reload through setGiftData, and setData swaps the array and
 * redraws.
 */
package com.talrevik.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.talrevik.R;
import com.talrevik.sdk.activity.LikeGiftActivity;
import com.talrevik.sdk.api.FacebookGiftAPITask;
import com.talrevik.sdk.center.callback.TalreVikInnerCallback;
import com.talrevik.user.bean.GiftEventItemBean;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class LikeGiftAdapter extends BaseAdapter{

	LayoutInflater inflater;

	Context context;

	GiftEventItemBean[] list;

	DisplayImageOptions options;

	/**
	 * The Context is cast to LikeGiftActivity after a successful claim, so it needs to be that
	 * activity.
	 */
	public LikeGiftAdapter(Context context, GiftEventItemBean[] infoList) {
		this.context = context;
		this.list = infoList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null array counts as zero rows.
		return list == null ? 0 : list.length;
	}

	@Override
	public Object getItem(int position) {
		return (list == null || list.length == 0) ? null : list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		// New rows are inflated and tagged with their ViewHolder; recycled rows carry theirs in
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			try {
				convertView = inflater.inflate(R.layout.talrevik_like_list_item, null);
				holder.tvLikeTitle = (TextView) convertView.findViewById(R.id.tv_like_title);
				holder.tvLikeDirection = (TextView) convertView.findViewById(R.id.tv_like_direction);
				holder.imgLike = (ImageView) convertView.findViewById(R.id.img_like);
				holder.imgLikeReach = (Button) convertView.findViewById(R.id.img_like_reach);

				convertView.setTag(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// Rows are filled only when the array has entries and the element is non-null; otherwise
		// the view is returned as it came.
		if (list != null && list.length > 0) {
			final GiftEventItemBean eventBean = list[position];
			if (eventBean != null) {
				try {
					// Texts arrive URL-encoded and are decoded as UTF-8, so "%2B10" shows as
					// "+10".
					holder.tvLikeTitle.setText(URLDecoder.decode(eventBean.getTitle(), "utf-8"));
					holder.tvLikeDirection.setText(URLDecoder.decode(eventBean.getAward(),"utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Each of the three cases sets text, background, icon and listener, so a recycled
				// row keeps nothing from its previous entry; for example, a row bound at status 1
				// and reused at status 2 loses its claim listener and turns gray.
				switch (eventBean.getStatus()) {
				case 0:// 未达成
					holder.imgLikeReach.setText(context.getString(R.string.fbevent_notreach));
					holder.imgLikeReach.setBackgroundResource(R.drawable.img_invite);
					holder.imgLike.setImageResource(R.drawable.fbevent_like_blue);
					// A recycled button may carry an earlier row's claim listener.
					holder.imgLikeReach.setOnClickListener(null);
					break;
				case 1:// 可领取
					holder.imgLikeReach.setText(context.getString(R.string.fbevent_get));
					holder.imgLikeReach.setBackgroundResource(R.drawable.img_invite);
					holder.imgLike.setImageResource(R.drawable.fbevent_like_blue);
					holder.imgLikeReach.setOnClickListener(new View.OnClickListener() {
                        //可领取状态，领取按钮点击处理
						@Override
						public void onClick(View v) {																
							// The entry captured at bind time supplies the id sent with the like
							// reward type.
							FacebookGiftAPITask.FacebookGiftRewards facebookGiftRewards = new FacebookGiftAPITask.FacebookGiftRewards(
									context, FacebookGiftAPITask.REWARD_TYPE_LIKE,
									eventBean.getId(),
									new TalreVikInnerCallback() {
										@Override
										public void success(String result) {
											((LikeGiftActivity) context).setGiftData();											
										}

										@Override
										public void fail(String errMsg) {
											
										}
									});						
							facebookGiftRewards.execute();
						}
					});
					break;
				case 2:// 已领取
					holder.imgLikeReach.setText(context.getString(R.string.fbevent_received));
					holder.imgLikeReach.setBackgroundResource(R.drawable.img_invite_sended);
					holder.imgLike.setImageResource(R.drawable.fbevent_like_gray);
					// Clearing only when a listener exists gives the same result as clearing it
					// outright.
					if (holder.imgLikeReach.hasOnClickListeners()) {// 已经领取，不做任何处理
						holder.imgLikeReach.setOnClickListener(null);
					}
					break;
				}
			}
		}
		return convertView;
	}

	/**
	 * Replaces the array and redraws; null gives an empty list.
	 */
	public void setData(GiftEventItemBean[] infoList) {
		this.list=infoList;
		this.notifyDataSetChanged();
	}
	
	class ViewHolder {
		ImageView imgLike;
		TextView tvLikeTitle;
		TextView tvLikeDirection;
		Button imgLikeReach;
	}

}
