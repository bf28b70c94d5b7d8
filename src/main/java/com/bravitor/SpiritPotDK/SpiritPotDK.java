/*
 * Hosts the Cocos2d-x game and is the Java side the native cocos2dcpp library calls into. It
 * stores itself in static fields on creation so static entry points can reach it. It drives the
 * DkPlatform SDK for init, login and recharge. Results go back to native code through the
 * payCallBackForC, reLoginForC and loginCallBackForC methods. It forwards timed messages and push
 * on/off switches to CCNotifitionService. It also overlays a closable WebView on the game view.
 */
package com.bravitor.SpiritPotDK;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.duoku.platform.DkPlatform;
import com.duoku.platform.DkPlatformSettings;
import com.duoku.platform.IDKSDKCallBack;
import com.duoku.platform.ui.DKContainerActivity;
import com.duoku.platform.ui.DKPaycenterActivity;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class SpiritPotDK extends Cocos2dxActivity
{
	 /**
	  * Extra key shared with CCNotifitionService.onStart for the serialized NotificationMessage.
	  */
	 public static final String SER_KEY = "com.bravitor.SpiritPotDK.message";
	 /**
	  * Factor from seconds to milliseconds, used by pushMessage.
	  */
	 public static final int convert = 1000;
	 /**
	  * True while a web overlay exists. displayWebView sets it, and removeWebView clears it on the
	  * UI thread.
	  */
	 private  boolean removeFlag =  false ;

	static 
	{
        // Must load before any native method here is called, so it sits in the static initializer.
        System.loadLibrary("cocos2dcpp");
    }

    public native static void payCallBackForC(String orderId);
    
    public native static void reLoginForC();
    
    public native static void loginCallBackForC(String userId ,String sessionId);

    
	public static  Activity actInstance;
	public static SpiritPotDK malpacaObj;
	private FrameLayout m_webLayout;
	private WebView m_webView;
	private ImageView m_imageView;
	private LinearLayout m_topLayout;
	private Button m_backButton;
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Both statics are set before anything else so that getJavaActivity and pushMessage find
		// this instance. Until onCreate has run they are null.
		actInstance = this;
		malpacaObj = this;
		initApp();
		
	     //注册多酷回话未登录通知
		setDkSuspendWindowCallBack();
			
	}


	private void initApp() {
		DkPlatformSettings appInfo = new DkPlatformSettings();
		// 调用必要方法，CMCC用来区分游戏是网游还是单机，配置多酷分配给开发商中心的参数
		appInfo.setGameCategory(DkPlatformSettings.GameCategory.ONLINE_Game);
		appInfo.setAppid("YOUR_APP_ID");
		appInfo.setAppkey("YOUR_APP_KEY");

		appInfo.setOrient(DkPlatformSettings.SCREEN_ORIENTATION_PORTRAIT);

		// DkPlatform is set up here with the settings above. onDestroy calls DkPlatform.destroy to
		// match.
		DkPlatform.init(this, appInfo);

	}
	
	private void setDkSuspendWindowCallBack(){
		DkPlatform.setDKSuspendWindowCallBack(new IDKSDKCallBack() {
			
			@Override
			public void onResponse(String paramString) {
				int _stateCode = 0;
				try {
					// If the response cannot be parsed, _stateCode stays 0 and no branch runs.
					_stateCode = new JSONObject(paramString).getInt("state_code");
	
				} catch (Exception e) {
					e.printStackTrace();
				}
				// State code 2005 asks the native side to log in again.
				if(_stateCode==2005){
					System.out.println("hgl-----------reLoginForC------->begin");
					reLoginForC();
					System.out.println("hgl-----------reLoginForC------->end");
				}
				
			}
		});
	}
	public static String uid = "";
	/**
	 * Starts the SDK login screen. uid changes only inside the callback, so the value returned is
	 * whatever uid holds when this method reaches its return.
	 */
	public String duokuLogin() {
		System.out.println("hgl-----------duokuLogin------->begin");
		DkPlatform.invokeActivity(this, getLoginIntent(),
				new IDKSDKCallBack() {
					@Override
					public void onResponse(String paramString) {
						
						int _loginState = 0;
						String _userId = "";
						String _userSessionId = "";
						try {
							JSONObject jsonObj = new JSONObject(paramString);
							_loginState = jsonObj.getInt("state_code");
							jsonObj.getString("user_name");
							_userId = jsonObj.getString("user_id");
							System.out.println("_userId--------->" +_userId);
							_userSessionId = jsonObj.getString("user_sessionid");
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
	
						// Three codes are handled: 1021 sends the user id and session id to native
						// code and stores the id in uid, 1106 does nothing, and 1004 asks native
						// code to log in again. Any other code is ignored.
						if (1021 == _loginState) {// 登录成功处理
							System.out.println("hgl-----login-callback----------------------------->1");
							loginCallBackForC(_userId, _userSessionId);
							System.out.println("hgl-----login-callback----------------------------->2");
							uid = _userId;
						} else if (1106 == _loginState) {// 登录返回
	
						} else if (1004 == _loginState) {// 登录后的锁屏返回，表示用户需要切换账号时处理
							System.out.println("hgl-----------reLoginForC------->begin");
							reLoginForC();
							System.out.println("hgl-----------reLoginForC------->end");
						}
	
					}
				});
		System.out.println("hgl-----------duokuLogin------->end");
		return uid;
	}
	public void duokuRecharge(String productName, String productDesc,
			int amount) {

		System.out.println("hgl-----------duokuRecharge------->begin");
		// The order id is a random UUID with its hyphens removed, 32 hex characters, sent to the
		// SDK as cp_order_id.
		UUID guid = UUID.randomUUID();

		System.out.println("hgl-----------duokuRecharge------->begin1");
		String strOrderId = guid.toString();
		
		System.out.println("hgl-----------duokuRecharge------->begin2");
		strOrderId = strOrderId.replace("-", "");
		
		System.out.println("hgl-----------duokuRecharge------->begin3:" + amount);		
		
		System.out.println("hgl-----------duokuRecharge------->begin4");		
		// Sent as cp_exchange_ratio beside amount. Both travel as strings through
		// getRechargeIntent.
		int exchangeRatio = 100;

	    
		System.out.println("hgl-----------duokuRecharge------->1" + productName);
		DkPlatform.invokeActivity(this, getRechargeIntent(amount, exchangeRatio,productName, strOrderId, productDesc),
				new IDKSDKCallBack() {
					@Override
					public void onResponse(String paramString) {
	
						Log.i(getClass().getName(), paramString);
	
						try {
							JSONObject jsonObject = new JSONObject(paramString);
							int stateCode = jsonObject.getInt("state_code");
							jsonObject.getString("message");
							String orderId;
							// isNull is true both when the key is absent and when it holds JSON
							// null, and either case gives an empty order id.
							if (!jsonObject.isNull("cp_order_id")) {
								orderId = jsonObject.getString("cp_order_id");
							} else {
								orderId = "";
							}
	
							System.out.println("hgl-----------duokuRecharge-------mOrderId>:"+ orderId);
	
							// Only state code 0 reports success to native code. Parse errors are
							// printed and nothing is reported.
							if (stateCode == 0) {// 0为充值成功
								System.out.println("hgl-----------duokuRecharge------->1");
								payCallBackForC(orderId);
							
							}
	
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
	
				});
		System.out.println("hgl-----------duokuRecharge------->end");
	}

	private Intent getRechargeIntent(int amount, int exchangeRatio,		
			String  strGamebiName,
			String strOrderId,    
			String  strPayDesc ) {
		System.out.println("hgl-----------strPayDesc------->:" + strPayDesc);
		Bundle bundle = new Bundle();
		// Function code 2001 selects payment, and getLoginIntent uses 1001 for login. The cp_ keys
		// are what the callback reads back as cp_order_id.
		bundle.putInt("function_code", 2001);
		bundle.putString("cp_amount", amount + "");
		bundle.putString("cp_exchange_ratio", exchangeRatio + "");
		bundle.putString("cp_order_id", strOrderId);
		bundle.putString("cp_pay_desc",strPayDesc);
		bundle.putString("cp_gamebi_name", strGamebiName);
		Intent intent = new Intent(this, DKPaycenterActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	/*
	 * 多酷登陆函数
	 */
	public Intent getLoginIntent() {
		Bundle bundle = new Bundle();
		bundle.putInt("function_code", 1001);

		Intent intent = new Intent(this, DKContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}	
	
	public Cocos2dxGLSurfaceView onCreateView() 
	{
 		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
     		// SpiritPotDK should create stencil buffer
 	    glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
	
		return glSurfaceView;
	}
	
    public static Object getJavaActivity() {
        return  actInstance ;
    }
    

	protected void onDestroy() {
		super.onDestroy();
		DkPlatform.destroy(this);
	}
	public void openUpdateSpiritPot(String url)
	{
		 Intent intent= new Intent(  Intent.ACTION_VIEW);
		 intent.setData(Uri.parse(url));
		 // Hands the URL to whatever activity handles ACTION_VIEW for it, outside this game.
		 startActivity(intent);
	}
	
	/*启动消息服务*/
	public void  StartNotifitionService()
	{
		Intent intent = new Intent();		
		intent.setClass(this , CCNotifitionService.class);
		startService( intent);		
	}
	
	
	/*消息推送，传输数据*/
	public void SerializeMethod(NotificationMessage nmObj)
	{
		// Each call starts, or restarts, the service. Android delivers each intent to the running
		// service's onStart, which queues the message.
		Intent intent = new Intent();		
		intent.setClass(this , CCNotifitionService.class);
		Bundle mBundle = new Bundle();                        
		mBundle.putSerializable(SER_KEY, nmObj);      
		intent.putExtras(mBundle);  
		startService( intent);		
	}

	/*注册一条定时推送消息，mark 以秒为单位*/
	public static void  pushMessage(String message,long mark,int id)
	{
		NotificationMessage nmObj = new NotificationMessage();
		nmObj.setMessage(message);
		nmObj.setMark(mark * convert);
		nmObj.setId(id);	
		malpacaObj.SerializeMethod(nmObj);
	}
	


	/**
	 * Broadcasts "true" or "false" to the service's receiver. Turning pushes on also makes the
	 * service drop its queued messages.
	 */
	public void  canPushNotification(boolean isPush)
	{
		Intent intent = new Intent();  
		if(isPush == true)
		 {
			intent.putExtra("data", "true") ;
		 }
		 else
		 {
			 intent.putExtra("data", "false") ;
		 }
		intent.setAction("com.SpiritPot.removeNotification");  
		sendBroadcast(intent); 
	}
	
	public void removeNotification()
	{
		// The payload "removeData" is not "false", so the receiver enables pushes and clears every
		// queued message.
		Intent intent = new Intent();  
		intent.putExtra("data","removeData") ;		
		intent.setAction("com.SpiritPot.removeNotification");  
		sendBroadcast(intent);  
	}
	
	public void displayWebView( int x, int y ,final int width, final int height)
	{
		Log.e("cocos" , "showWebView java" );
		// This guard keeps a second overlay from being built until removeWebView clears the flag.
		// The width and height passed in size the overlay.
		if(removeFlag == false )
		{
			removeFlag = true ;
			runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					m_webLayout = new FrameLayout(actInstance);
					m_webView = new WebView(actInstance);
					m_webView.getSettings().setJavaScriptEnabled(true);
					m_webView.requestFocus();
					m_webView.setBackgroundColor(0);
					m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
					m_webView.getSettings().setAppCacheEnabled(false);
					m_webView.setInitialScale(100); 
					
					m_imageView = new ImageView(actInstance);
					m_imageView.setImageResource(R.drawable.bkg);
					m_imageView.setScaleType(ImageView.ScaleType.FIT_XY);

					m_topLayout = new LinearLayout(actInstance);
					m_topLayout.setOrientation(LinearLayout.VERTICAL);
					m_backButton = new Button(actInstance);
					m_backButton.setBackgroundResource(R.drawable.webclosebt);
					
					LinearLayout.LayoutParams backButtonParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					backButtonParams.gravity = Gravity.RIGHT;
					m_backButton.setLayoutParams(backButtonParams);
					m_backButton.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							removeWebView();
						}
					});
					
					// The overlay is width × height pixels, centred over the game view.
					FrameLayout.LayoutParams webLayoutParams = new FrameLayout.LayoutParams(width,height);
					webLayoutParams.gravity = Gravity.CENTER;
					actInstance.addContentView(m_webLayout, webLayoutParams);
					
					m_topLayout.addView(m_backButton);			
					// Children stack in add order: the background image at the bottom, the web
					// page above it, and the layout with the right-aligned close button on top.
					m_webLayout.addView(m_imageView);
					m_webLayout.addView(m_webView);
					m_webLayout.addView(m_topLayout);
					
					m_webView.setWebViewClient(new WebViewClient() 
					{
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) 
						{
							// Returning false lets the WebView load links itself instead of
							// passing them to another app.
							return false;
						}
					});

				}
			});
		}
	}	
	
	public void  updateURL(final String url)
	{
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				// m_webView exists only after displayWebView has run, so that call must come
				// first.
				m_webView.loadUrl(url);
			}
		});	
	}

	
	public void  removeWebView()
	{
		Log.e("cocos" , "removeWebView java" );
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				Log.e("cocos" , "removeWebView java02" );
				// Each child view is detached before the overlay itself is removed from the
				// content view, and the WebView is destroyed after it is detached.
				m_topLayout.removeView(m_backButton);
				m_backButton.destroyDrawingCache();
				m_webLayout.removeView(m_imageView);
				m_imageView.destroyDrawingCache();
				
				m_webLayout.removeView(m_topLayout);
				m_topLayout.destroyDrawingCache();
				
				m_webLayout.removeView(m_webView);
				m_webView.destroy();
	
				m_webLayout.destroyDrawingCache();
				((ViewGroup) actInstance.findViewById(android.R.id.content)).removeView(m_webLayout);
				// Reset on the UI thread only after teardown, so a following displayWebView can
				// build a new overlay.
				removeFlag = false ;
			}
		});	
		
	}
	
}
