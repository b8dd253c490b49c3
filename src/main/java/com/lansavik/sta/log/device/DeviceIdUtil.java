/*
 * Produces a stable device id: the in-memory copy, else the one saved through UuidStore, else a
 * hash of serial number, MAC address and Android ID, which is then saved. The cache is only filled
 * by a non-empty value, so an empty result is looked up again next call.
 */
package com.lansavik.sta.log.device;

import android.content.Context;
import android.text.TextUtils;

import com.lansavik.general.helper.AndroidIdUtil;

import z.hol.utils.digest.HashUtils;

public final class DeviceIdUtil {

    private static String cachedId = null;

    /**
     * <br>1、尝试从本地储存寻找
     * <br>2、合成新的
     */
    public static String getDeviceId(Context context) {
        if (TextUtils.isEmpty(cachedId)) {
            cachedId = UuidStore.loadUuid(context);
            if (TextUtils.isEmpty(cachedId)) {
                StringBuilder sb = new StringBuilder();
                // StringBuilder.append writes "null" for a null String, so a missing MAC still
                // yields a hash.
                sb.append(SerialNumberUtil.getSerialNumber(context));
                sb.append(MacAddressUtil.getMacAddress(context));
                sb.append(AndroidIdUtil.getAndroidId(context));
                cachedId = HashUtils.hash(sb.toString());
                // Persisting lets later processes reuse this id instead of hashing inputs that may
                // differ.
                UuidStore.saveUuid(context, cachedId);
            }
        }
        return cachedId;
    }
}
