/*
 * Loads and shows the signed-in user's profile. On create it inflates the layout, injects views,
 * sets the header and calls F.getPortIp before onUpLoad POSTs userId and verify to the MyInfo
 * endpoint on F.IP and F.Port. The callback reads an error, errorMsg and data envelope, and on
 * success turns data into a User to fill the name, number and server fields.
 */
package com.draderel.lovepolling.act;

import android.os.Bundle;
import android.widget.TextView;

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
import com.draderel.lovepolling.F;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.data.User;
import com.draderel.lovepolling.widget.HeaderLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class ActMyInfo extends BaseActivity {
	@ViewInject(R.id.view_head)
	private HeaderLayout view_head;
	
	/**姓名*/
	@ViewInject(R.id.et_info_name)
	private TextView et_info_name;
	/**生日*/
	@ViewInject(R.id.et_info_birthday)
	private TextView et_info_birthday;
	@ViewInject(R.id.et_info_number)
	private TextView et_info_number;
	@ViewInject(R.id.et_info_server)
	private TextView et_info_server;
	
	/**
	 * Nothing is saved, so the profile is fetched again on every create.
	 */
	@Override
	protected void saveInstanceState(Bundle outState) {
		
	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		
	}

	@Override
	protected void create(Bundle savedInstanceState) {
		setContentView(R.layout.act_my_info);
		// Must follow setContentView, because injection looks up the @ViewInject ids in the
		// inflated layout.
		ViewUtils.inject(this);
		
		view_head.setTitle(this, "我的资料");
		view_head.setBack();
		
		F.getPortIp(this);
		
		onUpLoad();
	}
	
	public void onUpLoad(){			
		
		RequestParams params = new RequestParams(); 
		params.addBodyParameter("userId",String.valueOf(F.userId)); 
		params.addBodyParameter("verify", F.verify);
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,"http://"+F.IP+":"+F.Port+"/UserCenterApi/MyInfo",params,new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException error, String msg) {
				F.showToast(ActMyInfo.this, "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object=new JSONObject(responseInfo.result);
					// Each of these three reads throws JSONException if its key is missing, so
					// such a response ends in the catch and shows the network toast.
					int error=object.getInt("error");
					String errorMsg=object.getString("errorMsg");
					String data=object.getString("data");
					// Only 200 in the error field counts as success; any other value shows the
					// server's errorMsg.
					if(error==200){//请求成功
						
						Gson gson=new Gson();
						
						User user=gson.fromJson(data, new TypeToken<User>(){}.getType());
						
						et_info_name.setText(user.staffName);
						et_info_number.setText(user.staffCode);
						
						et_info_server.setText("http://"+F.IP+":"+F.Port);
						
					}else{
						F.showToast(ActMyInfo.this, errorMsg);
						
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
					F.showToast(ActMyInfo.this, "网络异常");

				}
				
				
			}
			
		});
		
	}

	

}
