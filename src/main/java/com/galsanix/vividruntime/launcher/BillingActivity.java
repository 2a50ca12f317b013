/*
 * Hosts a WebView payment page. onCreate builds a POST body from the launching intent's access
 * token and payment id, the phone number when CTN is enabled, and the ServiceQuery string, then
 * posts it to the intent's billing_url. The page calls back through the JsObj bridge named
 * "vividruntime": result records the status and payment id, and close ends the activity.
 * finishWithResult returns status and paymentid as RESULT_OK extras. Back finishes that way once
 * paymentDone is set; otherwise it asks the user to confirm cancelling.
 */
package com.galsanix.vividruntime.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norratro.core.AppSettings;
import com.norratro.utils.common.DialogStyler;
import com.norratro.utils.device.DeviceTokenFetcher;
import com.norratro.utils.device.ServiceQuery;
import com.norratro.utils.noProguardInterface;

import org.apache.http.util.EncodingUtils;

public class BillingActivity extends Activity {

	/**
	 * WebViewの本体
	 */
	private WebView webView;
	/**
	 * Set by a first Back press in onKeyDown and used up in onKeyUp, so a key-up without a
	 * matching press shows no dialog.
	 */
	private boolean backPressed = false;
	
	boolean paymentDone;
	/**
	 * Stays -1 until the page reports a status through JsObj.result.
	 */
	int paymentStatus;	
	/**
	 * Starts empty, is set from the intent's payment_id, and is replaced by JsObj.result.
	 */
	String paymentId;
	final Handler handler = new Handler();
	
	/**
	 * Always reports RESULT_OK; the caller tells outcomes apart by the status extra, which is -1
	 * when no result arrived.
	 */
	final void finishWithResult(){
		Intent intent = new Intent();
		intent.putExtra("status", paymentStatus);
		intent.putExtra("paymentid", paymentId);
		setResult(Activity.RESULT_OK, intent );
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	   
        // プログレス表示させる
        this.requestWindowFeature( Window.FEATURE_PROGRESS );
        // 不確定プログレス表示させる
        this.requestWindowFeature( Window.FEATURE_INDETERMINATE_PROGRESS );
        
        paymentDone = false;
        paymentStatus = -1;
        paymentId = "";

		// レイアウトファイル切り替え
        this.setContentView( LauncherLayouts.billing );
        webView = (WebView) this.findViewById( Ids.billingWebView );
        
        // キャッシュ全消去
        webView.clearCache(true);
        webView.setWebChromeClient( new BillingChromeClient(this));
        webView.setWebViewClient( new BillingWebViewClient(this) );
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        
        setProgressBarVisibility(true);
        
        //jsObjインスタンス作成
        JsObj jsObj = new JsObj();
        //jsObjをvividruntimeというインターフェース名でWebViewに埋め込む
        webView.addJavascriptInterface( jsObj, "vividruntime"); 

		// Form fields joined by "&" only when params is already non-empty, e.g.
		// "accessToken=T&paymentId=P&ctn=&" followed by the ServiceQuery string.
		String params = "";
		String url = "";
        // クエリ情報・アカウント情報などを付与したポストを送信・。
		try {
			// The finally block posts params to url even if reading the extras fails partway, so
			// whatever fields were built so far are still sent.
			Intent intent = getIntent();
			url = intent.getStringExtra("billing_url");
			

			String access_token = "";
			// Shadows the field; this.paymentId is set only when the extra is non-empty.
			String paymentId = "";
			{
				// cookieを受け付け、期限切れのcookieを削除
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true); 
				cookieManager.removeExpiredCookie();
				
				access_token = intent.getStringExtra("access_token");
				// If access_token is absent, this call throws, the remaining fields are skipped,
				// and the finally block posts params as built so far.
				if(0 != access_token.length())
				{
					params = "accessToken=" + access_token;
				}
				paymentId = intent.getStringExtra("payment_id");
				if( 0 != paymentId.length() ){
					if( 0 != params.length() ){
						params += "&";
					}
					this.paymentId = paymentId;
					params += "paymentId=" + paymentId;
				}
				if( AppSettings.getInstance().isCtnEnabled() ){					
					if( 0 != params.length() ){
						params += "&";
					}
					//CTN
					String ctn = "";
					try{
						TelephonyManager tMngr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
						// getLine1Number may give null or the text "null"; both become empty, and
						// an exception also leaves ctn empty, so the field is always sent.
						ctn = tMngr.getLine1Number();
						if(ctn==null){
							ctn="";
						}
						if(ctn.equals("null")){
							ctn="";
						}
					}catch(java.lang.Exception e){}

					params += "ctn=" + ctn;
				}
				if( 0 != params.length() ){
					params += "&";
				}
				params += ServiceQuery.getQueryString();
			}
		} catch (Exception e) {
		} finally {
			//access_tokenを付与したpostを送信
			webView.postUrl( url, EncodingUtils.getBytes( params, "BASE64" ) ) ;			
		}
	};

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// 戻るボタン押された
		if( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 )
		{
			// Only a first, non-repeated Back press arms the confirmation dialog.
			backPressed = true;
		}
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		String temp = "onKeyUp:" + keyCode + " " + event;
		boolean f = true;
		// Back always returns true, whether it finishes, shows the dialog or does nothing; other
		// keys go to the superclass.
		switch( keyCode ){
			case KeyEvent.KEYCODE_BACK:{
				// Once payment is done, Back returns the result without asking.
				if( paymentDone ){
					finishWithResult();
					break;
				}
				if( backPressed ){
					backPressed = false;
			        AlertDialog.Builder builder = new AlertDialog.Builder( this );
			        DialogStyler.apply(builder);
			        builder.setMessage( LauncherStrings.cancelConfirm );
			        // Yes hands off to BillingCancelListener; No only closes the dialog, and
			        // setCancelable(false) stops Back from dismissing it.
			        builder.setPositiveButton( this.getString( LauncherStrings.yes ),
			                new BillingCancelListener(this));
			        builder.setNegativeButton( this.getString( LauncherStrings.no ), null);
					builder.setCancelable( false );
					builder.show();
				}
			}break;
			default:{
				f = super.onKeyUp(keyCode,event);}
		}
		return f;
	}
	
	@Override
    public void onPause() {
		super.onPause();
		
	}

    //js→ローカル側に通信を行うための箱
    class JsObj implements noProguardInterface
    {
        /**
         * Called from page JavaScript, which runs on a WebView background thread rather than the
         * UI thread.
         */
        public void close()
        {
        	finishWithResult();
        }
        
        /**
         * Returns a device token only when the feature is enabled in AppSettings; otherwise, or on
         * any exception, returns an empty string.
         */
        public String getDeviceTokenForPayPal()
        {
			try {
				if( AppSettings.getInstance().isPayPalEnabled() ){
		    		DeviceTokenFetcher dtf = new DeviceTokenFetcher();
		    		String recipientId = getString(LauncherStrings.payPalRecipientId);
		    		String deviceToken =  dtf.fetchToken(handler , getApplicationContext(), recipientId);
		    		return deviceToken;
				}
			} catch (Exception e) {
				String error = "getDeviceTokenForPayPal error:" + e.toString();
			}
			return "";
        }
        
        /**
         * A non-numeric status throws before paymentId is stored, so neither field changes.
         */
        public void result( String status, String paymentId )
        {
        	try{
				String name = "result status:" + status + " paymentId:" + paymentId;
	        	paymentStatus = Integer.parseInt( status );
	        	BillingActivity.this.paymentId = paymentId;
        	}catch( Exception e ){
        		
        	}
        }
    }
}
