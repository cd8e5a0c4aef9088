/*
 * Shows a help text passed in the launching intent under the "direction" extra, rendered as HTML
 * inside a scroll view. The scroll view is sized once the window has focus, because only then do
 * the enclosing layout and header report real measured sizes.
 */
package com.talrevik.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrevik.R;

public class ActionDirectionActivity extends Activity{

	private TextView tvDirection,
						tv1;
	private RelativeLayout directionLayout;
	private Button btnCancel;
	private ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A layout inflation failure is only logged, so initView then runs against whatever
			// views exist.
			setContentView(R.layout.talrevik_gift_direction);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
	}
	
	private void initView(){
		try {
			tvDirection = (TextView) findViewById(R.id.tv_direction);
			directionLayout = (RelativeLayout) findViewById(R.id.direction_layout);
			btnCancel = (Button) findViewById(R.id.btn_cancel);
			// The cancel button only finishes this screen and returns to the activity that started
			// it.
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			tv1 = (TextView) findViewById(R.id.tv1);
			scrollView = (ScrollView) findViewById(R.id.scroll_show_direction);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// This runs on every focus gain, so the scroll view is resized and the text is set again
		// each time the window regains focus.
		if(hasFocus){
			try {
				// Width is the container's width less 20 pixels, and height is what remains below
				// tv1. For example, a 600x800 container with a 100-pixel-high tv1 gives a 580x700
				// scroll view.
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(directionLayout.getWidth() - 20, directionLayout.getHeight() - tv1.getHeight());
				param.addRule(RelativeLayout.BELOW, R.id.tv1);
				scrollView.setLayoutParams(param);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The text is set even if the resize above threw. A null or empty extra leaves the
			// text view as inflated.
			String direction = getIntent().getStringExtra("direction");
			if(!TextUtils.isEmpty(direction)){
				tvDirection.setText(Html.fromHtml(direction));
			}
		}
	}

}
