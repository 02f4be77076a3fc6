/*
 * Stand-in for the Samsung Accessory SDK's entry point, which no package registry serves. This host
 * always has the accessory framework, so initialize succeeds.
 */
package com.samsung.android.sdk.accessory;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SA {
    public void initialize(Context context) throws SsdkUnsupportedException {
    }
}
