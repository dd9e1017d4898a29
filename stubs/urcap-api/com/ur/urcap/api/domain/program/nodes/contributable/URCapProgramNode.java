// Stand-in for the URCap API, which PolyScope supplies.
package com.ur.urcap.api.domain.program.nodes.contributable;

import com.ur.urcap.api.domain.program.nodes.ProgramNode;

public interface URCapProgramNode extends ProgramNode
{
	<T> boolean canGetAs(Class<T> clazz);

	<T> T getAs(Class<T> clazz);
}
