/*
 * Registration screen that sets a header with a title and back button; the `BaseActivity` hooks
 * for state, messages, loading and errors do nothing.
 */
package com.draderel.lovepolling.act;

import android.os.Bundle;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mdx.mobile.http.Son;
import com.mdx.mobile.tasks.MException;
import com.draderel.lovepolling.R;
import com.draderel.lovepolling.widget.HeaderLayout;

public class ActRegister extends BaseActivity {
	@ViewInject(R.id.view_head)
	private HeaderLayout view_head;
	@Override
	public void create(Bundle savedInstanceState) {
		setContentView(R.layout.act_register);
		ViewUtils.inject(this);
		view_head.setTitle(this, "注册");
		view_head.setBack();
	}

	@Override
	protected void saveInstanceState(Bundle outState) {
	
	}

	@Override
	protected void restoreInstanceState(Bundle savedInstanceState) {
		
	}

	@Override
	public void disposeMessage(Son son) throws Exception {
		
		
	}

	@Override
	public void dataLoad(int[] typs) {
		
		
	}

	@Override
	public void showError(MException me) {
		if (me.getCode() == 98) {

		}
		
			
	}

	/**
	 * Accepts only a username of 6 to 20 characters made of ASCII letters, digits and underscore.
	 * For example, "user_01" passes, "ab" fails on length, and "user-01" fails at the hyphen; a
	 * null argument throws.
	 */
	public  boolean  ToProof(String usename){
		boolean isOK = false ;
		
		if (usename.length()<6||usename.length()>20) {
			return isOK;
		}
		else {
			for (int i=0;i<usename.length();i++) {
				if ((usename.charAt(i)>='a'&&usename.charAt(i)<='z')||
						(usename.charAt(i)>='A'&&usename.charAt(i)<='Z') 
						||(usename.charAt(i)>='0'&&usename.charAt(i)<='9')
						||usename.charAt(i)=='_') {
					isOK =true;
				} else {
					isOK = false;
					return isOK;
				}
			}
		}

		return isOK;
	}
	
}
