package com.prinodex.share;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** An ErrorDialog.  If the error is fatal, clicking ok will cause the app to exit. There will also be a link saying
 * 'more...' which when clicked will show a message box with the stack trace.
 * 
 * The constructor needs a message and a throwable.
 */
public class ErrorDialog extends MessageDialog
{
    /** The place where the error occurred */
    private final Throwable locator;

    boolean fatal = false;

    
    /** Show a message dialog, but unlike JOptionPane.showMessageDialog, this one does not need a component.
     * @param topFrame  the top frame, so that the dialog can be centered on it.
     * @param message
     */
    static public void showDialog( final JFrame topFrame, final String message )
    {
        runOnUIThread(new Runnable()
        {

            @Override
            public void run()
            {
                new ErrorDialog( message, new Throwable(), null, false).setVisible(true);
            }   
        });
        
    }
    private static void runOnUIThread(Runnable runnable)
    {
        if ( SwingUtilities.isEventDispatchThread() )
        {
            runnable.run();
        }
        else
        {
            SwingUtilities.invokeLater(runnable);
        }
        
    }
    /** Show a message dialog, but unlike JOptionPane.showMessageDialog, this one does not need a component.
     * @param topFrame the parent frame
     * @param message a message to display
     * @param e An exception with a stack trace that can be examined if the user clicks on more info.
     */
    static public void showDialog( final JFrame topFrame, final String message, final Throwable e )
    {
        runOnUIThread(new Runnable()
        {

            @Override
            public void run()
            {
                new ErrorDialog( message, e == null ? new Throwable() : e, null, false).setVisible(true);
            }   
        });       
    }
    
    
    /** Show a dialog that indicates a fatal error has occurred.
     * @param topFrame the parent frame
     * @param message a message to display
     * @param e An exception with a stack trace that can be examined if the user clicks on more info.
     */
    static public void fatalDialog( final JFrame topFrame, final String message, final Throwable e )
    {
        runOnUIThread(new Runnable()
        {

            @Override
            public void run()
            {
                ErrorDialog ed = new ErrorDialog( message, e , null, true );

                ed.setFatal(true);
                ed.setVisible(true);
            }   
        });
        
    }

    /** Show a dialog that indicates a fatal error has occurred, but that no more info is available.
     * @param topFrame the parent frame
     * @param message a message to display
     */
    static public void fatalDialog( final JFrame topFrame, final String message )
    {
        runOnUIThread(new Runnable()
        {

            @Override
            public void run()
            {
                ErrorDialog ed = new ErrorDialog( message, new Throwable(), null, false );

                ed.setFatal(true);
                ed.setVisible(true);
            }            
        });
    }
    
    /** Show a message dialog, but unlike JOptionPane.showMessageDialog, this one does not need a component.
     * @param topFrame  the top frame, so that the dialog can be centered on it.
     * @param message a message to display
     * @param more  some extra info here.
     */
    static public void showDialog( JFrame topFrame, String message, String more )
    {
        new ErrorDialog( message, null, more, false ).setVisible(true);
    }

    public ErrorDialog( String message, Throwable locator, String moreInfo, boolean fatal )
    {
        super("Error", message );
        if (locator == null) locator = new Throwable();
        this.locator = locator;
        
        JLabel more = new JLabel("more...");
        more.setForeground(Color.blue);
        addMouse(moreInfo, more);
        buttonPanel.add(more);
        
        setFatal(fatal);
        
        System.out.println("Fatal Exit:  " + message);
        locator.printStackTrace();
        
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing( WindowEvent e )
            {
                onClose();
            }
            @Override
            public void windowClosed( WindowEvent e )
            {
                onClose();
            }
        });
        
    }
    
    
    @Override
    public void dispose()
    {
        super.dispose();
        onClose();        
    }

    private void onClose()
    {
        if (fatal)
        {
            System.exit(1);
        }
        
    }

    private void addMouse(String moreInfo, JLabel more)
    {
        final String moreInfo_f = moreInfo;
        more.addMouseListener( new MouseListener()
        {

            @Override
            public void mouseClicked(MouseEvent e)
            {
                new MoreInfoDialog( moreInfo_f, locator ).setVisible(true);
            }

            @Override
            public void mouseEntered(MouseEvent e)
            {
            }

            @Override
            public void mouseExited(MouseEvent e)
            {
            }

            @Override
            public void mousePressed(MouseEvent e)
            {
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
            }
            
        });
    }


    public static void main( String [] args )
    {
        JOptionPane.showMessageDialog( null, 
                "this is a test message");
        
        ErrorDialog.showDialog(null, "Some testing error", "with more info");
    }
    
    class CloseAction implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            onClose();
        }
    }
    
    class MoreInfoDialog extends MessageDialog
    {
        MoreInfoDialog( String more, Throwable locator ) 
        {
            super("More Info", more );
            StringWriter s = new StringWriter();
            locator.printStackTrace( new PrintWriter(s) );
            
            JTextArea stack = new JTextArea();
            stack.setEditable(false);
            stack.setText(s.toString());
            stack.setBackground( getBackground() );
            contentPanel.add(stack, BorderLayout.SOUTH);
            
            updateLayout();
        }        
    }

    public boolean isFatal()
    {
        return fatal;
    }

    public void setFatal(boolean fatal)
    {
        this.fatal = fatal;
        if (fatal)
        {
            setTitle( "Fatal" );
            okButton.setText("Exit" );
        }
        else
        {
            setTitle( "Error" );            
            okButton.setText("Continue" );
        }
    }
    

    
    
    
}
