/*
 * Runnable that starts one asynchronous payment fetch. It creates the shared ApiClient on first
 * use, then enqueues the payment call with a PaymentCallback that retries on failure or stores the
 * result.
 */
package app.ui;

import app.network.ApiClient;

import com.telvatro.usage.vo.PaymentResponse;

import retrofit2.Call;

public final class PaymentPollTask implements Runnable {
    public final PaymentPollFunction owner;

    @Override
    public final void run() {
        if (ApiClient.instance == null) {
            ApiClient.instance = new ApiClient();
        }
        ApiClient instance = ApiClient.instance;
        Call<PaymentResponse> fetchPayment = instance.paymentApi.fetchPayment();
        fetchPayment.enqueue(new PaymentCallback(this));
    }

    public PaymentPollTask(PaymentPollFunction owner) {
        this.owner = owner;
    }
}
