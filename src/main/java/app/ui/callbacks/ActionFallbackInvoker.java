/*
 * Adapts a Kotlin no-argument function by mode: mode 0 runs it for its side effect and returns
 * Unit, and mode 1 returns the list it produces.
 */
package app.ui.callbacks;

import kotlin.collections.CollectionsKt;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ActionFallbackInvoker extends Lambda implements Function0 {
    public final int mode; // 0: runs the action, 1: returns the action's list, with a fallback when the peer is unverified
    public final Function0 action;

    public ActionFallbackInvoker(Function0 action, int mode) {
        super(0);
        this.mode = mode;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                this.action.invoke();
                return Unit.INSTANCE;
            default:
                List result = null;
                try {
                    // The result must be a List or null, or the cast fails. Only
                    // SSLPeerUnverifiedException is caught and replaced by CollectionsKt.emptyList(); every other
                    // exception reaches the caller.
                    result = (List) this.action.invoke();
                } catch (Exception e) {
                    // A Kotlin function throws the checked exception without declaring it.
                    if (!(e instanceof SSLPeerUnverifiedException)) {
                        throw e;
                    }
                    result = CollectionsKt.emptyList();
                }
                return result;
        }
    }
}
