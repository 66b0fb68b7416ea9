/*
 * Abstract Callable wrapper whose equality is delegated to the wrapped Callable, so wrappers
 * around equal callables compare equal.
 */
package com.lordevex.single;

import java.util.concurrent.Callable;

public abstract class SingleCallable<E> implements Callable<E> {

	private Callable<E> callable = null;
	
	public SingleCallable(Callable<E> callable){
		this.callable = callable;
	}
	
	// 相等由被包装的Callable决定
	public boolean equals(Object o){
		if(o instanceof SingleCallable){
			Callable<E> call = null;
			try{
				call = ((SingleCallable<E>) o).getCallable();
			}catch(Exception e){
				return false;
			}
			// Throws NullPointerException if this wrapper was built with a null callable.
			return this.callable.equals(call);
		}else{
			return false;
		}
	}

	public Callable<E> getCallable(){
		return callable;
	}
}
