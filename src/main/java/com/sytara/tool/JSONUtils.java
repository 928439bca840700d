/*
 * Turns JSON replies, given as text or as a JSONObject, into single values or lists of entity
 * objects such as payment channels, float buttons, goods, payment types, gifts and banners. Errors
 * are caught inside each method and signalled by a null, empty or sentinel result, so callers must
 * check results rather than catch exceptions. The list builders that take a JSONObject read fields
 * through the JSONObject overloads of getString and getInt, so those helpers' null and -1 defaults
 * end up in entity fields. getGoodsModel also reads SytaraUserMSG.channelname, which must be set
 * before it is called.
 */
package com.sytara.tool;

import android.text.TextUtils;

import com.sytara.base.SytaraUserMSG;
import com.sytara.entity.FloatButton;
import com.sytara.entity.GoodsModel;
import com.sytara.entity.KeyValuePair;
import com.sytara.entity.PaymentType;
import com.jalvebex.service.Banner;
import com.jalvebex.service.Gift;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    /**
     * Throwing here makes even a reflective instantiation fail, so the class is only used through
     * its static methods.
     */
    private JSONUtils() {
        throw new AssertionError();
    }

    /**
     * Public and mutable, but it only gates stack-trace printing in isEmpty and the String-based
     * getString and getInt; the other methods print or stay silent whatever its value.
     */
    public static boolean isPrintException = true;

    /**
     * Parses the whole text on every call. Returns null when jsonString is null, when the key
     * counts as empty under isEmpty (null, "" or "null"), or when the text is not valid JSON. A
     * non-string value comes back as its text form.
     */
    public static String getString(String jsonString, String key) {
        String result = null;
        if (jsonString != null && isEmpty(key) == false) {
            JSONObject jsonObj = null;

            try {
                jsonObj = new JSONObject(jsonString);
                // A missing key gives the literal "JSON ERROR" instead of null, so callers must
                // treat both as failure.
                result = jsonObj.optString(key, "JSON ERROR");

            } catch (JSONException e) {
                if (isPrintException == true) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Uses 1000 as its sentinel for null input, an empty key, invalid JSON, or a key that is
     * missing or not convertible. For example, {"a":"7"} with key a gives 7 because optInt
     * converts numeric strings, and key b gives 1000. The JSONObject overload uses -1 instead.
     */
    public static int getInt(String jsonString, String key) {
        int result = 1000;
        if (jsonString != null && isEmpty(key) == false) {
            JSONObject jsonObj = null;

            try {
                jsonObj = new JSONObject(jsonString);
                result = jsonObj.optInt(key, 1000);
            } catch (JSONException e) {
                if (isPrintException == true) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }


    /**
     * Treats null, "" and the literal text "null" as empty. Whitespace such as " " counts as
     * non-empty. The result is a boxed Boolean, which callers compare with == false.
     */
    public static Boolean isEmpty(String value) {
        Boolean result = true;

        try {
            if (value == null) {
                result = true;
            } else if ("".equals(value)) {
                result = true;
            } else if ("null".equals(value)) {
                result = true;
            } else {
                result = false;
            }

        } catch (Exception e) {
            if (isPrintException == true) {
                e.printStackTrace();
            }

            result = true;
        }

        return result;
    }

    /**
     * When the text survives a UTF-8 encode and decode unchanged, it is URL-decoded, so "a+b%20c"
     * becomes "a b c". If the round trip changes the text, the input is returned as is. A bad
     * escape such as "%zz" makes URLDecoder throw, and the method returns null.
     */
    public static String unicodeToString(String str) {
        String result = str;
        if (str == null) {
            result = null;
        } else {
            try {
                String encoding = "UTF-8";
                if (str.equals(new String(str.getBytes(encoding), encoding))) {
                    result = URLDecoder.decode(str, encoding);
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
        }

        return result;
    }


    /**
     * Builds one KeyValuePair per element of "cashFlow", taking "name" as the key and "msg" as the
     * value. Both fields are required, and if any element lacks one the whole list is dropped and
     * null is returned. An empty array also gives null.
     */
    public static List<KeyValuePair> getChanelName(JSONObject json) {
        List<KeyValuePair> list = null;
        if (json == null) {
            list = null;
        } else {
            try {

                // getJSONArray throws when the key is missing or is not an array, and that reaches
                // the catch and yields null.
                JSONArray jsonArray = json.getJSONArray("cashFlow");
                if (jsonArray != null && jsonArray.length() > 0) {
                    list = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        KeyValuePair kv = new KeyValuePair();

                        kv.setKey(jsonArray.getJSONObject(i).getString("name"));
                        kv.setValue(jsonArray.getJSONObject(i).getString("msg"));
                        list.add(kv);
                    }

                } else {
                    list = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                list = null;
            }
        }

        return list;
    }


    /**
     * Reads "buttons" and skips null elements. Missing text fields become null and a missing or
     * non-numeric seq becomes -1. The catch does not reset the list, so an error partway through
     * returns the buttons already built.
     */
    public static List<FloatButton> getFloatButtonList(JSONObject json) {
        List<FloatButton> list = null;
        if (json == null) {
            list = null;
        } else {
            try {
                JSONArray jsonArray = json.getJSONArray("buttons");
                if (jsonArray != null && jsonArray.length() > 0) {
                    list = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        if (obj != null) {
                            FloatButton fb = new FloatButton();

                            // These calls use the JSONObject overload, so a missing key gives null
                            // here, not "JSON ERROR" as the String overload would.
                            fb.setFunc(getString(obj, "func"));
                            fb.setName(getString(obj, "name"));
                            fb.setImgUrl(getString(obj, "imgUrl"));
                            fb.setUrl(getString(obj, "url"));
                            fb.setSeq(getInt(obj, "seq"));

                            list.add(fb);
                        }

                    }

                } else {
                    list = null;
                }
            } catch (Exception e) {
                // keeps the buttons parsed before the failure
                e.printStackTrace();
            }
        }

        return list;
    }


    /**
     * Returns null if the JSON text or SytaraUserMSG.channelname is empty, if the array is empty,
     * or on any parse error. In that last case the partly built list is discarded, unlike the
     * button, gift and banner builders. Missing fields become "" through optString, and a missing
     * lpoint becomes 0.
     */
    public static List<GoodsModel> getGoodsModel(String jsonstring) {
        List<GoodsModel> list_goodsmodel = null;
        if (isEmpty(jsonstring)) {
            list_goodsmodel = null;
        } else {
            if (isEmpty(SytaraUserMSG.channelname)) {
                list_goodsmodel = null;
            } else {
                // The spelling of the item-code key depends on the channel. Only an exact,
                // case-sensitive match with the compared literal reads "itemCode". Every other
                // channel name reads "ItemCode".
                String itemCodeKey = SytaraUserMSG.channelname.equals("Google") ? "itemCode" : "ItemCode";
                list_goodsmodel = new ArrayList<GoodsModel>();
                try {
                    JSONObject jsonObject = new JSONObject(jsonstring);


                    // getString returns an array value as its JSON text, which is then parsed
                    // again. This accepts both a real array and a string holding an array.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("cashFlowItemArray"));
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjarray = jsonArray.getJSONObject(i);
                            GoodsModel goodsModel = new GoodsModel();
                            goodsModel.setAmount(jsonObjarray.optString("amount"));
                            goodsModel.setItemCode(jsonObjarray.optString(itemCodeKey));
                            goodsModel.setLpoint(jsonObjarray.optInt("lpoint"));
                            goodsModel.setPaymentType(jsonObjarray.optString("PaymentType"));
                            goodsModel.setCoinname(jsonObjarray.optString("coinname"));
                            goodsModel.setCurrency(jsonObjarray.optString("currency"));
                            goodsModel.setDesc(jsonObjarray.optString("desc"));
                            list_goodsmodel.add(goodsModel);

                        }

                    } else {
                        list_goodsmodel = null;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    list_goodsmodel = null;
                }
            }

        }
        return list_goodsmodel;
    }


    /**
     * Returns the "payTypeName" of each "payTypeArray" element in order. An empty array gives an
     * empty list, not null. Invalid JSON, a missing key or a non-object element gives null, and a
     * missing name gives "".
     */
    public static ArrayList<String> getMycardphone_moble_title(String jsonstring) {
        ArrayList<String> list_mycardphonetitle = new ArrayList<String>();
        try {
            JSONObject jsonObject = new JSONObject(jsonstring);
            JSONArray jsonArray = new JSONArray(jsonObject.getString("payTypeArray"));
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Inserting at index i is the same as appending, because the list grows by
                    // exactly one element on each pass.
                    list_mycardphonetitle.add(i, jsonArray.getJSONObject(i).optString("payTypeName"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list_mycardphonetitle = null;
        }

        return list_mycardphonetitle;
    }


    /**
     * Mirrors the title parser but reads "PaymentType". When both run on the same text, index i in
     * each list refers to the same array element.
     */
    public static ArrayList<String> getMycardphone_moble_PaymentType(String jsonstring) {
        ArrayList<String> list_mycardpaymenttype = new ArrayList<String>();
        try {
            JSONObject jsonObject = new JSONObject(jsonstring);
            JSONArray jsonArray = new JSONArray(jsonObject.getString("payTypeArray"));
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    list_mycardpaymenttype.add(i, jsonArray.getJSONObject(i).optString("PaymentType"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            list_mycardpaymenttype = null;
        }

        return list_mycardpaymenttype;
    }


    /**
     * Pairs each element's "PaymentType" and "payTypeName" into one PaymentType object. Unlike the
     * two String-based parsers, an empty array gives null, and a missing field gives null rather
     * than "".
     */
    public static List<PaymentType> getMycardPaymentTypeList(JSONObject json) {
        List<PaymentType> list = null;
        if (json == null) {
            list = null;

        } else {
            try {
                JSONArray jsonArray = new JSONArray(json.getString("payTypeArray"));
                if (jsonArray != null && jsonArray.length() > 0) {
                    list = new ArrayList<PaymentType>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        PaymentType pt = new PaymentType();

                        pt.setType(getString(obj, "PaymentType"));
                        pt.setName(getString(obj, "payTypeName"));

                        list.add(pt);
                    }
                } else {
                    list = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                list = null;
            }
        }

        return list;
    }


    /**
     * Returns a five-slot list addressed by position: 0 clientID, 1 productName, 2 amount, 3
     * currency, 4 lpOrderID. A missing key leaves "" in its slot. Invalid JSON gives null.
     */
    public static ArrayList<String> getPaypalinformation(String jsonstring) {
        ArrayList<String> list_Convertinformation = new ArrayList<String>();
        try {
            JSONObject jsonObject = new JSONObject(jsonstring);
            list_Convertinformation.add(0, jsonObject.optString("clientID"));
            list_Convertinformation.add(1, jsonObject.optString("productName"));
            list_Convertinformation.add(2, jsonObject.optString("amount"));
            list_Convertinformation.add(3, jsonObject.optString("currency"));
            list_Convertinformation.add(4, jsonObject.optString("lpOrderID"));

        } catch (JSONException e) {
            e.printStackTrace();
            list_Convertinformation = null;
        }
        return list_Convertinformation;
    }


    /**
     * Reads the top-level invite and evaluation text and the "shareInfo" object first, then builds
     * one Gift per accepted "info" element. A missing "info" array leaves the result null. An
     * error later keeps the gifts already added.
     */
    public static List<Gift> getGiftList(JSONObject json) {
        List<Gift> list = null;
        if (json == null) {
            list = null;

        } else {
            try {
                String inviteTitle = getString(json, "inviteTitle");
                String inviteType = getString(json, "inviteType");
                String evaDesc = getString(json, "evaDesc");

                String shareTitle = null;
                String shareContent = null;
                String shareImgUrl = null;
                String shareUrl = null;
                // A separate try means a missing or malformed "shareInfo" only leaves the four
                // share fields null and does not abort the gift list.
                try {
                    JSONObject obj = json.getJSONObject("shareInfo");

                    shareTitle = getString(obj, "caption");
                    shareContent = getString(obj, "description");
                    shareImgUrl = getString(obj, "imgUrl");
                    shareUrl = getString(obj, "url");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONArray jsonArray = json.getJSONArray("info");
                if (jsonArray != null && jsonArray.length() > 0) {
                    list = new ArrayList<Gift>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        if (obj != null) {
                            String type = getString(obj, "giftType");

                            //nov-novice	新手奖励
                            //lev-levelup 升级奖励
                            //sha-share 分享奖励
                            //inv-Invite 邀请好友
                            //eva-Evaluate 邀请好友评论
                            //ban-banner 轮播图连接
                            boolean isGo = true;
                            // The prefix test is case-sensitive. For example, "share01" is
                            // accepted while "Share01" and an empty type are dropped without
                            // adding a Gift.
                            if (!TextUtils.isEmpty(type) && (
                                    type.startsWith("nov")//新手奖励
                                            || type.startsWith("lev")//等级奖励
                                            || type.startsWith("sha")//分享
                                            || type.startsWith("inv")//邀请好友
                                            || type.startsWith("eva")//邀请好友评论
                                            || type.startsWith("ban")//轮播图
                            )
                            ) {
                                isGo = true;
                            } else {
                                isGo = false;
                            }

                            if (isGo) {
                                Gift gift = new Gift();

                                gift.setCreateTime(getString(obj, "createTime"));
                                gift.setDescription(getString(obj, "description"));
                                gift.setGameCode(getString(obj, "gameCode"));
                                gift.setGiftType(type);
                                gift.setRemark(getString(obj, "remark"));
                                gift.setTitle(getString(obj, "title"));
                                gift.setStatus(getString(obj, "status"));
                                // A missing or non-numeric isGet becomes -1, which cannot be told
                                // apart from a real -1.
                                gift.setIsGet(getInt(obj, "isGet"));

                                // The top-level texts are attached only by prefix: "sha" gets the
                                // share fields, "inv" the invite fields and "eva" the evaluation
                                // text. Types starting with "nov", "lev" or "ban" are added with
                                // none of them set.
                                if (!TextUtils.isEmpty(gift.getGiftType())) {
                                    if (gift.getGiftType().startsWith("sha")) {	//sha-share 分享奖励
                                        gift.setShareTitle(shareTitle);
                                        gift.setShareContent(shareContent);
                                        gift.setShareImgUrl(shareImgUrl);
                                        gift.setShareUrl(shareUrl);
                                    } else if (gift.getGiftType().startsWith("inv")) {	//inv-Invite 邀请好友
                                        gift.setInviteTitle(inviteTitle);
                                        gift.setInviteType(inviteType);
                                    } else if (gift.getGiftType().startsWith("eva")) {	//eva-Evaluate 邀请好友评论
                                        gift.setEvaDesc(evaDesc);
                                    }
                                    list.add(gift);
                                }
                            }
                        }
                    }
                } else {
                    list = null;
                }
            } catch (Exception e) {
                // keeps the gifts parsed before the failure
                e.printStackTrace();
            }
        }

        return list;
    }


    /**
     * Reads "banner", where the image key is the lower-case "imgurl", unlike the "imgUrl" key read
     * for buttons. A missing or non-numeric status becomes -1, and an error partway through
     * returns the banners already built.
     */
    public static List<Banner> getBannerList(JSONObject json) {
        List<Banner> list = null;
        if (json == null) {
            list = null;

        } else {
            try {
                JSONArray jsonArray = json.getJSONArray("banner");
                if (jsonArray != null && jsonArray.length() > 0) {
                    list = new ArrayList<Banner>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);

                        if (obj != null) {
                            Banner b = new Banner();
                            b.setImgurl(getString(obj, "imgurl"));
                            b.setCreateTime(getString(obj, "createTime"));
                            b.setGameCode(getString(obj, "gameCode"));
                            b.setGiftType(getString(obj, "giftType"));
                            b.setID(getString(obj, "ID"));
                            b.setTitle(getString(obj, "title"));
                            b.setGotoUrl(getString(obj, "gotoUrl"));
                            b.setStatus(getInt(obj, "status"));


                            list.add(b);
                        }
                    }
                } else {
                    list = null;
                }
            } catch (Exception e) {
                // keeps the banners parsed before the failure
                e.printStackTrace();
            }
        }

        return list;
    }


    /**
     * Appending "" turns any value into text, so 12 becomes "12" and a JSON null becomes "null". A
     * missing key makes get throw, which is swallowed without printing, and null is returned.
     */
    public static String getString(JSONObject obj, String key) {
        String value = null;

        if (obj != null && !TextUtils.isEmpty(key)) {
            try {
                value = obj.get(key) + "";
            } catch (Exception e) {

            }
        }

        return value;
    }

    /**
     * Returns null for a missing key or a value that cannot be converted. A numeric string such as
     * "3.5" is converted to 3.5.
     */
    public static Double getDouble(JSONObject obj, String key) {
        Double value = null;

        if (obj != null && !TextUtils.isEmpty(key)) {
            try {
                value = obj.getDouble(key);
            } catch (Exception e) {

            }
        }

        return value;
    }

    /**
     * Defaults to -1, not the 1000 used by the String overload. getInt converts numeric strings
     * and truncates decimals, so "5" gives 5 and 2.9 gives 2.
     */
    public static int getInt(JSONObject obj, String key) {
        int value = -1;

        if (obj != null && !TextUtils.isEmpty(key)) {
            try {
                value = obj.getInt(key);
            } catch (Exception e) {

            }
        }

        return value;
    }

}
