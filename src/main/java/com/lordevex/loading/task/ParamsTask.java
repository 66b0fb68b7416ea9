/*
 * Describes one SOAP call: the method name and ordered parameters, plus an optional name or id, a
 * dialog or indicator, a result slot and tags. call hands the parameters and method to the
 * SoapAccessor singleton and returns its text. The result field is separate and changes only
 * through setResult. Every constructor chains to the two-argument one and then adds a name or id
 * and routes the dialog.
 */
package com.lordevex.loading.task;

import com.lordevex.loading.interf.Dialog;
import com.lordevex.loading.interf.Indicator;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.soap.SoapAccessor;

import java.util.Arrays;

// 带参数的WCF任务:方法名 + 按顺序的参数,call()在工作线程中发起SOAP请求
public class ParamsTask implements WcfTask {

	private Object[] params;	// 参数,同一个可变数组(ExtraRunTask会改写其中的项)
	private String method;		// WCF方法名
	private String name;		// 任务名
	/**
	 * Stays 0 when a constructor without an id is used; name likewise stays null.
	 */
	private int id;				// 任务Id
	private Dialog dialog;		// 任务进行时显示的对话框,可为null
	private Indicator indicator;// 各阶段的提示,可为null
	private String result;		// 获取的数据
	private Object[] tags;		// 附带的数据,回调时取回

	public ParamsTask(Object[] params, String method) {
		this.params = params;
		this.method = method;
	}

	public ParamsTask(Object[] params, String method, String name) {
		this(params, method);
		this.name = name;
	}

	public ParamsTask(Object[] params, String method, int id) {
		this(params, method);
		this.id = id;
	}

	public ParamsTask(Object[] params, String method, Dialog dialog) {
		this(params, method);
		setDialog(dialog);
	}

	public ParamsTask(Object[] params, String method, String name, Dialog dialog) {
		this(params, method, name);
		setDialog(dialog);
	}

	public ParamsTask(Object[] params, String method, int id, Dialog dialog) {
		this(params, method, id);
		setDialog(dialog);
	}

	// Indicator(如TipsLoadingView)作为指示器,其它的作为对话框
	private void setDialog(Dialog dialog) {
		// An Indicator fills only the indicator slot and leaves dialog null, so a constructed task
		// holds at most one of the two. A null argument fails the instanceof test and leaves both
		// null.
		if (dialog instanceof Indicator) {
			this.indicator = (Indicator) dialog;
		} else {
			this.dialog = dialog;
		}
	}

	@Override
	public String call() throws Exception {
		// Throws IllegalStateException until SoapAccessor.init has run; network, HTTP and SOAP
		// errors also surface here as exceptions.
		return SoapAccessor.getInstance().loadResult(params, method);
	}

	@Override
	public Indicator getIndicator() {
		return indicator;
	}

	@Override
	public Dialog getDialog() {
		return dialog;
	}

	@Override
	public String getResult() {
		return result;
	}

	@Override
	public void setResult(String res) {
		this.result = res;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Object[] getParams() {
		return params;
	}

	// ExtraRunTask把预处理后的参数放回
	void setParams(Object[] params) {
		this.params = params;
	}

	@Override
	public int getId() {
		return id;
	}

	/**
	 * Replaces every earlier tag. Calling it with no arguments stores an empty array, after which
	 * every getTag returns null.
	 */
	public void setTag(Object... tags) {
		this.tags = tags;
	}

	/**
	 * @return 第一个tag,没有时为null
	 */
	public Object getTag() {
		return getTag(0);
	}

	public Object getTag(int i) {
		// No tags or an index out of range gives null instead of throwing, so a stored null and a
		// missing tag look the same.
		if (tags == null || i < 0 || i >= tags.length) {
			return null;
		}
		return tags[i];
	}

	@Override
	public String toString() {
		// Arrays.toString prints a null params array as "null".
		return "ParamsTask[method=" + method + ", name=" + name + ", id=" + id
				+ ", params=" + Arrays.toString(params) + "]";
	}
}
