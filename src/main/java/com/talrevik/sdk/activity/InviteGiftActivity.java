/*
 * Shows the invite-friends gift event from the shared SDK gift list: progress toward the invite
 * target, a reward list, and a link to the event's help text. Friends are invited through the
 * Facebook game request dialog, and the recipient ids are reported to the server. A successful
 * report reloads the displayed data. initFacebookInvite must run before any activity result
 * arrives, because onActivityResult hands results to the callback manager it creates.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.talrevik.R;
import com.talrevik.sdk.adapter.InviteGiftAdapter;
import com.talrevik.sdk.api.FacebookGiftAPITask;
import com.talrevik.sdk.center.callback.TalreVikInnerCallback;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.user.bean.GiftListBean;
import com.talrevik.user.bean.InviteEventBean;

public class InviteGiftActivity extends Activity {

	public static final int SAVE_INVITE_FRIENDS = 111;
	private static final String TAG = "InviteGiftActivity";
	private LinearLayout layoutList,
						layout_overtime;
	private TextView tvInviteFriends;
	private ListView inviteListView;
	private ProgressBar inviteProgressBar;
	private InviteGiftAdapter adapter;
	protected CharSequence direction;
	private ImageView imgDirection;
	
	CallbackManager callbackManager;
    GameRequestDialog requestDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.talrevik_invite_gift);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initFacebookInvite();
		initView();
		fillInviteGiftData();
	}
	
	private void initFacebookInvite(){
	    callbackManager = CallbackManager.Factory.create();
	    requestDialog = new  GameRequestDialog(this);
	    requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                String ids = "";
                // Recipient ids are joined with a trailing comma, e.g. ["11","22"] becomes
                // "11,22,".
                for(String id : result.getRequestRecipients()){
                    ids+=id +",";
                }
                Log.d(TAG, "邀请好友: " +ids);
                //提交服务器 邀请数量
                new FacebookGiftAPITask.FacebookGiftInvite(InviteGiftActivity.this, new TalreVikInnerCallback() {
                    
                    @Override
                    public void success(String result) {
                        Log.d(TAG, "发送邀请至服务器完成");
                        // The displayed data is reread after a successful report, so the counts
                        // shown update from the shared gift list.
                        fillInviteGiftData();
                    }
                    
                    @Override
                    public void fail(String result) {
                        Log.e(TAG, "发送邀请至服务器出错:" + result);
                    }
                }).execute(ids);
            }
            
            @Override
            public void onCancel() {
                Log.d(TAG, "邀请好友取消");
            }
            
            @Override
            public void onError(FacebookException e) {
                Log.d(TAG, "邀请好友出错: "+e.getLocalizedMessage());
            }
	    });
	    
	}
	private void initView() {
		// Without the extras both default to WRAP_CONTENT, which is -2.
		int width = getIntent().getIntExtra("width", LinearLayout.LayoutParams.WRAP_CONTENT);
		int height = getIntent().getIntExtra("height", LinearLayout.LayoutParams.WRAP_CONTENT);
		try {
			inviteListView = (ListView) findViewById(R.id.invite_listview);
			layout_overtime = (LinearLayout) findViewById(R.id.layout_overtime);
			layoutList = (LinearLayout) findViewById(R.id.layout_list);
			// Height is derived from width, overriding the passed height: 750 gives (int)(750 /
			// 1.875) = 400. With the default -2, -2 / 1.875 = -1.07 truncates to -1, the value of
			// MATCH_PARENT.
			height = (int) ((width + 0.0) / 1.875);//1.875的倍率计算高度
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
			layoutList.setLayoutParams(layoutParams);
			layoutList.setBackgroundColor(Color.parseColor("#FDF7EB"));
			inviteProgressBar = (ProgressBar) findViewById(R.id.invite_progressbar);
			tvInviteFriends = (TextView) findViewById(R.id.tv_invite_friends);
			imgDirection = (ImageView) findViewById(R.id.img_activite_direction);
			imgDirection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The help text is only set once fillInviteGiftData has found an invite event,
					// so earlier taps do nothing.
					if(TextUtils.isEmpty(direction)){
						return;
					}
					Intent intent = new Intent(InviteGiftActivity.this, ActionDirectionActivity.class);
					intent.putExtra("direction", InviteGiftActivity.this.direction);
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			// A failure here is logged only, leaving later views and the help listener unset.
			Log.e(TAG, e.getLocalizedMessage());
		}
	}
	
	public void fillInviteGiftData(){
		GiftListBean gifts = SDKUtils.getInstance().getInfo().getGiftList();
		if(gifts == null){
			return;
		}
		InviteEventBean inviteEvent = gifts.getInviteEvent();
		if(inviteEvent == null){
			return ;
		}
		// Enabled 0 shows the expired layout and 1 shows the list. Any other value hides both.
		layout_overtime.setVisibility(inviteEvent.getEnabled() == 0 ? View.VISIBLE : View.GONE);
		layoutList.setVisibility(inviteEvent.getEnabled() == 1 ? View.VISIBLE : View.GONE);
		// The label embeds current and maximum counts between two localized strings, e.g.
		// "(3/10)".
		tvInviteFriends.setText(getString(R.string.invite_text)+"("+inviteEvent.getInviteCurNum()+"/"+inviteEvent.getInviteMaxNum()+")"+getString(R.string.invite_friend_text));
		inviteProgressBar.setMax(inviteEvent.getInviteMaxNum());
		inviteProgressBar.setProgress(inviteEvent.getInviteCurNum());
		// The adapter is created once and then fed new data, so the list view keeps the same
		// adapter across reloads.
		if(adapter == null){
			adapter = new InviteGiftAdapter(this, inviteEvent);
			inviteListView.setAdapter(adapter);
		}else{
			adapter.setData(inviteEvent);
		}
		// When the gift list or event is null, the earlier returns keep the previous help text.
		this.direction = inviteEvent.getHelp();
	}
	
	public void onClickRequestButton(InviteEventBean inviteEvent){
	    if(inviteEvent != null){
	        GameRequestContent content = new GameRequestContent.Builder()
            .setMessage(inviteEvent.getInviteContent())
            .setTitle(inviteEvent.getInviteTitle())
            .build();
	        // The dialog's outcome arrives in the callback registered in initFacebookInvite.
	        requestDialog.show(content);
	    }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Forwards every result to Facebook's callback manager so the game request callbacks fire.
	    callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
}
