/*
 * Shows a push message, passed as a JSON string in the MSG intent extra, in a chat-style popup and
 * lets the user send one short reply. initLayout parses the message once. Its CATEGORY picks the
 * header text and, on send, the reply path: MGR_USER_QUE replies go out as an OkHttp form post,
 * and CC_QUE_MSG replies go through HttpRequest under net id 2040. The click listeners capture the
 * parsed JSON, LINE and the sender's phone number, which are set before the listeners are
 * registered. The popup closes on cancel, on a setup parse error, and after any send whose text
 * passes the length check.
 */
package com.renbevan.safetykeeper.gcm;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import app.base.BaseActivity;

import com.renbevan.safetykeeper.R;

import app.dialog.DisplayStrings;
import app.dialog.Logger;

import androidx.core.graphics.Insets;

import java.io.IOException;
import java.util.Hashtable;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.FormBody;

import app.net.HttpRequest;
import app.net.NetManager;
import app.net.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;

import app.net.HttpResponse;

import app.sollaria.ActivityHelper;
import app.sollaria.LogManager;
import app.sollaria.TrainNameFormatter;

public class PushMsgPopupActivity extends BaseActivity {

    public final String tag = getClass().getSimpleName();
	/**
	 * Assigned in initLayout and assigned again on each panel touch, so it always refers to the
	 * layout's reply EditText.
	 */
	public EditText inputText;
    /**
     * Assigned in initLayout before the touch listener that scrolls it is registered.
     */
    public ScrollView scrollView = null;
    /**
     * This listener only logs. In the else branch the logged result is always false, because that
     * branch runs only when isSuccess() is false.
     */
    public final ResponseListener responseListener = new ResponseListener() {
        @Override
        public void onResponse(String netId, HttpResponse response) {
            Logger.info("POPUP", "@@ NET_ID : " + netId + ", RECEIVE : " + response.toString());
            StringBuilder builder = new StringBuilder();
            boolean result;
            if (response.isSuccess()) {
                builder.append("@@ [").append(netId).append("]isHttpPostSuccess : ");
                result = response.isValid();
            } else {
                builder.append("@@ [").append(netId).append("]checkNetworkSuccess : ");
                result = response.isSuccess();
            }
            Logger.info("POPUP", builder.append(result).toString());
        }
    };
    
	/**
	 * The layout id is handed to BaseActivity, which takes care of inflating it.
	 */
	public PushMsgPopupActivity() {
		super(R.layout.popupview_chat_layout);
	}

    @Override
    public void initLayout(Bundle savedInstanceState) {

        View root = findViewById(R.id.root_chat);
        // Pads the root by the system bar and display cutout insets so the popup content is not
        // drawn under them.
        ViewCompat.setOnApplyWindowInsetsListener(root, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                int type = WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout();
                Insets f = insets.getInsets(type);

                // 시스템 bar만큼 여백 추가
                v.setPadding(f.left, f.top, f.right, f.bottom);
                // Returning CONSUMED stops the insets from being passed on to child views, so they
                // are not padded a second time.
                return WindowInsetsCompat.CONSUMED;
            }
        });

        if (Build.VERSION.SDK_INT >= 35) { // android 15
            WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                // Passing the same flag as both value and mask turns on that one appearance and
                // leaves the other appearance bits as they are.
                insetsController.setSystemBarsAppearance(
                        0x00000008, /* APPEARANCE_LIGHT_STATUS_BARS */
                        0x00000008 /* APPEARANCE_LIGHT_STATUS_BARS */
                );
            }
        }

		// Keeps the soft keyboard closed when the popup first opens; it appears only once the user
		// taps the input field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		try {
			Logger.info("GCM","@@ PUSH MSG : "+getIntent().getStringExtra("MSG"));
			
			scrollView = (ScrollView)findViewById(R.id.scr_view);
			// Any JSONException from here on skips the rest of the setup, including a missing
			// LINE, and closes the popup.
			final JSONObject pushMsg = new JSONObject(getIntent().getStringExtra("MSG"));
			// A one-element array because a value captured by the send listener must be
			// effectively final while being set conditionally. It stays null unless CATEGORY is
			// MGR_USER_QUE.
			final String[] phoneNum = new String[1];
			final String line = pushMsg.getString("LINE");
			new ActivityHelper(this.getApplicationContext()).notifyPushReceived();

			// Only these two categories fill in the header and body. Any other category leaves the
			// layout's own text but still wires up the reply controls.
			if(!pushMsg.isNull("CATEGORY")){
				if(pushMsg.getString("CATEGORY").equals("MGR_USER_QUE")){
					phoneNum[0] = pushMsg.getString("PUSH_FROM_TEL");
					TextView tv = (TextView)findViewById(R.id.popup_chat_manager_name_text);
					// The header is the app label, a space, then the display label for the line.
					tv.setText(getString(R.string.push_name_safekepper)+" "+ (line != null ? DisplayStrings.lineLabel(this, line) : ""));
					((TextView)findViewById(R.id.popup_chat_manager_text)).setText(TrainNameFormatter.format(pushMsg.getString("CONTENT")));
				}else if(pushMsg.getString("CATEGORY").equals("CC_QUE_MSG")){
					((TextView)findViewById(R.id.popup_chat_manager_name_text)).setText(getString(R.string.push_name_situation));
					((TextView)findViewById(R.id.popup_chat_manager_text)).setText(TrainNameFormatter.format(pushMsg.getString("CONTENT")));
				}
			}

			/**
			  * description : 특정문자 필터링(input edit filter )
			  */
			InputFilter filter = new InputFilter() {    
	            @Override    
	            public CharSequence filter(CharSequence source, int start,    
	                    int end, Spanned dest, int dstart, int dend) {  
	            	String match = "^[a-zA-Z0-9\u3131-\u314e\uac00-\ud7a3\u314f-\u3163\\\\n\\s!,@,#,$,%,^,&,*,?,_,~,/,(,),{,},<,>,',:,;,\\.\"\\-+=%\u00d7\u00f7`\u2661\u2665\u2605\u2606\u2667\u2663\u2663\u25a1\u25a0\u2664\u25cb\u25cf\u25ce\u2299\u25b3\u25bd\u25b6\u25b7\u25c0\u25bc\u25b2\u25c1\u2662\u25c7\u25c6\u25c8\u2194\u2195\u2197\u2196\u25a3\u260f\u260e\u2660\u2668\u2234\u00a7\u221e\u300b\u300a\\\u318d\u2025\u119e\u11a2|\uffe5\u00a5\u00a2\u00a3\u2113\u261c\u261e\u00bf\u00a1\u2642\u2640\u3002\u00b0\u2022\u2026\u00b1\u2260\u2252\u222b\u2109\u2103\uffe6\u20a9\u00ba\u00a4\u20ac\u3010\u3011\uffe6\\\u300c\u300d\u25d0\u25d1\u2669\u266a\u266c\u266d\u2192\u2190\u2191\u2193\u00ba\u203b\\[\\]]*$";       
	            	// The pattern is compiled on every call. Each inserted chunk, whether a typed
	            	// character or a whole paste, must match in full.
	            	if(!Pattern.compile(match).matcher(source).matches()){
	            		showToast(PushMsgPopupActivity.this, getString(R.string.push_popup_input));
	            		// Returning an empty string drops the entire insertion, so a paste that
	            		// contains one disallowed character is discarded whole.
	            		return "";
	            	}else{
	            		 // Returning null keeps the inserted text exactly as typed.
	            		 return null;   
	            	}
	            }    
			};
			
			inputText = (EditText)findViewById(R.id.popup_chat_user_edittext);
			
			// 특정 문자 수신 차단 필터
			inputText.setFilters(new InputFilter[]{filter});
			
			// 빈공간 터치시 키보드 제거
			findViewById(R.id.popup_chatView_panel).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Hides the keyboard, then scrolls to the top 10 ms later, after the layout
					// has had time to react to the keyboard closing.
					InputMethodManager imm =	(InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputText = (EditText)findViewById(R.id.popup_chat_user_edittext);
					imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
					
		            scrollView.postDelayed(new Runnable() {  
		                @Override  
		                public void run() {  
		                	scrollView.fullScroll(ScrollView.FOCUS_UP);
		                }  
		            }, 10);
					
					// Returning false leaves the touch unconsumed, so views inside the panel still
					// receive it.
					return false;
				}
			});
			
			// 입력 취소
			((Button)findViewById(R.id.popup_cancel_btn)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    Logger.debug(tag, "push msg cancel click");
				    // Closes without sending anything.
				    finish();
				}
			});
			
			// 메세지 전송
			((Button)findViewById(R.id.popup_send_btn)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only 1 to 99 characters are sent. An empty field or 100 or more characters
					// does nothing, and the popup stays open.
					if(((EditText)findViewById(R.id.popup_chat_user_edittext)).getText().length() > 0 &&
					 ((EditText)findViewById(R.id.popup_chat_user_edittext)).getText().length() < 100){
						try{
							final LogManager logManager = LogManager.getInstance(PushMsgPopupActivity.this);

							HttpRequest httpRequest = new HttpRequest(PushMsgPopupActivity.this.getApplicationContext());

							// 사용자 -> 사업자 응답
							if(pushMsg.getString("CATEGORY").equals("MGR_USER_QUE")){
								String usePhone = new ActivityHelper(PushMsgPopupActivity.this.getApplicationContext()).getPhoneNumber();
								
								// The reply carries this device's phone number and the line. The
								// whole JSON text goes out as the msgContent form field, while
								// phoneNum holds the original sender's number from the push.
								JSONObject params = new JSONObject();
								params.put("CATEGORY","USER_MGR_ANS");
								params.put("PUSH_FROM_TEL", usePhone);
								params.put("LINE", line);
								params.put("CONTENT", ((EditText)findViewById(R.id.popup_chat_user_edittext)).getText().toString());
								
								OkHttpClient client = new OkHttpClient();
								String url = NetManager.getBaseUrl()+"/mobile/6000.do";
								FormBody requestBody = new FormBody.Builder()
										.add("category","USER_MGR_ANS")
										.add("phoneNum",phoneNum[0])
										.add("msgContent", params.toString())
										.build();
								Request request = new Request.Builder()
										.url(url)
										.post(requestBody)
										.build();

								Logger.debug(tag, url);
								
								// onFailure receives the IOException, and onResponse receives the
								// response.
								client.newCall(request).enqueue(new Callback() {
									@Override
									public void onFailure(Call call, IOException e) {
										showToast(PushMsgPopupActivity.this, getString(R.string.push_popup_send_failed));
										logManager.logWithTag("popup_send_btn", "OkHttpClient - onFailure : " + e);
									}
									@Override
									public void onResponse(Call call, Response response) throws IOException {
										try {
                                            logManager.logWithTag("popup_send_btn", "OkHttpClient - onResponse : " + response);

                                            // A body that is not JSON, or lacks isValid, shows the
                                            // generic send-failed message. An IOException from
                                            // reading the body propagates out of onResponse.
                                            String body = response.body().string();
                                            JSONObject json = new JSONObject(body);
                                            // A true isValid shows the success string; a false one
                                            // shows the server's own invalidMsg text. If
                                            // invalidMsg is missing, the catch below shows the
                                            // generic failure.
                                            if (json.getBoolean("isValid")) {
                                                showToast(PushMsgPopupActivity.this, getString(R.string.push_popup_send));
                                            } else {
                                                String invalidMsg = json.getString("invalidMsg");
                                                showToast(PushMsgPopupActivity.this, invalidMsg);
                                            }
										} catch (JSONException e){
                                            showToast(PushMsgPopupActivity.this, getString(R.string.push_popup_send_failed));
											Logger.error(tag, "json parse err : " + e);
											logManager.logWithTag("popup_send_btn", "OkHttpClient - onResponse json parse err : " + e);
											e.printStackTrace();
										}
									}
								});

							}else if(pushMsg.getString("CATEGORY").equals("CC_QUE_MSG")){
								
								// cpNo comes from the push's CPNO field, which must be present or
								// the send is skipped through the JSONException path.
								Hashtable<String, String> params = new Hashtable<String, String>();
								params.put("cpNo", pushMsg.getString("CPNO"));
								params.put("msg", ((EditText)findViewById(R.id.popup_chat_user_edittext)).getText().toString());
								Logger.verbose(tag, "2040  : " + params);

								httpRequest.request("2040", params, true);
							}
							
							// The callback only logs results.
							httpRequest.setCallback(new HttpRequest.ApiCallback() {
								@Override
								public void onError(HttpResponse res) {
									Logger.info("POPUP", "@@ []isHttpPostSuccess : " + res.isValid());
								}

								@Override
								public boolean onResponse(String netId, HttpResponse res) {
									Logger.info("POPUP", "@@ ["+netId+"]isHttpPostSuccess : " + res.isValid());
									return false;
								}

								@Override
								public void onFailure(HttpResponse res) {
									Logger.info("POPUP", "@@ [isHttpPostSuccess : " + res.isValid());
								}
							});
						} catch (JSONException e) {
							Logger.error(tag, " JSONException Error!! " + e);
						}
						// Runs for both categories and after a caught JSONException, so one tap of
						// a valid-length reply always closes the popup.
						finish();
					}
				}
			});
			
		} catch (JSONException e) {
			// A parse error during setup closes the popup right away, before any listener is
			// registered.
			Logger.error(tag, " JSONException Error!! " + e);
			finish();
		}
	}

	@Override
	public void onAppResume() {
		
	}

	@Override
	public void onAppDestroy() {

	}

}
