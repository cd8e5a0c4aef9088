/*
 * Builds and controls a floating assistant ball with menu entries for account, record and, when
 * the init params carry a website, website. The constructor fills two index-aligned lists of names
 * and icon resource IDs, then turns each pair into a FloatItem. show() builds the FloatLogoMenu
 * from those items the first time it is called, and the menu's click listener picks an action by
 * item position. hide() and destroy() act only after show() has created the menu.
 */
package com.talrevik.sdk.assitive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.talrevik.R;
import com.talrevik.common.utils.DataUtil;
import com.talrevik.common.utils.StringUtil;
import com.talrevik.sdk.activity.LoginUserActivity;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.utils.SDKUtils;
import com.yw.game.floatmenu.FloatItem;
import com.yw.game.floatmenu.FloatLogoMenu;
import com.yw.game.floatmenu.FloatMenuView;

import java.util.ArrayList;

public class FloatBall {

    private FloatLogoMenu floatLogoMenu;
    /**
     * Menu entries in display order; an entry's index here is the location value that the click
     * listener later receives.
     */
    private ArrayList<FloatItem> floatItems = new ArrayList<>();
    private ArrayList<String> menuNames = new ArrayList<>();
    /**
     * Raw list holding Integer drawable IDs, kept index-aligned with menuNames; the Integer cast
     * in the constructor loop depends on that.
     */
    private ArrayList menuIcons = new ArrayList();
    private Activity activity;

    public  FloatBall(Activity activity){
        this.activity = activity;
        menuNames.add(activity.getString(R.string.RCSDK_Account));
        menuIcons.add(R.drawable.com_talrevik_assitive_account_cl);
        menuNames.add(activity.getString(R.string.RCSDK_Record));
        menuIcons.add(R.drawable.com_talrevik_assitive_point_gift_cl);
        // The website entry is added only when the configured website is non-empty, so the menu
        // holds either two or three items.
        if(!StringUtil.isEmpty(SDKUtils.getInstance().getInfo().getInitParams().getWebsite())) {
            menuNames.add(activity.getString(R.string.RCSDK_Website));
            menuIcons.add(R.drawable.com_talrevik_assitive_service_cl);
        }
        // Pairs names and icons by index; with a website set, the items are 0 account, 1 record, 2
        // website.
        for(int i = 0;i < menuNames.size();i++){
            floatItems.add(new FloatItem(menuNames.get(i), 0x99000000, 0x99000000,
                    BitmapFactory.decodeResource(SDKUtils.getInstance().appContext.getResources(), (Integer)menuIcons.get(i))));
        }


    }

    /**
     * Builds the menu once from floatItems and the activity given to the constructor; later calls
     * leave the existing menu untouched.
     */
    private void init(){
        if(floatLogoMenu == null) {
            floatLogoMenu = new FloatLogoMenu.Builder()
                    .withActivity(activity)
                    .logo(BitmapFactory.decodeResource(SDKUtils.getInstance().appContext.getResources(), R.drawable.com_talrevik_assitive_point))
                    .drawCicleMenuBg(true)
                    .backMenuColor(0xFFE4E3E1)
                    .setBgDrawable(SDKUtils.getInstance().appContext.getResources().getDrawable(R.drawable.talrevik_float_menu_bg))
                    .setFloatItems(floatItems).defaultLocation(0)
                    .drawRedPointNum(false).showWithListener(new FloatMenuView.OnMenuClickListener() {
                        @Override
                        public void onItemClick(int location, String name) {
                            // Locations follow the order of floatItems: 0 opens the account
                            // screen, 1 runs the order-list task, and 2 opens the website, an
                            // entry that exists only when the constructor added it.
                            if(location == 0){
                                Intent intent = new Intent(SDKUtils.getInstance().appContext, LoginUserActivity.class);
                                intent.putExtra("fromeAssitive", "fromeAssitive");
                                SDKUtils.getInstance().appContext.startActivity(intent);
                                // appContext must be an Activity here, since the slide transition
                                // is set on it right after the account screen starts.
                                SDKUtils.getInstance().appContext.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                            }else if(location == 1){
                                SDKAPITasks.OrderListWebViewTask task = new SDKAPITasks.OrderListWebViewTask();
                                task.execute();
                            }else if(location == 2){
                                DataUtil.openUrl(SDKUtils.getInstance().appContext, SDKUtils.getInstance().getInfo().getInitParams().getWebsite());
                            }
                        }
                        @Override
                        public void dismiss() {

                        }
                    });
        }
    }

    /**
     * Creates the menu on the first call, then shows it on this and every later call.
     */
    public  void show(){
        if(floatLogoMenu == null) {
            init();
        }
        if(floatLogoMenu != null) {
            floatLogoMenu.show();
        }
    }

    /**
     * Does nothing before the first show(), because the menu does not exist yet.
     */
    public  void hide(){
        if(floatLogoMenu != null) {
            floatLogoMenu.hide();
        }
    }

    public  void destroy(){
        if(floatLogoMenu != null) {
            floatLogoMenu.destoryFloat();
        }
    }

}
