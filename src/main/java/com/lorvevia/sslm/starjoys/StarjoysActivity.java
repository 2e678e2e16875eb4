/*
 * Unity activity that connects the game to the Starjoys SDK and to Umeng push and analytics. Unity
 * calls GetGameEvent with a numeric type and a '#'-separated string. Each call is moved to the UI
 * thread and dispatched to SDK login, account switch, payment, role reporting or exit, or to push
 * tag, alias and on/off settings. SDK results come back through the callback passed to doInit in
 * onCreate, which shows toasts and forwards some outcomes to ToGameEvent. ToGameEvent formats
 * "type#payload" and sends it to the GetSdkEvent method of the Unity object AppMain, while the
 * lifecycle overrides forward each Activity callback to the SDK.
 */
package com.lorvevia.sslm.starjoys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.starjoys.msdk.SJoyMSDK;
import com.starjoys.msdk.SJoyMsdkCallback;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;

public class StarjoysActivity extends UnityPlayerActivity 
{
	private String appkey = "YOUR_APP_KEY";
	/**
	 * Set in onCreate and dereferenced by the push helpers below; only UmengPushState checks it
	 * for null.
	 */
	private PushAgent mPushAgent;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    
		super.onCreate(savedInstanceState);
        

		// The agent has to exist before Unity calls any push helper, because the tag and alias
		// methods use mPushAgent without a null check.
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(true);
		//进行通知栏相关数据埋点 激活友盟统计的推送相关功能
	   mPushAgent.onAppStart();
	   mPushAgent.setResourcePackageName("com.lorvevia.sslm.starjoys");
		// The callback given here is the path by which login, switch, pay, logout and exit results
		// reach this class; unhandled outcomes are left as empty methods.
		SJoyMSDK.getInstance().doInit(this, appkey, new SJoyMsdkCallback() {
			
			@Override
			public void onUserSwitchSuccess(Bundle userInfo) {
				// A switch sends its new token as event 1, the same event and format a login
				// sends, so Unity gets no separate switch event.
				String token = userInfo.getString("token");
				ToGameEvent(1,token);  //unity 切换成功并返回token
			}
			
			@Override
			public void onUserSwitchFail(String msg) {
				// A msg equal to "switch_cancel" shows no toast; in neither case is anything sent
				// to Unity.
				if(!switch_cancel.equals(msg)){ //判断是否为取消的msg code，作不同提示
		    		showToast("切换失败:\n"+msg);
		    	}
			}
			
			@Override
			public void onPaySuccess(Bundle bundle) {
				// Payment outcomes only produce toasts; no event reaches Unity for success, cancel
				// or failure.
				showToast("支付成功");
			}
			
			@Override
			public void onPayFail(String msg) {
				if(pay_cancel.equals(msg)){  //判断是否为取消的msg code，作不同提示
		    		showToast("取消支付:\n"+msg);
		    	}else{
		    		showToast("支付失败:\n"+msg);
		    	}
			}
			
			
			//游戏退出回调
			@Override
			public void onExitGameSuccess() {
				// Ends the process with status 1 once the SDK reports the exit; the back key and
				// GetGameEvent type 4 both reach this point through doExitGame.
				System.exit(1);
			}
			
			//退出登录回调
			@Override
			public void onLogoutSuccess() {
				// Logout reaches Unity as "5#" with an empty payload.
				ToGameEvent(5,"");
			}

			// Exit failure, init results and logout failure are neither shown nor forwarded.
			@Override
			public void onExitGameFail() {
			}

			@Override
			public void onInitFail(String msg) {
			}

			@Override
			public void onInitSuccess() {
			}

			@Override
			public void onLogoutFail(String msg) {
			}

			@Override
			public void onLoginSuccess(Bundle userInfo) {
				
				String token = userInfo.getString("token");
				ToGameEvent(1,token);  //unity 登陆成功并返回token
			}

			@Override
			public void onLoginFail(String msg) {
				// Both cancel and failure send event 2 with the raw msg.
				if(login_cancel.equals(msg)){
		    		showToast("取消登录:\n"+msg);
		    	}else{
		    		showToast("登录失败:\n"+msg);
		    	}
				ToGameEvent(2,msg);
			}
		});
		
		
	}
	
	/* U3D调用android接口 Start */
	public void GetGameEvent(final int type,final String data){
		 // The work is posted to the UI thread, so GetGameEvent returns before the SDK call, toast
		 // or Unity message happens.
		 runOnUiThread(new Runnable() {
		        @Override
		       public void run() {
		    	Log.d("unity","GetGameEvent  type="+type+" data="+data);
				switch(type)
		        {
		            case 1:  //sdk login
		            	SJoyMSDK.getInstance().userLogin(StarjoysActivity.this);
		            	// Event 10 with the device model is sent right after login is started,
		            	// whatever the later login result is.
		            	ToGameEvent(10,"");
		                break;
		            case 2:  //sdk siwtch
			            SJoyMSDK.getInstance().userSwitch(StarjoysActivity.this);
			            break;
		            case 3:  //pay  money#order_no#order_name#order_ext#role_id#role_name#role_level#server_id#server_name
		            {
		            	// Example: "6#A1#Gems#x#r1#Hero#10#s1#Main" splits into 9 parts, mapped in
		            	// order below, and parts past index 8 are ignored. String.split drops
		            	// trailing empty fields, so a message whose last field is empty has only 8
		            	// parts and is rejected.
		            	String[] szData = data.split("#");
		            	if(9 > szData.length)
		            	{
		            		showToast("充值数据长度错误");
		            		break;
		            	}
		            	HashMap<String,String> params = new HashMap<String,String>();
		        		params.put("money",szData[0]);  			 // 充值金额
		        		params.put("order_no", szData[1]); 		 // 游戏订单编号
		        		params.put("order_name",szData[2]);  	 // 充值订单信息，显示给用户的订单信息
		        		params.put("order_ext",szData[3]);   	 // 透传参数
		        		params.put("role_id", szData[4]);  		 // 游戏角色id
		        		params.put("role_name", szData[5]);      // 游戏角色名称
		        		params.put("role_level", szData[6]);     // 游戏角色等级
		        		params.put("server_id", szData[7]);      // 游戏服务器id
		        		params.put("server_name", szData[8]);    // 游戏服务器名称
		        		SJoyMSDK.getInstance().userPay(StarjoysActivity.this, params);
		            }
		            break;
		            case 4:  // Exit Game
	            	{ 
		            	SJoyMSDK.getInstance().doExitGame(StarjoysActivity.this);
	            	}
	            	break;
		            case 5:  // roleCreate
	            	{
	            		// resetData shows a toast and returns null on a short message, so nothing
	            		// is reported to the SDK then; cases 6 and 7 follow the same rule.
	            		HashMap<String,String> params = resetData(data);
		            	if(params != null)
		            		SJoyMSDK.getInstance().roleCreate(params);
	            	}
	            	break;
		            case 6:  // roleEnterGame
	            	{
	            		HashMap<String,String> params = resetData(data);
		            	if(params != null)
		            		SJoyMSDK.getInstance().roleEnterGame(params);
	            	}
	            	break;
		            case 7:  // roleUpgrade
	            	{
	            		HashMap<String,String> params = resetData(data);
		            	if(params != null)
		            		SJoyMSDK.getInstance().roleUpgrade(params);
	            	}
	            	break;
		            case 8:    // get cch_Id
	            	{
	        			// Event 8 is sent only when the SDK config exists, and ToGameEvent reads
	        			// the channel id from that config again.
	        			if(SJoyMSDK.getInstance().getAppConfig(StarjoysActivity.this) == null)
	        			{
	        				showToast("游戏参数获取失败");
	        			}else{
	        				ToGameEvent(8,"");
	        			}
	            	}
		            	break;
		            //um push set
		            case 21:  //set um tag msg
		            {
		            	Log.d("Unity", "set umeng tag msg ： "+data);
		            	 // Expected form is "op#tag": op 1 adds the tag, 2 deletes it, 3 resets
		            	 // all tags, and any other number does nothing. A non-numeric op makes
		            	 // Integer.parseInt throw NumberFormatException.
		            	 String[] szData = data.split("#");
		            	 if(szData.length < 2)
		            	 {
		            	 	Log.d("Unity", "set umeng tag parameter is wrong  ： "+data);
		            	 }
		            	
		            	if(Integer.parseInt(szData[0]) ==1)  //更新 or 插入
		           	 	{
		            		AddUmengTag(szData[1]);
		            	}
		            	else if(Integer.parseInt(szData[0]) == 2)  //删除
		            	{
		            		DeleteUmengTag(szData[1]);
		            	}
		            	else if(Integer.parseInt(szData[0]) == 3)  // 删除所有
		            	{
		            		DeleteAllUmengTag();
		            	}
		            	
		            	break;
		            }
		           case 22: //set umeng alias msg
		           {
		        	     Log.d("Unity", "set umeng alias msg : "+data);
		        	     String[] szData = data.split("#");
		            	 // Expected form is "op#alias": op 1 makes this the device's only alias of
		            	 // type LORVEVIA, op 2 removes it, and a message with fewer than two parts
		            	 // is only logged.
		            	 if(szData.length < 2)
		            	 {
		            		 Log.d("Unity", "set umeng alias parameter is wrong"+data);
		            		 break;
		            	 }
		            	//更新 or 插入
		            	if(Integer.parseInt(szData[0]) ==1)  
		            	{
		            		AddExclusiveUmengAlias(szData[1]);
		            	}
		            	else if(Integer.parseInt(szData[0]) == 2)  
		            	{
		            		DeleteUmengAlias(szData[1]);
		            	}
		            	
		            	break;
		           }
		           case 23:  
		        	   // Only the exact string "0" turns push off; any other payload, including an
		        	   // empty one, turns it on.
		        	   if(data.equals("0"))  //关闭推送
		        	   {
		        		   UmengPushState(false);
		        	   }
		        	   else  //否则默认开启
		        	   {
		        		   UmengPushState(true);
		        	   }
		        	   break;
		        	   
		           case 10:  //获取手机型号
		        	   // Case 10 has no break and falls into default, which only breaks.
		        	   ToGameEvent(10,"");
		        	   
		          default:
		                break;
		        }
		    	
		        }
		    });
		
	}
	/**
	 * Only types 1, 2, 5, 8 and 10 produce a Unity message, and any other type is dropped. Each
	 * message goes to AppMain.GetSdkEvent on the UI thread as "type#payload".
	 */
	public void ToGameEvent(final int type,final String data)
	{
		 runOnUiThread(new Runnable() {
		        @Override
		       public void run() {
		    	   if(type == 1) //登录
		    	   {
		    		   String appId = SJoyMSDK.getInstance().getAppConfig(StarjoysActivity.this).getApp_id();
		    		   String chanId = SJoyMSDK.getInstance().getAppConfig(StarjoysActivity.this).getCch_id();
		    		   // Example: token "t1" with app id A and channel id C gives
		    		   // "1#app_id=A&cch_id=C&token=t1".
		    		   UnityPlayer.UnitySendMessage("AppMain", "GetSdkEvent", type+"#"+"app_id="+appId+"&"+"cch_id="+chanId+"&"+"token="+data);
		    	   }
		    	   // Types 2 and 5 pass their payload on as it is.
		    	   if(type == 2 || type == 5)  //登录失败, 登出
		    	   {
		    		   UnityPlayer.UnitySendMessage("AppMain", "GetSdkEvent", type+"#"+data);
		    	   }
		    	   if(type == 10)  //手机型号
		    	   {
		    		   // The data argument is ignored for type 10; the payload is the platform's
		    		   // device model string.
		    		   String physicalModel = Build.MODEL;
		    		   UnityPlayer.UnitySendMessage("AppMain", "GetSdkEvent", type+"#"+physicalModel);
		    	   }
		    	   if(type == 8)  // 获取游戏参数
		    	   {
		    		   String chanId = SJoyMSDK.getInstance().getAppConfig(StarjoysActivity.this).getCch_id();
		    		   UnityPlayer.UnitySendMessage("AppMain", "GetSdkEvent", type+"#"+chanId);
		    	   }
		        }
		 });
	}
	/* U3D调用android接口 End */
	
	/* star joys callback start*/
	


	@Override
	protected void onStart() {
		// Each lifecycle override calls super first and then forwards the same event to the SDK.
		super.onStart();
		SJoyMSDK.getInstance().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SJoyMSDK.getInstance().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SJoyMSDK.getInstance().onResume();
		// Umeng analytics sessions are tracked by this onResume call together with the onPause
		// call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SJoyMSDK.getInstance().onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		SJoyMSDK.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SJoyMSDK.getInstance().onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results are passed on to the SDK after the default handling, for screens the
		// SDK may have started.
		SJoyMSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SJoyMSDK.getInstance().onNewIntent(intent);
	}
	/*star joys callback end */
	
	private static final String login_cancel = "login_cancel";  //登录取消msgCode
	/**
	 * These message codes are compared with equals against the msg the SDK passes to the fail
	 * callbacks, to tell a user cancel from a real failure.
	 */
	private static final String switch_cancel = "switch_cancel";  //切换取消msgCode
	private static final String pay_cancel = "pay_cancel";
	
	private void showToast(String tips){
    	Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
    }
	/**
	 * Turns a role report with at least 11 '#' fields into the SDK role map, and fields 5 and 6
	 * are not copied. Example: "r1#Hero#10#s1#Main#a#b#300#2#Guild#x" gives roleId r1, roleLevel
	 * 10, balance 300, vip 2, partyName Guild, extra x.
	 */
	private HashMap<String,String> resetData(String data)
	{
		String[] szData = data.split("#");
    	if(szData.length < 11)
    	{
    		showToast("role 数据长度错误");
    		return null;
    	}
    	HashMap<String,String> params = new HashMap<String,String>();
    	params.put("roleId",szData[0]); 
    	params.put("roleName",szData[1]);
    	params.put("roleLevel",szData[2]);
    	params.put("serverId",szData[3]);
    	params.put("serverName",szData[4]);
    	params.put("balance",szData[7]);
    	params.put("vip",szData[8]);
    	params.put("partyName",szData[9]);
    	params.put("extra",szData[10]);
    	return params;
		
	}
	
	
	/* key事件监听，调退出弹出框 Start */
	//重写手机按钮事件
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event)
	    {
	        // Back is consumed and turned into the SDK exit flow. The Activity does not finish
	        // here; the process ends only when onExitGameSuccess runs.
	        if(keyCode == KeyEvent.KEYCODE_BACK)
	        {
	            SJoyMSDK.getInstance().doExitGame(StarjoysActivity.this);
	            return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }

	    /* key事件监听，调退出弹出框 End */
	    
	    /* umeng push API start  */
	    public void AddUmengTag(String tag)
	    {
	    	  // Tag operations are asynchronous, and the callback logs result.jsonString without
	    	  // checking isSuccess.
	    	  mPushAgent.getTagManager().add(new TagManager.TCallBack(){
		            @Override
		            public void onMessage(boolean isSuccess, ITagManager.Result result) 
		            {
		            	Log.d("Unity", "注册标签成功 ： "+result.jsonString);
		            }
		        }, tag);
	    }
	    public void DeleteUmengTag(String tag)
	    {
	    	 mPushAgent.getTagManager().delete(new TagManager.TCallBack(){
		            @Override
		            public void onMessage(boolean isSuccess, ITagManager.Result result) 
		            {
		            	Log.d("Unity", "删除标签成功 ： "+result.jsonString);
		            	
		            }
		        }, tag);	
	    }
	    public void DeleteAllUmengTag()
	    { 
	    	 // Reset removes every tag of this device in one asynchronous request.
	    	 mPushAgent.getTagManager().reset(new TagManager.TCallBack(){
		            @Override
		            public void onMessage(boolean isSuccess, ITagManager.Result result) 
		            {
		            	Log.d("Unity", "删除所有标签成功 ： "+result.jsonString);
		            }
		        });
	    }
	    
	    public Boolean HaveTag()
	    {
	    	return true;
	    }
	    
	    public void SetUmengAlias(String alias)
	    {
	    	 // Aliases here all use the type "LORVEVIA". Remove and exclusive-add must use the same
	    	 // type to match.
	    	 mPushAgent.addAlias(alias, "LORVEVIA", new UTrack.ICallBack(){
		            @Override
		            public void onMessage(boolean isSuccess, String message) 
		            {
		            	Log.d("Unity", "add alias success ： "+message);
		            }
		        });
	    	 Log.d("Unity", "设置别名 ： "+alias);
	    }
	    
	    public void DeleteUmengAlias(String alias)
	    {
	    	
	    	 // Removal matches on both the alias and the type "LORVEVIA", so only an alias added
	    	 // under that type is removed.
	    	 mPushAgent.removeAlias(alias, "LORVEVIA", new UTrack.ICallBack(){
		            @Override
		            public void onMessage(boolean isSuccess, String message) 
		            {
		            	Log.d("Unity", "delete alias success ： "+message);
		            }
		        });
	    	 Log.d("Unity", "删除别名 ： "+alias);
	    }
	    
	    /* 独占别名：设置 LORVEVIA 类型下唯一的别名 */
	    public void AddExclusiveUmengAlias(String alias)
	    {  
	    	 // Exclusive add leaves this alias as the only one of type "LORVEVIA" for the device.
	    	 mPushAgent.addExclusiveAlias(alias, "LORVEVIA", new UTrack.ICallBack(){
		            @Override
		            public void onMessage(boolean isSuccess, String message) 
		            {
		            	Log.d("Unity", "set umeng alias umique success ： "+message);
		            }
		        });
	    	 Log.d("Unity", "set umeng alias umique ： "+alias);
	    }
	   
	    /**
	     * Enabling and disabling are asynchronous, and the outcome is only logged in the callback.
	     * The method returns without effect while mPushAgent is still null before onCreate.
	     */
	    public void UmengPushState(Boolean state)
	    {
	    	if(mPushAgent == null)
	    	{
	    		return;
	    	}
	    	else
	    	{
	    		if(state)
	    		{
	    			mPushAgent.enable(new IUmengCallback() {
    		        @Override
    		        public void onSuccess() {
    		            Log.d("Unity"," enable umeng push success " );
    		        }

    		        @Override
    		        public void onFailure(String s, String s1) {
    		        	Log.d("Unity"," enable umeng push failure "  );
    		        }
    		    });
	    		}
	    		else   //false 
	    		{
	    			mPushAgent.disable(new IUmengCallback() {
    		        @Override
    		        public void onSuccess() {
    		        	 Log.d("Unity"," disable umeng push success " );
    		        }

    		        @Override
    		        public void onFailure(String s, String s1) {
    		        	Log.d("Unity"," disable umeng push failure "  );
    		        }
    		    });
	    		}
	    	}
	    	 
	    }
	    /* umeng push API end */
	    
}
