/*
 * Hosts three gift tabs (like, share, invite) as child activities whose decor views are embedded
 * into one container through the ActivityGroup's LocalActivityManager. On first window focus it
 * measures the title bar, starts the like tab as the default, and keeps the measured size for
 * later tabs. Each tab click swaps the three button backgrounds and replaces the container's
 * content with the chosen child. Badge icons marking new events are refreshed from the shared SDK
 * gift list on create and on every resume.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.talrevik.R;
import com.talrevik.sdk.api.FacebookGiftAPITask;
import com.talrevik.sdk.center.callback.TalreVikInnerCallback;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.user.bean.GiftListBean;
import com.talrevik.user.bean.InviteEventBean;
import com.talrevik.user.bean.LikeEventBean;
import com.talrevik.user.bean.ShareEventBean;

public class GiftActivity extends ActivityGroup {

	private static final String TAG = "GiftActivity";
	private LocalActivityManager manager;
	private RelativeLayout btnLike,
							btnShare,
							btnInvite;
	private LinearLayout giftLayout,
						  giftTitle;
	private Button btnCancel;
	private ImageView imgNewLike,
					  imgNewShare,
					  imgNewInvite;
	/**
	 * Set after the first focused layout pass, so the default tab and layout rules are applied
	 * only once per instance.
	 */
	private boolean isRuning;
	
	/**
	 * Measured from the title bar on first focus and passed to the share and invite tabs. Both
	 * stay 0 until that happens.
	 */
	private int width, height;
	private ProgressDialog pdialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// It is dismissed at the end of onCreate, so it covers only the synchronous setup.
		pdialog = ProgressDialog.show(this, "", getString(R.string.com_talrevik_loading_text), true);
		pdialog.setCancelable(false);
		// Max and style are changed after show(), on a dialog created as indeterminate.
		pdialog.setMax(100);
		pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		try {
			setContentView(R.layout.talrevik_activity_gift);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The image loader must be configured before the child tabs are created, since they run
		// inside this activity's lifetime.
		initImageLoader(this);
		initView();
		fillGiftData();
		pdialog.dismiss();
		
	}
	
	private void initView(){
		try {
			imgNewLike = (ImageView) findViewById(R.id.img_new_like);
			imgNewShare = (ImageView) findViewById(R.id.img_new_share);
			imgNewInvite = (ImageView) findViewById(R.id.img_new_invite);
			giftTitle = (LinearLayout) findViewById(R.id.gift_title);
			giftLayout = (LinearLayout) findViewById(R.id.gift_layout);
			btnLike = (RelativeLayout) findViewById(R.id.btn_like);
			btnShare = (RelativeLayout) findViewById(R.id.btn_share);
			btnInvite = (RelativeLayout) findViewById(R.id.btn_invite);
			btnCancel = (Button) findViewById(R.id.btn_cancel);
			// Each tab listener follows the same order: highlight its own background, reset the
			// other two, start the child under a fixed id, then clear the container and add the
			// child's decor view.
			btnLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						btnLike.setBackgroundResource(R.drawable.like_gift_click);
						btnShare.setBackgroundResource(R.drawable.share_gift_normal);
						btnInvite.setBackgroundResource(R.drawable.invite_gift_normal);
						manager = getLocalActivityManager();
						Intent intent = new Intent(GiftActivity.this, LikeGiftActivity.class);
						// The "like" id is the same one used for the default tab in
						// onWindowFocusChanged.
						Window subActivity = manager.startActivity("like", intent);
						View view = subActivity.getDecorView();
						giftLayout.removeAllViews();
						giftLayout.addView(view);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			btnShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						btnLike.setBackgroundResource(R.drawable.like_gift_normal);
						btnShare.setBackgroundResource(R.drawable.share_gift_click);
						btnInvite.setBackgroundResource(R.drawable.invite_gift_normal);
						manager = getLocalActivityManager();
						Intent intent = new Intent(GiftActivity.this, ShareGiftActivity.class);
						// Passes the title bar size so the child can size its content to match.
						intent.putExtra("width", width);
						intent.putExtra("height", height);
						Window subActivity = manager.startActivity("share", intent);
						View view = subActivity.getDecorView();
						giftLayout.removeAllViews();
						giftLayout.addView(view);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			btnInvite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						btnLike.setBackgroundResource(R.drawable.like_gift_normal);
						btnShare.setBackgroundResource(R.drawable.share_gift_normal);
						btnInvite.setBackgroundResource(R.drawable.invite_gift_click);
						manager = getLocalActivityManager();
						Intent intent = new Intent(GiftActivity.this, InviteGiftActivity.class);
						intent.putExtra("width", width);
						intent.putExtra("height", height);
						Window subActivity = manager.startActivity("invite", intent);
						View view = subActivity.getDecorView();
						giftLayout.removeAllViews();
						giftLayout.addView(view);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} catch (Exception e) {
			// Any failure while looking up or wiring views is printed and swallowed, which leaves
			// later listeners unset.
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Configures the process-wide ImageLoader singleton. Worker threads run at NORM_PRIORITY - 2,
	 * that is 5 - 2 = 3. The newest requests are served first (LIFO), disk-cache files are named
	 * by MD5, and only one size of each image is kept in memory.
	 */
	public void initImageLoader(Context context){
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.writeDebugLogs()
			.build();
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Shows each badge only when its event's isNew equals 1. A null gift list or a null event
	 * leaves that badge as it was.
	 */
	public void fillGiftData(){
		GiftListBean gifts = SDKUtils.getInstance().getInfo().getGiftList();
		if(gifts == null){
			return;
		}
		LikeEventBean likeEvent = gifts.getLikeEvent();
		if(likeEvent != null){
			imgNewLike.setVisibility(likeEvent.getIsNew() == 1 ? View.VISIBLE : View.GONE);
		}
		ShareEventBean shareEvent = gifts.getShareEvent();
		if(shareEvent != null){
			imgNewShare.setVisibility(shareEvent.getIsNew() == 1 ? View.VISIBLE : View.GONE);
		}
		InviteEventBean inviteEvent = gifts.getInviteEvent();
		if(inviteEvent != null){
			imgNewInvite.setVisibility(inviteEvent.getIsNew() == 1 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Gift info is fetched first. The gift screen opens only on success, and a failure is only
	 * logged. The transition is set after the activity is started, so that it applies.
	 */
	public static void startForGift(final Activity activity){
		// The task runs with the SDK application context. The caller's activity is captured only
		// to start this screen from the success callback.
		FacebookGiftAPITask.FacebookGiftInfo giftInfo = new FacebookGiftAPITask.FacebookGiftInfo(SDKUtils.getInstance().appContext, new TalreVikInnerCallback() {
			
			@Override
			public void success(String result) {
				Intent intent = new Intent(activity, GiftActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
			
			@Override
			public void fail(String result) {
				if(result != null){
					Log.e(TAG, result);
				}
			}
		});
		// The call returns at once; the screen opens later from the callback.
		giftInfo.execute();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Later focus changes, such as returning from the help screen, must not restart the
		// default tab or reset the layout.
		if(isRuning){
			return;
		}
		if(hasFocus){
			width = giftTitle.getWidth();
			height = giftTitle.getHeight();
			manager = getLocalActivityManager();
			Intent intent = new Intent();
			intent.setClass(this, LikeGiftActivity.class);
			// These read the title bar again, giving the same values as width and height just
			// stored.
			intent.putExtra("width", giftTitle.getWidth());
			intent.putExtra("height", giftTitle.getHeight());
			Window subActivity = manager.startActivity("like", intent);
			View view = subActivity.getDecorView();
			giftLayout.removeAllViews();
			giftLayout.addView(view);
			try {
				// The container is laid out under the title bar with the same left and right
				// edges, so child content is as wide as the title.
				RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParam.addRule(RelativeLayout.BELOW, R.id.gift_title);
				layoutParam.addRule(RelativeLayout.ALIGN_LEFT, R.id.gift_title);
				layoutParam.addRule(RelativeLayout.ALIGN_RIGHT, R.id.gift_title);
				layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				giftLayout.setLayoutParams(layoutParam);
			} catch (Exception e) {
				e.printStackTrace();
			}
			isRuning = true;
		}
			
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resuming, for example after a child reported an event, rereads isNew so the badges match
		// the latest gift list.
		fillGiftData();
	}
	
	/**
	 * Each non-empty extra among "new_share", "new_invite" and "new_like" shows its badge. The
	 * receiver only ever makes badges visible and never hides them.
	 */
	class GiftReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("new_share");
			if(!TextUtils.isEmpty(type)){
				imgNewShare.setVisibility(View.VISIBLE);
			}
			type = intent.getStringExtra("new_invite");
			if(!TextUtils.isEmpty(type)){
				imgNewInvite.setVisibility(View.VISIBLE);
			}
			type = intent.getStringExtra("new_like");
			if(!TextUtils.isEmpty(type)){
				imgNewLike.setVisibility(View.VISIBLE);
			}
		}
	}
	
}
