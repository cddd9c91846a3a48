/*
 * Retrofit endpoints that each take a relative path and return the response body as a raw Gson
 * JsonObject. The path is marked encoded, so slashes and existing escapes in it pass through
 * unchanged. The two GET methods take identical query and header maps, and the POST sends its map
 * as a form-encoded body.
 */
package com.calrorix.joonangdaily.network;

import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface DailyApiService {

    @GET("{path}")
    Call<JsonObject> getData(@Path(value = "path", encoded = true) String url,
                             @QueryMap final Map<String, String> params,
                             @HeaderMap final Map<String, String> header);

    @GET("{path}")
    Call<JsonObject> getList(@Path(value = "path", encoded = true) String url,
                             @QueryMap final Map<String, String> params,
                             @HeaderMap final Map<String, String> header);

    @FormUrlEncoded
    @POST("{path}")
    Call<JsonObject> postList(@Path(value = "path", encoded = true) String url,
                              @FieldMap final Map<String, String> fields);
}
