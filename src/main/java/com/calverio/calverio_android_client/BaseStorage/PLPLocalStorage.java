/*
 * Reads and writes string entries in the app's default SharedPreferences through a stateless
 * singleton; the Context only selects that store. Simple values such as city code, phone,
 * password, default address, counts and profile fields sit under fixed keys. savePersonInfo
 * spreads a JSON profile into one entry per field through savebyKey. The shopping cart is a single
 * JSON array string under "cart", where each item carries "childtypeid" and "count". saveCartInfo
 * adds or increments an item by childtypeid, getPos and getCount look items up, and addCart,
 * deleteCart and changeWorkerno edit by array position, so a position from getPos is only valid
 * until an item is removed.
 */
package com.calverio.calverio_android_client.BaseStorage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PLPLocalStorage {

    /**
     * Created eagerly; it holds no fields, so sharing it carries no state between callers.
     */
    private static final PLPLocalStorage singleObj = new PLPLocalStorage();


    private PLPLocalStorage() {

    }

    public static PLPLocalStorage getSington() {
        return singleObj;
    }

    /**
     * @param context
     * @param cityCode 存储城市编码
     */
    public void saveCityCode(Context context, String cityCode) {

        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("cityCode", cityCode);
        // commit() writes synchronously on the calling thread; every writer in this class does the
        // same.
        mEditor.commit();
    }


    /**
     * @param context
     * @return 获取城市编码
     */
    public String getCityCode(Context context) {

        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Returns "" when nothing has been saved, never null.
        return mSharedPreferences.getString("cityCode", "");
    }


    public String getCity(Context context) {

        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return mSharedPreferences.getString("cityname", "");
    }


    /**
     * @param context
     * @return 个人信息中保存的密码
     */
    public String getPWD(Context context) {


        // Reads a whole JSON object stored under "personInfo" and pulls its "password" field.
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String info = mSharedPreferences.getString("personInfo", "");

        if (info != "")
            try {
                return new JSONObject(info).getString("password");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        // Reached when the entry is empty, cannot be parsed, or has no "password", since getString
        // throws in the last two cases.
        return null;

    }


    //保存默认地址
    public void setDefultAddress(Context context, String defult_address) {
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("address", defult_address);
        mEditor.commit();
    }

    //保存个人信息
    public void savePersonInfo(Context context, JSONObject personInfo) {
        // Each top-level field becomes its own entry with its value coerced to a string; for
        // example {"tel":"123","vip":1} stores tel="123" and vip="1". Each key commits separately,
        // so a failure partway leaves the earlier keys written.
        Iterator<String> it = personInfo.keys();
        while (it.hasNext()) {
            String key = it.next();
            String value;
            try {
                value = personInfo.getString(key);
                savebyKey(context, key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    //获取个人信息
    public Map<String, String> getPersonInfo(Context context) {

        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Keys that were never saved come back as "", so the map always has these four entries.
        Map<String, String> map = new HashMap<>();
        map.put("nikename", mSharedPreferences.getString("nikename", ""));
        map.put("tel", mSharedPreferences.getString("tel", ""));
        map.put("vip", mSharedPreferences.getString("vip", ""));
        map.put("photo", mSharedPreferences.getString("photo", ""));
        return map;
    }


    //获取默认地址
    public String getDefultAddress(Context context) {
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return mSharedPreferences.getString("address", "");
    }

    //清空默认地址
    public void deleteDefultAddress(Context context) {
        // Stores "" rather than removing the key, so getDefultAddress returns "" either way.
        savebyKey(context, "address", "");
    }

    public void savebyKey(Context context, String key, String value) {
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString(key, value);
        mEditor.commit();
    }

    public void saveTelPWD(Context context, String tel, String pwd) {
        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString("tel", tel);
        mEditor.putString("password", pwd);
        mEditor.commit();
    }

    //获取電話號碼
    public String getTel(Context context) {

        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return mSharedPreferences.getString("tel", "");

    }


    //当地址状态改变时的，地址状态
    public void alertAddressStatus(Context context) {
        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        String addressInfo = mSharedPreferences.getString("address", "");
        try {
            // An empty or non-JSON saved address throws here, and the catch leaves the stored
            // value unchanged.
            JSONObject address = new JSONObject(addressInfo);
            // Only the "vip" field is set to 1; the rest of the saved address is kept.
            address.put("vip", 1);
            mEditor.putString("address", address.toString());
            mEditor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    //获取网优卡数
    public String getWYCount(Context context) {
        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return mSharedPreferences.getString("vipcount", "");

    }

    //获取优惠卡数
    public String getYHCount(Context context) {
        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return mSharedPreferences.getString("couponcount", "");
    }

    //获取引导页标记
    public String getGuide(Context context) {
        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return mSharedPreferences.getString("guide", "");
    }

    public Map<String, String> getAccountManageInfo(Context context) {
        Map<String, String> map = new HashMap<>();
        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        map.put("username", mSharedPreferences.getString("username", ""));
        map.put("nikename", mSharedPreferences.getString("nikename", ""));
        map.put("sex", mSharedPreferences.getString("sex", ""));
        map.put("birthday", mSharedPreferences.getString("birthday", ""));
        map.put("tel", mSharedPreferences.getString("tel", ""));
        map.put("vip", mSharedPreferences.getString("vip", ""));
        return map;
    }

    public String getValueByKey(Context context, String key) {
        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return mSharedPreferences.getString(key, "");
    }


    //控制商城服务项指定大师傅
    public void changeWorkerno(Context context, String workno, int posSetWorkerno) {
        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        // The cart must already hold a valid JSON array, and posSetWorkerno must index an existing
        // item, because optJSONObject returns null otherwise.
        String cart = mSharedPreferences.getString("cart", "");
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(cart);
            JSONObject jsonObject = jsonArray.optJSONObject(posSetWorkerno);
            jsonObject.put("worker_no", workno);
            mEditor.putString("cart", jsonArray.toString());
            mEditor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //修改商城购物车情况
    public void saveCartInfo(Context context, JSONObject cartInfo) {
        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        String cart = mSharedPreferences.getString("cart", "");
        JSONArray jsonArray;
        try {
            // No stored cart yet: start a one-item array holding cartInfo.
            if (cart.length() == 0) {
                jsonArray = new JSONArray();
                jsonArray.put(cartInfo);
            } else {
                jsonArray = new JSONArray(cart);
                int i = 0;
                int check = 0;
                // Only the first item with the same childtypeid is incremented, and cartInfo
                // itself is discarded. For example, with [{childtypeid:5,count:2}], adding
                // childtypeid 5 gives count 3, while childtypeid 7 is appended as given. Items
                // without "childtypeid" read as 0 through optInt.
                for (; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int child_id = jsonObject.optInt("childtypeid");
                    if (child_id == cartInfo.getInt("childtypeid")) {
                        check = 1;
                        jsonObject.putOpt("count", jsonObject.optInt("count") + 1);
                        break;
                    }

                }
                // check stays 0 only when no item matched, and then cartInfo is appended.
                if (check == 0) {
                    jsonArray.put(cartInfo);
                }
            }
            // A cartInfo missing "childtypeid" makes getInt throw above, so nothing is saved.
            String infoString = jsonArray.toString();
            mEditor.putString("cart", infoString);
            mEditor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns the count, as a string, of the first item with that childtypeid; returns null for an
     * empty or unparsable cart or when nothing matches.
     */
    public String getCount(Context context, int clicked_popItem_ChildId) {
        JSONArray jsonArray;
        String string = getCart(context);
        if (!string.equals(""))
            try {
                jsonArray = new JSONArray(string);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int childId = jsonObject.optInt("childtypeid");
                    if (clicked_popItem_ChildId == childId) {

                        // optString gives "" when the item has no "count".
                        return jsonObject.optString("count");

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        return null;
    }


    /**
     * Returns the first matching index, or -1; an empty cart string fails to parse and also ends
     * at -1.
     */
    public int getPos(Context context, int clicked_popItem_ChildId) {
        JSONArray jsonArray = null;
        String string = getCart(context);
        try {
            jsonArray = new JSONArray(string);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int childId = jsonObject.optInt("childtypeid");
                if (clicked_popItem_ChildId == childId) {
                    return i;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }


    public String getCart(Context context) {

        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return mSharedPreferences.getString("cart", "");
    }


    //修改商城购物车情况
    public void clearCart(Context context) {
        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        // Stores "[]" rather than "", so later reads parse an empty array instead of taking the
        // empty-string branches.
        JSONArray jsonArray = new JSONArray();
        String infoString = jsonArray.toString();
        mEditor.putString("cart", infoString);
        mEditor.commit();


    }

    //修改商城购物车情况

    @SuppressLint("NewApi")
    public void deleteCart(Context context, int posToDelete) {
        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        String cart = mSharedPreferences.getString("cart", "");
        int length = cart.length();

        JSONArray jsonArray;
        try {
            // An empty cart string leaves the store untouched.
            if (length != 0) {
                jsonArray = new JSONArray(cart);
                JSONObject jsonObject = jsonArray.optJSONObject(posToDelete);
                // posToDelete must index an existing item. A missing "count" reads as 0 and
                // becomes -1, which is then stored instead of removing the item.
                int count = jsonObject.optInt("count");
                count--;
                // When the count drops to 0, the array is rebuilt without that item, so later
                // items shift down one place. For example, counts [1,3] after deleting position 0
                // become [3] at position 0.
                if (count == 0) {
                    JSONArray ja = new JSONArray();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (i != posToDelete)
                            ja.put(jsonArray.optJSONObject(i));
                    }
                    jsonArray = ja;
                } else {
                    jsonObject.putOpt("count", count);
                }
                String infoString = jsonArray.toString();
                mEditor.putString("cart", infoString);
                mEditor.commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    //修改商城购物车情况
    public void addCart(Context context, int pos) {
        SharedPreferences mSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        String cart = mSharedPreferences.getString("cart", "");
        JSONArray jsonArray;
        try {
            // The cart must parse as an array; "" throws and is caught with no write. pos must
            // index an existing item.
            jsonArray = new JSONArray(cart);
            JSONObject jsonObject = jsonArray.optJSONObject(pos);
            int count = jsonObject.optInt("count");
            // Increments in place. For example, count 2 becomes 3, and a missing count becomes 1.
            jsonObject.putOpt("count", count + 1);
            String infoString = jsonArray.toString();
            mEditor.putString("cart", infoString);
            mEditor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
