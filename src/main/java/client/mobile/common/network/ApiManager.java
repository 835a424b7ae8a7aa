package client.mobile.common.network;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.brivivia.telkomselku.app;
import com.brivivia.telkomselku.utils.BaseConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The older screens' Retrofit factory, on the older API's base (BaseConfig.legacyApiUrl). */
public class ApiManager {

    private final Context context;

    public ApiManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * authorized: the call carries the session token of the login, and a 401 ends that session (the
     * login screen opens with its expired-session modal). retry: retry when a connection fails.
     * Callbacks run on the main thread.
     */
    public Retrofit getClient(boolean authorized, boolean retry) {
        OkHttpClient.Builder http = new OkHttpClient.Builder().retryOnConnectionFailure(retry);
        if (authorized) http.addInterceptor(this::authorize);
        return new Retrofit.Builder()
                .baseUrl(BaseConfig.getLegacyApiUrl())
                .client(http.build())
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private Response authorize(Interceptor.Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Authorization", "Bearer " + app.getToken(context)).build();
        Response response = chain.proceed(request);
        if (response.code() == 401) {
            app.saveLogin(context, "", app.getPostpaidStatus(context));
            context.startActivity(new Intent().setClassName(context, "com.brivivia.telkomselku.activity.LoginMsisdnMlActivity")
                    .putExtra("isExpired", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        return response;
    }
}
