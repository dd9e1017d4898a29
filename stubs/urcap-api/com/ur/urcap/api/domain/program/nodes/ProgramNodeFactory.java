// Stand-in for the URCap API, which PolyScope supplies.
package com.ur.urcap.api.domain.program.nodes;

import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;

/**
 * The real factory also creates built-in node types.
 */
public interface ProgramNodeFactory
{
	URCapProgramNode createURCapProgramNode(Class<? extends SwingProgramNodeService<?, ?>> serviceClass);
}
