/*
 * Sends game, account and purchase milestones to Facebook App Events and, for most milestone
 * methods, to AppsFlyer as well. Each call creates a new Facebook logger and fills a parameter
 * bundle from its own arguments. The AppsFlyer maps read the role id, passport and server code
 * from the static fields of SytaraUserMSG and ObnoVelMSG at call time, so those fields must be set
 * before any event is sent. myOnReSume and myOnPause bracket the visible period of an activity.
 * The milestone wrappers catch and print any exception, but the short myOn* and fb* helpers do
 * not, so their errors reach the caller.
 */
package com.sytara.tool;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.sytara.base.ObnoVelMSG;
import com.sytara.base.SytaraUserMSG;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class facebookAddsPart {

    //activateApp
    public static void myOnReSume(Context con){
        // Pairs with myOnPause. Both use the app id in ObnoVelMSG.fb_appid, so that value must
        // be set before the first resume.
        AppEventsLogger.activateApp(con, ObnoVelMSG.fb_appid);
    }
    //deactivateApp
    public static void myOnPause(Context con){
        // Reads ObnoVelMSG.fb_appid again at call time, so changing that field between resume and
        // pause would deactivate a different id than the one activated.
        AppEventsLogger.deactivateApp(con, ObnoVelMSG.fb_appid);
    }
    //purchase event
    public static void myOnPurchase(Context con, double amount, String coin) {
        AppEventsLogger logger = AppEventsLogger.newLogger(con);
        // BigDecimal.valueOf goes through Double.toString, so 19.99 becomes exactly 19.99 and not
        // its binary expansion. Currency.getInstance throws for a code that isn't an ISO 4217
        // code, and nothing here catches it.
        logger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(coin));
    }

    public static void myOnPurchaseTWD(Context con, double amount) {
        // Example: myOnPurchaseTWD(con, 150) logs a purchase of 150 TWD.
        myOnPurchase(con,amount,"TWD");
    }




    /**
     * Sends one milestone to both services: the Facebook event gets all five strings as
     * parameters, while AppsFlyer gets only content_type, as ordID, beside the role fields read
     * from the shared statics.
     */
    public static void addPaymentInfo(Context con,String content_type , String min_rating_value,String search_string, String description,String content_id)  {
        try {
            String eventName = "fb_mobile_add_payment_info";
            Bundle params = new Bundle();
            AppEventsLogger logger = AppEventsLogger.newLogger(con);
            params.putString("fb_content_id", content_id);
            params.putString("fb_description", description);
            params.putString("fb_search_string", search_string);
            // min_rating_value is stored under the fb_max_rating_value key.
            params.putString("fb_max_rating_value", min_rating_value);
            params.putString("fb_content_type",content_type);
            logger.logEvent(eventName, params);

            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("roleID", SytaraUserMSG.roleid);
            // The key is sent with its trailing space, the same spelling every AppsFlyer map in
            // this class uses for passport.
            eventValue.put("passport ", SytaraUserMSG.passport);
            eventValue.put("serverCode", ObnoVelMSG.serverCode);
            eventValue.put("ordID",content_type);
            AppsFlyerLib.getInstance().trackEvent(con,"gc_addInfo", eventValue);
        } catch (Exception ex) {
            // Any failure is printed and dropped; if the Facebook call throws, the AppsFlyer event
            // is not sent.
            ex.printStackTrace();
        }
    }

    public static void completeRegistration(Context con,String max_rating_value,String search_string, String description,String content_id) {
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(con);
            String eventName = "fb_mobile_complete_registration";
            Bundle params = new Bundle();
            params.putString("fb_content_id", content_id);
            params.putString("fb_search_string", search_string);
            params.putString("fb_max_rating_value", max_rating_value);
            params.putString("fb_description", description);
            // The registration method is fixed to facebook, whatever path the player used.
            params.putString("fb_registration_method", "facebook");

            logger.logEvent(eventName, params);


            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("roleID", SytaraUserMSG.roleid);
            eventValue.put("passport ", SytaraUserMSG.passport);
            eventValue.put("serverCode", ObnoVelMSG.serverCode);
            AppsFlyerLib.getInstance().trackEvent(con,"gc_completeRegistration", eventValue);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs the Facebook event by name only, with no parameters, then the AppsFlyer
     * gc_achieveUnlocked event with the shared role fields.
     */
    public static void achievementUnlocked(Context con,String search_string, String description) {
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(con);
            String eventName = "fb_mobile_achievement_unlocked";
            Bundle params = new Bundle();

            logger.logEvent(eventName);


            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("roleID", SytaraUserMSG.roleid);
            eventValue.put("passport ", SytaraUserMSG.passport);
            eventValue.put("serverCode", ObnoVelMSG.serverCode);
            AppsFlyerLib.getInstance().trackEvent(con,"gc_achieveUnlocked", eventValue);
            Log.d("lpSDK", "解开成就");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the same pair of events as addPaymentInfo under checkout names; the debug line after
     * the try runs even when a service call throws.
     */
    public static void initiatedCheckout(Context con,String content_type , String min_rating_value,String search_string, String description,String content_id) {
        try {

            AppEventsLogger logger = AppEventsLogger.newLogger(con);
            String eventName = "fb_mobile_initiated_checkout";
            Bundle params = new Bundle();
            params.putString("fb_content_id", content_id);
            params.putString("fb_search_string", search_string);
            params.putString("fb_max_rating_value", min_rating_value);
            params.putString("fb_description", description);
            params.putString("fb_content_type", content_type);
            logger.logEvent(eventName, params);

            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("roleID", SytaraUserMSG.roleid);
            eventValue.put("passport ", SytaraUserMSG.passport);
            eventValue.put("serverCode", ObnoVelMSG.serverCode);
            eventValue.put("ordID",content_type);
            AppsFlyerLib.getInstance().trackEvent(con,"gc_initCheckout", eventValue);



        } catch (Exception ex) {
            ex.printStackTrace();
        }


        Log.d("lpSDK", "初始化订单");

    }

    /**
     * Only levels that parse as integers and are multiples of 5 reach either service. Example:
     * "15" gives 15 % 5 == 0, so both events are sent; "14" returns silently; null or "" returns
     * at the emptiness check; "abc" or a value past int range prints the NumberFormatException and
     * returns. "0" and "-5" also pass the test.
     */
    public static void levelAchieved(Context con,String fb_level , String min_rating_value,String search_string, String description,String content_id) {
try{
        //等级为5的倍数时才发送游戏等级成就
        Integer level = 0;
        try {
            if (!TextUtils.isEmpty(fb_level)) {
                    level = Integer.parseInt(fb_level);
                    if (level % 5 == 0) {
                        //等级为5的倍数，继续发送
                    } else {
                        return;
                    }
            } else {
                return;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }
    try {
        AppEventsLogger logger = AppEventsLogger.newLogger(con);
        String eventName = "fb_mobile_level_achieved";
        Bundle params = new Bundle();
        // The fb_content_type slot carries min_rating_value; search_string and description are not
        // sent.
        params.putString("fb_content_type", min_rating_value);
        params.putString("fb_content_id", content_id);
        params.putString("fb_level", fb_level);
        logger.logEvent(eventName, params);

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("roleID", SytaraUserMSG.roleid);
        eventValue.put("passport ", SytaraUserMSG.passport);
        eventValue.put("serverCode", ObnoVelMSG.serverCode);
        AppsFlyerLib.getInstance().trackEvent(con,"gc_levelAchieved", eventValue);
    } catch (Exception ex) {
        ex.printStackTrace();
    }
    // Reached only for levels that passed the filter, even if a service call failed.
    Log.d("lpSDK", "等级改变");
} catch (NumberFormatException e) {
    e.printStackTrace();
}


    }

    /**
     * Sends only a Facebook purchase, always in USD, with the price parsed by the BigDecimal
     * string constructor. paySentToAppsflyer.sentBack calls this with the points as the price and
     * its ids in the string slots.
     */
    public static void purchase(Context con,String price,String content_type,String min_rating_value, String search_string, String description,String content_id) {
        try {


            AppEventsLogger logger = AppEventsLogger.newLogger(con);
            Bundle params = new Bundle();
            params.putString("fb_content_id", content_id);
            params.putString("fb_description", description);
            params.putString("fb_search_string", search_string);
            params.putString("fb_max_rating_value", min_rating_value);
            params.putString("fb_content_type", content_type);

            // A price that isn't a decimal string, such as "null" or "", makes this throw; the
            // catch drops it and no purchase is logged, but the success line below still prints.
            BigDecimal bd = new BigDecimal(price);
            logger.logPurchase(bd,Currency.getInstance("USD"),params);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.d("lpSDK", "支付成功");

    }

    public static void tutorialCompletion(Context con,String min_rating_value,String search_string, String description,String content_id) {
        try {


            // Same two-service pattern as completeRegistration, with no content type and under
            // tutorial event names.
            AppEventsLogger logger = AppEventsLogger.newLogger(con);
            String eventName = "fb_mobile_tutorial_completion";
            Bundle params = new Bundle();
            params.putString("fb_content_id", content_id);
            params.putString("fb_description", description);
            params.putString("fb_search_string", search_string);
            params.putString("fb_max_rating_value", min_rating_value);
            logger.logEvent(eventName, params);

            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("roleID", SytaraUserMSG.roleid);
            eventValue.put("passport ", SytaraUserMSG.passport);
            eventValue.put("serverCode", ObnoVelMSG.serverCode);

            AppsFlyerLib.getInstance().trackEvent(con,"gc_turorialCompletion", eventValue);
            Log.d("lpSDK", "新手通过");


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //美元
    public static void myOnPurchaseAll(Context con,double amount,String uesrOrder_id,String good_name) {
        // Despite its name, this logs an added-to-cart event whose value to sum is amount, with
        // USD as the currency parameter, good_name as content type and uesrOrder_id as content id.
        // Example: 4.99 logs added-to-cart worth 4.99 USD.
        AppEventsLogger logger = AppEventsLogger.newLogger(con);
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "USD");
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, good_name);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, uesrOrder_id);
        logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART,amount,parameters);
    }

    public static void fbOnPurchaseAll(Context con,double amount,String uesrOrder_id,String good_name) {
        // Identical to myOnPurchaseAll except that the currency parameter is TWD.
        AppEventsLogger logger = AppEventsLogger.newLogger(con);
        Bundle parameters = new Bundle();

        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "TWD");
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, good_name);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, uesrOrder_id);
        logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART,amount, parameters);

    }

    //玩家注册次数
    public static void fbRegister(Context con,String loginType){
        // Every call logs the standard completed-registration event and register_all, then one
        // more event chosen by loginType: Register_base gives register_base, Login_new gives
        // register_tryplay, Login_facebook gives register_fb, and any other value adds nothing. A
        // null loginType throws from equals after the first two events are logged.
        AppEventsLogger logger = AppEventsLogger.newLogger(con);
        logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
        logger.logEvent("register_all");
        // loginType is the one the screens keep in SytaraUserMSG.type_sdk.
        if(loginType.equals("Register_base")){
            logger.logEvent("register_base");
        }else if(loginType.equals("Login_new")){
            logger.logEvent("register_tryplay");
        }else if(loginType.equals("Login_facebook")){
            logger.logEvent("register_fb");
        }

    }
    //玩家游戏等级成就
    public static void fbGameLevel(Context con,String gamelevel){//等级成就
        // Unlike levelAchieved, this has no multiple-of-5 filter: every call logs the standard
        // achieved-level event, with the level string under the key fb_mobile_level_achieved.
        AppEventsLogger logger = AppEventsLogger.newLogger(con);
        Bundle parameters = new Bundle();
        parameters.putString("fb_mobile_level_achieved", gamelevel);
        logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL,parameters);
    }

    //分sdk方式记录登入次数
    public static void fbLogin(Context con,String eventName){
        // Uses the application context, unlike the other helpers. Each call logs Login_All plus
        // eventName, so the generic count covers every login path.
        AppEventsLogger logger = AppEventsLogger.newLogger(con.getApplicationContext());
        logger.logEvent("Login_All");
        logger.logEvent(eventName);
    }



    ///sytara 公用记录方法
    public static void sytaraTrackEvent(Context con, String title,String eventName) {
        // The caller chooses the event name, which both services use, and a title; all other
        // values come from the shared statics. Passport, game code and server code fill the
        // Facebook content id, description and search string slots.
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(con);

            Bundle params = new Bundle();
            params.putString("fb_content_id", SytaraUserMSG.passport);
            params.putString("fb_description", ObnoVelMSG.gameCode);
            params.putString("fb_search_string", ObnoVelMSG.serverCode);
            params.putString("fb_max_rating_value", title);
            logger.logEvent(eventName, params);

            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("roleID", SytaraUserMSG.roleid);
            eventValue.put("passport ", SytaraUserMSG.passport);
            // The gameCode key also carries a trailing space.
            eventValue.put("gameCode ", ObnoVelMSG.gameCode);
            eventValue.put("serverCode", ObnoVelMSG.serverCode);
            AppsFlyerLib.getInstance().trackEvent(con,eventName, eventValue);
            Log.d("lpSDK", eventName);


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
