/*
 * Full-screen picker that lays out one icon per pay channel from the SDK init parameters in a
 * three-column table, then reports the tapped channel to PaymentUtils. Each icon's view id is set
 * to its channel number, so onClick tells channels from the close button by id and passes the id
 * straight to onPaymentTypeSelected before finishing. When the channel list is null or empty, the
 * table stays empty and only close works.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.talrevik.R;
import com.talrevik.common.utils.PaymentUtils;
import com.talrevik.common.utils.ResourceUtil;
import com.talrevik.sdk.utils.SDKUtils;

public class PaymentTypeActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "PaymentTypeActivity";
    private ImageView close;
    private TableLayout payChannelTableLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.talrevik_paymenttypeactivity);

        initPlatform();
    }

    private void initPlatform() {
        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(this);

        payChannelTableLayout = (TableLayout) findViewById(R.id.payChannelTableLayout);

        // Requires SDK init to have filled the init parameters; a null or empty list adds no rows.
        int[] payChannelList = SDKUtils.getInstance().getInfo().getInitParams().getPayChannelList();
        if(payChannelList != null && payChannelList.length > 0){
            int channelCount = payChannelList.length;
            Log.d(TAG, "channel count: " + channelCount);
            TableRow tableRow = null;
            for(int i = 0; i < channelCount; i++){

                // i % 3 gives the column, and a new row starts at column 0. For example, 7
                // channels give rows of 3, 3 and 1 icons.
                int columnIndex = i % 3;
                if(columnIndex == 0){
                   tableRow = new TableRow(this);
                    TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
                    // Rows are spaced 8 dp apart; dps converts dp to pixels using the app context.
                    tableParams.bottomMargin = ResourceUtil.dps(SDKUtils.getInstance().appContext, 8);
                    tableRow.setLayoutParams(tableParams);
                    payChannelTableLayout.addView(tableRow);
                    Log.d(TAG, "add table row ");
                }

                ImageView imageView = new ImageView(this);
                // The channel number doubles as the view id, which onClick reads back as the
                // selected channel.
                imageView.setId(payChannelList[i]);

                TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                // first column of each row gets a wider left margin
                if(columnIndex == 0){
                    params.leftMargin = ResourceUtil.dps(SDKUtils.getInstance().appContext, 12);
                } else {
                    params.leftMargin = ResourceUtil.dps(SDKUtils.getInstance().appContext, 8);
                }

                imageView.setLayoutParams(params);

                // The drawable is looked up by name, e.g. channel 5 gives "com_talrevik_pay_5".
                // getIdentifier returns 0 when no such drawable exists, and the icon then stays empty.
                imageView.setImageResource(getResources().getIdentifier("com_talrevik_pay_" + payChannelList[i], "drawable", getPackageName()));
                // params is the same object already attached, so setting the 75x40 dp size and
                // calling setLayoutParams again applies it.
                params.width = ResourceUtil.dps(SDKUtils.getInstance().appContext, 75);
                params.height = ResourceUtil.dps(SDKUtils.getInstance().appContext, 40);
                imageView.setLayoutParams(params);
                imageView.setOnClickListener(this);
                // tableRow is never null here, because i = 0 always falls in column 0 and creates
                // the first row.
                tableRow.addView(imageView);
                Log.d(TAG, "add image");
            }


        }

    }

    @Override
    public void onClick(View v) {

        int channelId = v.getId();

        // Any id other than the close button's is taken as a channel number.
        if(channelId == close.getId()){
            finish();
        } else {
            PaymentUtils.getInstance().onPaymentTypeSelected(channelId);
            finish();
        }


    }


}
