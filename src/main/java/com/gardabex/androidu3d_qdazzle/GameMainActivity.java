/*
 * Bridges a Unity game to the QCentroSDK platform SDK and to device services such as the camera,
 * gallery, browser, screen-shape checks and crash reporting. Most public entry methods post their
 * SDK call onto the UI thread with runOnUiThread, so they can be invoked from any thread. The SDK
 * answers through the callback field, which forwards results to the Unity object "_AppRoot"
 * through UnitySendMessage to "OnNativeMessage", as strings of the form "Tag#payload" with "|"
 * between fields. platformuid is filled on login success and copied into every role report and
 * payment, so those calls carry an empty user id until login has succeeded. The photo flow runs
 * TakePhoto or OpenGallery, then onActivityResult, then startPhotoCrop, then onActivityResult
 * again, then SaveBitmap, and finally sends a "PhotoGraph#path" message.
 */
package com.gardabex.androidu3d_qdazzle;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.qdazzle.commonsdk.GAME_ACTION;
import com.qdazzle.commonsdk.ICommonCallback;
import com.qdazzle.commonsdk.PayData;
import com.qdazzle.commonsdk.QCentroSDK;
import com.qdazzle.commonsdk.QdPlatInfo;
import com.qdazzle.commonsdk.UserData;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity主界面
 */
public class GameMainActivity  extends UnityPlayerActivity {

	/** 上下文对象 **/
	private Context mContext = null;
	/**
	 * Read from QdPlatInfo in onCreate and handed to initSDK; the app id is also the fourth field
	 * of the login string sent to Unity.
	 */
	private String CommonSDK_AppID = "";
	private String CommonSDK_AppKey = "";
	/**
	 * Empty until the login-success code 115 fills it from the "uid" extra; CallSetRoleInfo,
	 * CallSdkSendData and CallSdkPay copy it into userId.
	 */
	private String platformuid = "";
	
	/**
	 * ShowToastText shows a toast only while this is true; it starts false.
	 */
	private boolean can_show_toast_text = false;
	/**
	 * Splash overlay views. They are non-null from onCreate (only when the splash drawable exists)
	 * until the fade-out started by OnUnityEngineLoaded ends and clears them.
	 */
	LinearLayout _splashBg = null;
	ImageView _splashImage = null;
	
	/**
	 * Source image for cropping: the camera output file set in TakePhoto, or the picked image set
	 * in onActivityResult; startPhotoCrop reads it.
	 */
	private Uri imageUri;
	/**
	 * Mask handed to IsFtFeatureSupport by IsSpecialScreen and GetSpecialScreenInfo.
	 */
	public static final int VIVO_SPECIAL_SCREEN_MASK = 0x20;
	
	/**
	 * NONE is compared against resultCode, and Activity.RESULT_CANCELED is also 0, so cancelled
	 * results stop early. The request codes 1, 2 and 3 are distinct, so each result matches at
	 * most one branch of onActivityResult.
	 */
	public static final int NONE = 0;  
    public static final int PHOTOHRAPH = 2;// 拍照  
    public static final int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * File the crop activity writes into; onActivityResult reads it back for PHOTO_REQUEST_CUT.
     */
    private Uri cropImgUri;
    
    
    @Override  
    protected void onCreate(Bundle saveInstanceState) {

    	super.onCreate(saveInstanceState);
        mContext = this;

		// The id and key must be read before initSDK, which receives them; the init outcome
		// arrives later in the callback as code 100 or 101.
		CommonSDK_AppID = QdPlatInfo.getCommAppid(this);
		CommonSDK_AppKey = QdPlatInfo.getCommAppkey(this);

    	QCentroSDK.getInstance().initSDK(this,
    			CommonSDK_AppID, CommonSDK_AppKey,
    			 callback);
    	//开启支付限制
    	QCentroSDK.getInstance().openPayLimit();
 
    	// Crash reporting starts here; SetBuglyAppInfo later attaches a channel and version to the
    	// same reporter.
    	CrashReport.initCrashReport(getApplicationContext());
        
        //显示Splash screen
        int SplashImageResId = this.getResources().getIdentifier("splash_screen", "drawable", this.getPackageName());
        Log.d("GameMainActivity", "SplashImageResId: " + String.valueOf(SplashImageResId));
        // getIdentifier returns 0 when there is no drawable named splash_screen. In that case no
        // overlay is built, and OnUnityEngineLoaded finds _splashBg null and does nothing.
        if(SplashImageResId!=0)
        {
            _splashBg = new LinearLayout(this);
            _splashBg.setBackgroundColor(Color.BLACK);
            LinearLayout.LayoutParams bgParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
            // Added as a MATCH_PARENT child of the Unity player view, so the black background
            // covers the whole game view while the engine loads.
            mUnityPlayer.addView(_splashBg, bgParam);

            _splashImage = new ImageView(this);
            _splashImage.setBackgroundColor(Color.BLACK);
            _splashImage.setBackgroundResource(SplashImageResId);
            _splashImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            LinearLayout.LayoutParams adParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            adParam.gravity = Gravity.CENTER;
            _splashBg.addView(_splashImage, adParam);

            // Fades the overlay in from fully transparent to opaque over 1000 ms.
            AlphaAnimation alphaAnimation= new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(1000);
            this._splashBg.startAnimation(alphaAnimation);
        }
        
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();  
        StrictMode.setVmPolicy(builder.build());  
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){  
            builder.detectFileUriExposure();  
        } 
    } 
    
    /**
     * Reads the manifest meta-data entry QD_US_APPID and returns it through toString, so a numeric
     * value comes back as its decimal text. If the package lookup fails, it returns the initial
     * empty string; the result becomes the sixth field of the login string.
     */
    public static String getUdUsAppId(Context mcontext) {
        Object id= "";
        try {
            ApplicationInfo ac=mcontext.getPackageManager().getApplicationInfo(mcontext.getPackageName(), PackageManager.GET_META_DATA);
            id=ac.metaData.get("QD_US_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return id.toString();

    }
    /**
     * Same lookup as getUdUsAppId but for QD_US_APPKEY, which becomes the seventh field of the
     * login string.
     */
    public static String getUdUsAppSecret(Context mcontext) {
        Object id= "";
        try {
            ApplicationInfo ac=mcontext.getPackageManager().getApplicationInfo(mcontext.getPackageName(), PackageManager.GET_META_DATA);
            id=ac.metaData.get("QD_US_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return id.toString();

    }

    /**
     * Posts to the UI thread because views may only be changed there. clearAnimation stops a
     * fade-in that may still be running, and a 300 ms fade-out follows. The overlay is removed and
     * the fields are nulled only in onAnimationEnd, so it stays visible during the fade. A second
     * call finds _splashBg null and does nothing.
     */
    public void OnUnityEngineLoaded()
    {
        Log.d("GameMainActivity", "OnUnityEngineLoaded");
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Log.d("GameMainActivity", "RemoveSplashImage");
                if(_splashBg!=null) {
                    _splashBg.clearAnimation();
                    AlphaAnimation alphaAnimation= new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setDuration(300);
                    _splashBg.startAnimation(alphaAnimation);
                    // The listener is attached after startAnimation, but inside the same UI-thread
                    // runnable, so the animation cannot begin before this code returns and the
                    // listener is in place.
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener(){
                        @Override
                        public void onAnimationStart(Animation animation){
                        }
                        @Override
                        public void onAnimationEnd  (Animation animation){
                            mUnityPlayer.removeView(_splashBg);
                            _splashBg = null;
                            _splashImage = null;
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation){
                        }
                    });
                }
            }
        });
    }
    
	/**
     * 判断是否为vivo/oppo刘海屏设备
     * @return 是刘海屏返回true，否则返回false
     */
    public boolean IsSpecialScreen()
    {
    	// Both checks run, because each is stored in a local before the OR; the result is true if
    	// either vendor feature reports support.
    	boolean  IsOppoSpecialScreen = HasSystemFeature("com.oppo.feature.screen.heteromorphism");
    	boolean  IsVivoSpecialScreen = IsFtFeatureSupport(VIVO_SPECIAL_SCREEN_MASK);
    	
    	return IsOppoSpecialScreen || IsVivoSpecialScreen;
    }
    /**
     * 获取刘海屏信息
     */
    public String GetSpecialScreenInfo()
    {
    	// The first feature takes priority and returns "true:" followed by the raw system property
    	// text. The second returns a fixed string, and any other device gets "false:0,0:0,0";
    	// every result starts with a true/false flag followed by a colon.
    	if (HasSystemFeature("com.oppo.feature.screen.heteromorphism"))
    	{
			return "true:" + GetSystemProperty("ro.oppo.screen.heteromorphism");			
    	}
    	else 
    	{
        	if (IsFtFeatureSupport(VIVO_SPECIAL_SCREEN_MASK))
        	{
        		return "true:378,0:702,80";
        	}
        	else 
        	{
        		return "false:0,0:0,0";
        	}
    	}
    }
    //////////////////////////////////////////////////////////////////////////////////
    // 使用反射方式调用一些系统隐藏函数获取一些系统方法是否支持信息
    //////////////////////////////////////////////////////////////////////////////////
    //判断是否支持指定的系统特性
    public boolean HasSystemFeature(String key)
    {
    	// Uses mContext, which is only set in onCreate, so this must not run before the activity
    	// is created.
    	return mContext.getPackageManager().hasSystemFeature(key);
    }
    //根据关键字获取系统属性
    public String GetSystemProperty(String key)
    {   
    	// Calls the hidden static SystemProperties.get(String) by reflection, which is why invoke
    	// gets a null receiver. Any of the caught reflective failures is logged, and the method
    	// returns "".
    	String value = "";   
         try {
             @SuppressWarnings("rawtypes")
			Class c = Class.forName("android.os.SystemProperties");
             @SuppressWarnings("unchecked")
			Method get = c.getMethod("get", new Class[]{ String.class});
             value = (String)get.invoke(null, new Object[]{ key});   
         } catch (ClassNotFoundException e) {
           Log.e("GetSystemProperty", "get error() ", e);   
         } catch (NoSuchMethodException e) {
           Log.e("GetSystemProperty", "get error() ", e);   
         } catch (IllegalAccessException e) {
           Log.e("GetSystemProperty", "get error() ", e);   
         }catch (IllegalArgumentException e) {   
           Log.e("error", "get error() ", e);   
         } catch (InvocationTargetException e) {   
           Log.e("GetSystemProperty", "get error() ", e);
         }   
         return value;
    }
    //通过android.util.FtFeature判断是否支持指定特性
    public boolean IsFtFeatureSupport(int mask)
    {
       // Loads the class by reflection, creates an instance with its no-arg constructor and calls
       // isFeatureSupport(int) with the mask boxed as an Integer. On devices without the class,
       // ClassNotFoundException is logged and false is returned.
       boolean value = false;
         try {
             @SuppressWarnings("rawtypes")
			Class c = Class.forName("android.util.FtFeature");
             @SuppressWarnings("unchecked")
			Method isFeatureSupport = c.getMethod("isFeatureSupport", new Class[]{ int.class});
             Object invoker = c.newInstance();   
             value = (Boolean)isFeatureSupport.invoke(invoker, new Object[]{ mask});   
         } catch (ClassNotFoundException e) {
           Log.e("IsFtFeatureSupport", "get error() ", e);   
         } catch (NoSuchMethodException e) {
           Log.e("IsFtFeatureSupport", "get error() ", e);   
         } catch (InstantiationException e) {   
           Log.e("IsFtFeatureSupport", "get error() ", e);   
         } catch (IllegalAccessException e) {
           Log.e("IsFtFeatureSupport", "get error() ", e);   
         }catch (IllegalArgumentException e) {   
           Log.e("IsFtFeatureSupport", "get error() ", e);   
         } catch (InvocationTargetException e) {   
           Log.e("IsFtFeatureSupport", "get error() ", e);
         }  
         return value;
    }

    /////////////////////////////调起手机相机/////////////////////////////////
    public void CallTakePhoto(){
        // Only checks that WRITE_EXTERNAL_STORAGE is already granted; it never requests it. When
        // the check fails it just shows a toast, which itself depends on can_show_toast_text.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ShowToastText("请先在手机应用设置该游戏的权限,谢谢!");
        } else {
            TakePhoto();
        }
    }

    public void TakePhoto() {

        // Runs only when the external storage state is exactly MEDIA_MOUNTED; otherwise it logs
        // and no camera is started.
        if (hasSdcard()) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    File outputImage = new File(getExternalCacheDir(), "output_image.jpg");
                    try {
                        // A leftover file from an earlier shot is deleted and recreated empty.
                        // When no file exists, none is created here; the camera app writes it.
                        if (outputImage.exists()) {
                            outputImage.delete();
                            outputImage.createNewFile();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Stored in the field so that startPhotoCrop, run from onActivityResult, crops
                    // the file the camera is about to write.
                    imageUri = Uri.fromFile(outputImage);

                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // With EXTRA_OUTPUT set, the camera writes the full image to that file, and
                    // the result intent may carry no data. That is why the PHOTOHRAPH branch of
                    // onActivityResult does not check data.
                    startActivityForResult(intent, PHOTOHRAPH);
                }
            });

        }else {
            Log.d("Photo:" ,"未找到存储卡，无法存储照片！");
        }

    }

    ///////////////////////////调起选择相册/////////////////////////////////////
    private static final int PHOTO_REQUEST_CODE = 1;
    public void CallOpenGallery(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ShowToastText("请先在手机应用设置该游戏的权限,谢谢!");
        } else {
            OpenGallery();
        }
    }

    public void OpenGallery(){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ACTION_PICK restricted to images; the chosen item's URI comes back through
                // data.getData() under PHOTO_REQUEST_CODE.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, PHOTO_REQUEST_CODE);
            }
        });

    }

    ////////////////////////////图片裁剪////////////////////////////////////////
    public void startPhotoCrop() {

        // Starts every crop from a fresh empty file in the app's external cache directory, so the
        // result read later cannot be the previous crop's output.
        File crop_image = new File(getExternalCacheDir(), "crop_image.jpg");
        try {
            if (crop_image.exists()) {
                crop_image.delete();
            }
            crop_image.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        cropImgUri = Uri.fromFile(crop_image);


        // The extras request a 1:1 square scaled to 320x320 and saved as JPEG at cropImgUri. With
        // return-data false, no bitmap travels in the result intent; onActivityResult decodes the
        // file instead, under PHOTO_REQUEST_CUT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // aspectX aspectY 是宽高的比例，这里设置是正方形
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImgUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    ////////////////////////////回调////////////////////////////////////
    public String SaveBitmap(Bitmap photo) throws IOException {
        FileOutputStream fOut = null;
        String path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/";
        String strPath = "";
        try {
            File destDir = new File(path);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            String FILE_NAME = System.currentTimeMillis() + ".jpg";
            strPath = path + "/" + FILE_NAME;
            fOut = new FileOutputStream(path + "/" + FILE_NAME);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
        photo.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        // Flush and close failures are only logged, so the path is still returned even if the file
        // may be incomplete.
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return strPath;
    }

    private boolean hasSdcard() {
        // Any state other than MEDIA_MOUNTED, including a read-only mount, counts as having no
        // card.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
    
    ////////////////////打开系统浏览器//////////////////////////
    public void OpenUrlOnDefaultBrowser(final String url)
	{
    	// ACTION_VIEW lets the system choose the app registered for the URI's scheme. Uri.parse
    	// does no validation, so the string is passed on as given.
    	Log.d("OpenUrlOnDefaultBrowser", url);
		runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
	}

    //bundle为null或有任一值为空时返回false
    private Boolean checkBundleNull(Bundle bundle) {
        // Values are compared through toString, so any non-string value whose text is non-empty
        // counts as present. A non-null bundle with no keys returns true.
        if (bundle == null) {
            return false;
        }
        Iterator<String> iterator = bundle.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (bundle.get(key) == null || bundle.get(key).toString().equals("")) {
                return false;
            }
        }
        return true;
    }
	
    //////////////////////////UNITY在调用sdk需要的接口//////////////////////////          
	
	ICommonCallback callback = new ICommonCallback() {

        @Override
		/**
		 * sdk提供的回调, 通过该接口来了解sdk的响应状况
		 * @param code			回调值
		 * @param data			回调数据
		 * @param desc			回调描述
		 * @param extras		回调包
		 */
		public void commonCallFunc(int code, int data, String desc, Bundle extras) {
			// Each known code is handled in its own case; any other code falls to default and is
			// ignored.
			switch(code) {
			case 100: //初始化成功
				ShowToastText("[GameMainActivity:sdk do init success]");
				break;
			case 101: //初始化失败
				ShowToastText("[GameMainActivity:sdk do init fail]");
				break;
			case 115: //登录成功
				// If any login extra is null or empty, the success is dropped silently, and Unity
				// never gets AuthSuccess.
				if(!checkBundleNull(extras)) return;
				// data equal to 1 marks a repeated login call; it only adds a toast, and
				// processing continues.
				if(data == 1) ShowToastText("多次调用登录接口");
				
				ShowToastText("[GameMainActivity:sdk do login success]");
				platformuid=extras.getString("uid");
				String comsdk_token=extras.getString("comsdk_token");
				String comsdk_time=extras.getString("comsdk_time");
				String sdk_uid=extras.getString("sdk_uid");
				String sdk_game_id = getUdUsAppId(mContext);
				String sdk_game_secret = getUdUsAppSecret(mContext);
						
				// Seven fields in a fixed order. For example, uid u1, token tk, time t9, app id
				// a1, sdk uid s1, game id g1 and secret k1 produce
				// "AuthSuccess#u1|tk|t9|a1|s1|g1|k1".
				String loginInfo = platformuid + "|" +
						comsdk_token + "|" +
						comsdk_time + "|" +
						CommonSDK_AppID + "|" +
						sdk_uid + "|" +
						sdk_game_id + "|" +
						sdk_game_secret;
				
				Log.d("Do_Common_Login_Success", platformuid);				
				UnityPlayer.UnitySendMessage("_AppRoot", "OnNativeMessage", "AuthSuccess#" +  loginInfo);			
				
				// After every accepted login, the webus switch is opened with flag "1", the same
				// parameters SwitchWeBus builds.
				HashMap<String, Object> params= new HashMap<String, Object>();
				params.put("webusAction", "webusSwitch");
				params.put("openFlag", "1");
				QCentroSDK.getInstance().openWebus(params);
				break;
			case 111: //登录失败
				ShowToastText("[GameMainActivity:sdk do login fail]");
				break;
			case 113: //登录取消
				ShowToastText("GameMainActivity:sdk do login cancel");
				break;
			case 120: //登出成功
				ShowToastText("[GameMainActivity:sdk do logout success]");
				UnityPlayer.UnitySendMessage("_AppRoot","OnNativeMessage" , "LogoutSuccess");
				break;
			case 121: //登出失败
				ShowToastText("[GameMainActivity:sdk do logout fail]");
				UnityPlayer.UnitySendMessage("_AppRoot", "OnNativeMessage", "LogoutFail");
				break;
			case 143: //取消退出
				ShowToastText("[GameMainActivity:sdk do game exit cancel]");
				break;
			case 144: //确认退出
				ShowToastText("[GameMainActivity:sdk do game exit confirm]");
				// Code 144 does not exit directly; it asks again through ShowQuitAlert, whose exit
				// button runs the same teardown as code 142.
				ShowQuitAlert();
				break;
			case 142: //退出游戏
				ShowToastText("[GameMainActivity:sdk do game exit]");
				
				//游戏结束，释放退出接口
				QCentroSDK.getInstance().exitGame();
				// System.exit(0) ends the process right after finish, so later lifecycle callbacks
				// such as onDestroy may never run.
				finish();
				System.exit(0);
				break;
			case 1200: //webus开关及新消息
				// Values go through String.valueOf, so both a Boolean true and the string "true"
				// give WebusStatus#1, and anything else gives #0. A count of 3 becomes
				// "WebusNewMsg#3". One callback can send both messages.
				if(extras != null)
				{
					if(extras.containsKey("webus_switch"))
					{
						String msg = String.valueOf(extras.get("webus_switch"));
						Log.d("webus_switch", msg);
						
						if(msg.equals("true")) {
							UnityPlayer.UnitySendMessage("_AppRoot","OnNativeMessage" , "WebusStatus#1");
						}else {
							UnityPlayer.UnitySendMessage("_AppRoot","OnNativeMessage" , "WebusStatus#0");
						}						
					}
					
					if(extras.containsKey("webus_num"))
					{
						String msg = String.valueOf(extras.get("webus_num"));
						Log.d("webus_num", msg);
						
						UnityPlayer.UnitySendMessage("_AppRoot","OnNativeMessage" , "WebusNewMsg#" + msg);
					}
				}
				break;
			case 5001: //防沉迷标识返回
				processUidset(code, desc, extras);
				break;
			case 4000: //支付限制
				// A message is sent only when pay_msg exists and type is non-null; type "1" with
				// message m gives "PayLimit#1|m".
				if (extras != null && extras.containsKey("pay_msg")) 
				{
					String paytype = extras.getString("type");
					String msg = extras.getString("pay_msg");
					
					if(paytype != null) {
						UnityPlayer.UnitySendMessage("_AppRoot", "OnNativeMessage", "PayLimit#" + paytype + "|" + msg);
					}
				}
				break;
			default:
				break;
			}
		}

		/**
		 * uidset处理
		 * @param code
		 * @param msg
		 * @param extras
		 */
		private void processUidset(int code, String msg, Bundle extras) {
			// With null extras nothing is sent to Unity, and no toast is shown.
			if (extras == null)
				return;
			ShowToastText("[GameMainActivity:sdk do Return Anti Sign]");
			
			Log.d("Do_Retuen_Anti_Sign", extras.toString());
			
			// "-1" is the value Unity receives for each anti-addiction field that could not be
			// read.
			String anti_addiction="-1"; //默认值
			String board_type = "-1"; //默认值
			String anti_exp_switch = "-1"; //默认值
			String anti_item_switch = "-1"; //默认值
			String anti_tips_switch = "-1"; //默认值
			
			// getString throws on the first missing key. Fields parsed before that key keep their
			// values, while later ones stay "-1", and text that is not JSON leaves all five at
			// "-1".
			if(extras.containsKey("datatocp"))
			{
				try {
					String datatocp = extras.getString("datatocp");
					JSONObject jsonObject = new JSONObject(datatocp);
					anti_addiction = jsonObject.getString("anti_addiction");
					board_type = jsonObject.getString("board_type");
					anti_exp_switch = jsonObject.getString("anti_exp_switch");
					anti_item_switch = jsonObject.getString("anti_item_switch");
					anti_tips_switch = jsonObject.getString("anti_tips_switch");
				} catch (JSONException e) {
				}
			}
			
			String user_type = (String) extras.get("user_type");
			String gift_qualification = (String) extras.get("gift_qualification");
			if(gift_qualification==null) gift_qualification="";//避免拼接字串到unity层返回"null"
			
			//以| 为分隔符拼接多个参数返回给unity
			String antiSignInfo = anti_addiction + "|" + user_type + "|" + board_type + "|" +  gift_qualification + "|" +  
			anti_exp_switch + "|" +  anti_item_switch + "|" + anti_tips_switch;
			// Field order is anti_addiction, user_type, board_type, gift_qualification, then the
			// three switches. For example, "AntiSign#1|2|-1||-1|-1|-1" has an empty gift field and
			// a missing board_type.
			UnityPlayer.UnitySendMessage("_AppRoot", "OnNativeMessage", "AntiSign#" +  antiSignInfo);						
	    }
	};
	
	/**
	 * This and the other lifecycle overrides forward to the SDK singleton first and then call the
	 * super implementation, which also drives the Unity player.
	 */
	@Override  
    protected void onResume() {  
        QCentroSDK.getInstance().onResume();
        super.onResume();
    }  
    
    @Override  
    protected void onRestart() {  
        QCentroSDK.getInstance().onRestart();
        super.onRestart();
    }  
    
    @Override  
    protected void onStart() {  
        QCentroSDK.getInstance().onStart();
        super.onStart();
    }  
    
    @Override  
    protected void onPause() {  
        QCentroSDK.getInstance().onPause();
        super.onPause();
    }  
    
    @Override  
    protected void onStop() {  
        QCentroSDK.getInstance().onStop();
        super.onStop();
    }  
    
    @Override  
    protected void onDestroy() {  
        QCentroSDK.getInstance().onDestroy();
        super.onDestroy();
    }  
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // The SDK sees every result first, including the photo request codes, before the photo
        // branches below run.
        super.onActivityResult(requestCode, resultCode, data);
        QCentroSDK.getInstance().onActivityResult(requestCode, resultCode, data);

        // A cancelled camera, gallery or crop stops the flow here, and no message reaches Unity.
        if(resultCode == NONE)  
            return;  
        //选择相册
        if (PHOTO_REQUEST_CODE == requestCode) {
            // The gallery result replaces imageUri with the picked item's URI, so the crop reads
            // the picked image instead of the camera file.
            if (data == null) {
                return;
            }
            imageUri = data.getData();
            startPhotoCrop();
        }

        //启动相机程序    
        if (requestCode == PHOTOHRAPH) {
            // The camera result uses the imageUri stored in TakePhoto, so no data check is needed
            // on this path.
            if (hasSdcard()) {
                startPhotoCrop();
            } else {
                Log.d("Photo:", "未找到存储卡，无法存储照片！");
            }
        }

        //处理结果  
        if (requestCode == PHOTO_REQUEST_CUT) {
            // A null result intent skips this step even though the image is read from cropImgUri,
            // not from the intent.
            if (data != null) {
                try {
                    Bitmap bitmap = null;
                    // try-with-resources closes the stream. A file that does not decode gives a
                    // null bitmap, and the method then returns without telling Unity.
                    try (InputStream in = getContentResolver().openInputStream(cropImgUri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (bitmap == null)
                        return;
                    // The saved path is forwarded as, for example, "PhotoGraph#.../DCIM//123.jpg".
                    String strPath = SaveBitmap(bitmap);
                    Log.d("Bitmap:", strPath);
                    if(strPath!=null)
                    {
                        UnityPlayer.UnitySendMessage("_AppRoot", "OnNativeMessage", "PhotoGraph#"+strPath);
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Forwards new intents to the SDK before the activity handles them.
        QCentroSDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * 调用sdk登录
     */
    public void CallSdkLogin(){
		// The login outcome arrives later in the callback as code 115, 111 or 113.
		runOnUiThread(new Runnable() {
			public void run() {
				QCentroSDK.getInstance().loginSDK();
			}
		});
    }
    
    /**
     * 调用sdk登出
     */
    public void CallSdkLogout(){
		// The logout outcome arrives as code 120 or 121, which also notify Unity.
		runOnUiThread(new Runnable() {
			public void run() {
				QCentroSDK.getInstance().logoutSDK();
			}
		});
    }
	    
	   	/**
	   	 * 上报角色信息
	   	 */
	   	public void CallSetRoleInfo(int serverID, String serverName,String roleID, String roleName, String roleLevel, String roleCreateTime) {	
	   	   // The record is built on the caller's thread and captured as final by the runnable.
	   	   // userName reuses roleName, and userId is whatever login stored in platformuid.
	   	   final UserData userInfo = new UserData();
		   userInfo.type = GAME_ACTION.ENTER_SERVER;
		   userInfo.roleId = roleID;
		   userInfo.roleName = roleName;
		   userInfo.userId = platformuid;
		   userInfo.userName = roleName;
		   userInfo.serverId = String.valueOf(serverID);
		   userInfo.serverName = serverName;
		   userInfo.roleCTime = roleCreateTime;
	   	   userInfo.roleLevel = roleLevel;
			runOnUiThread(new Runnable() {
				public void run() {
						// The upload runs first, then the server-select and login statistics.
						// checkAntiStatus comes last, and its answer returns as code 5001, handled
						// by processUidset.
						QCentroSDK.getInstance().uploadUserData(userInfo);
						QCentroSDK.getInstance().sendStatistics(GAME_ACTION.SELECT_SERVER);
						QCentroSDK.getInstance().sendStatistics(GAME_ACTION.LOGIN_GAME);
						QCentroSDK.getInstance().checkAntiStatus();
				}
			});
	   	}

    /**
     * 退出sdk
     */
    public void CallSdkExit(){
		runOnUiThread(new Runnable() {
			public void run() {
				QCentroSDK.getInstance().exitSDK();
			}
		});
    }

    /**
     * 开始加载资源
     */
	public void SendGameBeginLoadResource() {
		runOnUiThread(new Runnable() {
			public void run() {
				QCentroSDK.getInstance().sendStatistics(GAME_ACTION.LOAD_RESOURCE);
			}
		});
	}
	
    /**
     * 调用sdk上传接口
     * @param t				上报类型
     * @param serverID		服务器ID
     * @param serverName	服务器名字
     * @param roleID		角色ID
     * @param roleName		角色名字
     * @param roleLevel		角色等级
     * @param moneyNum		金币数量
     * @param roleCreateTime	创建时间
     * @param roleLevelUpTime	等级上升时间
     * @param vip				VIP等级
     * @param uid				用户ID
     */
    public void CallSdkSendData(int t
    		, int serverID
    		, String serverName
    		, String roleID
    		, String roleName
    		, String roleLevel
    		, int moneyNum
    		, int roleCreateTime
    		, int roleLevelUpTime 
    		, String vip
    		, String uid) {
    	Log.d("CallSdkSendData:", Integer.toString(t));
    	// t chooses the report: 1 sends only the server-select statistic, 2 uploads a role
    	// creation, 3 uploads an enter-server record plus the login statistic, and 4 uploads a
    	// level-up. Any other value sends nothing.
    	final UserData userInfo = new UserData();
    	userInfo.roleId = roleID;
    	userInfo.roleName = roleName;
    	userInfo.userId = platformuid;
    	userInfo.userName = roleName;
    	userInfo.serverId = String.valueOf(serverID);
    	userInfo.serverName = serverName;
    	// The int creation time is sent as its decimal text; for example, 1500 becomes "1500".
    	userInfo.roleCTime = String.valueOf(roleCreateTime);
    	userInfo.roleLevel = roleLevel;
    	
    	switch(t){
    	case 1://select server
			runOnUiThread(new Runnable() {
				public void run() {
					QCentroSDK.getInstance().sendStatistics(GAME_ACTION.SELECT_SERVER);
				}
			});
    		break;
    	case 2://create role
    		userInfo.type = GAME_ACTION.CREATE_ROLE;
			runOnUiThread(new Runnable() {
				public void run() {
					QCentroSDK.getInstance().uploadUserData(userInfo);
				}
			});	    		
    		break;
    	case 3://start game     	
    		userInfo.type = GAME_ACTION.ENTER_SERVER;
			runOnUiThread(new Runnable() {
				public void run() {
					QCentroSDK.getInstance().uploadUserData(userInfo);
					QCentroSDK.getInstance().sendStatistics(GAME_ACTION.LOGIN_GAME);
				}
			});	
    		break;
    	case 4://Role level up
    		userInfo.type = GAME_ACTION.ROLE_LEVEL_UP;
			runOnUiThread(new Runnable() {
				public void run() {
					QCentroSDK.getInstance().uploadUserData(userInfo);
				}
			});	
    		break;
    	}
    }

    /**
     * 调用支付
     */
    public void CallSdkPay(String rechargeID
    		, String productID
    		, String productName
    		, String productDesc
    		, int price
    		, int ratio
    		, int buyNum
    		, int coinNum
    		, String serverID
    		, String serverName
    		, String roleID
    		, String roleName
    		, int roleLevel
    		, String vip
    		, String cpOrderNum
    		, String extension
    		, String uid) {
    	
    	// The PayData is built on the UI thread.
		
		runOnUiThread(new Runnable() {
			public void run() {
				PayData payInfo = new PayData();
		    	// Integer division drops fractions: a price of 650 gives 6, and with a ratio of 10
		    	// the amount becomes 60.
		    	payInfo.price = price/100;
		    	payInfo.amount = price/100*ratio;
		    	payInfo.roleId = roleID;
		    	payInfo.userId = platformuid;
		    	payInfo.userName = roleName;
		    	payInfo.serverId = serverID;
		    	payInfo.serverName = serverName;
		    	payInfo.moneyName = productName;
		    	payInfo.exchange = ratio;
		    	payInfo.roleName = roleName;
		    	payInfo.desc = productDesc;
		    	payInfo.order = cpOrderNum;
		    	// The extra field is always the fixed text "extra", whatever extension was passed.
		    	payInfo.extra = "extra";
		    	
				QCentroSDK.getInstance().pay(payInfo);
			}
		});
    }

    /**
     * 调出实名认证界面
     */
    public void OpenRealView() {
		runOnUiThread(new Runnable() {
			public void run() {
    	
			QCentroSDK.getInstance().openRealView();
			}
		});
	}
        
    /**
     * 开启webus交互界面
     */
	public void SwitchWeBus(String openFlag) {
		runOnUiThread(new Runnable() {
			public void run() {
			    // openFlag is passed through unchanged; the login handler uses "1" with the same
			    // action key.
			    HashMap<String, Object> params = new HashMap<String, Object>();
			    params.put("webusAction", "webusSwitch");
			    params.put("openFlag", openFlag);
			    QCentroSDK.getInstance().openWebus(params);
			}
		});
    }
	
	/**
	 * 开启SVIP界面
	 * @param charge					充值金额
	 * @param vip						VIP等级
	 * @param username					角色名 
	 */
    public void OpenSvipWeBus(String charge,String vip,String username) {
		runOnUiThread(new Runnable() {
			public void run() {
			    // The SDK picks the page by webusAction; charge, vip and username are forwarded as
			    // strings.
			    HashMap<String, Object> params = new HashMap<String, Object>();
			    params.put("webusAction", "showSVIPPage");
			    params.put("charge",charge);//充值金额
			    params.put("vip",vip);//VIP等级
			    params.put("username",username);//角色名  
			    QCentroSDK.getInstance().openWebus(params);
			}
		});
    }
    
	/**
	 * 开启反馈界面
	 * @param charge					充值金额
	 * @param vip						VIP等级
	 * @param username					角色名 
	 */
    public void OpenQuesPageWeBus(String charge,String vip,String username) {
		runOnUiThread(new Runnable() {
			public void run() {
			    // Same parameters as OpenSvipWeBus, except for the action value that selects the
			    // feedback page.
			    HashMap<String, Object> params = new HashMap<String, Object>();
			    params.put("webusAction", "showQuesPage");
			    params.put("charge",charge);//充值金额
			    params.put("vip",vip);//VIP等级
			    params.put("username",username);//角色名  
			    QCentroSDK.getInstance().openWebus(params);
			}
		});
    }
       
    /**
     * 开启聊天视图
     */
    public void OpenChatViewWeBus(String charge,String vip,String username,String userlevel,String viewFlag) {
		runOnUiThread(new Runnable() {
			public void run() {
			    // Adds userlevel and viewFlag to the shared charge, vip and username keys.
			    HashMap<String, Object> params = new HashMap<String, Object>();
			    params.put("webusAction", "showChatView");
			    params.put("charge",charge);//充值总额
			    params.put("vip",vip);//VIP等级
			    params.put("username",username);//角色名
			    params.put("userlevel",userlevel);//等级
			    params.put("viewFlag",viewFlag);//视图标识
			    QCentroSDK.getInstance().openWebus(params);
			}
		});
    }
    
    /**
     * 开启聊天窗口
     */
    public void OpenChatPageWeBus() {
    	runOnUiThread(new Runnable() {
			public void run() {
			    // Only the action key is sent; no user details go with this page.
			    HashMap<String, Object> params = new HashMap<String, Object>();
			    params.put("webusAction", "showChatPage");
			    QCentroSDK.getInstance().openWebus(params);
			}
		});
    }
    
    /**
     * 游戏主动调用该接口实现,查询防沉迷信息
     */
    public void CheckAntiStatus() {
    	runOnUiThread(new Runnable() {
    		public void run() {
    			// The answer comes back through the callback as code 5001, like the check in
    			// CallSetRoleInfo.
    			QCentroSDK.getInstance().checkAntiStatus();
    		}
    	});
    }
    
    /**
     * 获取平台sdk标签
     */
    public String GetSdkTag() {
    	// Always returns the same constant tag.
    	return "qdazzle";
    }
    
    // 显示Toast提示信息
  	private void ShowToastText(String alerttext) {
  		// A long toast, shown with the application context so it does not depend on the activity
  		// window.
  		if (can_show_toast_text == true) {
  			Toast.makeText(getApplicationContext(), alerttext, Toast.LENGTH_LONG).show();
  		}
  	}

	/**
	 * 弹出退出游戏确认对话框
	 */
	public void ShowQuitAlert() {
		runOnUiThread(new Runnable() {
			public void run() {
				
			// Built on the UI thread because dialogs must be shown there. Back or a touch outside
			// closes the dialog, since it is cancelable.
			AlertDialog.Builder builder = new AlertDialog.Builder(GameMainActivity.this);
			builder.setTitle("退出游戏");
			builder.setMessage("确定要退出游戏吗？");
			builder.setCancelable(true);
			// The positive button only closes the dialog.
			builder.setPositiveButton("继续游戏", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					//取消动作代码
				}
			});
			builder.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					//游戏结束，释放退出接口
					QCentroSDK.getInstance().exitGame();
					// Same teardown as callback code 142: the SDK exit, then finish, then killing
					// the process.
					finish();
					System.exit(0);
				}
				});
				builder.show();
		    }
		});
	}
	
	/**
	 * 设置bugly
	 * @param channel			渠道
	 * @param appVersion		版本号
	 */
	public void SetBuglyAppInfo(String channel, String appVersion){
                // Tags later crash reports with this channel and version on the reporter set up in
                // onCreate.
                CrashReport.setAppChannel(getApplicationContext(), channel);
		CrashReport.setAppVersion(getApplicationContext(), appVersion);
	}	
	
	/**
	 * 获取IMEI
	 */
	 public String GetImei(){
		// getDeviceId needs the READ_PHONE_STATE permission; a null id is returned as "".
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String szImei = TelephonyMgr.getDeviceId();
		if(szImei == null) return "";
		return szImei;
	}
	 
	/**
	 * 获取亮度
	 */
	 public float GetScreenBrightness(){
		// Returns 0.5 when the setting cannot be read.
		float value = 0.5f;
        try {
        	// The setting ranges from 0 to 255, and value is a float, so the division scales it to
        	// 0..1; for example, 128 gives about 0.502.
        	value = Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS);
        	value = value / 255;
        } catch (Exception e) {
             
        }
        return value;
	 }
}
