/*
 * Lets a tab fragment build its view with an Activity-style setContentView and gives it a reusable
 * loading dialog.
 */
package com.draderel.lovepolling.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draderel.lovepolling.dialog.DialogLoading;

/**
 * Base of the tab fragments: onCreateView runs create, whose setContentView fills contextView,
 * the view the fragment shows.
 */
public abstract class BaseFragment extends Fragment {
	protected View contextView;
	private LayoutInflater inflater;
	private ViewGroup container;
	private DialogLoading loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept only so setContentView can inflate inside create; both are set again each time the
		// view is rebuilt.
		this.inflater = inflater;
		this.container = container;
		create(savedInstanceState);
		// If create never called setContentView this is null and the fragment shows no view.
		return contextView;
	}

	protected abstract void create(Bundle savedInstanceState);

	protected abstract String getPageName();

	public void setContentView(int layout) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		contextView = inflater.inflate(layout, container, false);
	}

	public void showProgressDialog(String msg) {
		if (loading == null) {
			// The fragment must be attached here, since the dialog is built on its activity.
			loading = new DialogLoading(getActivity());
		}
		loading.setMessage(msg);
		loading.show();
	}

	public void dismissDialog() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}
}
