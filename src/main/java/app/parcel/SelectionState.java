/*
 * Mutable selection state that can be copied field by field and moved forward with advance.
 */
package app.parcel;


import com.google.android.exoplayer2.q0_2;

public final class SelectionState {

    public boolean started;
    public int position;
    public int count;
    public boolean enabled;
    public int mode;
    public Object target;
    public boolean muted;

    public SelectionState() {
        this.started = false;
        // Starts at -1, so a first advance(1) lands on 0.
        this.position = -1;
        this.count = 0;
        this.enabled = false;
        this.mode = 1;
        this.muted = false;
    }

    public SelectionState(SelectionState sel) {
        this.started = sel.started;
        this.position = sel.position;
        this.count = sel.count;
        this.enabled = sel.enabled;
        this.mode = sel.mode;
        // The target is shared, not copied.
        this.target = sel.target;
        this.muted = sel.muted;
    }

    /**
     * Only target is set; the other fields keep Java defaults, so position and mode are 0, unlike
     * the no-argument constructor.
     */
    public SelectionState(q0_2 p) {
        this.target = p;
    }

    public void advance(int amount) {
        // Once true, started stays true; zero or negative amounts never reset it.
        this.started |= amount > 0;
        this.position += amount;
    }
}
