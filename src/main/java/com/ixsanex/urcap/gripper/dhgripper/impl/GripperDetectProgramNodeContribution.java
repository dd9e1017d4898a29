/*
 * Backs a Detect program node in the robot program tree. It stores a chosen gripper index and a
 * detection type (object detected, no object detected, object dropped) in the node's DataModel,
 * and keeps a locked child sequence holding one If child and, optionally, one Else child.
 * Construction locks the children, adds the If child when none exists yet, and loads the stored
 * values. openView and closeView toggle a visible flag that gates every Swing refresh, and
 * isDefined finds the If and Else children, wires their buttons and sets the If title. Device and
 * program events each queue updateUI on the Swing event thread, which refreshes only if it gets
 * the shared read lock at once.
 */
package com.ixsanex.urcap.gripper.dhgripper.impl;

import com.ixsanex.gripper.GripperBusinessLogic.GripperConnectionManager;
import com.ixsanex.gripper.GripperBusinessLogic.GripperLogicControl;
import com.ixsanex.gripper.GripperCommon.CustomUncaughtExceptionHandler;
import com.ixsanex.gripper.GripperCommunicationControl.GripperCommunication;
import com.ixsanex.gripper.GripperProtocol.GripperProtocol;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.program.ProgramAPIProvider;
import com.ur.urcap.api.domain.ProgramAPI;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.program.ProgramModel;
import com.ur.urcap.api.domain.program.nodes.ProgramNodeFactory;
import com.ur.urcap.api.domain.program.nodes.contributable.URCapProgramNode;
import com.ur.urcap.api.domain.program.structure.TreeNode;
import com.ur.urcap.api.domain.program.structure.TreeStructureException;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.domain.undoredo.UndoRedoManager;
import com.ur.urcap.api.domain.undoredo.UndoableChanges;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens to three sources: the connection manager's device list, the global program state, and
 * the notify interface of the selected device's control. Every event that matters ends in
 * updateUI.
 */
public class GripperDetectProgramNodeContribution implements ProgramNodeContribution, GripperConnectionManager.NotifyInterface, GripperLogicControl.NotifyInterface, GripperGlobal.NotifyInterface {
	private static final Logger LOGGER = LoggerFactory.getLogger(GripperDetectProgramNodeContribution.class);
	
	/**
	 * Holds the persisted node settings under SELECTED_TYPE_KEY and SELECTED_INDEX_KEY. The
	 * DEFINED_TYPE key is also written here.
	 */
	private final DataModel dataModel;
	
	/**
	 * Only ever written in this class, with DEFINED_TYPE_DEFAULT: in openView while the program is
	 * stopped, and in updateIsDefined after the selected device reports a communication exception.
	 */
	private static final String DEFINED_TYPE = "DEFINED_TYPE";
	private static final String DEFINED_TYPE_DEFAULT = "";
	
	/**
	 * The three detection types, stored as plain strings and matched with equals in isDefined and
	 * updateSwingType. A stored value that matches none of them selects no radio button and gives
	 * the If child an empty title.
	 */
	protected static final String OBJECT_DETECTED_TYPE = "OBJECT_DETECTED_TYPE";
	protected static final String NO_OBJECT_DETECTED_TYPE = "NO_OBJECT_DETECTED_TYPE";
	protected static final String OBJECT_DROPPED_TYPE = "OBJECT_DROPPED_TYPE";
	
	private static final String SELECTED_TYPE_KEY = "SELECTED_TYPE_KEY";
	protected static final String SELECTED_TYPE_DEFAULT = OBJECT_DETECTED_TYPE;
	public enum ButtonOperate {ADD_ELSE, REMOVE_ELSE}
	protected String selectedType = SELECTED_TYPE_DEFAULT;
	
	private final String SELECTED_INDEX_KEY = "SELECTED_INDEX_KEY";
	/**
	 * -1 means no gripper chosen. Any other value is a zero-based position in GripperGlobal's
	 * device list, while the UI and the title show it plus one.
	 */
	protected static final int SELECTED_INDEX_DEFAULT = -1;
	protected int selectedIndex = SELECTED_INDEX_DEFAULT;
	
	private final GripperDetectProgramNodeView gripperProgramNodeView;
	/**
	 * Stays null until the first visible updateUI, when addListener copies it from the view. The
	 * null check in addListener therefore attaches the widget listeners only once.
	 */
	private GripperDetectProgramNodeViewLayout nodeLayout;
	
	private final ProgramAPIProvider programAPIProvider;
	private final ProgramModel programModel;
	private final ProgramNodeFactory programNodeFactory;
	
	private final UndoRedoManager undoRedomanager;
	
	/**
	 * Cached If and Else child contributions, both filled lazily by isDefined. The Else field is
	 * set back to null once its child is removed, so a later Else child is looked up and wired
	 * afresh.
	 */
	private GripperDetectIfProgramNodeContribution gripperDetectIfProgramNodeContribution;
	protected GripperDetectElseProgramNodeContribution gripperDetectElseProgramNodeContribution;
	
	/**
	 * The device at selectedIndex in the global device list. While it is set, this object is
	 * registered with its control so that device events reach this node.
	 */
	private GripperDevice gripperDevice = null;
	
	/**
	 * True while updateSwingToolbar and updateSwingType change widgets from code. The combo box
	 * listener checks it so that those changes are not taken as a user choice.
	 */
	private boolean filter = false;
	/**
	 * Set by openView and cleared by closeView. updateUI does nothing while it is false, and most
	 * event handlers skip scheduling a refresh.
	 */
	private boolean visible = false;
	
	// Uncaught exceptions
	static {CustomUncaughtExceptionHandler.instance().ActivateUncaughtExceptionHandler();}
	
	/**
	 * Leaves every program-tree field null, so lockChildSequence and addIfProgramNode return at
	 * once. Only the listener registration and the stored values take effect.
	 */
	public GripperDetectProgramNodeContribution(URCapAPI api, DataModel model) {
		// Registration happens before any field is assigned, so a notification arriving during
		// construction still finds visible false and only queues nothing.
		GripperConnectionManager.instance().addNotifyInterface(this);
		GripperGlobal.instance().addNotifyInterface(this);
		
		this.dataModel = model;
		
		this.gripperProgramNodeView = null;
		this.nodeLayout = null;
		this.programAPIProvider = null;
		this.programModel = null;
		this.programNodeFactory = null;
		this.undoRedomanager = null;
		this.gripperDetectIfProgramNodeContribution = null;
		this.gripperDetectElseProgramNodeContribution = null;
		
		// This constructor has no program model, so there is no child sequence to lock and no If
		// child is added.
		this.lockChildSequence();
		
		this.addIfProgramNode();
		
		this.reloadDataModel();
	}
	
	public GripperDetectProgramNodeContribution(ProgramAPIProvider apiProvider, GripperDetectProgramNodeView view, DataModel model) {
		GripperConnectionManager.instance().addNotifyInterface(this);
		GripperGlobal.instance().addNotifyInterface(this);
		
		this.gripperProgramNodeView = view;
		this.nodeLayout = null;
		
		this.dataModel = model;
		
		this.programAPIProvider = apiProvider;
		// The undo manager, program model and node factory all come from the same ProgramAPI.
		// Every later tree change goes through programModel and programNodeFactory.
		this.undoRedomanager = apiProvider.getProgramAPI().getUndoRedoManager();
		this.programModel = apiProvider.getProgramAPI().getProgramModel();
		this.programNodeFactory = apiProvider.getProgramAPI().getProgramModel().getProgramNodeFactory();
		
		// Locks the children first and then adds the If child. This node manages its children
		// itself, through addChild and removeChild.
		this.lockChildSequence();
		
		this.addIfProgramNode();
		
		// Runs last so the fields hold the stored values. A new node gets the defaults:
		// OBJECT_DETECTED_TYPE and index -1.
		this.reloadDataModel();
	}
	
	private void lockChildSequence() {
		if (null == this.programAPIProvider) {
			return;
		}
		ProgramAPI programAPI = this.programAPIProvider.getProgramAPI();
		ProgramModel programModel = programAPI.getProgramModel();
		// The tree node that belongs to this contribution. Its children are the If and Else nodes.
		TreeNode treeNode = programModel.getRootTreeNode(this);
		treeNode.setChildSequenceLocked(true);
	}
	
	// Adds the If child program node to a new node. A loaded node already holds its If child.
	private void addIfProgramNode() {
		// The programModel check covers the constructor without a program API. The second check
		// keeps a loaded node, which already has its If child, from gaining a second one.
		if (null == this.programModel || null != this.getIfProgramNode()) {
			return;
		}
		TreeNode rootTreeNode = this.programModel.getRootTreeNode(this);
		try {
			// A TreeStructureException is only logged, and the node is then left without an If
			// child.
			rootTreeNode.addChild(this.programNodeFactory.createURCapProgramNode(GripperDetectIfProgramNodeServiceSwing.class));
		} catch (TreeStructureException e) {
			LOGGER.error(e.getMessage());
		}
	}
	
	private void addElseProgramNode() {
		TreeNode rootTreeNode = this.programModel.getRootTreeNode(this);
		try {
			// Adds the Else child through the same factory as the If child. A failure is logged
			// and leaves the tree unchanged.
			rootTreeNode.addChild(this.programNodeFactory.createURCapProgramNode(GripperDetectElseProgramNodeServiceSwing.class));
		} catch (TreeStructureException e) {
			LOGGER.error(e.getMessage());
		}
	}
	
	/**
	 * Returns the first child whose program node can be viewed as
	 * GripperDetectIfProgramNodeInterface, cast to its contribution class, or null when no child
	 * matches. Each child is cast to URCapProgramNode.
	 */
	private GripperDetectIfProgramNodeContribution getIfProgramNode() {
		GripperDetectIfProgramNodeContribution programNode = null;
		
		TreeNode rootTreeNode = this.programModel.getRootTreeNode(this);
		if (null != rootTreeNode) {
			Iterator<TreeNode> iterator = rootTreeNode.getChildren().iterator();
			while (iterator.hasNext()) {
				TreeNode treeNode = iterator.next();
				URCapProgramNode urcapProgramNode = (URCapProgramNode)treeNode.getProgramNode();
				if (urcapProgramNode.canGetAs(GripperDetectIfProgramNodeInterface.class)) {
					programNode = (GripperDetectIfProgramNodeContribution) urcapProgramNode.getAs(GripperDetectIfProgramNodeInterface.class);
					break;
				}
			}
		} else {
			LOGGER.error("null != rootTreeNode");
		}
		return programNode;
	}
	
	/**
	 * Same scan as getIfProgramNode, but for the Else interface. isDefined and
	 * addOrRemoveElseProgramNode rely on it to learn whether an Else child exists.
	 */
	private GripperDetectElseProgramNodeContribution getElseProgramNode() {
		GripperDetectElseProgramNodeContribution programNode = null;
		
		TreeNode rootTreeNode = this.programModel.getRootTreeNode(this);
		if (null != rootTreeNode) {
			Iterator<TreeNode> iterator = rootTreeNode.getChildren().iterator();
			while (iterator.hasNext()) {
				TreeNode treeNode = iterator.next();
				URCapProgramNode urcapProgramNode = (URCapProgramNode)treeNode.getProgramNode();
				if (urcapProgramNode.canGetAs(GripperDetectElseProgramNodeInterface.class)) {
					programNode = (GripperDetectElseProgramNodeContribution) urcapProgramNode.getAs(GripperDetectElseProgramNodeInterface.class);
					break;
				}
			}
		} else {
			LOGGER.error("null != rootTreeNode");
		}
		return programNode;
	}
	
	/**
	 * Returns true only when an Else child was found and removed. It returns false when there is
	 * none or when removeChild throws, and callers clear their cached Else field only on true.
	 */
	private boolean removeElseProgramNode() {
		boolean ret = false;
		
		TreeNode rootTreeNode = this.programModel.getRootTreeNode(this);
		if (null != rootTreeNode) {
			TreeNode elseProgramNode = null;
			List<TreeNode> treeNodes = rootTreeNode.getChildren();
			for (TreeNode treeNode : treeNodes) {
				URCapProgramNode urcapProgramNode = (URCapProgramNode)treeNode.getProgramNode();
				if (urcapProgramNode.canGetAs(GripperDetectElseProgramNodeInterface.class)) {
					elseProgramNode = treeNode;
					break;
				}
			}
			
			if (null == elseProgramNode) {
				return ret;
			}
			
			try {
				rootTreeNode.removeChild(elseProgramNode);
				ret = true;
			} catch (TreeStructureException e) {
				LOGGER.error(e.getMessage());
			}
		} else {
			LOGGER.error("null != rootTreeNode");
		}
		
		return ret;
	}
	
	
	// Override method: ProgramNodeContribution
	@Override
	public void openView() {
		// Set before updateUI, since updateUI skips all widget work while visible is false.
		this.visible = true;
		
		// Re-reads the DataModel so the fields match the stored settings before the widgets are
		// rebuilt.
		this.reloadDataModel();
		
		// Writes DEFINED_TYPE only while no program is running.
		if (GripperGlobal.ProgramState.STOPPED == GripperGlobal.instance().getProgramState()) {
			this.dataModel.set(DEFINED_TYPE, DEFINED_TYPE_DEFAULT);
		}
		
		this.updateUI();
	}
	
	@Override
	public void closeView() {
		// With visible now false, updateUI skips its lock and widget work.
		this.visible = false;
		
		this.updateUI();
	}
	
	@Override
	public String getTitle() {
		// Example: a selectedIndex of 0 gives "(1)" after the translated prefix and "Detect"; with
		// no selection the title ends in "(-1)".
		int displayIndex = GripperDetectProgramNodeContribution.SELECTED_INDEX_DEFAULT;
		if (GripperDetectProgramNodeContribution.SELECTED_INDEX_DEFAULT != this.selectedIndex) {
			displayIndex = this.selectedIndex + 1;
		}
		
		return GripperGlobal.modelTanslatedPrefix() + " " + LanguageResource.instance().getTranslatedByKey("Detect") + " (" + displayIndex + ")";
	}
	
	@Override
	public boolean isDefined() {
		// Also does setup work on each call: it caches and wires the children, then refreshes the
		// If title and button label. The node counts as defined only when an index is chosen and
		// lies inside the current device list. Example: with 2 devices, index 1 is defined and
		// index 2 is not.
		boolean ret = false;
		
		if (null == this.gripperDetectElseProgramNodeContribution) {
			this.gripperDetectElseProgramNodeContribution = this.getElseProgramNode();
			if (null != this.gripperDetectElseProgramNodeContribution) {
				// The Else child's remove button deletes that child inside recordChanges, so the
				// removal is one undo step. The visible check means only a displayed Else node
				// reacts.
				this.gripperDetectElseProgramNodeContribution.nodeLayout.btnRemove.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						if (null != GripperDetectProgramNodeContribution.this.gripperDetectElseProgramNodeContribution && GripperDetectProgramNodeContribution.this.gripperDetectElseProgramNodeContribution.visible) {
							if (null != GripperDetectProgramNodeContribution.this.undoRedomanager) {
								GripperDetectProgramNodeContribution.this.undoRedomanager.recordChanges(new UndoableChanges() {
									public void executeChanges() {
										
										if(GripperDetectProgramNodeContribution.this.removeElseProgramNode()) {
											GripperDetectProgramNodeContribution.this.gripperDetectElseProgramNodeContribution = null;
										}
									}
								});
							} else {
								if(GripperDetectProgramNodeContribution.this.removeElseProgramNode()) {
									GripperDetectProgramNodeContribution.this.gripperDetectElseProgramNodeContribution = null;
								}
							}
						}
					}
				});
			}
		}
		if (null == this.gripperDetectIfProgramNodeContribution) {
			this.gripperDetectIfProgramNodeContribution = this.getIfProgramNode();
			if (null != this.gripperDetectIfProgramNodeContribution) {
				// The If child's button toggles the Else child. The toggle is wrapped in
				// recordChanges when an undo manager exists.
				this.gripperDetectIfProgramNodeContribution.nodeLayout.btnAddOrRemove.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						if (GripperDetectProgramNodeContribution.this.gripperDetectIfProgramNodeContribution.visible) {
							if (null != GripperDetectProgramNodeContribution.this.undoRedomanager) {
								GripperDetectProgramNodeContribution.this.undoRedomanager.recordChanges(new UndoableChanges() {
									public void executeChanges() {
										GripperDetectProgramNodeContribution.this.addOrRemoveElseProgramNode();
									}
								});
							} else {
								GripperDetectProgramNodeContribution.this.addOrRemoveElseProgramNode();
							}
						}
					}
				});
			}
		}
		// The If title follows selectedType. The button label follows whether an Else child
		// currently exists: "Remove" if it does, "Add Else" if not.
		if (null != this.gripperDetectIfProgramNodeContribution) {
			String title = new String();
			if (this.selectedType.equals(GripperDetectProgramNodeContribution.OBJECT_DETECTED_TYPE)) {
				title = LanguageResource.instance().getTranslatedByKey("If object detected") + "    ";
			} else if (this.selectedType.equals(GripperDetectProgramNodeContribution.NO_OBJECT_DETECTED_TYPE)) {
				title = LanguageResource.instance().getTranslatedByKey("If no object detected");
			} else if (this.selectedType.equals(GripperDetectProgramNodeContribution.OBJECT_DROPPED_TYPE)) {
				title = LanguageResource.instance().getTranslatedByKey("If object dropped");
			}
			
			this.gripperDetectIfProgramNodeContribution.setProgramNodeTitle(title);
			
			// Looked up in the tree rather than read from the cached field, so the label follows
			// the real children, for instance after an undo.
			GripperDetectElseProgramNodeContribution programNodeContribution = this.getElseProgramNode();
			if (null != programNodeContribution) {
				this.gripperDetectIfProgramNodeContribution.nodeLayout.btnAddOrRemove.setText(LanguageResource.instance().getTranslatedByKey("Remove"));
			} else {
				this.gripperDetectIfProgramNodeContribution.nodeLayout.btnAddOrRemove.setText(LanguageResource.instance().getTranslatedByKey("Add Else"));
			}
		}
		// The index is checked against the live device list, so removing a device can make a
		// stored node undefined.
		if (GripperDetectProgramNodeContribution.SELECTED_INDEX_DEFAULT != this.selectedIndex) {
			List<GripperDevice> list = GripperGlobal.instance().getUnmodifiableListAllDevice();
			if (this.selectedIndex < list.size()) {
				ret = true;
			}
		}
		
		return ret;
	}
	
	@Override
	public void generateScript(ScriptWriter writer) {
		// 如果gripperDetectIfProgramNodeContribution.gripperDetectProgramNodeContribution字段未设置，则获取不到gripperDetectProgramNodeContribution对象。
		this.gripperDetectIfProgramNodeContribution.gripperDetectProgramNodeContribution = this;
		// This node writes no script of its own; the If and Else children produce the runtime
		// code.
		writer.writeChildren();
	}
	
	private final void reloadDataModel() {
		// When a key is absent, the defaults come back: OBJECT_DETECTED_TYPE and -1.
		this.selectedType = this.dataModel.get(GripperDetectProgramNodeContribution.SELECTED_TYPE_KEY, GripperDetectProgramNodeContribution.SELECTED_TYPE_DEFAULT);
		this.selectedIndex = this.dataModel.get(this.SELECTED_INDEX_KEY, GripperDetectProgramNodeContribution.SELECTED_INDEX_DEFAULT);
	}
	
	/**
	 * Wraps save in recordChanges so one user choice becomes one undo step. The device is checked
	 * again inside, because the change runs later through the manager.
	 */
	private final void saveAction() {
		if (null == this.gripperDevice) {
			LOGGER.error("null == gripperDevice");
			return;
		}
		
		if (null != this.undoRedomanager) {
			this.undoRedomanager.recordChanges(new UndoableChanges() {
				public void executeChanges() {
					if (null != GripperDetectProgramNodeContribution.this.gripperDevice) {
						GripperDetectProgramNodeContribution.this.save();
					}
				}
			});
			
		} else {
			if (null != this.gripperDevice) {
				this.save();
			}
		}
	}
	
	/**
	 * Writes both settings only when a device is resolved. Otherwise the new field values stay
	 * unsaved until a later save.
	 */
	private final void save() {
		if (null == this.gripperDevice) {
			LOGGER.error("null == gripperDevice");
			return;
		}
		
		this.dataModel.set(GripperDetectProgramNodeContribution.SELECTED_TYPE_KEY, this.selectedType);
		this.dataModel.set(this.SELECTED_INDEX_KEY, this.selectedIndex);
	}
	
	private final void updateUI() {
		// Everything below runs only while the view is shown.
		if (this.visible) {
			
			// Uncaught exceptions
			CustomUncaughtExceptionHandler.instance().ActivateUncaughtExceptionHandler();
			
			try {
				// Synchronizes on the lock object and also takes its read lock. tryLock with zero
				// wait fails at once while another thread holds the write lock, and this refresh
				// is then skipped, not retried.
				synchronized (GripperGlobal.instance().reentrantReadWriteLock) {
					boolean flag = GripperGlobal.instance().reentrantReadWriteLock.readLock().tryLock(0, TimeUnit.MILLISECONDS);
					if (flag) {
						// Listeners and widget refresh exist only for the Swing UI style.
						if (GripperPluginInfomation.UICodeStyle.SWING == GripperPluginScriptGenerator.uiCodeStyle) {
							// Initialize Swing Listener
							this.addListener();
							
							this.updateSwingUI();
						}
						// Released only on the path where tryLock succeeded.
						GripperGlobal.instance().reentrantReadWriteLock.readLock().unlock();
					}
				}
				
			} catch (InterruptedException e) {
				LOGGER.warn(e.getMessage());
			}
		}
	}
	
	private final void addListener() {
		// Runs once: the first call copies the layout from the view and attaches all listeners.
		if (null == this.nodeLayout) {
			this.nodeLayout = this.gripperProgramNodeView.gripperProgramNodeViewLayout;
			
			this.nodeLayout.comboBoxIndex.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent event) {
					// Reacts only to a newly selected item, while visible and outside filtered
					// updates. It adopts the combo position as the index, resolves the device,
					// saves, and refreshes.
					if ((event.getStateChange() == ItemEvent.SELECTED) && GripperDetectProgramNodeContribution.this.visible) {
						if (!GripperDetectProgramNodeContribution.this.filter) {
							// The combo items are inserted in device-list order, so the combo
							// position is also the device-list index.
							GripperDetectProgramNodeContribution.this.selectedIndex = GripperDetectProgramNodeContribution.this.nodeLayout.comboBoxIndex.getSelectedIndex();
							
							GripperDetectProgramNodeContribution.this.updateGripperDevice();
							
							GripperDetectProgramNodeContribution.this.saveAction();
							
							GripperDetectProgramNodeContribution.this.updateUI();
						}
						
					}
				}
			});
			
			// Each radio button sets its own type, saves it, and refreshes the buttons so only
			// that one shows selected.
			this.nodeLayout.rdbtnDetected.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (GripperDetectProgramNodeContribution.this.visible) {
						GripperDetectProgramNodeContribution.this.selectedType = GripperDetectProgramNodeContribution.OBJECT_DETECTED_TYPE;
						
						GripperDetectProgramNodeContribution.this.saveAction();
						
						GripperDetectProgramNodeContribution.this.updateUI();
					}
				}
			});
				
				this.nodeLayout.rdbtnNotDetected.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						if (GripperDetectProgramNodeContribution.this.visible) {
						
							GripperDetectProgramNodeContribution.this.selectedType = GripperDetectProgramNodeContribution.NO_OBJECT_DETECTED_TYPE;
							
							GripperDetectProgramNodeContribution.this.saveAction();
							GripperDetectProgramNodeContribution.this.updateUI();
						}
					}
				});
				
				// Models in DH3Series have no dropped option, so rdbtnDropped gets no listener
				// there.
				if (GripperProtocol.ModelSeries.DH3Series != GripperPluginInfomation.modelSeries) {
					this.nodeLayout.rdbtnDropped.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							if (GripperDetectProgramNodeContribution.this.visible) {
								GripperDetectProgramNodeContribution.this.selectedType = GripperDetectProgramNodeContribution.OBJECT_DROPPED_TYPE;
								
								GripperDetectProgramNodeContribution.this.saveAction();
								
								GripperDetectProgramNodeContribution.this.updateUI();
							}
						}
					});
				}
		}
	}
	
	private void addOrRemoveElseProgramNode() {
		// Chooses add or remove from the cached field, not from the tree. After adding, the new
		// child is looked up so its remove button can be wired to the same removal logic.
		if (null == this.gripperDetectElseProgramNodeContribution) {
			this.addElseProgramNode();
			this.gripperDetectElseProgramNodeContribution = this.getElseProgramNode();
			if (null != this.gripperDetectElseProgramNodeContribution) {
				this.gripperDetectElseProgramNodeContribution.nodeLayout.btnRemove.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						if (null != GripperDetectProgramNodeContribution.this.gripperDetectElseProgramNodeContribution && GripperDetectProgramNodeContribution.this.gripperDetectElseProgramNodeContribution.visible) {
							if (null != GripperDetectProgramNodeContribution.this.undoRedomanager) {
								GripperDetectProgramNodeContribution.this.undoRedomanager.recordChanges(new UndoableChanges() {
									public void executeChanges() {
										if(GripperDetectProgramNodeContribution.this.removeElseProgramNode()) {
											GripperDetectProgramNodeContribution.this.gripperDetectElseProgramNodeContribution = null;
										}
									}
								});
							} else {
								if(GripperDetectProgramNodeContribution.this.removeElseProgramNode()) {
									GripperDetectProgramNodeContribution.this.gripperDetectElseProgramNodeContribution = null;
								}
							}
						}
					}
				});
			}
		} else {
			// The cache is cleared only when a child was actually removed.
			if(this.removeElseProgramNode()) {
				this.gripperDetectElseProgramNodeContribution = null;
			}
		}
	}
	
	private final void updateSwingUI() {
		// Re-resolving the device on each refresh picks up a control created or destroyed since
		// the last call.
		if (GripperDetectProgramNodeContribution.SELECTED_INDEX_DEFAULT != this.selectedIndex) {
			this.updateGripperDevice();
		}
		
		this.updateSwingToolbar();
		this.updateSwingType();
		
		if (null != this.nodeLayout) {this.nodeLayout.updateUI();}
	}
	
	/**
	 * First unregisters from the old device's control and forgets it, then takes
	 * list.get(selectedIndex) when the index is in range and registers with its control. Example:
	 * with 3 devices, index 3 leaves the device null and logs an error; an empty list leaves it
	 * null without a log.
	 */
	private final void updateGripperDevice() {
		if (null != this.gripperDevice) {
			if (null != this.gripperDevice.gripperAbstractControl) {
				this.gripperDevice.gripperAbstractControl.removeNotifyInterface(this);
			}
			this.gripperDevice = null;
		}
		
		List<GripperDevice> list = GripperGlobal.instance().getUnmodifiableListAllDevice();
		if (0 != list.size()) {
			if (this.selectedIndex >= 0 && this.selectedIndex < list.size()) {
				this.gripperDevice = list.get(this.selectedIndex);
			}
			
			if(null == this.gripperDevice) {
				LOGGER.error("null == gripperDevice");
			} else {
				GripperLogicControl gripperAbstractControl = this.gripperDevice.gripperAbstractControl;
				if (null != gripperAbstractControl) {
					gripperAbstractControl.addNotifyInterface(this);
				}
			}
		}
	}
	
	private final void updateSwingToolbar() {
		// Marks these combo changes as coming from code, so the item listener ignores
		// removeAllItems and setSelectedIndex.
		this.filter = true;
		
		// update Index
		if (!this.nodeLayout.comboBoxIndex.isPopupVisible()) {
			if (this.nodeLayout.comboBoxIndex.getItemCount() > 0) {
				this.nodeLayout.comboBoxIndex.removeAllItems();
			}
			
			// Stays disabled when the device list is empty.
			this.nodeLayout.comboBoxIndex.setEnabled(false);
			
			List<GripperDevice> list = GripperGlobal.instance().getUnmodifiableListAllDevice();
			if (0 != list.size()) {
				for (int iter = 0; iter < list.size(); ++iter) {
					// Example: 3 devices give the items "1", "2", "3" at positions 0, 1 and 2.
					this.nodeLayout.comboBoxIndex.insertItemAt(String.valueOf(iter + 1), iter);
				}
				
				if (this.selectedIndex >= 0 && this.selectedIndex < list.size()) {
					this.nodeLayout.comboBoxIndex.setSelectedIndex(this.selectedIndex);
				} else {
					// An index of -1 leaves the JComboBox with no selection.
					this.nodeLayout.comboBoxIndex.setSelectedIndex(GripperDetectProgramNodeContribution.SELECTED_INDEX_DEFAULT);
				}
				
				this.nodeLayout.comboBoxIndex.setEnabled(true);
			}
		}
		
		this.filter = false;
		
		// Applied after the rebuild, so a running program always leaves the combo disabled.
		if (GripperGlobal.ProgramState.RUNNING == GripperGlobal.instance().getProgramState()) {
			this.nodeLayout.comboBoxIndex.setEnabled(false);
		}
	}
	
	private final void updateSwingType() {
		// Clears and enables every button, then selects the one matching selectedType. With a
		// DH3Series model and a stored dropped type, no button ends up selected.
		this.filter = true;
		
		this.nodeLayout.rdbtnDetected.setEnabled(true);
		this.nodeLayout.rdbtnDetected.setSelected(false);
		
		this.nodeLayout.rdbtnNotDetected.setEnabled(true);
		this.nodeLayout.rdbtnNotDetected.setSelected(false);
		
		if (GripperProtocol.ModelSeries.DH3Series != GripperPluginInfomation.modelSeries){
			this.nodeLayout.rdbtnDropped.setEnabled(true);
			this.nodeLayout.rdbtnDropped.setSelected(false);
		}
		
		// selected
		if (this.selectedType.equals(GripperDetectProgramNodeContribution.OBJECT_DETECTED_TYPE)) {
			this.nodeLayout.rdbtnDetected.setSelected(true);
		} else if (this.selectedType.equals(GripperDetectProgramNodeContribution.NO_OBJECT_DETECTED_TYPE)) {
			this.nodeLayout.rdbtnNotDetected.setSelected(true);
		} else if (this.selectedType.equals(GripperDetectProgramNodeContribution.OBJECT_DROPPED_TYPE)) {
			if (GripperProtocol.ModelSeries.DH3Series != GripperPluginInfomation.modelSeries){
				this.nodeLayout.rdbtnDropped.setSelected(true);
			}
		}
		
		if (null != this.gripperDevice && null != this.gripperDevice.gripperAbstractControl) {
			this.nodeLayout.rdbtnDetected.setEnabled(true);
			
			this.nodeLayout.rdbtnNotDetected.setEnabled(true);
			
			if (GripperProtocol.ModelSeries.DH3Series != GripperPluginInfomation.modelSeries){
				this.nodeLayout.rdbtnDropped.setEnabled(true);
			}
		}
		// Comes last, so a running program disables the type buttons whatever the earlier steps
		// set.
		if (GripperGlobal.ProgramState.RUNNING == GripperGlobal.instance().getProgramState()) {
			nodeLayout.rdbtnDetected.setEnabled(false);
			nodeLayout.rdbtnNotDetected.setEnabled(false);
			
			if (GripperProtocol.ModelSeries.DH3Series != GripperPluginInfomation.modelSeries){
				nodeLayout.rdbtnDropped.setEnabled(false);
			}
		}
		
		this.filter = false;
	}
	
	private final void updateIsDefined() {
		// Queued on the Swing event thread. The DEFINED_TYPE write is recorded as an undoable
		// change when an undo manager exists.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// Uncaught exceptions
				CustomUncaughtExceptionHandler.instance().ActivateUncaughtExceptionHandler();
				
				if (null != GripperDetectProgramNodeContribution.this.undoRedomanager) {
					GripperDetectProgramNodeContribution.this.undoRedomanager.recordChanges(new UndoableChanges() {
						public void executeChanges() {
							GripperDetectProgramNodeContribution.this.dataModel.set(DEFINED_TYPE, DEFINED_TYPE_DEFAULT);
						}
					});
				} else {
					GripperDetectProgramNodeContribution.this.dataModel.set(DEFINED_TYPE, DEFINED_TYPE_DEFAULT);
				}
			}
		});
	}
	
	@Override
	public void onScanStatusChanged(GripperConnectionManager.ScanStatus status) {
	}

	@Override
    public void onListAllDeviceChanged() {
		// invokeLater runs the refresh on the Swing event thread, whatever thread reports the
		// change.
		if(visible) {
			EventQueue.invokeLater(new Runnable() {
                public void run() {
                	// Uncaught exceptions
                	CustomUncaughtExceptionHandler.instance().ActivateUncaughtExceptionHandler();
                	
                	GripperDetectProgramNodeContribution.this.updateUI();
                }
            });
		}
	}

	@Override
    public void onCommunicationStatusChanged(GripperLogicControl sender, GripperCommunication.CommunicationStatus status) {
		if(visible) {
			EventQueue.invokeLater(new Runnable() {
                public void run() {
                	// Uncaught exceptions
					CustomUncaughtExceptionHandler.instance().ActivateUncaughtExceptionHandler();
					
					GripperDetectProgramNodeContribution.this.updateUI();
				}
            });
        }
		
		// Reacts only when the sender is the selected device's own control and it reports an
		// exception, and it does so whether or not the view is shown.
		if (null != this.gripperDevice && null != this.gripperDevice.gripperAbstractControl && this.gripperDevice.gripperAbstractControl == sender && sender.occurException()) {
        	this.updateIsDefined();
        }
    }
	
	@Override
    public void onGripperMoveStatusChanged(GripperLogicControl sender, GripperLogicControl.GripperStatus status) {
		if(visible) {
			EventQueue.invokeLater(new Runnable() {
                public void run() {
                	// Uncaught exceptions
                	CustomUncaughtExceptionHandler.instance().ActivateUncaughtExceptionHandler();
                	
                	GripperDetectProgramNodeContribution.this.updateUI();
                }
            });
		}  
    }

	@Override
    public void onGripperRotateStatusChanged(GripperLogicControl sender, GripperLogicControl.RotateStatus status) {
    }

	@Override
    public void onGripperTurnStatusChanged(GripperLogicControl sender, GripperLogicControl.GripperStatus status) {
		if (visible) {
			EventQueue.invokeLater(new Runnable() {
                public void run() {
                	// Uncaught exceptions
                	CustomUncaughtExceptionHandler.instance().ActivateUncaughtExceptionHandler();
                	
                	GripperDetectProgramNodeContribution.this.updateUI();
                }
            });
		}
    }

	@Override
    public void onPositionChanged(GripperLogicControl sender, float position) {
		if (visible) {
			EventQueue.invokeLater(new Runnable() {
                public void run() {
                	// Uncaught exceptions
                	CustomUncaughtExceptionHandler.instance().ActivateUncaughtExceptionHandler();
                	
                	GripperDetectProgramNodeContribution.this.updateUI();
                }
            });
		}
    }

	@Override
    public void onRotateChanged(GripperLogicControl sender, int rotate) {}

	@Override
    public void onRotateForceChanged(GripperLogicControl sender, int rotateForce) {}

	@Override
    public void onRotateSpeedChanged(GripperLogicControl sender, int rotateSpeed) {}

	@Override
    public void onForceChanged(GripperLogicControl sender, int force) {
		// Unlike the other handlers, this one queues a refresh without checking visible. updateUI
		// still returns at once while the view is hidden.
		EventQueue.invokeLater(new Runnable() {
            public void run() {
            	// Uncaught exceptions
            	CustomUncaughtExceptionHandler.instance().ActivateUncaughtExceptionHandler();
            	
            	GripperDetectProgramNodeContribution.this.updateUI();
			}
        });
    }

	@Override
    public void onSpeedChanged(GripperLogicControl sender, int speed) {
		if (visible) {
			EventQueue.invokeLater(new Runnable() {
                public void run() {
                	// Uncaught exceptions
                	CustomUncaughtExceptionHandler.instance().ActivateUncaughtExceptionHandler();
                	
                	GripperDetectProgramNodeContribution.this.updateUI();
                }
            });
		}
    }

	@Override
    public void onAngleChanged(GripperLogicControl sender, int angle) {
		if (visible) {
			EventQueue.invokeLater(new Runnable() {
                public void run() {
                	// Uncaught exceptions
                	CustomUncaughtExceptionHandler.instance().ActivateUncaughtExceptionHandler();
                	
                	GripperDetectProgramNodeContribution.this.updateUI();
                }
            });
		}
    }



	@Override
    public void onGripperAbstractControlCreate(GripperLogicControl sender) {
		if (visible) {
			EventQueue.invokeLater(new Runnable() {
                public void run() {
                	// Uncaught exceptions
                	CustomUncaughtExceptionHandler.instance().ActivateUncaughtExceptionHandler();
                	
                	GripperDetectProgramNodeContribution.this.updateUI();
                }
            });
		}
    }

	@Override
    public void onGripperAbstractControlDestroy(GripperLogicControl sender) {
		if (visible) {
			EventQueue.invokeLater(new Runnable() {
                public void run() {
                	// Uncaught exceptions
                	CustomUncaughtExceptionHandler.instance().ActivateUncaughtExceptionHandler();
                	
                	GripperDetectProgramNodeContribution.this.updateUI();
                }
            });
		}  
    }

	@Override
    public void onProgramStateChanged(GripperGlobal.ProgramState state){
		if (visible) {
			EventQueue.invokeLater(new Runnable() {
                public void run() {
                	// Uncaught exceptions
                	CustomUncaughtExceptionHandler.instance().ActivateUncaughtExceptionHandler();
                	
                	GripperDetectProgramNodeContribution.this.updateUI();
                }
            });
		}
    }

	@Override
    public void onProgramStartup(){
		if (visible) {
			EventQueue.invokeLater(new Runnable() {
                public void run() {
                    // Uncaught exceptions
                    CustomUncaughtExceptionHandler.instance().ActivateUncaughtExceptionHandler();
                    
                    GripperDetectProgramNodeContribution.this.updateUI();
                }
            });
		}
    }
	
}
