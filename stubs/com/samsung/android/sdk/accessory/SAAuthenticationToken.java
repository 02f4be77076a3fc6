/*
 * Stand-in for the Samsung Accessory SDK's authentication token, which no package registry serves;
 * this host authenticates nothing.
 */
package com.samsung.android.sdk.accessory;

public class SAAuthenticationToken {
}
