/*
 * Login screen that checks the entered fields and the configured server, then posts the
 * credentials to the server's Login endpoint. create loads port/IP, records screen size and
 * prepares the inflater that dialogShow uses to report problems. On an error value of 200, the
 * User from "data" is stored through F.setLogin and its userId is set as the push alias. The main
 * frame then opens and this screen finishes. The activity also serves as the push alias callback,
 * which only logs the outcome.
 */
package com.draderel.lovepolling.act;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.draderel.lovepolling.F;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.data.User;
import com.draderel.lovepolling.utils.DialogUtil;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ActLogin extends BaseActivity implements TagAliasCallback {
    @ViewInject(R.id.et_username)
    private EditText et_username;

    /**
     * Set in create and used by dialogShow, which inflates a fresh dialog view on every call.
     */
    private LayoutInflater layoutInflater;
    private View dialogView;
    private TextView tv_remind;
    /**
     * Screen pixel size from getWindowInfo, used to size the reminder dialog.
     */
    private int width;
    private int height;

    private static final String TAG = "ActLogin";


    @ViewInject(R.id.et_password)
    private EditText et_password;

    @ViewInject(R.id.tv_forget_password)
    private TextView tv_forget_password;// 忘记密码

    @ViewInject(R.id.btn_login)
    private Button btn_login;

    @ViewInject(R.id.cb_remember_password)
    private CheckBox cb_remember_password;


    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.act_login);
        ViewUtils.inject(this);
        // Loads F.IP and F.Port before any click, since the login request URL and the IP check
        // read them.
        F.getPortIp(this);
        layoutInflater = LayoutInflater.from(this);
        //为忘记密码添加下划线
        tv_forget_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        getWindowInfo();
    }

    @OnClick({R.id.btn_login, R.id.tv_forget_password})
    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // Checks run in order: username, password, then F.IP; the first failure shows its
                // dialog and stops. equals("") rejects only empty text, so a value of spaces
                // passes.
                if (et_username.getText().toString().equals("")) {
                    dialogShow("姓名或者编号不能为空");
                    return;
                }
                if (et_password.getText().toString().equals("")) {
                    dialogShow("密码不能为空");
                    return;
                }
                if (TextUtils.isEmpty(F.IP)) {
                    dialogShow("请前往设置 - 后台设置中配置IP");
                    return;
                }
                final RequestParams params = new RequestParams();
                params.addBodyParameter("userName", et_username.getText().toString());
                params.addBodyParameter("password", et_password.getText().toString());
                // The progress dialog opened here is dismissed on every path below: success,
                // server error, JSON error and transport failure.
                showProgressDialog("登录中");
                HttpUtils http = new HttpUtils();

                // Credentials go as form body parameters in a POST, not in the URL.
                http.send(HttpRequest.HttpMethod.POST, "http://" + F.IP + ":" + F.Port + "/UserCenterApi/Login",
                        params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                F.showToast(ActLogin.this, "网络异常");
                                dismissDialog();
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                try {

                                    // A reply that is not JSON or lacks "error", "errorMsg" or
                                    // "data" throws JSONException and is reported as a network
                                    // error.
                                    JSONObject object = new JSONObject(responseInfo.result);
                                    int errorcode = object.getInt("error");
                                    String errormsg = object.getString("errorMsg");
                                    String data = object.getString("data");

                                    if (errorcode == 200) {
                                        Gson gson = new Gson();
                                        User user = gson.fromJson(data, new TypeToken<User>() {
                                        }.getType());
                                        // The server's userId and verify are passed to F.setLogin;
                                        // on the next launch moveNext() treats a non-empty verify
                                        // as logged in.
                                        F.setLogin(getApplicationContext(), user.userId, user.verify);
                                        // 以用户ID作为推送别名
                                        JPushInterface.setAliasAndTags(getApplicationContext(), user.userId + "", null, ActLogin.this);
                                        // Opens the main frame, then dismisses the progress dialog
                                        // before finishing, so the dialog is closed before this
                                        // activity goes away.
                                        Intent intent = new Intent(ActLogin.this, AgFrame.class);
                                        startActivity(intent);
                                        dismissDialog();
                                        finish();
                                    } else {
                                        // The server's own errorMsg is shown in the reminder
                                        // dialog, and the user stays on this screen to retry.
                                        dialogShow(errormsg);
                                        dismissDialog();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    F.showToast(ActLogin.this, "网络异常");
                                    dismissDialog();
                                }

                            }
                        });

                break;
            case R.id.tv_forget_password:
                Intent intent = new Intent(this, ActForgetPassword.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Dialog height is 40% of the screen and width is the full screen; on a 1080x1920 display that
     * is 1080 by 768 pixels. Requires create to have run so the inflater and sizes are set.
     */
    public void dialogShow(String remind) {
        dialogView = layoutInflater.inflate(R.layout.dialog_login_false, null);
        tv_remind = (TextView) dialogView.findViewById(R.id.tv_remind_content);
        tv_remind.setText(remind);
        DialogUtil.createRemindDialog(this, width * 1, (int) (height * 0.4), dialogView,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The button only closes the dialog; it leaves the fields as they were.
                        DialogUtil.dismiss();

                    }
                });

    }

    @Override
    protected void saveInstanceState(Bundle outState) {

    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {

    }

    /**
     * Result code 0 is logged as a bound alias and any other code as a failure; there is no retry.
     */
    @Override
    public void gotResult(int resultCode, String alias, Set<String> tags) {
        if (resultCode == 0) {
            Log.i(TAG, "jpush绑定别名成功：" + alias);
        } else {
            Log.i(TAG, "jpush绑定别名失败：" + alias);
        }
    }

    /**
     * Process-wide flag held in a public static boxed Boolean that starts false. setExit autoboxes
     * the value and getExit unboxes it.
     */
    public static class ExitHelp {
        public static Boolean isExit = false;

        public static void setExit(boolean isExit) {
            ExitHelp.isExit = isExit;

        }

        public static boolean getExit() {
            return isExit;
        }
    }

    /**
     * Reads the default display's metrics in pixels into width and height.
     */
    private void getWindowInfo() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
    }


}
