// Stand-in for the URCap API, which PolyScope supplies.
package com.ur.urcap.api.contribution.program.swing;

import com.ur.urcap.api.contribution.ContributionProvider;

import javax.swing.JPanel;

public interface SwingProgramNodeView<C>
{
	void buildUI(JPanel panel, ContributionProvider<C> provider);
}
