/*
 * Hands its stored list to one of the owner's two RequestAdapter objects: kind 0 writes through
 * owner.extra and any other kind through owner.state. The invoke argument is passed along as the
 * writer's first argument, and invoke returns null.
 */
package app.download.db;

import java.util.List;

public final class RequestListDispatcher implements Ia.l_2 {
    // Selects which of the owner's adapters writes the list.
    public final int kind;
    public final MultiTypeHolder owner;
    public final List items;

    public RequestListDispatcher(MultiTypeHolder owner, List list, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.items = list;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0:
                ((RequestAdapter) owner.extra).writeAll((I0.a_2) obj, items);
                return null;
            default:
                ((RequestAdapter) owner.state).writeAll((I0.a_2) obj, items);
                return null;
        }
    }
}
