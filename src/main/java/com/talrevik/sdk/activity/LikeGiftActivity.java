/*
 * Shows the like-event gift list and a Facebook Like button, and reports a like to the server
 * once. onCreate builds the views and fills them from the gift data held by SDKUtils. onResume
 * refills them and then reads the Like button's selected state. The first time it sees the button
 * selected, it stores an "isLiked" flag in private preferences and starts FacebookPlayerLikeTask,
 * whose success callback refreshes the list again. The event's help text is kept in direction and
 * passed to ActionDirectionActivity when the direction image is tapped.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.share.internal.LikeButton;
import com.facebook.share.widget.LikeView;
import com.inthecheesefactory.lib.fblike.widget.FBLikeView;
import com.talrevik.R;
import com.talrevik.sdk.adapter.LikeGiftAdapter;
import com.talrevik.sdk.api.FacebookGiftAPITask;
import com.talrevik.sdk.center.callback.TalreVikInnerCallback;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.user.bean.GiftListBean;
import com.talrevik.user.bean.LikeEventBean;

public class LikeGiftActivity extends Activity {
    private static final String TAG = "LikeGiftActivity";
    private ListView likeListView;
    private LinearLayout layoutList;
    private FBLikeView likeView;
    private ImageView imgDirection;
    /**
     * Help text taken from the like event in setGiftData; while it is null or empty, taps on the
     * direction image do nothing.
     */
    private String direction;
    private LikeGiftAdapter adapter;
    private LinearLayout layout_overtime;
    /**
     * Private preferences file named after this class; it holds the "isLiked" flag that keeps the
     * like report from being sent again.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("LikeGiftActivity", MODE_PRIVATE); //私有数据
        try {
            // A failed inflation is only printed, so the view lookups in initView then find
            // nothing and its own catch logs the result.
            setContentView(R.layout.talrevik_like_gift);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
        setGiftData();
    }

    private void initView() {
        try {
            // Width comes from the launching intent and defaults to WRAP_CONTENT (-2) when the
            // extra is absent.
            int width = getIntent().getIntExtra("width", ViewGroup.LayoutParams.WRAP_CONTENT);
            getIntent().getIntExtra("height", ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutList = (LinearLayout) findViewById(R.id.layout_list);
            layout_overtime = (LinearLayout) findViewById(R.id.layout_overtime);
            likeListView = (ListView) findViewById(R.id.like_listview);
            // The list box height is width / 1.875, a 15:8 shape. For example, 750 px wide gives
            // 400 px high. With the -2 default, (int)(-1.066) truncates to -1, which is
            // MATCH_PARENT.
            layoutList.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (width / 1.875)));
            likeView = (FBLikeView) findViewById(R.id.like_view);
            imgDirection = (ImageView) findViewById(R.id.img_activite_direction);
            imgDirection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(direction)) {
                        return;
                    }
                    Intent intent = new Intent(LikeGiftActivity.this, ActionDirectionActivity.class);
                    intent.putExtra("direction", direction);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            Log.d(TAG, e.getLocalizedMessage());
        }

    }

    /**
     * Called from onCreate, from every onResume and from the like task's success callback. It
     * returns early, leaving the views as they were, when there is no gift list or like event.
     */
    public void setGiftData() {
        GiftListBean model = SDKUtils.getInstance().getInfo().getGiftList();
        if (model == null) {
            return;
        }
        LikeEventBean likeEventBean = model.getLikeEvent();
        if (likeEventBean == null) {
            return;
        }
        // enabled 0 shows only the over-time panel and 1 shows only the list; any other value
        // hides both.
        layout_overtime.setVisibility(likeEventBean.getEnabled() == 0 ? View.VISIBLE : View.GONE);
        layoutList.setVisibility(likeEventBean.getEnabled() == 1 ? View.VISIBLE : View.GONE);
        // The adapter is created on the first call and reused afterwards, so later calls only swap
        // its data.
        if (adapter == null) {
            adapter = new LikeGiftAdapter(this, likeEventBean.getList());
            likeListView.setAdapter(adapter);
        } else {
            adapter.setData(likeEventBean.getList());
        }
        direction = likeEventBean.getHelp();
        // Points the Like button at the event's app URL as an Open Graph object; this is reapplied
        // on every refresh.
        likeView.getLikeView().setObjectIdAndType(likeEventBean.getAppUrl(), LikeView.ObjectType.OPEN_GRAPH);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The gift data is refreshed before the Like state is read, so the button already targets
        // the current URL.
        setGiftData();

        try {
            LikeView fbLikeView = likeView.getLikeView();

            // Takes the first child of the LikeView's first child layout as the like button, and
            // uses its selected state as "liked". If that hierarchy differs, the cast throws and
            // the catch below prints it.
            LinearLayout likeLayout = (LinearLayout) fbLikeView.getChildAt(0);
            LikeButton   fbPageButton = (LikeButton)likeLayout.getChildAt(0);

            boolean isLiked = fbPageButton.isSelected();
            if(isLiked){
                // The flag is written before the task runs and regardless of its outcome, so once
                // it is set, later resumes never send the report again.
                if(!preferences.getBoolean("isLiked",false)) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isLiked",true);
                    editor.commit();
                    FacebookGiftAPITask.FacebookPlayerLikeTask  likeGift = new FacebookGiftAPITask.
                            FacebookPlayerLikeTask(this, new TalreVikInnerCallback() {
                        @Override
                        public void success(String object) {
                            // Reloads the gift list so the view reflects the server's state after
                            // the like is accepted.
                            setGiftData();

                        }

                        @Override
                        public void fail(String errorMsg) {
                            Log.e(TAG, errorMsg);
                        }
                    });
                    likeGift.execute();
                }
            }
            Log.d(TAG,String.valueOf(isLiked));
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to FBLikeView so a Like flow started from the button can
        // complete.
        FBLikeView.onActivityResult(requestCode, resultCode, data);
    }
}
