/*
 * A FutureTask that counts two tasks as equal when their callables are equal, so equality-based
 * lookups such as contains match tasks built on equal callables.
 */
package com.lordevex.single;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

//				Equals理由可看SingleCallable
// 	 			无论如何,我的相等由我的Callable决定
public class SingleFutureTask<V> extends FutureTask<V> {

	private Callable<V> singleCall = null;
	
	public SingleFutureTask(Callable<V> callable) {
		super(callable);
		// FutureTask offers no getter for its callable, so the reference is kept here for equals.
		singleCall = callable;
	}
	
	public Callable<V> getCallable(){
		return singleCall;
	}
	
	public boolean equals(Object o){
		if(o instanceof SingleFutureTask){
			Callable<V> call = null;
			try{
				call = ((SingleFutureTask<V>) o).getCallable();
			}catch(Exception e){
				return false;
			}
			
			return singleCall.equals(call);
		}else{
			return false;
		}
	}
}
