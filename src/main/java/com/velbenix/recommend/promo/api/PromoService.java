/*
 * Declares a Retrofit endpoint for the promotion list that returns an RxJava Observable of a
 * DataResponse wrapping an ArrayList of AppInfo. The named query parameters match those sent by
 * PromoRepository, and kws supplies the rest, such as PromoServiceFactory.getCommonParams().
 */
package com.velbenix.recommend.promo.api;

import com.lornerex.data.model.AppInfo;
import com.lansavik.modules.api.http.DataResponse;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import rx.Observable;

public interface PromoService {

    /**
     * The relative path is resolved against the base URL the service was created with.
     */
    @GET("app/promolist")
    Observable<DataResponse<ArrayList<AppInfo>>> fetchPromoList(@Query("type") String type,
                                                               @Query("cid") long cid,
                                                               @Query("appclass") int appclass,
                                                               @Query("pageno") int page,
                                                               @Query("pagesize") int count,
                                                               @Query("from") String from,
                                                               @QueryMap Map<String, String> kws);

}
