// Stand-in for the URCap API, which PolyScope supplies.
package com.ur.urcap.api.domain.program;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.domain.program.nodes.ProgramNodeFactory;
import com.ur.urcap.api.domain.program.structure.TreeNode;

public interface ProgramModel
{
	TreeNode getRootTreeNode(ProgramNodeContribution root);

	ProgramNodeFactory getProgramNodeFactory();
}
