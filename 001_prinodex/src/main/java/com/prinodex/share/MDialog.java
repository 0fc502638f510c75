/*
 * Builds a dialog whose controls come from a UI description, fills them from a Key, and on apply
 * validates the controls and writes their values back. defaultPanel creates the controls in _res,
 * reads _key into them if one is set, lays them out in _pane and adds that to the content pane.
 * Events are ignored until setVisible(true) sets _ready; after that, commands go to the base
 * action, "print" goes to print1, and anything still unhandled goes to the action1 hooks that
 * subclasses override.
 */
package com.prinodex.share;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.JPanel;

public class MDialog extends NEMDialogBase
	{
static Logger logger=Logger.getLogger(MDialog.class.getName());
	/**
	 * Static, so one flag is shared by every dialog: apply sets it to the validation result and
	 * cancel clears it.
	 */
	private static boolean				_saved=false;					//	Have we saved data ?
	/**
	 * This class never clears it, so events fired while the controls are still being built are
	 * dropped.
	 */
	public  boolean						_ready;							//	Messing with handleState from action
	public  ControlManager				_res;							//	View controls; see prinodex.ini Fields
	public  JPanel						_pane;
	protected Key						_key;
public static boolean saved()
	{
	return(_saved);
	}
public static boolean saved(boolean save)
	{
	_saved=save;
	return(_saved);
	}
public boolean action1(Object source)	//	Public so unhandled events can be passed on from other components
	{
	return(false);
	}
public boolean action1(String cmd)
	{
	return(false);
	}
public void defaultPanel(String fname)
	{
	defaultPanel(fname,null,null);
	}
public void defaultPanel(String fname, String sect)
	{
	defaultPanel(fname,sect,null);
	}
public void defaultPanel(UIDescription list)
	{
	defaultPanel(list,null);
	}
public Insets getInsets()
	{
	return(Res.Inset0);
	}
public int print1()
	{
	return(0);
	}
public boolean wasDirty()
	{
	return(_key!=null && _key.wasDirty());
	}

public MDialog()								{super(S.getTopFrame());setModal(true);}
public MDialog(Frame owner)						{super(owner);}
public MDialog(Frame owner, boolean modal)		{super(owner,modal);}
public MDialog(Frame owner, String title)		{super(owner,title);}
public MDialog(Frame owner, String title, boolean modal)	{super(owner,title,modal);}
public MDialog(Frame owner, String title, Dialog.ModalityType applicationModal)	{super(owner,title,applicationModal);}

public void setVisible(boolean visible)
	{
	if (visible)
		_ready=true;														//	Start handling actions
	super.setVisible(visible);
	}
public boolean valid()
	{
	if (_res!=null)
		return(_res.valid());
	else
		return(true);
	}
public boolean action(String cmd)
	{
	// The base class sees every command first, and "print" counts as handled even if the base also
	// handled it.
	boolean handled=super.action(cmd);
	if (cmd.equals("print"))
		{print1();handled=true;}

	if (!handled)
		handled=action1(cmd);

	return(handled);
	}
public void cancel()
	{
	_saved=false;
	super.cancel();
	}
public boolean apply()
	{
	try
		{
		// Saving happens only after validation passes; a runtime exception is printed and
		// reported, then rethrown so the caller still sees it.
		_saved=valid();
		if (_saved)
			save();
		return(_saved);
		}
	catch (RuntimeException e)
		{
		e.printStackTrace();
		S.fatal("Runtime Error",e);
		throw(e);
		}
	}
public void save()
	{
	// Both objects are needed because the controls copy their values into the key before the key
	// writes itself out.
	if (_res!=null && _key!=null)
		{
		_res.keyWrite(_key);
		_key.write();					// Write to resources file
		}
	else
		S.nonfatalError("Cannot save 6MWA fields");
	}
public void actionPerformed(ActionEvent e)
	{
	if (_ready)
		{
		String cmd=e.getActionCommand();
		Object source=e.getSource();

		// Both dispatch paths run, so a subclass can receive the same event once by command and
		// once by source.
		if (cmd!=null)
			action(cmd);

		action1(source);
		}
	}
public void defaultPanel(String fname, String sect, Key key)
	{
	logger.finest("ENTERING 'defaultPanel' with file="+fname+"sect="+sect);
	//Note:  fname may be coded to have the dir. prefix of the resource directory
	String resourceName=null;

	// A "$app/" prefix is five characters, so "$app/x.ui" is looked up as "x.ui".
	if (fname.startsWith("$app/"))
		{
		resourceName=S.getResourceLocator(fname.substring(5));
		}
	else
		{
		resourceName=fname;
		}

	UIFile uif=new UIFile(resourceName);

	_pane=new JPanel(new BorderLayout());
	_res=new Res(this,uif.getUIDescription(sect),false);			//	Create controls
	// A null key keeps whichever key was set earlier, so that key is read again.
	if (key!=null && key!=_key)
		_key=key;
	if (_key!=null)
		_res.keyRead(_key);

	_res.layoutAndFocus(_pane);
	_res.center();
	getContentPane().add(_pane,BorderLayout.CENTER);
	}
public boolean ok()
	{
	return(super.ok());
	}
public void defaultPanel(UIDescription list, Key key)
	{
	logger.finest("ENTERING 'defaultPanel(UIDescription,Key)'");
	_pane=new JPanel(new BorderLayout());
	_res=new Res(this,list);			//	Create controls

	if (key!=null && key!=_key)
		_key=key;
	if (_key!=null)
		_res.keyRead(_key);

	_res.layoutAndFocus(_pane);
	_res.center();
	getContentPane().add(_pane,BorderLayout.CENTER);
	}
	}
