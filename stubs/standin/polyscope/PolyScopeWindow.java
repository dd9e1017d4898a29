// Stand-in for PolyScope, the start for a person: runs Felix, starts the plug-in's Activator with the
// framework's BundleContext, and shows a program made from the node services registered there: the tree
// (undefined nodes marked), the selected node's view, Insert, and Play and Stop for its dashboard server.
package polyscope;

import com.ixsanex.urcap.gripper.dhgripper.impl.Activator;
import com.ixsanex.urcap.gripper.dhgripper.impl.GripperPluginInfomation;
import com.ur.urcap.api.contribution.program.swing.SwingProgramNodeService;
import com.ur.urcap.api.domain.program.structure.TreeStructureException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.felix.framework.Felix;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;

@SuppressWarnings({ "rawtypes", "serial" })
public class PolyScopeWindow {
	private final PolyScopeProgram program;
	private final DashboardServer dashboardServer;
	private final JFrame frame = new JFrame("PolyScope stand-in");
	private final DefaultTreeModel treeModel = new DefaultTreeModel(null);
	private final JTree tree = new JTree(this.treeModel);
	private final JPanel viewPanel = new JPanel(new BorderLayout());
	// One panel per service, built once from its view
	private final Map<SwingProgramNodeService, JPanel> panels = new HashMap<SwingProgramNodeService, JPanel>();
	private PolyScopeProgram.Node selected = null;
	private int shownChanges = -1;
	
	public static void main(String[] args) throws Exception {
		Map<String, Object> configuration = new HashMap<String, Object>();
		configuration.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
		Felix felix = new Felix(configuration);
		felix.start();
		BundleContext context = felix.getBundleContext();
		DashboardServer dashboardServer = new DashboardServer(GripperPluginInfomation.dashboardPort);
		// The Activator is started directly with the framework's own context, not installed and
		// started as a bundle the way the real platform loads a plug-in.
		new Activator().start(context);
		
		List<SwingProgramNodeService> services = new ArrayList<SwingProgramNodeService>();
		for (ServiceReference<SwingProgramNodeService> reference : context.getServiceReferences(SwingProgramNodeService.class, null)) {
			services.add(context.getService(reference));
		}
		final PolyScopeWindow window = new PolyScopeWindow(new PolyScopeProgram(services), dashboardServer);
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				window.show();
			}
		});
	}
	
	private PolyScopeWindow(PolyScopeProgram program, DashboardServer dashboardServer) {
		this.program = program;
		this.dashboardServer = dashboardServer;
	}
	
	private void show() {
		this.tree.setCellRenderer(new DefaultTreeCellRenderer() {
			public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
				PolyScopeProgram.Node node = (PolyScopeProgram.Node) ((DefaultMutableTreeNode) value).getUserObject();
				String text = (null == node.contribution) ? "Robot Program"
						: node.contribution.getTitle() + (node.contribution.isDefined() ? "" : "  (undefined)");
				return super.getTreeCellRendererComponent(tree, text, selected, expanded, leaf, row, hasFocus);
			}
		});
		this.tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent event) {
				PolyScopeWindow.this.select();
			}
		});
		
		final JPopupMenu insertMenu = new JPopupMenu();
		for (final SwingProgramNodeService service : this.program.services) {
			if (this.program.isUserInsertable(service)) {
				insertMenu.add(new JMenuItem(service.getTitle(Locale.getDefault()))).addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						try {
							PolyScopeWindow.this.program.insert((null != PolyScopeWindow.this.selected) ? PolyScopeWindow.this.selected : PolyScopeWindow.this.program.root, service);
						} catch (TreeStructureException e) {
							JOptionPane.showMessageDialog(PolyScopeWindow.this.frame, e.getMessage());
						}
					}
				});
			}
		}
		final JButton btnInsert = new JButton("Insert");
		btnInsert.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				insertMenu.show(btnInsert, 0, btnInsert.getHeight());
			}
		});
		JButton btnPlay = new JButton("Play");
		btnPlay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				try {
					// Play only prints the script and sets the reported state; the real Play sends
					// the program to the robot's controller.
					System.out.println(PolyScopeWindow.this.program.script());
					PolyScopeWindow.this.dashboardServer.programState = "PLAYING";
				} catch (RuntimeException e) {
					JOptionPane.showMessageDialog(PolyScopeWindow.this.frame, e.getMessage());
				}
			}
		});
		JButton btnStop = new JButton("Stop");
		btnStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				PolyScopeWindow.this.dashboardServer.programState = "STOPPED";
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(btnInsert);
		buttons.add(btnPlay);
		buttons.add(btnStop);
		
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(this.tree), this.viewPanel);
		splitPane.setDividerLocation(350);
		this.frame.add(splitPane, BorderLayout.CENTER);
		this.frame.add(buttons, BorderLayout.SOUTH);
		this.frame.setSize(900, 500);
		this.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.frame.setVisible(true);
		
		// Follows the tree and the titles as they change
		new Timer(300, new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				PolyScopeWindow.this.refresh();
			}
		}).start();
	}
	
	private void refresh() {
		PolyScopeProgram.Node lastSelected = null;
		if (this.shownChanges != this.program.changes) {
			this.shownChanges = this.program.changes;
			lastSelected = this.selected;
			this.treeModel.setRoot(this.treeNode(this.program.root));
			for (int row = 0; row < this.tree.getRowCount(); row++) {
				this.tree.expandRow(row);
			}
		}
		// Titles may change at any time; the selection is restored after a rebuild
		Enumeration<?> enumeration = ((DefaultMutableTreeNode) this.treeModel.getRoot()).breadthFirstEnumeration();
		while (enumeration.hasMoreElements()) {
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) enumeration.nextElement();
			this.treeModel.nodeChanged(treeNode);
			if (null != lastSelected && treeNode.getUserObject() == lastSelected) {
				this.tree.setSelectionPath(new TreePath(treeNode.getPath()));
			}
		}
	}
	
	private DefaultMutableTreeNode treeNode(PolyScopeProgram.Node node) {
		DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(node);
		for (Object child : node.getChildren()) {
			treeNode.add(this.treeNode((PolyScopeProgram.Node) child));
		}
		return treeNode;
	}
	
	// closeView on the node left, openView on the node selected
	@SuppressWarnings("unchecked")
	private void select() {
		if (null != this.selected && null != this.selected.contribution) {
			this.selected.contribution.closeView();
		}
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) this.tree.getLastSelectedPathComponent();
		this.selected = (null == treeNode) ? null : (PolyScopeProgram.Node) treeNode.getUserObject();
		this.viewPanel.removeAll();
		if (null != this.selected && null != this.selected.contribution) {
			if (!this.panels.containsKey(this.selected.service)) {
				JPanel panel = new JPanel();
				// buildUI gets a null ContributionProvider here, unlike the real one, which hands
				// the view the selected node's contribution.
				this.program.view(this.selected.service).buildUI(panel, null);
				this.panels.put(this.selected.service, panel);
			}
			this.viewPanel.add(this.panels.get(this.selected.service));
			this.selected.contribution.openView();
		}
		this.viewPanel.revalidate();
		this.viewPanel.repaint();
	}
}
