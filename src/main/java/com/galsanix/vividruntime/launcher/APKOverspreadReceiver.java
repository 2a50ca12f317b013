package com.galsanix.vividruntime.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.norratro.core.AppSettings;

import java.io.File;
import java.io.FileInputStream;

/** 
 * パッケージのインストールを受信し、外部ストレージにスプレッドされたapkが
 * インストールされたパッケージと同じものであればそのapkを削除する
 *
 */
public class APKOverspreadReceiver extends BroadcastReceiver {

	/**
	 * apkのフルパスを作成 
	 * @param path ルートパス
	 * @param dir 作成ディレクトリ
	 * @return フルパス
	 */
	public static String buildApkPath( String path, String dir ){
    	return path + "/" + dir + "/res/ggee_app.apk" ;
    }

	/**
	 * infファイルのフルパスを作成
	 */
	public static String buildInfPath( String path, String dir ){
    	return path + "/" + dir + "/res/ggee_app.inf" ;
    }
    
	/**
	 * インストールされたパッケージと同じapkを外部ストレージから削除する
	 * @param context
	 * @param intent
	 */
	private static void deleteOverspreadApk( Context context, Intent intent ){
		try{
			// インストールするパッケージ名を取得
			String p = intent.getData().getEncodedSchemeSpecificPart();
			String name = "install p:" + p;

			String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RuntimeApps";
			
			// ランチャーに登録されているゲーム件数取得
			int num = RuntimeRegistry.getGameCount( context );
			// 件数分全て読み込む
			for (int i = 0; i < num; i++) {
				try{
					// ゲーム情報(RuntimeRegistry）をループで読み込む
					GameInfo info = RuntimeRegistry.getGameInfo( context,i);
					File f = new File( APKOverspreadReceiver.buildInfPath( root, info.dirName) );
					File f2 = new File( APKOverspreadReceiver.buildApkPath( root, info.dirName) );
					// infファイルとapkファイルの存在確認(存在しなければ探索しない)
					if (f.isFile() && f2.isFile()) {
						FileInputStream in = new FileInputStream(f);
						byte[] buf = new byte[in.available()];
						in.read(buf);
						in.close();
		
						String readString = new String(buf, "UTF-8");
						String newAppValue = "readString:" + readString;
	
						// ファイルから読み込んだ内容の先頭がパッケージ名
						String[] tmp = readString.split("/");
						String packagename = tmp[0];
	
						String infpackage = "inf packagename:" + packagename;
						// ファイルから読み込んだ内容とインストールされたパッケージ名が等しいので消す
						if( packagename.equalsIgnoreCase( p ) ){
							f2.delete();
							return;
						}
					}					
				}catch( Exception e ){
					String err = "apk delete error e:" + e.toString();  
				}
			}
		}catch( Exception e ){
			String err = "APKOverspreadReceiver error e:" + e.toString();  
		}
	}
	
	/**
	 * 「パッケージ名/クラス名」形式の名前からゲームを起動する
	 */
	public static boolean startNewGame( Context context, String name ){
		boolean ret = true;
		try{
			String[] tmp = name.split("/");
			String className = tmp[1];
			
			if( className.indexOf(".") == -1 ){
				className = tmp[0] + "." + className;
			}
			
			String gp = className;
			if (className.startsWith(".")) {
				gp = tmp[0] + className;
			}
			Intent intent = new Intent( Intent.ACTION_MAIN );        						
			intent.setClassName( tmp[0], gp );
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// ゲーム起動処理
			intent.addFlags( Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
			context.startActivity( intent );
		}catch( Exception e ){
			ret = false;
			String error = "startNewGame name:" + name + " e:" + e.toString(); 
		}
		
		return ret;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		String start = "onReceive:" + intent.toString();
		
    	if( AppSettings.getInstance().isOverspreadCheckEnabled() ){
    		// アプリが上書きされた可能性がある
    		deleteOverspreadApk( context, intent );
    	}
	}
}
