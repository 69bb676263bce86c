/*
 * Caches the array from EncryptUtils.getKey() on first use and returns that same array afterwards;
 * a null result is fetched again next call.
 */
package com.daltezo.hurtlocker.utils;

public class SecretKeyHolder {
    private static byte[] key = null;

    public static byte[] getKey(){
        if(key == null)
            key = EncryptUtils.getKey();
        return key;
    }
}
