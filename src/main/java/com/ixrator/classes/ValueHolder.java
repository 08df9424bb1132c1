/*
 * Holds app-wide values in one lazily created shared instance that getSingletonObject hands out.
 * clone() throws, so cloning cannot produce a second copy.
 */
package com.ixrator.classes;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ValueHolder {
    public Bitmap bmEmo;
    private Bitmap bm;
    private ImageView img;
    public String language;
    private static ValueHolder singletonObject;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ValueHolder getSingletonObject() {
        if (null == singletonObject) {
            singletonObject = new ValueHolder();
        }
        return singletonObject;
    }

    public String getLanguage() {
        return language;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public String FACEBOOK_PACKAGE = "com.facebook.katana";
    public String TWITTER_PACKAGE = "com.twitter.android";
    public Boolean LoadAds = true;

}
