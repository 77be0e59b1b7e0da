/*
 * "More" screen with a titled header and a back button. It reloads login data and re-applies
 * F.setAutoPost each time it returns to the foreground, so changes made elsewhere are picked up.
 * dataLoad type 0 asks the base loader for "ServicePhone" with a single empty parameter pair.
 * disposeMessage matches that method name but takes no action on it.
 */
package com.draderel.lovepolling.act;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mdx.mobile.http.Son;
import com.mdx.mobile.http.Updateone;
import com.mdx.mobile.http.json.Updateone2json;
import com.mdx.mobile.tasks.MException;
import com.draderel.lovepolling.F;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.widget.HeaderLayout;

public class ActMore extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ActMore";
    @ViewInject(R.id.view_head)
    private HeaderLayout view_head;
    private LayoutInflater layoutInflater;

    private int width;
    private int height;

    /**
     * Public, mutable result code value; nothing in this class sets or reads it.
     */
    public static int RESULT_LOGOUT = 5;
    private static final int REQUEST_CODE_PASSWORD = 1;

    /**
     * Starts as "" and is not assigned anywhere in this class.
     */
    private String servicePhone = "";

    @Override
    protected void create(Bundle savedInstanceState) {
        setContentView(R.layout.act_more);
        ViewUtils.inject(this);
        view_head.setTitle(this, "更多");
        view_head.setBack();
        layoutInflater = LayoutInflater.from(this);
        getWindowInfo();
    }

    /**
     * Runs on every resume, not only once in create, so login data stays current after returning
     * from other screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        F.getLoginData(getApplicationContext());
        F.setAutoPost();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void dataLoad(int[] types) {
        // Reads types[0], so callers must pass a non-null array with at least one element; types
        // other than 0 do nothing.
        switch (types[0]) {
            case 0:
                loadData(new Updateone[]{
                        new Updateone2json("ServicePhone",
                                new String[][]{
                                        {"", ""}
                                })});
                break;

        }
    }

    @Override
    public void disposeMessage(Son son) throws Exception {
        // son is dereferenced without a null check, so the base class must not pass null here.
        if (son.mgetmethod.equals("ServicePhone")) {
        }
    }

    @Override
    public void showError(MException me) {
        if (me.getCode() == 98) {

        }
    }

    @Override
    protected void saveInstanceState(Bundle outState) {

    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {

    }

    /**
     * Screen size is stored and logged; the other members of this class do not read it.
     */
    private void getWindowInfo() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        Log.v(TAG, "width screen:" + width);
        Log.v(TAG, "height screen:" + height);
    }

}
