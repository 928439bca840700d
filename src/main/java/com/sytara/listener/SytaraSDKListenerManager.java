/*
 * Singleton registry for the login, exchange and Facebook share callbacks. The listeners live in
 * static fields, so a setter called through any instance changes what every getter returns, and
 * getInstance creates the instance lazily on first use.
 */
package com.sytara.listener;

/**
 * 监听器管理类
 */

public class SytaraSDKListenerManager {

    private static SytaraSDKListenerManager mInstance = null;

    private static SytaraLoginListener mSytaraLoginListener = null;

    private static SytaraExchangeListener mSytaraExchangeListener = null;

	private static SytaraFacebookShaerListener mSytaraFacebookShaerListener = null;

    /**
     * Creating an instance clears only the login listener; the exchange and share listeners keep
     * whatever was set before.
     */
    private SytaraSDKListenerManager() {

        mSytaraLoginListener = null;

    }

    public static SytaraSDKListenerManager getInstance() {

        if (mInstance == null) {

            mInstance = new SytaraSDKListenerManager();

        }
        return mInstance;
    }

    /**
     * Drops the instance and clears the static listeners, so none of them stays reachable.
     */
    public void destroy() {

        mInstance = null;
        mSytaraLoginListener = null;
        mSytaraExchangeListener = null;
        mSytaraFacebookShaerListener = null;

    }

    public void setSytaraLoginListener(SytaraLoginListener mLoginListener) {

        mSytaraLoginListener = mLoginListener;

    }

    public void setSytaraExchangeListener(SytaraExchangeListener mExchangeListener) {

        mSytaraExchangeListener = mExchangeListener;

    }

    /**
     * Returns null when nothing was registered or after destroy, so callers need a null check
     * before invoking it.
     */
    public SytaraLoginListener getSytaraLoginListener() {

        return mSytaraLoginListener;
    }

    public SytaraExchangeListener getSytaraExchangeListener() {

        return mSytaraExchangeListener;

    }

	/**
	     * 設置Facebook分享結果監聽器
	     */
	    public void setSytaraFacebookShaerListener(SytaraFacebookShaerListener mShareListener){
	    	mSytaraFacebookShaerListener = mShareListener; 
	    }
	    
	    public SytaraFacebookShaerListener getSytaraFacebookShaerListener(){
	    	return mSytaraFacebookShaerListener;
	    }
    
}
