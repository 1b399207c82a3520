/*
 * Supplies Math.random() as a no-argument Kotlin function through the shared RANDOM instance,
 * which RolloutConfiguration uses for its rollout draw; each call returns a new Double in [0, 1).
 */
package player.update;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.FunctionReferenceImpl;

public final class RandomSource extends FunctionReferenceImpl implements Function0 {
    public static final RandomSource RANDOM = new RandomSource(0, Math.class, "random", "random()D", 0);

    @Override
    public final Object invoke() {
        return Double.valueOf(Math.random());
    }

    public RandomSource(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
