/*
 * Shows a centred, dimmed dialog fragment with cancel and install buttons; install runs the
 * caller-set installAction, if any, before dismissing. A static showing flag is set in onCreate
 * and cleared in onDestroy, so callers can ask through isShowing whether an instance is alive.
 * Views are found through a per-instance id cache that onDestroyView empties. onStart sizes the
 * window to 80% of the screen width.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.telvatro.usage.R;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PaymentInfoDialog extends DialogFragment {
    /**
     * The flag is static, so it reflects the latest onCreate or onDestroy of any instance rather
     * than of one particular dialog.
     */
    public static boolean showing;
    public HashMap _$_findViewCache;
    /**
     * The caller sets this after newInstance; when it is null, the install button only dismisses
     * the dialog.
     */
    public Function0<Unit> installAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showing = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        showing = false;
    }

    public static final boolean isShowing() {
        return showing;
    }

    /**
     * Returns the cached view for an id, or else looks it up under the root view and caches it.
     * Before onCreateView or after the view is destroyed, getView is null, so this returns null
     * without caching anything.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_info_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        _$_findCachedViewById(R.id.cancelButton).setOnClickListener(v -> dismiss());
        _$_findCachedViewById(R.id.installButton).setOnClickListener(v -> {
            Function0<Unit> action = this.installAction;
            if (action != null) {
                action.invoke();
            }
            dismiss();
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setStyle must run before super.onCreateDialog builds the dialog, or the frameless style
        // and opening animation are not applied.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogOpeningAnimation);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap _$_findViewCache = this._$_findViewCache;
        if (_$_findViewCache != null) {
            // Clearing drops references into the destroyed view hierarchy, so a recreated view is
            // looked up fresh.
            _$_findViewCache.clear();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Activity activity = getActivity();
        if (activity == null) {
            throw new NullPointerException();
        }
        WindowManager windowManager = activity.getWindowManager();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // For example, a widthPixels of 1080 gives a dialog width of (int)(1080 * 0.8) = 864
        // pixels.
        int width = displayMetrics.widthPixels;
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            // centered, dimmed background
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Without FLAG_DIM_BEHIND, dimAmount has no effect.
            attributes.gravity = Gravity.CENTER;
            attributes.dimAmount = 0.8f;
            attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            Dialog dialog2 = getDialog();
            if (dialog2 != null) {
                Window window2 = dialog2.getWindow();
                if (window2 != null) {
                    window2.setAttributes(attributes);
                    Dialog dialog3 = getDialog();
                    Window window3 = dialog3 != null ? dialog3.getWindow() : null;
                    if (window3 != null) {
                        // 80% of the screen width, wrap content height
                        window3.setLayout((int) (((double) width) * 0.8d), ViewGroup.LayoutParams.WRAP_CONTENT);
                        Dialog dialog4 = getDialog();
                        Window window4 = dialog4 != null ? dialog4.getWindow() : null;
                        if (window4 != null) {
                            // The transparent window background replaces the default dialog
                            // background, so only the inflated layout's own drawing shows.
                            window4.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            Dialog dialog5 = getDialog();
                            if (dialog5 != null) {
                                dialog5.setCanceledOnTouchOutside(true);
                                return;
                            }
                            return;
                        }
                        throw null;
                    }
                    throw null;
                }
                throw null;
            }
            throw null;
        }
        // If getDialog or its window is null at any earlier step, execution reaches a throw null,
        // which raises NullPointerException; only a null dialog at the final step returns quietly.
        throw null;
    }

    public static final PaymentInfoDialog newInstance() {
        return new PaymentInfoDialog();
    }
}
