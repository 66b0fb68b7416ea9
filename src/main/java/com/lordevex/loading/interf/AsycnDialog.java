/*
 * Shows and hides one LoadingView through the Dialog calls; with a null view, both calls do
 * nothing.
 */
package com.lordevex.loading.interf;

import android.view.View;

import com.selvabex.ui.view.LoadingView;

// 页面内嵌的加载圈:show显示,dismiss隐藏
public class AsycnDialog implements Dialog {

	private LoadingView loadingView;

	public AsycnDialog(LoadingView loadingView) {
		this.loadingView = loadingView;
	}

	@Override
	public void show() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void dismiss() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

}
