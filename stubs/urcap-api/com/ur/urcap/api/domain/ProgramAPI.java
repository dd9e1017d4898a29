// Stand-in for the URCap API, which PolyScope supplies.
package com.ur.urcap.api.domain;

import com.ur.urcap.api.domain.program.ProgramModel;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;

/**
 * The real ProgramAPI gives more than these two models.
 */
public interface ProgramAPI
{
	ProgramModel getProgramModel();

	UndoRedoManager getUndoRedoManager();
}
