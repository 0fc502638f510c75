/*
 * Builds a Swing menu bar from a sectioned menu resource. Each section becomes a top-level menu
 * titled by its "Name" field, and its field lines become items, separators or nested sub menus
 * through the recursive jmAdd. A '$' prefix marks text to be fetched as localized text. Each item
 * sends its lowercased action command to the one listener.
 */
package com.prinodex.share;

import java.awt.event.ActionListener;
import java.io.InputStream;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.event.MenuListener;

public class MMenu extends JMenuBar
	{
public static MMenu t;
public boolean removeItem(String action)
	{
	return(S.menuRemoveItem(this,action));
	}
public boolean removeMenu(String action)
	{
	return(S.menuRemoveMenu(this,action));
	}
public MMenu(ActionListener l)	{this(l,"menu.ini");}

public MMenu(ActionListener l, String menu)
	{
	InputStream menuResource=S.getUIResource(menu);
	Key key=new Key(menuResource,menu);
	String txt=null;

	// Publishes this bar through the static t before any menu is built.
	t=this;

	Sect s;
	for (int i=0; (s=key.getSection(i))!=null; i++)
		{
		txt=s.fAnd("Name");
		if (txt.charAt(0)=='$')
			txt=S.ifAnd(txt.substring(1));							//	Retrieve localized text
		JMenu jm=new JMenu(txt); jm.setMnemonic(Sect._and);
		jmAdd(l,jm,s,0,s.length());

		// A section with no items acts as a command itself: its lowercased name, without '$',
		// becomes the action command, and the listener hears menu selection. For example,
		// Name=$Help gives "help".
		if (jm.getItemCount()==0 && l instanceof MenuListener)		//	Empty cmd menu
			{
			txt=s.fAnd("Name").toLowerCase();
			if (txt.charAt(0)=='$')
				txt=txt.substring(1);
			jm.addMenuListener((MenuListener)l);
			jm.setActionCommand(txt);
			}

		add(jm);
		}
	}
/*
	Adds the items of field lines iBeg..iEnd-1 of the section to jm; "Nest." lines open a sub menu
	that ends at the next line equal to the nest name.
*/
private void jmAdd(ActionListener l, JMenu jm, Sect s, int iBeg, int iEnd)
	{
	String txt=null;
	String field;

	for (int i=iBeg; i<iEnd; i++)
		{
		boolean subst;
		String token;

		// A blank field line ends the current range even before iEnd.
		if (S.isBlank(field=s.findFieldLine(i)))
			break;
		else if (subst=(field.charAt(0)=='$'))						//	Get localized menu String
			{
			token=field.substring(1);
			txt=S.ifAnd(token);
			}
		else//	Get Name from local field in sect
			{
			StringTokenizer tokens=new StringTokenizer(field);
			token=tokens.nextToken();
			}

		// Tokens starting with ';' are comment lines, and the Name line only titles the section.
		if (token.charAt(0)==';')
			continue;
		else if (token.equalsIgnoreCase("Name"))
			{}
		else if (token.startsWith("Nest."))
			{
			int j;
			for (j=i+1; j<iEnd && !s.findFieldLine(j).equals(token); j++)
				{}

			if (j>=iEnd)
				S.fatal("Bad nesting: "+token);

			txt=s.fAnd(token);
			if (txt.charAt(0)=='$')
				{
				txt=S.ifAnd(txt.substring(1));
				}

			JMenu jm1=new JMenu(txt);
			jm1.setMnemonic(Sect._and);
			jmAdd(l,jm1,s,i+1,j);
			jm.add(jm1);
			i=j;
			}
		else if (token.equalsIgnoreCase("separator"))
			{jm.addSeparator();}
		else
			{
			if (!subst)
				txt=s.fAnd(token);									//	Get menu String from the section

			String action=token.toLowerCase(Locale.US);
			JMenuItem item;

			// Any action containing ".check" makes a check box item.
			if (action.indexOf(".check")>-1)
				item=new JCheckBoxMenuItem(txt);
			else
				item=new JMenuItem(txt);
			Sect.setAcceleratorMnemonic(item);
			item.setActionCommand(action);
			item.setToolTipText(S.help(action));
			item.addActionListener(l);
			jm.add(item);
			}
		}
	}
	}
