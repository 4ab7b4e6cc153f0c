/*
 * Builds the Retrofit client for the frames server lazily on first use and shares it after that.
 * Gson parses the responses, and calls are subscribed on RxJava's io scheduler.
 */
package cards.davno.frames.data.net;

import cards.davno.frames.R;
import cards.davno.frames.app.ThisApp;
import cards.davno.frames.data.net.response.FramesResponse;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The frames server, at the address of the server_url setting.
 */
public class Api {

    private static ServerApi serverApi;

    public static ServerApi serverApi() {
        if (serverApi == null) {
            // The base URL comes from the server_url string, so this needs ThisApp created first.
            serverApi = new Retrofit.Builder()
                    .baseUrl(ThisApp.string(R.string.server_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build()
                    .create(ServerApi.class);
        }
        return serverApi;
    }

    public interface ServerApi {

        /**
         * Sends GET frames?app_id=<appId>, relative to the base URL, and parses the body as a
         * FramesResponse.
         */
        @GET("frames")
        Observable<FramesResponse> getFrames(@Query("app_id") String appId);
    }
}
