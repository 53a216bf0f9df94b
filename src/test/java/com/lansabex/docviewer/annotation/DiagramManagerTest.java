/*
 * Builds a DiagramManager directly with AlphaPen strokes and checks its undo and redo rules: a
 * stroke added after an undo leaves nothing to redo, and undo stops after twenty steps.
 */
package com.lansabex.docviewer.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lansabex.docviewer.annotation.shape.AlphaPen;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.lansabex.brity.drive.AppTestRunner;

/** The undo and redo rules of a page's annotations. */
@RunWith(AppTestRunner.class)
public class DiagramManagerTest {

    @Test
    public void aNewStrokeAfterAnUndoLeavesNothingToRedo() {
        DiagramManager diagrams = new DiagramManager();
        diagrams.addToDiagram(new AlphaPen("demo.user", 1L, 255));
        assertTrue(diagrams.undo());

        // Replaces the undone stroke, so the list holds one stroke and redo returns false.
        diagrams.addToDiagram(new AlphaPen("demo.user", 2L, 255));
        assertFalse(diagrams.redo());
        assertEquals(1, diagrams.getDiagramListSize());
    }

    @Test
    public void undoesAtMostTwentyStrokes() {
        DiagramManager diagrams = new DiagramManager();
        // Twenty-one strokes, one more than can be undone.
        for (long id = 1; id <= 21; id++) {
            diagrams.addToDiagram(new AlphaPen("demo.user", id, 255));
        }
        for (int i = 0; i < 20; i++) {
            assertTrue(diagrams.undo());
        }
        // The twenty-first undo fails and leaves the first stroke in place.
        assertFalse(diagrams.undo());
        assertEquals(1, diagrams.getDiagramListSize());
    }
}
