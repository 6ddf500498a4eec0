/*
 * Passes JSON messages from the game to the AppsFlyer SDK. setData reads {"type", "data"}. With
 * "init", data is a comma-separated channel, dev key and preinstall flag that setAppFlayer uses to
 * configure the SDK and start tracking. With "event", data is an object that setEvent maps to an
 * AppsFlyer event name and parameter map. init() does nothing, other types are ignored, and JSON
 * errors are printed and swallowed.
 */
package org.cocos2dx.javascript.SdkItems;

import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.Com.BaseSdk;
import org.json.JSONException;
import org.json.JSONObject;

public class AppFlayer extends BaseSdk{

    @Override
    public void init() {

    }

    @Override
    public void setData(String mess) {
        //初始化对象
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(mess);

            String type = jsonObject.getString("type");

            if (type.equals("init")) {
                String str = jsonObject.getString("data");
                // For example, "GP,KEY1,false" splits into three fields. data needs at least three
                // fields; otherwise arr[2] throws ArrayIndexOutOfBoundsException, which this catch
                // does not handle.
                String[] arr = str.split(",");
                setAppFlayer(arr[0], arr[1], arr[2]);
                showLog("AppFlayer 初始化完成");
            }else if (type.equals("event")) {
              JSONObject json = jsonObject.getJSONObject("data");
              setEvent(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEvent(JSONObject json){
        // One map serves every branch, and each branch fills only its own keys.
        Map<String, Object> map = new HashMap<>();
        try {
			String eventName = json.getString("eventName");
			// A registration is sent as af_complete_registration, with regType carried as
			// af_registration_method.
			if (eventName.equals("Registration")) {
				String reg_type = json.getString("regType");
				String bt_user_register_id = json.getString("bt_user_register_id");
				String bt_user_iD = json.getString("bt_user_id");
				map.put("af_registration_method", reg_type);
	            map.put("bt_user_register_id", bt_user_register_id);
	            map.put("bt_user_id", bt_user_iD);
				AppsFlyerLib.getInstance().trackEvent(activity,"af_complete_registration",map);

			}else if (eventName.equals("NPCM") || eventName.equals("push")) {
				// getInt drops any fraction, so money 99.5 is sent as 99. Currency is always inr
				// and quantity 1, so money 100 gives af_revenue 100, af_currency inr, af_quantity
				// 1.
				int revenue = json.getInt("money");
	            String currency = "inr";
	            int quantity = 1;

	            map.put("af_revenue", revenue);
	            map.put("af_currency",currency);
	            map.put("af_quantity",quantity);
				AppsFlyerLib.getInstance().trackEvent(activity,"af_purchase",map);
			}else if (eventName.equals("lobby")) {
				String bt_login_type = json.getString("bt_login_type");
				String bt_user_iD = json.getString("bt_user_id");
				map.put("bt_login_type", bt_login_type);
				map.put("bt_user_id", bt_user_iD);
				AppsFlyerLib.getInstance().trackEvent(activity,"af_login",map);
			}else if (eventName.equals("guid")) {
				String bt_user_iD = json.getString("bt_user_id");
				boolean success = json.getBoolean("success");
				map.put("af_success", success);
	            // Tutorial id and content are fixed values, whatever tutorial the game reports.
	            map.put("af_tutorial_id", 1);
	            map.put("af_content","newGuid");
	            map.put("bt_user_id", bt_user_iD);
				AppsFlyerLib.getInstance().trackEvent(activity,"af_tutorial_completion",map);
			}else if (eventName.equals("gameShare")) {
				String bt_user_iD = json.getString("bt_user_id");
				String desc = json.getString("desc");
				String platform = json.getString("platform");
				map.put("af_description",desc);
				map.put("platform",platform);
				map.put("bt_user_id", bt_user_iD);
				AppsFlyerLib.getInstance().trackEvent(activity,"af_share",map);
			}else if (eventName.equals("invite")) {
				String bt_user_iD = json.getString("bt_user_id");
				map.put("bt_user_id", bt_user_iD);
				AppsFlyerLib.getInstance().trackEvent(activity,"af_invite",map);
			}else if (eventName.equals("gameCountAndTime")) {
				String bt_user_iD = json.getString("bt_user_id");
				// getDouble returns a primitive, which is boxed into Double for the map.
				Double bt_game_count = json.getDouble("bt_game_count");
				Double bt_online_time = json.getDouble("bt_online_time");
				map.put("bt_game_count", bt_game_count);
				map.put("bt_online_time", bt_online_time);
				map.put("bt_user_id", bt_user_iD);
				AppsFlyerLib.getInstance().trackEvent(activity,"bt_game_stat",map);
			}else{
				// Any other name is passed through unchanged with no parameters, so "level_up" is
				// tracked as level_up.
				AppsFlyerLib.getInstance().trackEvent(activity,eventName,null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    /**
     * The city argument is stored as the channel property. The conversion listener only logs what
     * AppsFlyer returns. The SDK is initialized with the dev key, tracking is started, and the
     * AppsFlyer UID is then copied into Device.appflyerContent.
     */
    public void setAppFlayer(String city, String appflyerId, String install){
        Log.d("LOG_TAG", "setAppFlayer: " + city + " = "  + appflyerId);
         AppsFlyerProperties.getInstance().set("channel",city);

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }
            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                }

            }
            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };
        // Only the exact text "true" turns on preinstall attribution; "TRUE" or "1" leave it off.
        if(install.equals("true")){
            Log.d("LOG_TAG", "setAppFlayer: " + install);
            // Preinstall attribution is set before init and startTracking are called below.
            AppsFlyerLib.getInstance().setPreinstallAttribution("appshot_int", null, null);
        }

        AppsFlyerLib.getInstance().init(appflyerId, conversionListener, activity.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(activity.getApplication());
        // The UID is read after tracking has started.
        Device.appflyerContent = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);

    }
}
