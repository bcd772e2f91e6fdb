/*
 * Keeps one list, shapes, that two methods read as different entry types: applyTrim treats entries
 * as trim settings and cuts a Path with each visible one, while getAssignableTypes treats entries
 * as source-to-target type pairs and collects the targets that can be reached.
 */
package app.animation.shape;

import app.content.ListItemRedeemBinding;
import app.graphics.PathTrimmer;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.ArrayList;

public final class ShapeGroup{

    public final ArrayList shapes;

    /**
     * Both mode branches start with an empty list, so mode has no effect on the result.
     */
    public ShapeGroup(int mode) {
        switch (mode) {
            case 1:
                shapes = new ArrayList<>();
                return;
            default:
                shapes = new ArrayList<>();
                return;
        }
    }

    public void applyTrim(Path path) {
        // Walks from last to first and skips null or hidden entries. Percent values become
        // fractions and the offset becomes turns, so start 25, end 75 and offset 90 become 0.25,
        // 0.75 and 0.25.
        for (int i = shapes.size() - 1; i >= 0; i--) {
            ListItemRedeemBinding trim = (ListItemRedeemBinding) shapes.get(i);
            Matrix matrix = PathTrimmer.matrix;
            if (trim != null && !trim.hidden) {
                PathTrimmer.trim(path,
                        trim.start.value() / 100f, trim.end.value() / 100f, trim.offset.value() / 360f);
            }
        }
    }

    // Collects the registered target types that sourceType can be turned into.
    public synchronized ArrayList getAssignableTypes(Class sourceType, Class targetType) {
        ArrayList results = new ArrayList<>();
        // A direct match returns only targetType, without scanning the list.
        if (targetType.isAssignableFrom(sourceType)) {
            results.add(targetType);
            return results;
        }

        int size = shapes.size();
        for (int i = 0; i < size; i++) {
            DownloadItem tc = (DownloadItem) shapes.get(i);
            boolean typeMatch = tc.sourceType.isAssignableFrom(sourceType) && targetType.isAssignableFrom(tc.targetType);
            if (typeMatch && !results.contains(tc.targetType)) results.add(tc.targetType);
        }

        return results;
    }
}
