/*
 * Shows a share-event gift screen: the event image, a button whose label tracks whether the reward
 * was claimed, an expired-state panel, and a help icon, all filled from the gift list held by
 * SDKUtils. onCreate binds the views. Then initImageLoader sets up image loading and a Facebook
 * ShareDialog whose callback is fed by onActivityResult. Then fillShareData copies the share event
 * into the views and into shareLinkContent. Pressing the button opens the native share dialog with
 * that content; after a reported success the code asks for the share reward unless the event
 * status is 2, and on reward success refills the screen.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.talrevik.R;
import com.talrevik.common.utils.DialogUtils;
import com.talrevik.common.utils.StringUtil;
import com.talrevik.sdk.api.FacebookGiftAPITask;
import com.talrevik.sdk.center.callback.TalreVikInnerCallback;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.user.bean.GiftListBean;
import com.talrevik.user.bean.ShareEventBean;
import com.talrevik.user.bean.ShareMessageBean;

public class ShareGiftActivity extends Activity {
	private final static String TAG = "ShareGiftActivity";
	private Button postStatusUpdateButton;
	private ImageView imgShareGift;
	/**
	 * Created in initImageLoader; onActivityResult forwards to it, so it must exist before any
	 * share result comes back.
	 */
	CallbackManager callbackManager;
	ShareDialog shareDialog;
	/**
	 * Built by fillShareData only when the share event has a share message; while it is null the
	 * share button does nothing.
	 */
	private ShareLinkContent shareLinkContent;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Help text from the share event; an empty value makes the help icon ignore clicks.
	 */
	private String direction;
	private LinearLayout layout_overtime;
	private ImageView imgDirection;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Errors while binding views are printed and swallowed, and initImageLoader and
		// fillShareData still run afterwards.
		try {

			setContentView(R.layout.talrevik_share_gift);

			postStatusUpdateButton = (Button) findViewById(R.id.img_gift_has_sended);
			postStatusUpdateButton
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							onClickPostStatusUpdate();
						}
					});

			imgShareGift = (ImageView) findViewById(R.id.img_share_gift);
			int sizeWidth = getIntent().getIntExtra("width", LinearLayout.LayoutParams.WRAP_CONTENT);
			int sizeHeigth = getIntent().getIntExtra("height", LinearLayout.LayoutParams.WRAP_CONTENT);
			// The height is the width extra divided by 1.875, so a width of 750 gives a height of
			// 400.
			imgShareGift.setLayoutParams(new LinearLayout.LayoutParams(sizeWidth, (int) (sizeWidth / 1.875)));
			imgShareGift.setBackgroundColor(Color.parseColor("#FDF7EB"));

			layout_overtime = (LinearLayout) findViewById(R.id.layout_overtime);

			imgDirection = (ImageView) findViewById(R.id.img_activite_direction);
			imgDirection.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (TextUtils.isEmpty(direction)) {
						return;
					}
					Intent intent = new Intent(ShareGiftActivity.this, ActionDirectionActivity.class);
					intent.putExtra("direction", direction);
					startActivity(intent);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Order matters: fillShareData uses imageLoader and options, which initImageLoader
		// assigns.
		initImageLoader(this);
		fillShareData();
	}

	public void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Configures the process-wide ImageLoader singleton with LIFO task order, MD5-named disk
		// cache files and one cached size per image in memory.
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.build();

		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				// An empty post id is only logged as a cancel; the toast and the reward request
				// below still run for it.
				if (StringUtil.isEmpty(result.getPostId())) {
					Log.d(TAG, "分享取消");
				} else {
					Log.d(TAG, "分享成功: " + result.getPostId());
				}
				DialogUtils.showToast(SDKUtils.getInstance().appContext,
						ShareGiftActivity.this.getString(R.string.share_complete_isRewards));

				// The gift list is read again when the callback fires, so the status check uses
				// whatever is stored at that moment.
				GiftListBean bean = SDKUtils.getInstance().getInfo().getGiftList();
				if (bean == null || bean.getShareEvent() == null) {
					return;
				}
				ShareEventBean eventBean = bean.getShareEvent();
				// 2已领取
				if (eventBean.getStatus() != 2) {
					FacebookGiftAPITask.FacebookGiftRewards rewardsTask = new FacebookGiftAPITask.FacebookGiftRewards(
							ShareGiftActivity.this, FacebookGiftAPITask.REWARD_TYPE_SHARE, eventBean
							.getShare().getId(), new TalreVikInnerCallback() {

						@Override
						public void success(String result) {
							Log.d(TAG, "领取分享奖励成功: " + result);
							DialogUtils.showToast(ShareGiftActivity.this,
									ShareGiftActivity.this.getString(R.string.share_gift_hadsend));
							// Refills the views from the stored gift list so the button label can
							// change to the claimed text.
							fillShareData();
						}

						@Override
						public void fail(String result) {
							// A failure is only logged; the button keeps its label, and the user
							// can share again.
							Log.d(TAG, "领取分享奖励出错: " + result);
						}
					});
					rewardsTask.execute();
				}

			}

			@Override
			public void onCancel() {
				Log.d(TAG, "分享取消: ");
			}

			@Override
			public void onError(FacebookException error) {
				Log.d(TAG, "分享出现错误: " + error.getLocalizedMessage());
			}
		});

	}

	/**
	 * Copies the current share event into the views, the help text and shareLinkContent, and
	 * changes nothing when there is no gift list or share event.
	 */
	private void fillShareData() {
		GiftListBean bean = SDKUtils.getInstance().getInfo().getGiftList();
		if (bean == null || bean.getShareEvent() == null) {
			return;
		}
		// Enabled 0 shows the expired panel and 1 shows the image; any other value hides both.
		layout_overtime.setVisibility(bean.getShareEvent().getEnabled() == 0 ? View.VISIBLE : View.GONE);
		imgShareGift.setVisibility(bean.getShareEvent().getEnabled() == 1 ? View.VISIBLE : View.GONE);
		ShareEventBean eventBean = bean.getShareEvent();

		imageLoader.displayImage(eventBean.getEventImageUrl(), imgShareGift, options);
		// 2已领取
		if (eventBean.getStatus() != 2) {// 可分享
			postStatusUpdateButton.setBackgroundResource(R.drawable.gift_immediate_share);
			postStatusUpdateButton.setText(getString(R.string.share_gift_send));
		} else {
			postStatusUpdateButton.setBackgroundResource(R.drawable.gift_immediate_share);
			postStatusUpdateButton.setText(getString(R.string.fbevent_received));
		}

		direction = eventBean.getHelp();

		ShareMessageBean messageBean = eventBean.getShare();
		if (messageBean != null) {
			// Replaces any earlier content, so a refill after a reward keeps the dialog's content
			// in step with the stored event.
			shareLinkContent = new ShareLinkContent.Builder()
					.setContentTitle(messageBean.getTitle()).setContentDescription(messageBean.getDescription())
					.setContentUrl(Uri.parse(messageBean.getContentUrl()))
					.setImageUrl(Uri.parse(messageBean.getImageUrl())).build();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the Facebook result to callbackManager, which passes it on to the callback
		// registered on shareDialog.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	private void onClickPostStatusUpdate() {
		// Shares only in the native app mode, and does nothing when link content can't be shown or
		// no content was built.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			if (shareLinkContent != null) {
				shareDialog.show(shareLinkContent, ShareDialog.Mode.NATIVE);
			}
		}
	}

}
