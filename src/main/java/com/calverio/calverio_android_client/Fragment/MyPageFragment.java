/*
 * Runs the "my page" tab. Its header shows either a quick-login prompt or the signed-in user's
 * name, masked phone number, VIP label and avatar, and its rows open the account, address, card,
 * coupon, setting, help and about screens. The header is filled from locally stored profile fields
 * whenever the view is created or resumed. It is refreshed from the server when a screen started
 * with LOGINTAG returns a matching result code: getPersonInfo replies through onFinish into
 * setData. Sign-in is judged by a non-empty stored phone number, except for the header tap, which
 * tests the stored password for null.
 */
package com.calverio.calverio_android_client.Fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calverio.calverio_android_client.Activity.ActivityAccountManage;
import com.calverio.calverio_android_client.Activity.ActivityAddressManage;
import com.calverio.calverio_android_client.Activity.ActivityHelpFeedback;
import com.calverio.calverio_android_client.Activity.ActivityLogin;
import com.calverio.calverio_android_client.Activity.ActivityMyCoupon;
import com.calverio.calverio_android_client.Activity.ActivityMyWorryFreeCard;
import com.calverio.calverio_android_client.Activity.ActivitySetting;
import com.calverio.calverio_android_client.Activity.ActivityWebView;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkListener;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkManager;
import com.calverio.calverio_android_client.BaseNetwork.XNRNetworkType;
import com.calverio.calverio_android_client.BaseStorage.PLPLocalStorage;
import com.calverio.calverio_android_client.R;
import com.calverio.calverio_android_client.Utils.Constant;
import com.calverio.calverio_android_client.Utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPageFragment extends Fragment implements View.OnClickListener, XNRNetworkListener {
    /**
     * Request code for every startActivityForResult here; onActivityResult reacts only to result
     * codes 101 (LOGINTAG + 1), 102 and 103 under it.
     */
    public static final int LOGINTAG = 100;

    private View mypage_info_ll;
    private TextView mypage_name, mypage_tel_tv, mypage_vip_tv;
    private Button mypage_account_manage_btn;
    private ImageView mypage_icon;

    private View mypage_info_top_rl;
    private TextView mypage_quick_login_tv;
    private View address_manage_rl;
    private View my_order;
    private View my_coupon;
    private View setting_rl;
    private View about_xnr, help_rl;
    private View my_card_rl;
    /**
     * Built anew on each onCreateView; the host receives the index of the chosen item, 0 or 1 in
     * the order of the items array.
     */
    private AlertDialog imageDialog;
    /**
     * Shared singleton taken in onCreate and torn down for the activity in onDestroy; both login()
     * and setImage send requests through it.
     */
    private XNRNetworkManager xnrNetworkManager;
    public interface MypageFragmentClickListener{
        void onMypageBtnClick(View v);
    }

    /**
     * Implemented by the host activity to learn which avatar source was picked in imageDialog.
     */
    public interface IconClickListener{
        void onIconClick(int which);
    }

    /**
     * Implemented by the host activity, which handles the order row itself; no screen is started
     * from here.
     */
    public interface ComeToOrderListener {
        void onMyOrderButtonClick(View v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        xnrNetworkManager = XNRNetworkManager.getInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        xnrNetworkManager.destroyNetwork(getActivity());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_mypage, container, false);
        mypage_info_top_rl = v.findViewById(R.id.mypage_info_top_rl);
        mypage_info_top_rl.setOnClickListener(this);
        address_manage_rl = v.findViewById(R.id.address_manage_rl);
        address_manage_rl.setOnClickListener(this);

        mypage_quick_login_tv = (TextView) v.findViewById(R.id.mypage_quick_login_tv);
        mypage_info_ll = v.findViewById(R.id.mypage_info_ll);


        mypage_name = (TextView) v.findViewById(R.id.mypage_name);
        mypage_tel_tv = (TextView) v.findViewById(R.id.mypage_tel_tv);
        mypage_vip_tv = (TextView) v.findViewById(R.id.mypage_vip_tv);
        mypage_icon = (ImageView) v.findViewById(R.id.mypage_icon);
        mypage_icon.setOnClickListener(this);



        mypage_account_manage_btn = (Button) v.findViewById(R.id.mypage_account_manage_btn);

        mypage_account_manage_btn.setOnClickListener(this);
        my_card_rl = v.findViewById(R.id.my_card_rl);
        my_card_rl.setOnClickListener(this);
        setting_rl = v.findViewById(R.id.setting_rl);
        setting_rl.setOnClickListener(this);
        my_coupon = v.findViewById(R.id.my_coupon);
        my_coupon.setOnClickListener(this);
        help_rl = v.findViewById(R.id.help_rl);
        help_rl.setOnClickListener(this);
        about_xnr = v.findViewById(R.id.about_xnr);
        about_xnr.setOnClickListener(this);

        my_order = v.findViewById(R.id.my_order);
        my_order.setOnClickListener(this);

        CharSequence[] items = {"手机相册", "手机拍照"};
        imageDialog = new AlertDialog.Builder(getActivity())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A host that does not implement the interface makes the selection a
                        // no-op.
                        if (getActivity() instanceof IconClickListener)
                            ((IconClickListener) getActivity()).onIconClick(which);
                    }
                })
                .create();

        // Runs after every view is bound, because newLogin writes to those views; the header then
        // shows stored data before the first frame.
        newLogin();

        return v;
    }


    /**
     * Decodes the file at the Uri's path, Base64-encodes it through Utils and sends it as the
     * "photo" field of an edit request; the avatar changes only when the request finishes.
     */
    public void setImage(Uri imageUri) {
        Bitmap image = BitmapFactory.decodeFile(imageUri.getPath());
        final String base64 = Utils.bitmaptoString(image);

        Map<String,String> parames = new HashMap<>();
        parames.put("photo", base64);
        xnrNetworkManager.editPersonInfo(getActivity(), parames, new XNRNetworkListener() {
            @Override
            public void onFinish(String respond, XNRNetworkType type) {
                // The response is not inspected; the bitmap shown is decoded back from the string
                // that was sent.
                mypage_icon.setImageBitmap(Utils.stringtoBitmap(base64));
            }
        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mypage_info_top_rl:
                // When a password is stored the tap does nothing, and newLogin and setData also
                // make this header unclickable once a profile is shown.
                String pwd = PLPLocalStorage.getSington().getPWD(getActivity());
                if(pwd == null){
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ActivityLogin.class);
                    startActivityForResult(intent, LOGINTAG);
                    getActivity().overridePendingTransition(R.anim.up_start, 0);
                }
                break;
            case R.id.mypage_icon:
                // The source dialog opens only while a phone number is stored; otherwise the tap
                // is ignored.
                if(!PLPLocalStorage.getSington().getTel(getActivity()).equals(""))
                    imageDialog.show();
                break;
            case R.id.mypage_account_manage_btn:
                // Started for a result so that codes 102 (log out) and 103 (recheck stored info)
                // can update the header on return.
                Intent intent = new Intent();
                intent.setClass(getActivity(),ActivityAccountManage.class);
                startActivityForResult(intent, LOGINTAG);
                break;
            case R.id.my_order:
                if (getActivity() instanceof ComeToOrderListener)
                    ((ComeToOrderListener) getActivity()).onMyOrderButtonClick(v);
                break;
            case R.id.address_manage_rl:
                Intent intent2 = new Intent();
                intent2.setClass(getActivity(), ActivityAddressManage.class);
                startActivityForResult(intent2, LOGINTAG);
                break;
            case R.id.my_card_rl:
                // The card, coupon and help rows share one gate: with no stored phone they open
                // login with a slide-up animation and await a result; with one they open their own
                // screen without expecting a result.
                if(PLPLocalStorage.getSington().getTel(getActivity()).equals("")){
                    Intent login = new Intent();
                    login.setClass(getActivity(), ActivityLogin.class);
                    startActivityForResult(login, LOGINTAG);
                    getActivity().overridePendingTransition(R.anim.up_start, 0);
                }else {
                    Intent mycard = new Intent();
                    mycard.setClass(getActivity(),ActivityMyWorryFreeCard.class);
                    startActivity(mycard);
                }
                break;
            case R.id.my_coupon:
                if(PLPLocalStorage.getSington().getTel(getActivity()).equals("")){
                    Intent login = new Intent();
                    login.setClass(getActivity(), ActivityLogin.class);
                    startActivityForResult(login, LOGINTAG);
                    getActivity().overridePendingTransition(R.anim.up_start, 0);
                }else {
                    Intent coupon = new Intent();
                    coupon.setClass(getActivity(),ActivityMyCoupon.class);
                    startActivity(coupon);
                }
                break;
            case R.id.setting_rl:
                Intent settingIntent = new Intent();
                settingIntent.setClass(getActivity(),ActivitySetting.class);
                startActivity(settingIntent);
                break;
            case R.id.help_rl:
                if(PLPLocalStorage.getSington().getTel(getActivity()).equals("")){
                    Intent login = new Intent();
                    login.setClass(getActivity(), ActivityLogin.class);
                    startActivityForResult(login, LOGINTAG);
                    getActivity().overridePendingTransition(R.anim.up_start, 0);
                }else {
                    Intent help = new Intent();
                    help.setClass(getActivity(),ActivityHelpFeedback.class);
                    startActivity(help);
                }
                break;
            case R.id.about_xnr:
                Intent about = new Intent();
                about.putExtra("source","abount");
                about.setClass(getActivity(),ActivityWebView.class);
                startActivity(about);
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reruns newLogin so values saved by other screens appear on return; it only fills the
        // signed-in state, so the logged-out state comes from logout() via result code 102.
        newLogin();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 101 means a login just succeeded, so the profile is fetched from the server.
        if (requestCode == LOGINTAG && resultCode == LOGINTAG + 1) {
            login();
        }
        if (requestCode == LOGINTAG && resultCode == 102) {
            //登出
            logout();
        }
        // A refetch happens only if either stored field is empty; for example tel "13800000000"
        // with vip "" calls login(), while login() itself sends nothing when tel is "".
        if (requestCode == LOGINTAG && resultCode == 103) {
            //登录/未登录
            Map<String, String> info = PLPLocalStorage.getSington().getAccountManageInfo(getActivity());
            if (info.get("tel").equals("") || info.get("vip").equals("")) {
                login();
            }
        }
    }

    /**
     * Puts the header back into prompt mode and makes it tappable again; the old name and number
     * texts stay set but hidden.
     */
    private void logout() {
        mypage_info_top_rl.setClickable(true);
        mypage_quick_login_tv.setVisibility(View.VISIBLE);
        mypage_account_manage_btn.setVisibility(View.GONE);
        mypage_info_ll.setVisibility(View.GONE);
        mypage_icon.setImageDrawable(getResources().getDrawable(R.drawable.icon_head));
    }

    /**
     * Sends the stored phone number and passes this fragment as listener, so the reply is handled
     * by onFinish; with no stored phone no request is made.
     */
    private void login() {
        Map<String,String> parames = new HashMap<>();
        final String tel = PLPLocalStorage.getSington().getTel(getActivity());
        if(!tel.equals("")) {
            parames.put("tel", tel);
            xnrNetworkManager.getPersonInfo(getActivity(), parames, this);
        }
    }

    @Override
    public void onFinish(String respond, XNRNetworkType type) {
        // Only PERSONINFO replies are handled; replies of any other type are ignored.
        if(type == XNRNetworkType.PERSONINFO) {
            try {
                JSONObject jsonObject = new JSONObject(respond);
                // The profile arrives as the first element of the "data" array; a response without
                // that array throws a JSONException and leaves the header as it is.
                JSONObject data = jsonObject.getJSONArray("data").getJSONObject(0);
                setData(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the header from the stored profile map; with no stored phone it changes nothing,
     * leaving whatever state the header already has.
     */
    private void newLogin(){
        if (!PLPLocalStorage.getSington().getTel(getActivity()).equals("")) {
            Map<String, String> info = PLPLocalStorage.getSington().getPersonInfo(getActivity());
            mypage_info_top_rl.setClickable(false);
            mypage_quick_login_tv.setVisibility(View.GONE);
            mypage_account_manage_btn.setVisibility(View.VISIBLE);
            mypage_info_ll.setVisibility(View.VISIBLE);

            mypage_name.setText(info.get("nikename"));
            mypage_tel_tv.setText(Utils.hidePhoneNumber(info.get("tel")));
            String vip = info.get("vip");
            // The stored vip string is an index into Constant.VIP, so "2" shows Constant.VIP[2];
            // an empty value keeps the previous label.
            if(!vip.equals(""))
                mypage_vip_tv.setText(Constant.VIP[Integer.parseInt(vip)]);
            String imageStr = info.get("photo");

            // The avatar is decoded only from a non-empty string that contains no "http:" and is
            // not the text "null"; in every other case the current image stays.
            if(imageStr != null && !imageStr.equals("") && !imageStr.contains("http:") && !imageStr.equals("null")) {
                Bitmap bitmap = Utils.stringtoBitmap(imageStr);
                mypage_icon.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Mirrors newLogin but reads the server's JSON. optString yields "" for a missing key, and
     * optInt yields 0, so a reply without "vip" shows Constant.VIP[0].
     */
    private void setData(JSONObject data) {
        mypage_info_top_rl.setClickable(false);
        mypage_quick_login_tv.setVisibility(View.GONE);
        mypage_account_manage_btn.setVisibility(View.VISIBLE);
        mypage_info_ll.setVisibility(View.VISIBLE);

        mypage_name.setText(data.optString("nikename"));
        mypage_tel_tv.setText(Utils.hidePhoneNumber(data.optString("tel")));
        mypage_vip_tv.setText(Constant.VIP[data.optInt("vip")]);
        String imageStr = data.optString("photo");

        // Same avatar filter as newLogin, so local and server data accept the same photo values.
        if(imageStr != null && !imageStr.equals("") && !imageStr.contains("http:") && !imageStr.equals("null")) {
            Bitmap bitmap = Utils.stringtoBitmap(imageStr);
            mypage_icon.setImageBitmap(bitmap);
        }
    }
}
