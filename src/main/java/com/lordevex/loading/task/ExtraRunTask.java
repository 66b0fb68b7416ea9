/*
 * Wraps a ParamsTask so that call first passes the task's parameters through an optional
 * ExtraRunnable. It stores any non-null array the runnable returns back into the task, then runs
 * the task's own request. Every other WcfTask method delegates to the wrapped task, so indicator,
 * dialog, result, name and id are the task's own.
 */
package com.lordevex.loading.task;

import com.lordevex.loading.interf.Dialog;
import com.lordevex.loading.interf.Indicator;
import com.lordevex.loading.interf.WcfTask;

// 包装一个ParamsTask:在工作线程中先运行ExtraRunnable预处理参数(如文件转Base64),再发起请求
public class ExtraRunTask implements WcfTask {

	private ParamsTask task;
	private ExtraRunnable runnable;

	public ExtraRunTask(ParamsTask task) {
		this.task = task;
	}

	public void setExtraRunnable(ExtraRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public String call() throws Exception {
		if (runnable != null) {
			Object[] params = runnable.onExecute(task.getParams());
			// A null return keeps the current parameters. The runnable may also have changed the
			// passed array in place, which the task sees either way.
			if (params != null) {
				task.setParams(params);
			}
		}
		return task.call();
	}

	@Override
	public Indicator getIndicator() {
		return task.getIndicator();
	}

	@Override
	public Dialog getDialog() {
		return task.getDialog();
	}

	@Override
	public String getResult() {
		return task.getResult();
	}

	@Override
	public void setResult(String res) {
		task.setResult(res);
	}

	@Override
	public String getName() {
		return task.getName();
	}

	@Override
	public Object[] getParams() {
		return task.getParams();
	}

	@Override
	public int getId() {
		return task.getId();
	}

	@Override
	public String toString() {
		return "ExtraRunTask[" + task + "]";
	}

	/**
	 * 请求前在工作线程中执行,返回(可改写后的)参数
	 */
	public interface ExtraRunnable {
		Object[] onExecute(Object[] params);
	}
}
