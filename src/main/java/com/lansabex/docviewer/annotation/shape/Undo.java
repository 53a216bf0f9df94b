/*
 * Carries an undo command as a Diagram with color 0, holding the id in undoId along with the user,
 * draw number and type.
 */
package com.lansabex.docviewer.annotation.shape;

import com.lansabex.docviewer.annotation.Diagram;

public final class Undo extends Diagram {

	public final long undoId;

	public Undo(final String userId, final int drawNumber, int drawType, long undoId) {
		super(userId, drawNumber, drawType, 0);
		this.undoId = undoId;
	}

	public long getUndoId() {
		return undoId;
	}
}
