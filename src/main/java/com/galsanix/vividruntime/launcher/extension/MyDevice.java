/*
 * Tracks device state (network, roaming, ringer mute, keyboard and navigation visibility) for the
 * runtime. It returns that state as 0/1 ints and pushes changes to static Runtime callbacks only
 * while the matching enable flag is nonzero. The constructor registers a connectivity receiver and
 * a phone-state listener, and stop() removes both. Mute state is static so the static headset and
 * volume-button setters can reach it without an instance. While either of those two flags is set,
 * the ringer mode is ignored for mute.
 */
package com.galsanix.vividruntime.launcher.extension;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.galsanix.vividruntime.launcher.Launcher;
import com.galsanix.vividruntime.launcher.Runtime;
import com.norratro.utils.device.DeviceIdentifier;
import com.norratro.utils.common.AppLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * デバイス関連の拡張のカスタマイズを実装するクラス。<br>
 * Implementation class of device relation extension.
 */
public class MyDevice extends AbstractMyExtension {
	/**
	 * Package-visible, so other classes in this package can read it; set only through
	 * setCellEnable.
	 */
	int cellEnabled = 0; //!< 携帯回線の有無通知OFF
	int wifiEnabled = 0; //!< wifiの有無通知OFF

	/**
	 * ミュート状態変化の通知フラグ
	 */
	private static int mutedEnabled = 0;
	/**
	 * Static and shared by every instance. setVolumeButtonPushed stores only true, so nothing in
	 * this class sets volumeButtonPushed back to false.
	 */
	private static boolean volumeButtonPushed = false;
	private static boolean headsetPlugged = false;
	/**
	 * Last mute value reported or observed. Comparing against it keeps repeated resumes from
	 * re-sending the same mute state.
	 */
	private static boolean mMuted = false;
	/**
	 * Keeps getMutedState from posting more than one MutedStateTask; this class only ever sets it
	 * to true.
	 */
	private boolean mutedCheckPending = false;

	/**
	 * Cached 0/1 states, compared against fresh values in addEventConfigChanged to detect changes.
	 */
	private int keyboardHiddenEnabled = 0, keyboardHiddenState = 0;
	private int navigationHiddenEnabled = 0, navigationHiddenState = 0;

	private BroadcastReceiver connectivityReceiver;
	private PhoneSignalListener phoneSignalListener;
	/**
	 * Field initializers run after super(manager) returns, so getContext() must already be usable
	 * at that point.
	 */
	private TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
	private ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	private AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so posted tasks run on
	 * that thread.
	 */
	private Handler handler = new Handler();

	@Override
	public void resume() {
		AppLog.debug("resume mMuted:" + mMuted);
		AppLog.debug("mAudio.getRingerMode:" + audioManager.getRingerMode());
		// Any mode other than RINGER_MODE_NORMAL, such as silent or vibrate, counts as muted.
		boolean ringerMuted = audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL ? false : true;
		AppLog.debug("b:" + ringerMuted + "isVolumeButtonPushed:" + volumeButtonPushed + " isHeadsetPluged:" + headsetPlugged);
		// A plugged headset or a pushed volume button overrides the ringer. The setters for those
		// flags report mute themselves.
		if (!volumeButtonPushed && !headsetPlugged) {
			if (ringerMuted != mMuted) {
				AppLog.debug("muted change volume:" + ringerMuted);
				if (mutedEnabled != 0) {
					Runtime.DeviceMutedChange(ringerMuted ? 1 : 0);
				}
				// Updated even when notification is disabled, so turning mutedEnabled on later
				// does not replay an old change.
				mMuted = ringerMuted;
			}
		}
	}

	/**
 	 * コンストラクタ<br>
 	 * Constructor
 	 * 
 	 * @param manager 拡張マネージャ
 	 */
	public MyDevice(ExtensionManager manager) {
		super(manager);
		// If any registration fails, the early return also skips the configuration snapshot,
		// leaving both hidden states at 0.
		try {
			connectivityReceiver = new ConnectivityReceiver(this);
			phoneSignalListener = new PhoneSignalListener();
			telephonyManager.listen(phoneSignalListener, PhoneStateListener.LISTEN_SERVICE_STATE);

			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			getContext().registerReceiver(connectivityReceiver, filter);

			// Initial baseline, so the first resume() reports only a real change in ringer mode.
			mMuted = audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL ? false : true;
		} catch (Exception e) {
			AppLog.error(e.getMessage());
			return;
		}
		
		// Failures here are swallowed; the hidden states then stay at their initial 0.
		try {
			Configuration configuration = getContext().getResources().getConfiguration();
			AppLog.info("Configuration: " + configuration);
	        AppLog.info("hardKeyboardHidden:" + configuration.hardKeyboardHidden);
			AppLog.info("keyboard:" + configuration.keyboard);
			AppLog.info("keyboardHidden:" + configuration.keyboardHidden);
			AppLog.info("navigation:" + configuration.navigation);
			AppLog.info("navigationHidden:" + configuration.navigationHidden);
			keyboardHiddenState = isKeyboardHidden(configuration);
			navigationHiddenState = isNavigationHidden(configuration);
			AppLog.info("mKeyboardHiddenStatus:" + keyboardHiddenState);
			AppLog.info("mNavigationHiddenStatus:" + navigationHiddenState);
		} catch (Exception e) {}
	}

	@Override
	public void stop() {
		getContext().unregisterReceiver(connectivityReceiver);
		telephonyManager.listen(phoneSignalListener, PhoneStateListener.LISTEN_NONE);
	}

	public static final boolean getHeadsetPluged(){
		return headsetPlugged;
	}

	/**
	 * With the ringer muted, plugging in reports 0 (sound via headset) and unplugging reports 1.
	 * With the ringer normal, no event is sent. Unlike resume(), mMuted changes only when
	 * mutedEnabled is nonzero.
	 */
	public static final void setHeadsetPluged(boolean val, Context context){
		headsetPlugged = val;
		AppLog.debug("setHeadsetPluged");
		if(!volumeButtonPushed){
			boolean ringerMuted = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL ? 
					false :
					true;
			if(mutedEnabled != 0){
				if(val){ // ヘッドフォンが差し込まれたとき
					if(ringerMuted == true){
						AppLog.debug("DeviceMutedChange:0");
						Runtime.DeviceMutedChange(0);
						mMuted = false;
					}
				}else{ // ヘッドフォンが抜かれたとき
					if(ringerMuted == true){
						AppLog.debug("DeviceMutedChange:1");
						Runtime.DeviceMutedChange(1);
						mMuted = true;
					}
				}
			}
		}
	}

	/**
	 * Only a true argument has any effect. It also reports unmute once if a muted state was last
	 * recorded.
	 */
	public static final void setVolumeButtonPushed(boolean val){
		AppLog.debug("setVolumeButtonPushed");
		if(val){
			volumeButtonPushed = val;
			if(mutedEnabled != 0 && mMuted == true){
				AppLog.debug("DeviceMutedChange:0");
				Runtime.DeviceMutedChange(0);
				mMuted = false;
			}
		}
	}

	@Override
	public void configurationChanged() {
		Configuration configuration = getContext().getResources().getConfiguration();
		AppLog.debug("configurationChanged:" + configuration);
		addEventConfigChanged(configuration);
	} 

	/**
	 * Notifies only when the matching flag is enabled and the value differs from the cache. The
	 * cache is then always refreshed, so changes made while disabled are absorbed silently.
	 */
	private void addEventConfigChanged(Configuration configuration){
		// お互いの数字が違う場合は通知する
		int newKeyboardHidden = isKeyboardHidden(configuration);
		int newNavigationHidden = isNavigationHidden(configuration);

		if(keyboardHiddenEnabled != 0){
			AppLog.debug("keyhidden:" + newKeyboardHidden);
			AppLog.debug("mKeyboardHiddenStatus:" + keyboardHiddenState);
			if(keyboardHiddenState != newKeyboardHidden){
				AppLog.info("keyboard hidden addEvent:" + newKeyboardHidden);
				Runtime.DeviceKeyboardHiddenChange(newKeyboardHidden);
			}
		}

		if(navigationHiddenEnabled != 0){
			AppLog.debug("newNavigationHidden:" + newNavigationHidden);
			AppLog.debug("mNavigationHiddenStatus:" + navigationHiddenState);
			if(navigationHiddenState != newNavigationHidden){
				AppLog.debug("navigation hidden addEvent:" + newNavigationHidden);
				Runtime.DeviceNavigationHiddenChange(newNavigationHidden);
			}
		}

		keyboardHiddenState = newKeyboardHidden;
		navigationHiddenState = newNavigationHidden;
	}

	@Override
	public void focusChanged(boolean hasFocus) {
		if(hasFocus){
			Configuration configuration = getContext().getResources().getConfiguration();
			AppLog.info("focusChanged:" + configuration);
			addEventConfigChanged(configuration);
		}
	}

	@Override
	public void focusChange(boolean hasFocus) {
		resume();
	}

	/**
	 * 通信事業者名を取得します。<br>
	 * Returns the network operator name.<br>
	 * 
	 * @return 通信事業者名
	 */
	public String getCarrierName() {
		// Stays null if the TelephonyManager call throws.
		String name = null;
		try {
			name = telephonyManager.getNetworkOperatorName();
		} catch(Exception e) {
			AppLog.error("getLine1Number error [" + e.toString() + "]");
		}
		return name;
	}

	/**
	 * 携帯回線が利用可能か。<br>
	 * Queries if there is an available cell line.<br>
	 * 
	 * @return 使用不可:0; 使用可:1; Unavailable=0; Available=1
	 */
	public int getCellState() {
		// A connected WiMAX network counts as cellular. Otherwise mobile is checked; a null mobile
		// NetworkInfo throws inside the try, so the method returns 0.
		int ret = 0;
		try {
			AppLog.info("getCellState");
			NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
			if (info == null || !info.isConnected()) {
				info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				AppLog.info("info.isConnected():" + info.isConnected());
				if(info.isConnected() == true){
					ret = 1;
				}
			}else{
				ret = 1;
			}
		} catch(Exception e) {
			AppLog.error("getCellState error [" + e.toString() + "]");
		}
		return ret;
	}

	/**
	 * IMSIを提供します。<br>
	 * Returns subscriber ID.<br>
	 * 
	 * @return IMSI
	 */
	public String getImsi() {
		return DeviceIdentifier.getImsi(telephonyManager);
	}

	/**
	 * 端末識別子を取得します<br>
	 * Returns the device identifier.
	 * 
	 * @return ID
	 */
	public String getImei() {
		// The identifier is the source prefix immediately followed by the ID, with no separator.
		return DeviceIdentifier.getIdSourcePrefix(getContext()) + DeviceIdentifier.getDeviceId(getContext());
	}

	/**
	 * ミュート状態を返します。<br>
	 * Queries the mute state.<br>
	 * 
	 * @return ミュート中:1; サウンド有効または不明:0; Sounds are muted=1; Sounds are enabled=0 or unknown
	 */
	public int getMutedState() {
		// Returns 0 while a headset or volume-button override is active, whatever the ringer mode.
		int ret = 0;
		if(!volumeButtonPushed && !headsetPlugged){
			try {
				int ringerMode = audioManager.getRingerMode();
				// A non-normal ringer schedules MutedStateTask once per instance.
				if(!mutedCheckPending && ringerMode != AudioManager.RINGER_MODE_NORMAL) {
					mutedCheckPending = true;
					handler.post(new MutedStateTask(this));
				}
				// RINGER_MODE_NORMAL以外はmuteとみなす
				if(ringerMode == AudioManager.RINGER_MODE_NORMAL) {
					ret = 0;
				} else {
					ret = 1;
				}
			} catch(Exception e) {
				AppLog.error("getMutedState error [" + e.toString() + "]");
			}
		}
		return ret;
	}

	/**
	 * 端末のプラットフォーム情報を返します<br>
	 * Returns the platform information of the handset.<br>
	 * return値は"メーカー;型式;;Android;OSバージョン;ARM;CPU ABI;CPU Features"
	 * 
	 * @return プラットフォーム情報
	 */
	public String getPlatformInfo() {
		// For example "maker;model;;Android;release;ARM;abi;features". The third field is always
		// empty and "ARM" is fixed text. The features part keeps any whitespace that followed the
		// colon.
		String str = null;
		try {
			str = 
				Build.MANUFACTURER + ";" +
				Build.MODEL + ";" +
				";" + // device model number
				"Android;" + 
				Build.VERSION.RELEASE + ";" +
				"ARM;" + 
				Build.CPU_ABI + ";" +
				getCPUFeatures();
		} catch (Exception e) {
			AppLog.error("getPlatformInfo error [" + e.toString() + "]");
		}
		return str;
	}

	/**
	 * ユーザ端末で登録された携帯番号を取得します。<br>
	 * Returns the mobile phone number that is registered with the handset.<br>
	 *
	 * @return 携帯番号文字列;Mobile phone number string
	 */
	public String getPhoneNumber() {
		String ret = null;
		try {
			ret = telephonyManager.getLine1Number();
		} catch(Exception e) {
			AppLog.error("getLine1Number error [" + e.toString() + "]");
		}
		return ret;
	}

	/**
	 * Writes the static flag, so it affects every instance and the static setters.
	 */
	public int setMutedEnable(int state) {
		mutedEnabled = state;
		return 0;
	}

	public int setRoamingEnable(int flag) {
		phoneSignalListener.setRoamingFlag(flag);
		return 0;
	}

	public int getRoamingState() {
		try {
			// Any exception is reported as not roaming (0).
			if (telephonyManager.isNetworkRoaming()) {
				return 1;
			} else {
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	public int getWifiState() {
		int ret = 0;
		try {
			AppLog.info("getWifiState");
			// If no Wi-Fi NetworkInfo exists, the null dereference is caught and 0 is returned.
			NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			AppLog.info("info.isConnected():" + info.isConnected());
			if(info.isConnected() == true){
				ret = 1;
			}
		} catch(Exception e) {
			AppLog.error("getWifiState error [" + e.toString() + "]");
		}
		return ret;
	}

	public int setCellEnable(int cellEnabled) {
		this.cellEnabled = cellEnabled;
		return 0;
	}

	public int setWifiEnable(int wifiEnabled) {
		this.wifiEnabled = wifiEnabled;
		return 0;
	}

	/**
	 * Reads the whole of /proc/cpuinfo, logging each line. If several lines start with "Features",
	 * the last one wins. Returns "" if there is none or the read fails.
	 */
	private String getCPUFeatures() {
		String features = "";
		try {
			FileInputStream fInput;
			fInput = new FileInputStream(new File("/proc/cpuinfo"));
			BufferedReader bReader = new BufferedReader(new InputStreamReader(fInput));
			String line;			
			while (( line = bReader.readLine()) != null ) {
				if( line.startsWith("Features") ){
					int colonPos = line.indexOf(':');
					features = line.substring(colonPos + 1);
				}
				AppLog.info(line);
			}		
			bReader.close();
		} catch (Exception e) {     
			AppLog.info("getFeatures error [" + e.toString() + "]");
		}
		return features;
	}

	// キーボード関連
	private int isKeyboardHidden(Configuration configuration){
		// Always 1, so after the first refresh keyboardHiddenState stays 1. A keyboard-hidden
		// event can fire only when the cached value was still the initial 0.
		return 1;
	}

	// ナビゲーション関連
	private int isNavigationHidden(Configuration configuration){
		int ret = 0;
		try {
			// Any exception from the input handler is treated as hidden (1).
			ret = Launcher.inputHandler.getNavigationHidden(configuration);
		} catch (Exception e) {
			AppLog.debug("isNavigationHidden not xperia play");
			ret = 1;
		}
		return ret;
	}

	// イベント通知フラグ設定
	public int setKeyboardHiddenEnable(int hiddenEnable){
		this.keyboardHiddenEnabled = hiddenEnable;
		return 0;
	}

	public int setNavigationHiddenEnable(int hiddenEnable){
		this.navigationHiddenEnabled = hiddenEnable;
		return 0;
	}

	// キーボード状態取得
	public int getKeyboardHiddenState(){
		// Returns the cached value from the last constructor, configuration or focus refresh, not
		// a fresh query.
		return keyboardHiddenState;
	}

	// ナビゲーション状態取得
	public int getNavigationHiddenState(){
		return navigationHiddenState;
	}
}
