/*
 * Retrofit endpoint that GETs payment.asp relative to the client's base URL and parses the reply
 * into a PaymentResponse.
 */
package app.network;

import com.telvatro.usage.vo.PaymentResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface PaymentApi {

    @GET("payment.asp")
    Call<PaymentResponse> fetchPayment();
}
