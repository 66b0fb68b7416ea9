/*
 * Callbacks for the loading, empty, value and failed outcomes of a load.
 */
package com.lordevex.loading.interf;

//由方法名可以看出在不同的阶段下会进入不同的方法
public interface Result {

	public void loading();
	
	public void emptyResult();
	
	public void valueResult();
	
	public void fail();
	
}
