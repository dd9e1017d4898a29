// Stand-in for the URCap API that PolyScope supplies: only the members this plug-in calls.
package com.ur.urcap.api.domain;

import com.ur.urcap.api.domain.program.ProgramModel;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;

public interface ProgramAPI
{
	ProgramModel getProgramModel();

	UndoRedoManager getUndoRedoManager();
}
