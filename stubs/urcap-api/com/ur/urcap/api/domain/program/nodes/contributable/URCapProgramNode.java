// Stand-in for the URCap API that PolyScope supplies: only the members this plug-in calls.
package com.ur.urcap.api.domain.program.nodes.contributable;

import com.ur.urcap.api.domain.program.nodes.ProgramNode;

public interface URCapProgramNode extends ProgramNode
{
	<T> boolean canGetAs(Class<T> clazz);

	<T> T getAs(Class<T> clazz);
}
