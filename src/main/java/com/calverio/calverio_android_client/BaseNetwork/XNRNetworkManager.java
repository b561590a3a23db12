/*
 * Sends the app's API calls and routes their answers. Each public method picks a path constant and
 * an XNRNetworkType, then calls post. post copies the caller's map, adds the stored phone number
 * as usertel, records a Request under the context, and runs send on a pooled thread; send
 * form-encodes the map and returns the body or null. On the main looper the Request is then
 * unrecorded and, unless destroyNetwork cancelled it, answer dismisses the context's dialog,
 * checks the code, updates local storage for some types and calls the listener. Callers open the
 * dialog separately with startProgressDialog.
 */
package com.calverio.calverio_android_client.BaseNetwork;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.Utils.Constant;
import com.calverio.calverio_android_client.Utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every request is a form POST of the caller's map to SERVER_IP + path, sent off the main thread;
 * the answer comes back on the main thread. A failure answer (code != 1) or no connection toasts
 * the reason and does not call the listener.
 */
public class XNRNetworkManager {

    /**
     * Server address the request paths are joined to, without a trailing slash.
     */
    public static String SERVER_IP = System.getProperty("calverio.server", Constant.ADMIN_URL);

    /**
     * One shared instance; its maps hold per-context state for all screens.
     */
    private static final XNRNetworkManager instance = new XNRNetworkManager();

    /**
     * Cached pool: each send gets an idle or a new thread, so many requests can be in flight at
     * once.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so answers, dialog dismissal and the listener run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * At most one progress dialog per context; an entry is removed when its dialog is stopped.
     */
    private final Map<Context, ProgressDialog> dialogs = new HashMap<>();
    /**
     * Requests in flight per context, so destroyNetwork can cancel them; a context's entry is
     * removed once its list empties.
     */
    private final Map<Context, List<Request>> pending = new HashMap<>();

    private XNRNetworkManager() {
    }

    public static XNRNetworkManager getInstance() {
        return instance;
    }

    public void startProgressDialog(Context context) {
        // A null context, or one that already has a dialog, gets no new one, so repeated calls
        // before an answer show a single dialog.
        if (context == null || dialogs.containsKey(context)) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        // The user can dismiss it, but its entry stays in dialogs until stopProgressDialog removes
        // it, so that context gets no new dialog until then.
        dialog.setCancelable(true);
        dialog.show();
        dialogs.put(context, dialog);
    }

    private void stopProgressDialog(Context context) {
        // Removing first means a second stop, or a stop without a start, finds nothing and does
        // nothing.
        ProgressDialog dialog = dialogs.remove(context);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Drops the answers still pending for this context and dismisses its dialog.
     */
    public void destroyNetwork(Context context) {
        List<Request> list = pending.remove(context);
        if (list != null) {
            for (Request request : list) {
                // Requests already running still finish send; the flag only keeps answer from
                // running when their result reaches the main thread.
                request.cancelled = true;
            }
        }
        // With the list gone, the answer runnables find no entry for this context and only check
        // their own flag.
        stopProgressDialog(context);
    }

    /*---------------个人信息----------------*/
    public void getPersonInfo(Context context, Map<String, String> map, XNRNetworkListener listener) {
        post(context, Constant.PERSONINFO, map, XNRNetworkType.PERSONINFO, listener);
    }

    public void login(Context context, Map<String, String> map, XNRNetworkListener listener) {
        post(context, Constant.LOGIN, map, XNRNetworkType.LOGIN, listener);
    }

    public void quickLogin(Context context, Map<String, String> map, XNRNetworkListener listener) {
        post(context, Constant.QUICKLOGIN, map, XNRNetworkType.QUICKLOGIN, listener);
    }

    public void sendToMessage(Context context, Map<String, String> map) {
        // No listener, so the answer still dismisses the dialog and toasts on failure, but a
        // success is reported to no one.
        post(context, Constant.SENDMSG, map, XNRNetworkType.MESSAGE, null);
    }

    public void editPersonInfo(Context context, Map<String, String> map, XNRNetworkListener listener) {
        post(context, Constant.EDITEPERSONINFO, map, XNRNetworkType.ALTERNIKE, listener);
    }

    /*---------------首页----------------*/
    public void getNearbyMaster(Context context, Map<String, String> map, XNRNetworkListener listener) {
        post(context, Constant.GETNEARBYMASTER, map, XNRNetworkType.GETNEARBYMASTER, listener);
    }

    public void findViewPageRequest(Context context, Map<String, String> map, XNRNetworkListener listener) {
        post(context, Constant.FINDVIEWPAGE, map, XNRNetworkType.FINDVIEWPAGE, listener);
    }

    public void findTypeInfo(Context context, Map<String, String> map, XNRNetworkListener listener) {
        post(context, Constant.TYPEINFO, map, XNRNetworkType.TYPEINFO, listener);
    }

    public void getCity(Context context, XNRNetworkListener listener) {
        // A null map sends only usertel, or an empty form when no number is stored.
        post(context, Constant.GETCITY, null, XNRNetworkType.GETCITY, listener);
    }

    /*---------------商城和无忧卡----------------*/
    public void getMall(Context context, XNRNetworkListener listener) {
        post(context, Constant.GETMALL, null, XNRNetworkType.GETMALL, listener);
    }

    public void getMyCard(Context context, XNRNetworkListener listener) {
        post(context, Constant.GETMYCARD, null, XNRNetworkType.GETMYCARD, listener);
    }

    public void addCard(Context context, Map<String, String> map, XNRNetworkListener listener) {
        post(context, Constant.ADDCARD, map, XNRNetworkType.ADDCARD, listener);
    }

    public void bindAddress(Context context, Map<String, String> map, XNRNetworkListener listener) {
        post(context, Constant.BINDADD, map, XNRNetworkType.BINDADD, listener);
    }

    public void buyVip(Context context, Map<String, String> map, XNRNetworkListener listener) {
        post(context, Constant.BUYVIP, map, XNRNetworkType.BUYVIP, listener);
    }

    public void canWeixin(Context context, XNRNetworkListener listener) {
        post(context, Constant.CAN_WEIXIN, null, XNRNetworkType.CAN_WEIXIN, listener);
    }

    /*---------------订单----------------*/
    public void getParentOrder(Context context, XNRNetworkListener listener) {
        post(context, Constant.GETPARENT, null, XNRNetworkType.GETPARENT, listener);
    }

    public void getChildOrder(Context context, Map<String, String> map, XNRNetworkListener listener) {
        post(context, Constant.GETCHILDORDER, map, XNRNetworkType.GETCHILDORDER, listener);
    }

    public void deleteParentOrder(Context context, Map<String, String> map, XNRNetworkListener listener) {
        post(context, Constant.DELETEORDER, map, XNRNetworkType.DELETEORDER, listener);
    }

    public void confirmChildOrder(Context context, Map<String, String> map, XNRNetworkListener listener) {
        post(context, Constant.CONFIRMFINISHED, map, XNRNetworkType.CONFIRMFINISHED, listener);
    }

    public void getChildOrderLog(Context context, Map<String, String> map, XNRNetworkListener listener) {
        post(context, Constant.GETCHILDLOG, map, XNRNetworkType.GETCHILDLOG, listener);
    }

    public void editeStar(Context context, Map<String, String> map, XNRNetworkListener listener) {
        post(context, Constant.EDITESTAR, map, XNRNetworkType.EDITESTAR, listener);
    }

    public void getPsFee(Context context, Map<String, String> map, XNRNetworkListener listener) {
        post(context, Constant.GETPSFEE, map, XNRNetworkType.GETPSFEE, listener);
    }

    public void rightNowOrder(Context context, Map<String, String> map, XNRNetworkListener listener) {
        post(context, Constant.RIGHTNOWORDER, map, XNRNetworkType.RIGHTNOWORDER, listener);
    }

    /*---------------地址----------------*/
    public void findAddress(Context context, XNRNetworkListener listener) {
        post(context, Constant.FINDADDRESS, null, XNRNetworkType.FINDADDRESS, listener);
    }

    public void addAddress(Context context, Map<String, String> map, XNRNetworkListener listener) {
        post(context, Constant.ADDADDRESS, map, XNRNetworkType.ADDADDRESS, listener);
    }

    public void editeAdress(Context context, Map<String, String> map, XNRNetworkListener listener) {
        post(context, Constant.EDITEADDRESS, map, XNRNetworkType.EDITEADDRESS, listener);
    }

    public void setDefultAddress(Context context, Map<String, String> map, XNRNetworkListener listener) {
        post(context, Constant.SETDEFULT, map, XNRNetworkType.SETDEFULT, listener);
    }

    public void deleteAddress(Context context, Map<String, String> map, XNRNetworkListener listener) {
        post(context, Constant.DELETEADDRESS, map, XNRNetworkType.DELETEADDRESS, listener);
    }

    /*---------------优惠券----------------*/
    public void getCoupon(Context context, XNRNetworkListener listener) {
        // Same name as the next method: without a map it posts GETMYCOUPON, with a map GETCOUPON,
        // each under its own type.
        post(context, Constant.GETMYCOUPON, null, XNRNetworkType.GETMYCOUPON, listener);
    }

    public void getCoupon(Context context, Map<String, String> map, XNRNetworkListener listener) {
        post(context, Constant.GETCOUPON, map, XNRNetworkType.GETCOUPON, listener);
    }

    public void getWorryCardCoupon(Context context, XNRNetworkListener listener) {
        post(context, Constant.GETVIPCOUPONCOUNT, null, XNRNetworkType.GETVIPCOUPONCOUNT, listener);
    }

    public void addCoupon(Context context, Map<String, String> map, XNRNetworkListener listener) {
        post(context, Constant.ADDCOUPON, map, XNRNetworkType.ADDCOUPON, listener);
    }

    public void feedback(Context context, Map<String, String> map, XNRNetworkListener listener) {
        post(context, Constant.FEEDBACK, map, XNRNetworkType.FEEDBACK, listener);
    }

    private static class Request {
        /**
         * Written by destroyNetwork and read by the answer runnable; volatile makes the write
         * visible across threads.
         */
        volatile boolean cancelled;
    }

    private void post(final Context context, final String path, Map<String, String> map,
                      final XNRNetworkType type, final XNRNetworkListener listener) {
        // A copy, so the caller's map is not changed here and usertel can be added to it.
        final Map<String, String> params = new HashMap<>();
        if (map != null) {
            params.putAll(map);
        }
        // The stored number is added as usertel when it is not empty and overwrites any usertel
        // the caller passed; answer later skips this key when saving ALTERNIKE fields.
        String tel = PLPLocalStorage.getSington().getTel(context);
        if (!tel.equals("")) {
            params.put("usertel", tel);
        }
        final Request request = new Request();
        // Recorded before the task starts, so a destroyNetwork call right after post already
        // cancels it.
        List<Request> list = pending.get(context);
        if (list == null) {
            list = new ArrayList<>();
            pending.put(context, list);
        }
        list.add(request);
        // With SERVER_IP having no trailing slash, a path such as /api/paynotify gives SERVER_IP
        // followed by /api/paynotify.
        final String url = SERVER_IP + path;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Blocking network call on the pool thread; null means no usable response.
                final String body = send(url, params);
                // Back on the main thread, the request is unrecorded first and then answered only
                // if it was not cancelled.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<Request> list = pending.get(context);
                        if (list != null) {
                            list.remove(request);
                            // Dropping the empty list keeps pending from growing by one key for
                            // every screen ever used.
                            if (list.isEmpty()) {
                                pending.remove(context);
                            }
                        }
                        if (!request.cancelled) {
                            answer(context, body, params, type, listener);
                        }
                    }
                });
            }
        });
    }

    private void answer(Context context, String body, Map<String, String> params,
                        XNRNetworkType type, XNRNetworkListener listener) {
        // The dialog is dismissed first, so it closes on failure as well as on success.
        stopProgressDialog(context);
        JSONObject json = null;
        try {
            // A null body (network error) and a body that is not JSON both end as json == null and
            // get the same connection-failure toast.
            json = body == null ? null : new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            ToastUtil.show(context, "网络连接失败");
            return;
        }
        // A missing code reads as 0 and counts as failure; the server's msg is shown, or the
        // connection text when msg is absent.
        if (json.optInt("code") != 1) {
            ToastUtil.show(context, json.optString("msg", "网络连接失败"));
            return;
        }
        PLPLocalStorage storage = PLPLocalStorage.getSington();
        if (type == XNRNetworkType.PERSONINFO) {
            // PERSONINFO answers carry data as an array; only its first object is kept, both
            // through savePersonInfo and as the raw string under personInfo.
            JSONArray data = json.optJSONArray("data");
            JSONObject info = data == null ? null : data.optJSONObject(0);
            if (info != null) {
                storage.savePersonInfo(context, info);
                storage.savebyKey(context, "personInfo", info.toString());
            }
        } else if (type == XNRNetworkType.ALTERNIKE) {
            // ALTERNIKE stores what was sent, not what came back: each sent field except usertel
            // is saved under its own key, so {k=v} becomes savebyKey(k, v) once the server
            // confirms.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!entry.getKey().equals("usertel")) {
                    storage.savebyKey(context, entry.getKey(), entry.getValue());
                }
            }
        }
        // The listener gets the raw body, not the parsed object, and is called after the storage
        // updates above.
        if (listener != null) {
            listener.onFinish(body, type);
        }
    }

    private static String send(String url, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            // The form body follows the map's iteration order; {a=1, b=x y} gives a=1&b=x+y, and a
            // null value is sent as an empty one, a=.
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 10 seconds to connect and 20 to read; a timeout throws, ends in the catch and
            // returns null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Status codes of 400 and above read the error stream, so a failing server that still
            // sends JSON with code and msg gets its msg toasted.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream can be null when the server sent no body, and that is treated like a
            // failed request.
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // disconnect runs on every path, including the early return and after an exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
