package standin;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Plain stand-in for the payment provider (billing), not a real payment SDK. It answers unpaid;
 * only a test's own setPaid(true) makes it pay, and then it tells the shop's server that the order
 * is paid (POST order_no and paytype to notifyUrl), as a provider tells a shop's server.
 */
public class PayStandIn {

    private static volatile boolean paid = false;

    public interface Callback {
        void onPayResult(boolean paid);
    }

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void pay(final Activity activity, final String notifyUrl, final String orderNo,
                           String money, final int paytype, final Callback cb) {
        if (!paid) {
            cb.onPayResult(false);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    String body = "order_no=" + URLEncoder.encode(orderNo, "UTF-8") + "&paytype=" + paytype;
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    ok = conn.getResponseCode() == 200;
                    conn.getInputStream().close();
                    conn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final boolean result = ok;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.onPayResult(result);
                    }
                });
            }
        }).start();
    }
}
