/*
 * Kotlin no-argument function object whose invoke calls MainActivity.openPaymentSite and returns
 * Unit; super(0) declares its arity as zero.
 */
package app.ui;

import com.telvatro.usage.view.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class OpenPaymentSiteAction extends Lambda<Unit> implements Function0<Unit> {
    public final MainActivity activity;

    public OpenPaymentSiteAction(MainActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public Unit invoke() {
        this.activity.openPaymentSite();
        return Unit.INSTANCE;
    }
}
