// Stand-in for the URCap API that PolyScope supplies: only the members this plug-in calls.
package com.ur.urcap.api.domain.undoredo;

public interface UndoRedoManager
{
	void recordChanges(UndoableChanges changes);
}
