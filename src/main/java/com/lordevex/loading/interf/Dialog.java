/*
 * Contract for something that can be shown and later dismissed.
 */
package com.lordevex.loading.interf;

public interface Dialog {
	
	public void show();
	
	public void dismiss();
	
}
