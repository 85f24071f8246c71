package app.ui;

import com.telvatro.usage.view.MainActivity;
import com.telvatro.usage.vo.PaymentResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PaymentCallback implements Callback<PaymentResponse> {
    public final PaymentPollTask task;

    /**
     * A failed fetch is retried by reposting the activity's load task 5000 ms later, with no limit
     * on attempts.
     */
    @Override
    public void onFailure(Call<PaymentResponse> call, Throwable t) {
        t.printStackTrace();
        // retry after five seconds
        MainActivity.getHandlerOf(this.task.owner.activity).postDelayed(MainActivity.getLoadPaymentTaskOf(this.task.owner.activity), 5000);
    }

    @Override
    public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
        // body() is null for a non-2xx response; that null is stored as is, and no retry follows.
        MainActivity.setPaymentResponse(this.task.owner.activity, response.body());
        // Cancels any retry still pending on the handler.
        MainActivity.getHandlerOf(this.task.owner.activity).removeCallbacks(MainActivity.getLoadPaymentTaskOf(this.task.owner.activity));
    }

    public PaymentCallback(PaymentPollTask task) {
        this.task = task;
    }
}
