/*
 * Kotlin no-argument function object that builds a new PaymentPollTask bound to itself, so each
 * task reaches MainActivity through owner.activity.
 */
package app.ui;

import com.telvatro.usage.view.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PaymentPollFunction extends Lambda<Runnable> implements Function0<Runnable> {
    public final MainActivity activity;

    public PaymentPollFunction(MainActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Runnable invoke() {
        return new PaymentPollTask(this);
    }
}
