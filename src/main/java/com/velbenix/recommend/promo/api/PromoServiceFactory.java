/*
 * Lazily creates one PromoService bound to PromoRepository.baseUrl(). It also builds a shared map
 * of product code, version code and channel id for the service's query map.
 */
package com.velbenix.recommend.promo.api;

import com.lansavik.baseui.util.ProductCode;
import com.lansavik.general.GeneralPrefs;
import com.lansavik.modules.api.http.HttpClientFactory;

import java.util.HashMap;
import java.util.Map;

import z.hol.util.net.NetworkUtil;

public class PromoServiceFactory {

    private static PromoService service;

    /**
     * Built on the first call and then returned as the same mutable map. A change made by one
     * caller affects every later request.
     */
    public static Map<String, String> getCommonParams() {
        if (commonParams == null) {
            commonParams = new HashMap<>();
            commonParams.put("productcode", ProductCode.productCode);
            commonParams.put("versioncode", String.valueOf(NetworkUtil.getVersionCode(HttpClientFactory.getAppContext())));
            commonParams.put("channelid", String.valueOf(GeneralPrefs.getChannelId(HttpClientFactory.getAppContext())));
        }
        return commonParams;
    }

    private static Map<String, String> commonParams;

    /**
     * The base URL is read only on the first call, so later changes to the lansavik.api.base
     * property do not reach the cached service.
     */
    public static PromoService getService() {
        if (null == service) {
            service = HttpClientFactory.createService(PromoService.class,
                    com.velbenix.recommend.promo.PromoRepository.baseUrl(), true, true);
        }
        return service;
    }

}
