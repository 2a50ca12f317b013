/*
 * Keeps the C2DM push state in step across local preferences, the C2DM service and the server.
 * setStatus sends REGISTER or UNREGISTER when the wanted status differs from the stored one or a
 * retry is pending, then stores the new status and sets the retry flag. enableC2dm and
 * disableC2dm, called from the receiver callbacks, post the status to the server and clear the
 * retry flag only when the server replies stat ok. setStatus, getStatus, enableC2dm and
 * disableC2dm act only on Froyo or later and when the package holds the C2DM RECEIVE permission.
 */
package com.galsanix.vividruntime.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galsanix.vividruntime.launcher.extension.MyHttp;
import com.norratro.core.AppSettings;
import com.norratro.core.DeviceInfo;
import com.norratro.utils.common.PermissionChecker;
import com.norratro.utils.common.PrefsHelper;
import com.norratro.utils.device.ServiceQuery;

import org.json.JSONObject;

public final class C2DMStatusHelper {
	/**
	 * c2dmサービスの状態を設定する関数
	 * @param context Android環境依存のクラス
	 * @param status 設定値 - 1:ON 0:OFF
	 * @return 常に0
	 */
	public static int setStatus(Context context, int status) {
	   	if( Build.VERSION_CODES.FROYO <= Build.VERSION.SDK_INT ){
			if( false != PermissionChecker.hasPermission( context, context.getPackageName(), "com.google.android.c2dm.permission.RECEIVE" ) ) {
				try{
					// Example: stored 1, requested 1 and retry "true" still re-registers; with
					// retry "" nothing is sent; a stored unknown state (2) always differs from a
					// requested 0 or 1.
					int prevStatus = getStatus( context );
					String retry = C2DMRegistrationStore.getRetryFlag( context );
					if( prevStatus != status || retry.equals( "true" ) ){
						// status ON: C2DM リニセット(再登録)を行う
						if(status == 1 ){
							C2DMRegistrationStore.register(context, getSenderAddress( context ) );
						}
						// status OFF : C2DM のUNDEGISTER処理を行う
						else{
							// UNREGISTER needs only the app PendingIntent; no sender is sent.
							Intent intent = new Intent(
								"com.google.android.c2dm.intent.UNREGISTER");
							PendingIntent pi = PendingIntent.getBroadcast(context, 0,new Intent(), 0 );
							intent.putExtra( "app", pi );
							context.startService(intent);					
						}
						// c2dmのステータス保存
						String s = "false";
						if( status == 0 ){
							s = "false";
						}else{
							s = "true";
						}
						PrefsHelper.putString( context, "c2dm_status", s, "PREFS_KEY_PLACEHOLDER" );
						// Set after every request and kept until the server accepts a status post,
						// so a later setStatus with the same status repeats the request.
						PrefsHelper.putString( context, "c2dm_retry", "true", "PREFS_KEY_PLACEHOLDER" );
					}
				}catch( Exception e ){
				}
			}
		}
		return 0;
	}

	/**
	 * Chooses the sender account by two settings: one account when the ticket loader is off; when
	 * it is on, production and other builds each get their own.
	 */
	public static String getSenderAddress( Context context ){
		String ret;
		/**************************************************************************************************/
		/* c2dm送信に使用するGoogle Accountのメールアドレス */
		/**************************************************************************************************/
		if( false == AppSettings.isTicketLoaderEnabled( context ) ){
			ret = "sender-a@mail.example";
		}else{
			
			if( ServiceQuery.isProductionApp() ){
				ret = "sender-b@mail.example";}
			else{
				
				ret = "sender-c@mail.example";
			}
		}
		return ret;
	}
	
    /**
     * Posts the status, plus the stored registration id when there is one, to the updateC2DMStatus
     * API on server URL 2. Returns true only for a 2xx reply whose JSON body has stat equal to
     * "ok"; any exception gives false.
     */
    private static boolean postStatusToServer( final Context context, final String status ){
    	boolean ret = false;
    	try{
    		// レジストレーションID取得
    		String reg = C2DMRegistrationStore.getRegistrationId( context );
    		String url = DeviceInfo.getInstance().getServerUrl( 2 )  + "app/1.0.0/api/c2dm.updateC2DMStatus";
   			String temp = "postServer url:" + url;
    		MyHttp m = new MyHttp( 0 );
    		m.setUserPtr(-1);
    		m.setExpiredCookie( false );
			m.setContext( context );
    		m.init( url, 0, 2, 0 );
    		m.SetPostKey( "status" );
    		m.SetPostValue( status );
    		
    		// レジストレーションIDがある（登録されている）場合パラメータに追加
    		if( reg.length() != 0 ){
    			m.SetPostKey( "registrationId" );
    			m.SetPostValue( reg );
    		}

    		// httpリクエストを発行
			m.connectRun();
			
			// responseコード取得
			int responseCode = m.getResponseCode();
			// 成功以外はステータスのみを変更させる（リトライしない）
			if( (responseCode / 100) != 2 ){
				temp = "responce code:" + responseCode;
			}else{
				// Reached only for 2xx codes, since integer division maps 200 to 299 onto 2; for
				// example 204 / 100 = 2.
				String s = "";
				try{
					// responce解析
					byte[] obj;
					// Collects the body chunk by chunk, decoding each chunk as UTF-8 and appending
					// it, until getBodyDataSize reports 0.
					while( m.getBodyDataSize()>0 ){
						obj = m.getBodyLocal();
						s+=new String( obj, "UTF-8");	
						m.getNextBody();
					}
					temp = "response:" + s;
					// A body that is not JSON or has no "stat" throws into the inner catch,
					// leaving the result false.
					JSONObject json = new JSONObject( s );
					String stat = json.getString("stat");
					if( stat.equals( "ok" ) ){					
						ret = true;
					}
				}catch( Exception e ){
		    		temp = "postServer e:" + e.toString();
				}			
			}
    	}catch( Exception e ){
    		
    	}
    	return ret;
	}
		
    /** 
     * c2dmの状態を返却す
     * @param context
     * @return c2dmの接続状態
     * 0:c2dmがOFF状態
     * 1:c2dmがON状態 
     * 2:不明
     * 0:それ以外（動作環境外）
     */
	public static int getStatus( Context context ){
		// Starts at 0, so an old platform or a missing permission reports OFF; a stored value
		// other than "true" or "false", or an exception, gives 2.
		int ret = 0;
	    if( Build.VERSION_CODES.FROYO <= Build.VERSION.SDK_INT  ){
	    	if( false != PermissionChecker.hasPermission( context, context.getPackageName(), "com.google.android.c2dm.permission.RECEIVE" ) ) {
		    	try{
		    		String s = C2DMRegistrationStore.getStatusPref( context );
		    		if( s.equals( "true" ) ){
		    			ret = 1;
		    		}else if( s.equals("false" ) ){
		    			ret = 0;
		    		}else{
		    			ret = 2;
		    		}
		    	}catch( Exception e ){
		    		ret = 2;
		    	}
	    	}
	    }
	    return ret;
	}

	/**
	 * If the post fails, the retry flag stays "true", so the next setStatus call sends the request
	 * again even when the status is unchanged.
	 */
	public static void enableC2dm( Context context ){
	    if( Build.VERSION_CODES.FROYO <= Build.VERSION.SDK_INT  ){
	    	if( false != PermissionChecker.hasPermission( context, context.getPackageName(), "com.google.android.c2dm.permission.RECEIVE" ) ) {
				if( postStatusToServer( context, "1" ) ){
					C2DMRegistrationStore.clearRetryFlag(context);
				}
			}
		}
	}
	
	/**
	 * Same flow as enableC2dm, reporting OFF.
	 */
	public static void disableC2dm( Context context ){
		if( Build.VERSION_CODES.FROYO <= Build.VERSION.SDK_INT  ){
	    	if( false != PermissionChecker.hasPermission( context, context.getPackageName(), "com.google.android.c2dm.permission.RECEIVE" ) ) {
				if( postStatusToServer( context, "0" ) ){
					C2DMRegistrationStore.clearRetryFlag(context);
				}
			}
		}
	    
	}
}
