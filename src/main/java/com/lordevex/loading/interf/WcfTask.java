/*
 * A Callable that produces a String and also exposes its indicator, dialog, stored result, name,
 * parameters and id.
 */
package com.lordevex.loading.interf;

import java.util.concurrent.Callable;

//线程任务对象的基类
public interface WcfTask extends Callable<String>  {
	
	public Indicator getIndicator();
	
	public Dialog getDialog();
	
	public String getResult();
	
	public void setResult(String res);
	
	public String getName();
	
	public Object[] getParams();
	
	public int getId();
	
}
