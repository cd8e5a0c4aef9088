/*
 * Runs one Google Play in-app purchase for the product in the "payArgs" intent extra, through an
 * InAppBilling helper that reports back via the listener methods. A successful purchase is stored
 * and then confirmed with the server through the SDK's payment callback. Cancellation, a failure
 * or an item that is not owned report failure to that callback and close the screen.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.talrevik.common.utils.DialogUtils;
import com.talrevik.common.utils.InAppBilling;
import com.talrevik.common.utils.InAppBillingUtil;
import com.talrevik.common.utils.PaymentUtils;
import com.talrevik.common.utils.StringUtil;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.utils.SDKUtils;
import com.talrevik.user.bean.RCPaymentParams;

public class InAppBillingActivity extends Activity  implements InAppBilling.InAppBillingListener{

    private static final String TAG = "InAppBillingActivity";
	
	private static final int PURCHASE_REQUEST_CODE = 1;


	private InAppBilling inAppBilling;
	
	private RCPaymentParams payArgs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//支付参数
		payArgs = (RCPaymentParams) getIntent().getSerializableExtra("payArgs");
		if(payArgs == null ){
		    Log.e(TAG, "参数错误! 请传入productid 等参数");
		    // finish() does not stop this method, so the return is needed to avoid reading the
		    // null payArgs below.
		    finish();
		    onCallback(false, "intent args not found");
		    return ;
		}
		
		// The billing key comes from the SDK init parameters, so the SDK must be initialised
		// before this screen starts.
		String googleKey = SDKUtils.getInstance().getInfo().getInitParams().getGoogleKey();
		
		if(inAppBilling == null){
		    inAppBilling = new InAppBilling(this, this, googleKey, PURCHASE_REQUEST_CODE);
		}
		inAppBilling.startServiceConnection("inapp", payArgs.getGameGoodsId(), false);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only the purchase request code goes to the billing helper. Other results take the normal
	    // activity path.
	    if(inAppBilling != null && requestCode == PURCHASE_REQUEST_CODE){
	        inAppBilling.onActivityResult(resultCode, data);
	    }else{
            super.onActivityResult(requestCode, resultCode, data);
	    }
	}
	
	@Override
	public void inAppBillingBuySuccsess(String signature, String purchase) {
	   Log.d(TAG, "购买成功 启动消耗! signature:"+signature + "  purchaseData:" +purchase);
	   if(StringUtil.isEmpty(purchase) || StringUtil.isEmpty(signature)){
	       // With empty purchase data or signature the screen just closes, disposing the helper,
	       // and no pay callback is made from here.
	       onBackPressed();
	   }else{
	       payArgs.setPurchaseData(purchase);
	       payArgs.setPurchaseCode(signature);
	       //存入记录
	       InAppBillingUtil.getInstance().addPurchaseData(payArgs);
	       //确认订单
	       SDKAPITasks.ConfirmOrderTask orderTask = new SDKAPITasks.ConfirmOrderTask(this, payArgs , PaymentUtils.getInstance().getCallback());
	       // The activity stays open here, and the order result is delivered to the payment
	       // callback passed to the task.
	       orderTask.execute();
	   }
	}
	
	@Override
	public void inAppBillingItemAlreadyOwned() {
	   Log.e(TAG, "道具已存在 启动消耗:"+ payArgs.getGameGoodsId());
	    // Restarts the connection for the same product with the last flag set to true. After
	    // inAppBillingConsumeSuccsess it restarts with false, which starts the purchase again.
	    inAppBilling.startServiceConnection("inapp", payArgs.getGameGoodsId(), true);
	}
	
	@Override
	public void inAppBillingCanceled() {
	    Log.i(TAG, "支付取消!");
	    onCallback(false, "pay cancel");
	    onBackPressed();
	}
	
	@Override
	public void inAppBillingConsumeSuccsess() {
	    Log.i(TAG, "消耗成功 启动订单确认流程");
	    inAppBilling.startServiceConnection("inapp", payArgs.getGameGoodsId(), false);
	    
	}
	
	@Override
	public void inAppBillingItemNotOwned() {
	    Log.i(TAG, "道具不存在");
	    onCallback(false, "inAppBillingItemNotOwned");
	    onBackPressed();
	   
	}
	
	@Override
	public void inAppBillingFailure(String message) {
	    Log.i(TAG, "支付失败" + message);
	    DialogUtils.showToast(this, message);
	    onCallback(false, message);
	    onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
	    // Overridden without calling super, so every close path disposes the billing helper before
	    // finishing.
	    if(inAppBilling != null){
	        inAppBilling.dispose();
	    }
	    finish();
	}
	
	private void onCallback(boolean success, String resultStr){
	    // With no payment callback registered, results are silently dropped.
	    if(PaymentUtils.getInstance().getCallback() != null){
            if(success){
                PaymentUtils.getInstance().getCallback().paySucess(resultStr);
            }else{
                PaymentUtils.getInstance().getCallback().payFail(resultStr);
            }
        }
	}
}
