/*
 * Ties one action string and one receiver, held in a BroadcastInfo, to a host's lifecycle. Each
 * constructor fills one host field. onStart and onDestroy pick the typed overload by which host is
 * non-null, and both are gated by isLeagal, which also requires the parent class's check to pass.
 */
package com.selvabex.ui.exafunction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;

/**
 * Registers a receiver at the first onStart and unregisters it in onDestroy for whichever host was
 * passed in. A fragment activity wins when both are set.
 */
public class BroadcaseFunction extends BaseFunction {

    private Activity activity;
    private BroadcastInfo broadcastInfo;
    private FragmentActivity fragmentActivity;
    /**
     * Set before registering and never reset, so a later onStart on the same object registers
     * nothing.
     */
    private boolean registered;

    public BroadcaseFunction(FragmentActivity fragmentActivity, BroadcastInfo broadcastInfo){
        this.fragmentActivity = fragmentActivity;
        this.broadcastInfo = broadcastInfo;
    }

    public BroadcaseFunction(Activity activity, BroadcastInfo broadcastInfo){
        this.activity = activity;
        this.broadcastInfo = broadcastInfo;
    }

    @Override
    public void onStart() {
        // Nothing is registered unless the action, the receiver and a host are all present; the
        // host coming back to the front registers nothing more.
        if(isLeagal() && !registered){
            registered = true;
            if(fragmentActivity == null){
                registerBroadCast(activity);
            }else{
                registerBroadCast(fragmentActivity);
            }
        }
    }

    @Override
    public void onDestroy() {
        if(isLeagal()) {
            if (fragmentActivity == null) {
                unRegisterBroadCast(activity);
                activity = null;
            } else {
                unRegisterBroadCast(fragmentActivity);
                // Clearing the host field makes isLeagal false, so a repeated onDestroy does
                // nothing.
                fragmentActivity = null;
            }
        }
    }


    private void registerBroadCast(Activity activity){
        IntentFilter intentFilter = new IntentFilter();
        // The filter matches only this one action; unregistering needs only the receiver, so the
        // filter is not kept.
        intentFilter.addAction(broadcastInfo.action);
        activity.registerReceiver(broadcastInfo.broadcastReceiver, intentFilter);
    }

    /**
     * Chosen for the fragmentActivity field by its static type, since FragmentActivity is also an
     * Activity; its body matches the Activity version.
     */
    private void registerBroadCast(FragmentActivity activity){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(broadcastInfo.action);
        activity.registerReceiver(broadcastInfo.broadcastReceiver, intentFilter);
    }

    private void unRegisterBroadCast(Activity activity){
        activity.unregisterReceiver(broadcastInfo.broadcastReceiver);
    }

    private void unRegisterBroadCast(FragmentActivity activity){
        activity.unregisterReceiver(broadcastInfo.broadcastReceiver);
    }


    @Override
    public boolean isLeagal() {
        return broadcastInfo != null &&
                broadcastInfo.isLeagal() &&
                super.isLeagal() &&
                (fragmentActivity != null || activity != null);
    }

    public static class BroadcastInfo{
        public String action;
        public BroadcastReceiver broadcastReceiver;

        /**
         * Both fields are public and set by the caller; if either is null, the owning function
         * neither registers nor unregisters.
         */
        public boolean isLeagal(){
            return action != null && broadcastReceiver != null;
        }
    }
}
