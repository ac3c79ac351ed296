/*
 * Creates Retrofit service proxies against AppConfig.HOST_NAME. Each call gets a fresh OkHttp
 * client with 60-second connect and read timeouts and, when a token is passed, a Bearer
 * Authorization header on every request.
 */
package au.com.sybedor.directwireless.dwtechtool.services;

import au.com.sybedor.directwireless.dwtechtool.config.AppConfig;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class RestAdapterService {

    /**
     * Shared by every call, so client and interceptor settings persist into later calls.
     */
    private static RestAdapter.Builder builder = new RestAdapter.Builder()
            .setEndpoint(AppConfig.HOST_NAME);

    public static <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, null);
    }

    public static <S> S createService(Class<S> serviceClass, final String token) {

        OkHttpClient httpClient = new OkHttpClient();

        httpClient.setConnectTimeout(60, TimeUnit.SECONDS);
        httpClient.setReadTimeout(60, TimeUnit.SECONDS);

        builder.setClient(new OkClient(httpClient));
        // A null token leaves any interceptor set by an earlier call in place.
        if (token != null) {
            builder.setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    request.addHeader("Authorization", "Bearer " + token);
                }
            });
        }

        return builder.build().create(serviceClass);
    }
}
