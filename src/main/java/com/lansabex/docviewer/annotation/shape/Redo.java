/*
 * Carries a redo command as a Diagram with color 0: the user, a draw number, a draw type and the
 * id in redoId. The create method only calls the constructor.
 */
package com.lansabex.docviewer.annotation.shape;

import com.lansabex.docviewer.annotation.Diagram;

public final class Redo extends Diagram {

    public final long redoId;

    public Redo(final String userId, final int drawNumber, int drawType, long redoId) {
        super(userId, drawNumber, drawType, 0);
        this.redoId = redoId;
    }

    public static Redo create(final String userId, final int drawNumber, int drawType, long redoId) {
        return new Redo(userId, drawNumber, drawType, redoId);
    }

    public long getRedoId() {
        return redoId;
    }
}
