/*
 * Holds a Glide transition factory that starts as the no-transition factory and alone decides
 * equality and hash code, so two instances match exactly when their factories match.
 */
package app.ui.binding;

import com.bumptech.glide.request.transition.NoTransition;
import com.bumptech.glide.request.transition.TransitionFactory;
import com.bumptech.glide.util.Util;

public abstract class o_2 implements Cloneable {
    public TransitionFactory c = NoTransition.getFactory();

    @Override
    public final o_2 clone() {
        try {
            // Never throws, as the class is Cloneable; the shallow copy shares the factory c.
            return (o_2) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof o_2) {
            o_2 obj = (o_2) o;
            return Util.bothNullOrEqual(this.c, obj.c);
        }

        return false;
    }

    @Override
    public int hashCode() {
        TransitionFactory key = this.c;
        return key != null ? key.hashCode() : 0;
    }
}
