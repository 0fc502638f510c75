/*
 * Panel showing the summary phrases from the frame's info in a scrollable list under a title, with
 * an add button below. Double-clicking a row or pressing the button passes the selected phrase to
 * every registered PhraseAdditionListener. The button is enabled only while a row is selected.
 */
package com.prinodex.h4j;

import com.prinodex.share.NMButton;
import com.prinodex.share.NMLabel;
import com.prinodex.share.S;
import com.prinodex.share.symbol.Symbol;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PhraseListControl extends JPanel
{
	JList phraseList;
	JButton addButton;
	List<PhraseAdditionListener> listeners = new ArrayList<PhraseAdditionListener>();
	
	public PhraseListControl()
	{
		super();
		setLayout(new BorderLayout());
		
		String[] initialPhrases = H4JFrame.h4jSingleton.getInfo().getSummaryPhrases();
		JLabel title = new NMLabel(Symbol.Phrase_Title);
		title.setAlignmentX(.5f);
		phraseList = new JList(initialPhrases);
		JScrollPane scrollPane = new JScrollPane();
		setBorder(new EmptyBorder(5,5,5,5));		
		addButton = new NMButton(Symbol.Phrase_Add);
		scrollPane.setViewportView(phraseList);
		
		add(title, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
		add(addButton, BorderLayout.SOUTH);
		
		phraseList.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					// A double-click does not check the button's enabled state, so listeners may
					// receive null if nothing is selected.
					if(e.getClickCount() == 2)
					{
						fireActionListeners();
					}
				}				
			});
		
		phraseList.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					configureButton();
				}
			});
		
		addButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					fireActionListeners();
				}			
			});
		
		// Starts disabled, since a new list has no selection.
		configureButton();
	}
	
	private void fireActionListeners()
	{
		String s = (String) phraseList.getSelectedValue();
		for(PhraseAdditionListener l : listeners)
		{
			// Each listener runs in its own try, so one failure is reported and the rest still get
			// the phrase.
			try
			{
				l.phraseAdded(s);
			}
			catch(Exception ex)
			{
				S.nonfatalError(ex.getMessage());
			}
		}
	}
	
	private void configureButton()
	{
		if(phraseList.getSelectedValue() != null)
		{
			addButton.setEnabled(true);			
		}
		else
		{
			addButton.setEnabled(false);
		}
	}

	/**
	 * Duplicates are kept, so a listener added twice is called twice.
	 */
	public boolean add(PhraseAdditionListener e)
	{
		return listeners.add(e);
	}

	public boolean remove(PhraseAdditionListener o)
	{
		return listeners.remove(o);
	}
	
	
}
