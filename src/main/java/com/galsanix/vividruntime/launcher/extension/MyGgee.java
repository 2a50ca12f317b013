/*
 * Bridges integer-coded calls from the game runtime to the social page view, the banner and
 * ad-wall views, the purchase controller, the progress bar and the game surface. Calls return 0 on
 * success and a negative code otherwise. Views arrive through SetLocalView, which routes each one
 * into a field by type; until a jacket view is set, every jacket method returns -8. The adView
 * methods choose their target from adViewType. The purchase controller and ad wall are static,
 * built by the first instance's constructor and shared by later ones. Progress and surface changes
 * are posted to a Handler, so they run later on its thread.
 */
package com.galsanix.vividruntime.launcher.extension;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galsanix.vividruntime.launcher.Jacket;
import com.galsanix.vividruntime.launcher.LaunchConfig;
import com.galsanix.vividruntime.launcher.RuntimeConfig;
import com.galsanix.vividruntime.launcher.RuntimeGameViewManager;
import com.galsanix.vividruntime.launcher.ViewType;
import com.norratro.adview.BannerAd;
import com.norratro.adview.admob.AdMobView;
import com.norratro.adview.adwall.AdWall;
import com.norratro.adview.mobclix.AdSense;
import com.norratro.adview.secondary.SecondaryAdView;
import com.norratro.core.AppSettings;
import com.norratro.core.DeviceIdProvider;
import com.norratro.core.DeviceInfo;
import com.norratro.purchase.PurchaseController;
import com.norratro.utils.XmlUtil;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.common.PrefsHelper;
import com.norratro.utils.common.SurfaceFixer;
import com.norratro.utils.device.CookieSyncHelper;
import com.norratro.utils.device.ServiceQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGgee extends AbstractMyExtension {

	/**
	 * Preference key under which commonGetUserNumber caches the fetched user number; storageKey is
	 * passed with it on both load and save.
	 */
	private static final String userIdKey = "userid";

	private static final String storageKey = "STORAGE_KEY_PLACEHOLDER";

	/**
	 * Null until setJacketView or SetLocalView supplies one; every jacket method returns -8 while
	 * it is null.
	 */
	private Jacket jacket = null;

	/**
	 * Static, so all instances share one controller; only the constructor assigns it, using the
	 * first instance's context, activity and view.
	 */
	private static PurchaseController purchaseController = null;

	/**
	 * Static and set only through setProgress; commonSetProgressVisibility needs the bar, and
	 * commonSetValues key 4096 needs both the bar and progressLayout.
	 */
	static ProgressBar progressBar = null;

	static RelativeLayout progressLayout = null;

	/**
	 * Holds whichever banner view was set first; a later setAdSenseView or setAdMobView stores its
	 * own field but does not replace this one.
	 */
	private BannerAd bannerView = null;
	private AdSense adSenseView = null;
	private AdMobView adMobView = null;
	/**
	 * Stays -1 until a banner view arrives (1) or adViewSetType succeeds; the adView methods send
	 * 1 and 3 to bannerView, 2 to the ad wall and 4 to secondaryAdView.
	 */
	private int adViewType = -1;
	private SecondaryAdView secondaryAdView = null;
	/**
	 * Created with no Looper argument, so it is bound to the Looper of the thread that constructs
	 * this object, and posted runnables run there.
	 */
	private final Handler handler = new Handler();
	private String strOrientation;

	private static AdWall adWallManager = null;
	
	/**
	 * Both colors start at 0xff000000 and change only through surfaceSetValues.
	 */
	int surfaceFirstColor = 0xff000000;
	int surfaceSecondColor = 0xff000000;
	SurfaceFixer surfaceFixer = null;
	/**
	 * Last scale passed to surfaceSetScale.
	 */
	private int width;
	private int height;
	/**
	 * Obtained in the constructor and checked on every jacketGetSocialStatus call.
	 */
	private ConnectivityManager connectivityManager = null;
	
	/**
	 * Writes data to a new gallery file and registers it in MediaStore's external images table.
	 * Returns 0, or -4 when no path can be made, the write fails or MediaStore refuses the row.
	 * extension is appended as-is, so it needs its dot (".png"), or the MIME lookup finds no
	 * extension.
	 */
	public static int addGalleryFile(final Context context, byte[] data, String extension) {
		// detect current time
		final long currentTime = System.currentTimeMillis();
		final File file;
		try {
			// makeGalleryAddFilePath throws IOException when the directory can't be made or 100
			// names are taken. The boolean from createNewFile is not checked, so only an exception
			// leads to -4 here.
			file = new File(makeGalleryAddFilePath(currentTime, extension));
			file.createNewFile();
		} catch (Exception e) {
			AppLog.error("File I/O error " + e);
			return -4;
		}
		// Try-with-resources closes the stream before the MediaStore row is built. A failed write
		// deletes the partial file.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			fos.write(data);
		} catch (Exception e) {
			file.delete();
			AppLog.error("File I/O error " + e);
			return -4;
		}
		// added to MediaStore
		ContentResolver contentResolver = context.getContentResolver();
		// The capacity of 7 matches the seven columns put below.
		ContentValues values = new ContentValues(7);
		values.put(MediaStore.Images.Media.TITLE, file.getName());
		values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		values.put(MediaStore.Images.Media.DATE_TAKEN, Long.valueOf(currentTime));
		values.put(MediaStore.Images.Media.MIME_TYPE, getMIMEType(file.getName()));
		values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		// Read after the stream is closed, so the length covers every written byte.
		values.put(MediaStore.Images.ImageColumns.SIZE, Long.valueOf(file.length()));
		Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// The file stays on disk even when the insert is refused and -4 is returned.
		if (uri == null) {
			return -4;
		}
		AppLog.debug("contentResolver uri=" + uri.getPath());
		return 0;
	}

	/**
	 * The name is URL-encoded first (a space as %20) because getFileExtensionFromUrl returns "" for
	 * names with characters outside its URL pattern. The lookup table is keyed in lower case, so ".PNG" must
	 * be lowered first. An unknown type gives "" rather than null.
	 */
	private static String getMIMEType(final String fileName) {
		// Example: "shot 1.png" encodes to "shot+1.png", the replace gives "shot%201.png", the
		// extension is "png" and the type is "image/png".
		String extension = MimeTypeMap.getFileExtensionFromUrl(URLEncoder.encode(fileName).replace("+", "%20"));
		extension = extension.toLowerCase();
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		if (mimeType == null) {
			mimeType = "";
		}
		return mimeType;
	}

	/**
	 * Builds <external storage>/DCIM/100_GGEE/<appName>-<yyyyMMddHHmmss>[_i]<extension>. It only
	 * picks a free name; the caller creates the file.
	 */
	private static String makeGalleryAddFilePath(final long unixtime, String extension) throws IOException {
		int i;
		File file;
		final String strMediaPath = Environment.getExternalStorageDirectory().getPath();
		final String mediaType;
		// API level 8 and later take the constant; older levels use the literal directory name.
		if (Build.VERSION.SDK_INT >= 8) {
			mediaType = Environment.DIRECTORY_DCIM;
		} else {
			mediaType = "DCIM";
		}
		// The name has one-second resolution, so saves within the same second collide, which is
		// what the suffix loop resolves.
		final String imageName = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date(unixtime));
		final String strDirectoryPath = strMediaPath + "/" + mediaType
		+ "/100_GGEE/";
		RuntimeConfig runtimeConfig = RuntimeConfig.getInstance();
		final String strPath = strDirectoryPath + runtimeConfig.getAppName()+"-" + imageName;
		String strOutputPath;
		file = new File(strDirectoryPath);
		// mkdirs also creates missing parents; a failure becomes IOException and so -4 in
		// addGalleryFile.
		if (!file.isDirectory()) {
			if (!file.mkdirs()) {
				AppLog.error("Can't create output directory.");
				throw new IOException();
			}
		}
		// i = 0 adds no suffix and 1..99 add "_i". For example, if "Foo-<time>.png" exists, the
		// next name tried is "Foo-<time>_1.png".
		for (i = 0; i < 100; i++) {
			strOutputPath = strPath + (i == 0 ? "" : "_" + i);
			strOutputPath += extension;
			file = new File(strOutputPath);
			if (!file.exists()) {
				AppLog.debug("Output path: " + strOutputPath);
				return file.getPath();
			}
		}
		AppLog.error("100 or more files is output in same time.");
		throw new IOException();
	}

	/**
	 * Static setter, so the views it sets serve every instance.
	 */
	public static void setProgress(RelativeLayout relativeLayout, ProgressBar inProgressBar) {
		progressLayout = relativeLayout;
		progressBar = inProgressBar;
	}

	/**
	 * コンストラクタ
	 * 
	 */
	public MyGgee(ExtensionManager extensionManager) {
		super(extensionManager);

		// Kept for jacketGetSocialStatus, which checks connectivity on each call.
		connectivityManager = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// PurchaseControllerがnullの場合,生成する
		if (purchaseController == null) {
			purchaseController = new PurchaseController(getContext(), getActivity(), getView(), 
					LaunchConfig.getInstance().getExtData());
		}
		// Built once, like the purchase controller, and shared by all instances.
		if (null == adWallManager) {
			adWallManager = new AdWall(getContext(), getActivity());
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	/**
	 * ゲーム移動
	 */
	public int GgeeJacketDirectSocial(String param) {
		// An empty param falls back to this app's own ID; a null param throws at length().
		String paramStr = "";
		if (param.length() != 0) {
			paramStr = param;
		} else {
			paramStr = getAppID();
		}

		// Jacketがnullの場合スキップ
		int result;
		AppLog.debug("GgeeJacketDirectSocial id:" + paramStr);

		// The ID is logged before the null check, so a call without a jacket still appears in the
		// log.
		if (jacket == null)
			result = -8;
		else {
			jacket.openPage(paramStr);
			result = 0;
		}

		return result;
	}

	/**
	 * 画面遷移機能.
	 * 
	 * @param page
	 *            実行する遷移先画面の種別
	 * @param param
	 *            画面遷移にわたすデータ
	 * @return 成否 (0: ok, -5: パラメータNG, -8 jacket未生成)
	 */
	public int GgeeJacketRequestNavigateTo(int page, String param) {
		// -5 covers any unknown page and any param that can't be parsed or lacks a required key.
		int result = -5;
		AppLog.debug("GgeeJacketRequestNavigateTo:" + page + param);

		// Jacketがnullの場合スキップ
		if (jacket == null) {
			return -8;
		}

		String targetPage = "";

		// 引数チェック
		switch (page) {
		// Page 3 ignores param.
		case 3:
			targetPage = "targetPageCode=MYPAGE";
			break;
		case 4:
			// Example: {"userNo":"123"} gives "targetPageCode=USERPAGE&userNo=123"; an empty param
			// gives MYPAGE, and unparsable JSON gives -5.
			if (param.length() != 0) {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(param);
				} catch (JSONException e) {
					return result;
				}
				try {
					targetPage = "targetPageCode=USERPAGE&userNo="					
							+ jsonObj.getString("userNo");
				} catch (JSONException e) {
					// userNoが無い場合はMyPageへ遷移する
					targetPage = "targetPageCode=MYPAGE";
				}
			}else{
				targetPage = "targetPageCode=MYPAGE";
			}
			break;
		case 1:
			// Unlike page 4, a missing userNo returns -5. An empty param also returns -5, because
			// "" is not valid JSON.
			try {
				JSONObject jsonObj = new JSONObject(param);
				targetPage = "targetPageCode=MINIMAIL&userNo="
						+ jsonObj.getString("userNo");
			} catch (JSONException e) {
				return result;
			}
			break;
		case 2:
			// Same rule as page 1, keyed on hashId.
			try {
				JSONObject jsonObj = new JSONObject(param);
				targetPage = "targetPageCode=HASHTAG&hashId="
						+ jsonObj.getString("hashId");
			} catch (JSONException e) {
				return result;
			}
			break;
		default:
			return result;
		}

		// The query string goes to navigateTo, then the page for this app's own ID is opened, not
		// a page for param.
		jacket.navigateTo(targetPage);
		jacket.openPage(getAppID());
		result = 0;

		return result;
	}

	@Override
	public void SetLocalView(View view) {
		// Views of any other type are ignored.
		if (view instanceof Jacket) {
			setJacketView((Jacket) view);
		} else if (view instanceof AdSense) {
			setAdSenseView((AdSense) view);
		} else if (view instanceof AdMobView) {
			setAdMobView((AdMobView) view);
		}
	}

	public int jacketSetValues(int key, int value) {
		AppLog.debug("jacketSetValues key:" + key + " value:" + value);
		// Passes the jacket's own return code through.
		return jacket == null ? -8 : jacket.setValues(key, value);
	}

	public void setJacketView(Jacket jacket) {
		this.jacket = jacket;
	}

	public int jacketDrawBanner(int value) {
		AppLog.debug("jacketDrawBanner value:" + value);
		if (jacket == null) {
			return -8;
		} else {
			// Any non-zero value means true.
			jacket.drawBanner((value != 0));
			return 0;
		}
	}

	public int jacketGetBannerRect(int[] param) {
		AppLog.debug("jacketGetBannerRect");
		if (jacket == null) {
			return -8;
		} else {
			jacket.getBannerRect(param);
			return 0;
		}
	}

	public int jacketIsDrawBanner() {
		AppLog.debug("jacketIsDrawBanner");
		if (jacket == null) {
			return -8;
		} else {
			// Returns 1 or 0 when a jacket exists, so -8 is the only negative result.
			return jacket.isBannerDrawn() ? 1 : 0;
		}
	}

	public int jacketGetSocialStatus() {
		AppLog.debug("jacketGetSocialStatus");

		if (jacket == null) {
			return -8;
		}

		// Checks run in order (no jacket -8, no network -6, not logged in -7), so a network
		// failure is reported before login state.
		if (!ServiceQuery.isNetworkConnected(connectivityManager)) {
			AppLog.debug("network connect error");
			return -6;

		}
		if (!jacket.isLoggedIn()) {
			return -7;
		}
		AppLog.debug("jacketGetSocialStatus ok");

		return 0;
	}

	// //////////////////////////////////////////////////////////////////////////
	/** common **/
	public int commonGetServiceId() {

		AppLog.debug("commonGetServiceId");
		return AppSettings.getInstance().getServiceId();
	}
	
	/**
	 * Reads the platformversion and sdkversion attributes of the application element in
	 * <rootDir>/<appID>/config.xml. Integer.decode accepts decimal, 0x or # hex and leading-zero
	 * octal. A missing or non-numeric value counts as 0.
	 */
	public int commonIsSLESCompatibility() {
		final String C_TAG_APP = "application";
		final String C_ATTR_NAME_PF_VERSION = "platformversion";
		final String C_ATTR_NAME_SDK_VERSION = "sdkversion";
		int rc = 0;

		try {
			String pf_ver, sdk_ver;
			pf_ver = XmlUtil.readAttribute(getRootDir() + "/" + getAppID() + "/config.xml", C_TAG_APP, C_ATTR_NAME_PF_VERSION);
			sdk_ver = XmlUtil.readAttribute(getRootDir() + "/" + getAppID() + "/config.xml", C_TAG_APP, C_ATTR_NAME_SDK_VERSION);
			int i_pf_ver, i_sdk_ver;
			try {
				i_pf_ver = Integer.decode(pf_ver);
			} catch (Exception e) {
				i_pf_ver = 0;
			}
			try {
				i_sdk_ver = Integer.decode(sdk_ver);
			} catch (Exception e) {
				i_sdk_ver = 0;
			}

			AppLog.info("platform version : " + i_pf_ver);
			AppLog.info("sdk      version : " + i_sdk_ver);
			// With platform 0, any sdk other than 513 gives 1; with a non-zero platform, only 512
			// gives 1. Example: no platform attribute and sdkversion "0x201" decodes to 513, so
			// the result is 0. Any other exception leaves the result at 0.
			if (i_pf_ver == 0) {
				if (i_sdk_ver != 513) {
					rc = 1;
				}
			} else {
				if (i_sdk_ver == 512) {
					rc = 1;
				}
			}
		} catch (Exception e) {
			AppLog.error("commonIsSLESCompatibility error e:" + e.toString());
		}

		AppLog.info("commonIsSLESCompatibility ret:" + rc);
		return rc;

	}
	

	/**
	 * 進捗表示コントロール.
	 * 
	 * @param param
	 *            表示状態
	 * @return 成否
	 */
	public int commonSetProgressVisibility(int param) {
		int result;

		// Only the bar is checked, not the layout. A return of 0 means the change was posted, not
		// yet applied.
		if (progressBar == null) {
			return -1;
		}
		handler.post(new ProgressVisibilityRunnable(this, param));
		result = 0;
		return result;
	}
	
	/**
	 * 値設定機能.
	 * 
	 * @param key
	 *            Key.
	 * @param param
	 *            Value.
	 * @return 成否
	 */
	public int commonSetValues(int key, int param) {

		AppLog.debug("commonSetValues key:" + key + " value:" + param);

		// Any key other than 4096 returns -2; key 4096 returns -1 unless both static views are
		// set.
		int result = -2;

		switch (key) {

		case 4096:
			if (progressLayout == null || progressBar == null) {
				result = -1;
				break;
			}
			handler.post(new ProgressValueRunnable(this, param));
			result = 0;
			break;

		default:
			break;
		}

		return result;
	}

	/**
	 * ユーザ番号取得機能.
	 * 
	 * @return ユーザ番号
	 */
	public String commonGetUserNumber() {
		// Returns the user number cached in PrefsHelper. When none is cached, it fetches one
		// over HTTP and reads the response as soon as connectRun returns. Any failure returns ""
		// and caches nothing, so the next call tries again.
		String result = "";
		try {
			String id = PrefsHelper.load(getContext(), userIdKey, storageKey);
			if (id.length() == 0) {
				String url = DeviceIdProvider.getUserUrl();
				CookieSyncHelper.syncCookies(DeviceIdProvider.getActivityContext(), getCookieURL());
				// Built with ptr 0, so the MyHttp constructor attaches no context or listener; the
				// context is set explicitly on the next lines.
				MyHttp myHttp = new MyHttp(0);
				myHttp.setUserPtr(-1);
				myHttp.setContext(getContext());
				// MyHttp.init drops the second argument and forwards the url, method 2 and flags
				// 0.
				myHttp.init(url, 0, 2, 0);

				myHttp.connectRun();

				// レスポンスコードの取得
				int resCode = myHttp.getResponseCode();
				// Integer division keeps the class: 204 / 100 = 2 passes, while 302 / 100 = 3
				// returns "".
				if ((resCode / 100) != 2) {
					AppLog.error("getUserId HTTP request error");
					return "";
				}
				// レスポンス取得
				String jsonstr;
				jsonstr = new String(myHttp.getBody(), "UTF-8");
				AppLog.debug("jsondata:" + jsonstr);
				JSONObject jsonData = new JSONObject(jsonstr);
				// getString throws on a missing key, which the outer catch turns into "", so both
				// keys must be present even when stat is not "ok".
				String stat = jsonData.getString("stat");
				String strUserNo = jsonData.getString("userNo");
				AppLog.debug("stat:" + stat);
				AppLog.debug("userNo:" + strUserNo);
				if (!stat.equals("ok")) {
					AppLog.debug("stat error");
					return "";
				} else if (strUserNo.length() == 0) {
					AppLog.info("userNo error");
					return "";
				} else {
					result = strUserNo;
					PrefsHelper.save(getContext(), userIdKey, strUserNo, storageKey);
				}
			} else {
				result = id;
			}
		} catch (Exception e) {
			AppLog.error("getUserId e:" + e.toString());
			return "";
		}
		return result;
	}

	/**
	 * ネットワークURL取得機能.
	 * 
	 * @param serviceId
	 *            サービスIDの値
	 * @param param
	 *            URL選択(0: GGEEレポートURL, 1:ユーザ番号取得機能URL, 2:ソーシャル起動APIのURL, 3:課金APIのURL)
	 * @return URL
	 */
	public String networkGetUri(int serviceId, int param) {
		String returnUrl = "";
		// Values outside 0..3 match no case and return "".
		switch (param) {

		case 0:
			returnUrl = DeviceInfo.getInstance().getGgeeUrl(serviceId);
			break;
			
		case 1:
			returnUrl = DeviceInfo.getInstance().getLoginUrl(serviceId);
			break;
			
		case 2:
			returnUrl = DeviceInfo.getInstance().getSocialUrl(serviceId);			
			break;
			
		case 3:
			returnUrl = DeviceInfo.getInstance().getPurchaseUrl(serviceId);
			break;
		}
		AppLog.info("networkGetUri ret:" + returnUrl);
		return returnUrl;
	}

	@Override
	public void extActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 65542 is handled; other results are ignored.
		if (requestCode == 65542) {
			purchaseController.finishPurchase();
		}
	}

	/** 購入 */
	public int purchaseGetPurchaseHistory(String startdate, String enddate, String userno, int flag) {
		// Each purchase method delegates to the shared static controller and returns its code
		// unchanged.
		return purchaseController.requestPurchaseData(startdate, enddate, userno, flag);
	}

	public int purchaseStart(String productId, String serviceGameid) {
		return purchaseController.startPurchase(productId, serviceGameid);
	}

	public int purchaseStartSetItemCode(String productId, String serviceGameid, String param1) {
		return purchaseController.startPurchaseWithItemCode(productId, serviceGameid, param1);
	}

	public int purchaseStartSetItemList(String productIds, String serviceGameid, String param1) {
		return purchaseController.startPurchaseWithItemList(productIds, serviceGameid, param1);
	}

	public int purchaseisPurchased(String productId, String serviceGameid) {
		return purchaseController.fetchItemInfo(productId, serviceGameid);
	}

	public int purchaseSetBackgroundImage(byte[] imageData, long imageSize, int orientation) {
		// Static controller methods, so the background image is set without the instance.
		return PurchaseController.setBackgroundImage(imageData, imageSize, orientation);
	}

	public int purchaseSetBackgroundImageFile(String imageFilePath, long imageSize, long imageOffset, String key, int orientation) {
		return PurchaseController.setBackgroundImageFile(imageFilePath, imageSize, imageOffset, key, orientation);		
	}

	/**
	 * Same config.xml as commonGetAppVersion and commonIsSLESCompatibility, reading the build
	 * attribute.
	 */
	public String commonGetAppBuildNumber() {
		return XmlUtil.readAttribute(getRootDir() + "/"
				+ getAppID() + "/config.xml", "application", "build");
	}

	public String commonGetAppId() {
		return getAppID();
	}

	public String commonGetAppVersion() {
		String version = XmlUtil.readAttribute(getRootDir() + "/"
				+ getAppID() + "/config.xml", "application", "version");
		return version;
	}

	public String purchaseisPurchasedGetOrderDate() {
		// Returns the controller's result receipt string.
		return purchaseController.getResultReceipt();
	}

	public boolean purchaseisPurchasedGetPurchased() {
		return purchaseController.isResultValid();
	}
	
	public String purchaseisPurchasedGetItemCode() {
		// Returns the controller's result transaction ID.
		return purchaseController.getResultTransactionId();
	}
	
	public String purchaseGetItemPaymentHistoryGetXML() {
		return purchaseController.getResultData();
	}

	public String getItemCode() {
		return PurchaseController.getItemCode();
	}

	public String getPaymentId() {
		return PurchaseController.getPurchasedItemCode();
	}
	
	public int adViewGetBannerRect(int[] size) {
		AppLog.debug("adViewGetBannerRect");
		// Only types 1 and 3 with a banner view report a rectangle; every other case returns -2.
		switch( adViewType) {
		case 1:
		case 3:
			if( bannerView != null) {
				return bannerView.getBannerRect(size);
			}
			break;
		}
		return -2;
	}

	public int adViewGetVisibility() {
		AppLog.debug("adViewGetVisibility");

		switch( adViewType) {
		case 1:
		case 3:
			if( bannerView != null) {
				return bannerView.getVisibility();
			}
			break;
		// Types 2 and 4 report 0 without consulting any view.
		case 2:
		case 4:
			return 0;
		}
		return -2;
	}

	public int adViewSetType(int type) {
		AppLog.debug("adViewSetType type:" + type);
		switch( type) {
		case 1:
		case 3:
			// Types 1 and 3 are adopted only when the banner accepts them (returns 0). Type 2 is
			// always accepted. Any other type returns -2 and leaves adViewType unchanged.
			if( bannerView != null) {
				int result = bannerView.setType(type);
				if( result == 0) {
					adViewType = type;
				}
				return result;
			}
			break;
		case 2:
			adViewType = type;
			return 0;
		}
		return -2;
	}

	public int adViewSetValues(int key, int value) {
		AppLog.debug("adViewSetValues key:" + key + " value:" + value);
		// Type 2 has no case here, so it returns -2.
		switch( adViewType) {
		case 1:
		case 3:
			if( bannerView != null) {
				return bannerView.setValues(key, value);
			}
			break;
		case 4:
			if( secondaryAdView != null) {
				return secondaryAdView.setValues(key, value);
			}
			break;
		}
		return -2;
	}

	public int adViewSetVisibility(int param) {
		AppLog.debug("adViewSetVisibility visibility:" + param);
		switch( adViewType) {
		case 1:
		case 3:
			if( bannerView != null) {
				return bannerView.setBannerVisibility(param);
			}
			break;
		case 2:
			// For the ad wall, only param 1 starts it; any other value returns -2.
			if( param == 1) {
				adWallManager.startAdWall(getAppID(), getCookieURL());
				return 0;
			}
			break;
		case 4:
			if( param == 1) {
			if( secondaryAdView != null) {
				return secondaryAdView.getVisibility();
			}
			}
			break;
		}
		return -2;
	}

	/**
	 * type is only logged.
	 */
	public int surfaceSetScale(int scaleWidth, int scaleHeight, int type) {
		AppLog.debug("ggeeSurfaceSetScale width:" + scaleWidth + " height:" + scaleHeight + " type:" + type);

		// The size is stored even when surfaceSetFixedSize then refuses with -1.
		width = scaleWidth;
		height = scaleHeight;
		return surfaceSetFixedSize(width, height);
	}

	public int surfaceSetValues(int key, int value) {
		AppLog.debug("surfaceSetValues key:" + key + " value:" + value);
		// Only keys 135168 and 135169 are accepted; any other key returns -2 and leaves both
		// colors unchanged.
		switch( key) {
		case 135168:
			surfaceFirstColor = value;
			break;
		case 135169:
			surfaceSecondColor = value;
			break;
		default:
			return -2;
		}
		return 0;
	}

	public int surfaceSetFixedSize(int width, int height) {
		AppLog.debug("surfaceSetFixedSize w:" + width + " h:" + height);

		if (surfaceFixer != null) {
			return -1;
		}
		// Returns -1 when no game background view is registered, before anything is posted.
		if (RuntimeGameViewManager.getInstance().getView(ViewType.VIEW_TYPE_GAME_BG_VIEW.ordinal()) == null) {
			return -1;
		}
		// The handler runs the fix at once, the resize after 1 ms and the restore after 500 ms, so
		// the three steps run in that order.
		handler.post(new SurfaceFixRunnable(this));
		handler.postDelayed(new SurfaceSizeRunnable(this, width, height), 1);

		
		// The fixer is applied on the calling thread and the field is cleared again, so the guard
		// above does not block the next call.
		surfaceFixer = new SurfaceFixer();
		surfaceFixer.apply();
		surfaceFixer = null;
		handler.postDelayed(new SurfaceRestoreRunnable(this), 500);
		return 0;
	}
	
	@Override
	public void setOrientation(String orientation){
		strOrientation = orientation;
		// Also forwarded to the static purchase controller.
		PurchaseController.setOrientation(orientation);
	}
 
	public void setAdSenseView(AdSense inAdSenseView) {
		adSenseView = inAdSenseView;
		if( bannerView == null) {
			bannerView = adSenseView;
		}
		// adViewType becomes 1 on every call. If setAdSenseView runs before setAdMobView,
		// bannerView stays the first view.
		adViewType = 1;
	}
	
	public void setAdMobView(AdMobView inAdMobView) {
		adMobView = inAdMobView;
		if( bannerView == null) {
			bannerView = adMobView;
		}
		adViewType = 1;
	}

	@Override
	public void stop() {
		// Only logs; no view or controller is released.
		AppLog.debug("stop");
	}

}
