package app.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    public static ApiClient instance;

    public PaymentApi paymentApi;

    /**
     * The portal's folder is the base URL; the system property portal.url points it elsewhere.
     */
    public ApiClient() {
        // Retrofit rejects a base URL without a trailing slash, so portal.url must end in one.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("portal.url", "https://www.tracker-portal.example/Portal/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        this.paymentApi = retrofit.create(PaymentApi.class);
    }
}
