/*
 * No-argument Kotlin function objects that return a fixed value chosen by kind. Kinds 0 to 2
 * return Unit, kinds 3 to 5 return false, and any other kind returns a new Placeholder on each
 * call. Only the shared KIND_ constants are created in this file, all with arity 0.
 */
package app.core;

import app.placeholder.Placeholder;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ConstantProvider extends Lambda implements Function0 {
    /**
     * Arity 0 matches Function0; the second argument selects the value invoke returns.
     */
    public static final ConstantProvider KIND_0 = new ConstantProvider(0, 0);
    public static final ConstantProvider KIND_1 = new ConstantProvider(0, 1);
    public static final ConstantProvider KIND_2 = new ConstantProvider(0, 2);
    public static final ConstantProvider KIND_3 = new ConstantProvider(0, 3);
    public static final ConstantProvider KIND_4 = new ConstantProvider(0, 4);
    public static final ConstantProvider KIND_5 = new ConstantProvider(0, 5);
    public static final ConstantProvider KIND_6 = new ConstantProvider(0, 6);
    public final int kind;

    public ConstantProvider(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        Object result;
        switch (this.kind) {
            case 0:
                result = Unit.INSTANCE;
                break;
            case 1:
                result = Unit.INSTANCE;
                break;
            case 2:
                result = Unit.INSTANCE;
                break;
            case 3:
                result = Boolean.FALSE;
                break;
            case 4:
                result = Boolean.FALSE;
                break;
            case 5:
                result = Boolean.FALSE;
                break;
            // Reached by KIND_6 and by any kind above 5 or below 0. Unlike the other cases, this
            // allocates a fresh object on every call.
            default:
                result = new Placeholder();
                break;
        }
        return result;
    }
}
