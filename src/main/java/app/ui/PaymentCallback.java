/*
 * Retrofit callback for the payment poll. A failure reschedules the activity's loadPaymentTask2
 * after a delay, while a response stores its body on the activity and removes any pending reposts
 * of that task.
 */
package app.ui;

import com.telvatro.usage.vo.PaymentResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PaymentCallback implements Callback<PaymentResponse> {
    public final PaymentPollTask task;

    @Override
    public void onFailure(Call<PaymentResponse> call, Throwable t) {
        t.printStackTrace();
        // retry after five seconds
        this.task.owner.activity.getHandler().postDelayed(this.task.owner.activity.getLoadPaymentTask2(), 5000);
    }

    @Override
    public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
        // response.body() is null for a non-2xx response, and that null is stored as it is.
        this.task.owner.activity.setPaymentResponse(response.body());
        this.task.owner.activity.getHandler().removeCallbacks(this.task.owner.activity.getLoadPaymentTask2());
    }

    public PaymentCallback(PaymentPollTask task) {
        this.task = task;
    }
}
