/*
 * Drives a full loading area through the Indicator phases. Loading shows the container, the
 * spinner and the loading text. Empty and failure hide the spinner and show their text in the
 * container. A value result hides both. The texts are read from the one TipText at each phase
 * call, so texts set after construction still apply. dismiss hides only the spinner and leaves the
 * container and the tip as they are.
 */
package com.lordevex.loading.impl;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lordevex.loading.interf.Indicator;
import com.selvabex.ui.view.LoadingView;

// 占满内容区的加载提示:加载中显示加载圈和文字,无数据/失败显示提示文字(容器可点击重试),有数据时隐藏
public class TipsLoadingView extends Indicator {

	private LoadingView loadingView;
	private TextView tipsTv;
	private FrameLayout container;
	/**
	 * One instance for the whole view; buildTipText hands out this same object, so the caller's
	 * chained setters change what later phases show.
	 */
	private TipText tipText = new TipText();

	public TipsLoadingView(LoadingView loadingView, TextView tipsTv, FrameLayout container) {
		this.loadingView = loadingView;
		this.tipsTv = tipsTv;
		this.container = container;
	}

	/**
	 * @return 各阶段提示文字的构造器,可链式设置
	 */
	public TipText buildTipText() {
		return tipText;
	}

	@Override
	public void show() {
		container.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void dismiss() {
		// Unlike valueResult, the container stays visible here.
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void loading() {
		show();
		setTips(tipText.loadingText);
	}

	@Override
	public void emptyResult() {
		showTips(tipText.emptyText);
	}

	@Override
	public void valueResult() {
		loadingView.setVisibility(View.GONE);
		container.setVisibility(View.GONE);
	}

	@Override
	public void fail() {
		showTips(tipText.falseText);
	}

	private void showTips(String text) {
		container.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		setTips(text);
	}

	private void setTips(String text) {
		// A phase whose text was never set hides the tip view instead of showing an empty line.
		if (text == null) {
			tipsTv.setVisibility(View.GONE);
		} else {
			tipsTv.setVisibility(View.VISIBLE);
			tipsTv.setText(text);
		}
	}

	/**
	 * 提示文字:加载中、无数据、加载失败
	 */
	public static class TipText {

		private String loadingText;
		private String emptyText;
		private String falseText;

		public TipText loadingText(String text) {
			this.loadingText = text;
			return this;
		}

		public TipText emptyText(String text) {
			this.emptyText = text;
			return this;
		}

		public TipText falseText(String text) {
			this.falseText = text;
			return this;
		}
	}
}
