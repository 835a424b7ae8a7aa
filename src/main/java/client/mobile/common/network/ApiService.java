package client.mobile.common.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The older screens' API, on the base of {@link ApiManager}. Every answer is a JSON object; the POIN
 * dashboard's calls take any JSON element, as its categories and voucher list are arrays.
 */
public interface ApiService {

    // Login by MSISDN: the link is sent to the number; its token is verified for a session.
    @POST("login/request")
    Call<JsonObject> requestLogin(@Body HashMap<String, Object> body);

    @POST("login/verify")
    Call<JsonObject> verifyLogin(@Body HashMap<String, Object> body);

    /** {"url": ...}: the address of the web page named by the endpoint. */
    @GET("pages/{endpoint}")
    Call<JsonObject> getUrl(@Path("endpoint") String endpoint);

    /** The remaining quota of the session's number: "totalGroupBonus" and "groupBonuses" by category. */
    @GET("quota")
    Call<JsonObject> getQuota();

    // Packages and payment
    @GET("offers/{id}")
    Call<JsonObject> getOffer(@Path("id") String id);

    @GET("packages")
    Call<JsonObject> getPackages();

    @GET("balance")
    Call<JsonObject> getBalance();

    @GET("payment/methods")
    Call<JsonObject> getPaymentMethods();

    @POST("payment/checkout")
    Call<JsonObject> checkout(@Body HashMap<String, Object> body);

    @POST("payment/purchase")
    Call<JsonObject> purchase(@Body HashMap<String, Object> body);

    @POST("payment/pay")
    Call<JsonObject> pay(@Body HashMap<String, Object> body);

    @POST("payment/pin")
    Call<JsonObject> payWithPin(@Body HashMap<String, Object> body);

    // POIN (loyalty points)
    @GET("poin/status")
    Call<JsonElement> getPoinStatus();

    @POST("poin/activate")
    Call<JsonObject> activatePoin();

    @GET("poin/summary")
    Call<JsonElement> getPoinSummary();

    @GET("poin/categories")
    Call<JsonElement> getCategories();

    @POST("poin/preferences")
    Call<JsonObject> savePoinPreferences(@Body HashMap<String, Object> body);

    @GET("poin/filters")
    Call<JsonElement> getFilterItems();

    @GET("poin/list")
    Call<JsonElement> getPoinListFiltered(@Query("category") String category, @Query("location") String location,
                                          @Query("range") String range, @Query("sort") String sort);

    @POST("poin/redeem")
    Call<JsonObject> redeemPoin(@Body HashMap<String, Object> body);

    @GET("poin/history")
    Call<JsonObject> getPoinHistory(@Query("status") String status, @Query("page") int page, @Query("size") int size);

    @GET("poin/history/all")
    Call<JsonObject> getAllPoin();
}
