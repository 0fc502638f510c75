package com.prinodex.jview;

import com.prinodex.share.HolterRichTextEditor;
import com.prinodex.share.NMLogger;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

/**
 * Class that contains an editor that can be printed. This is a workaround to get HTML
 * printing set up properly. It doesn't really need, nor should it be displayed.
 */
class PrintHackDialog extends JDialog {
    NMLogger logger = new NMLogger(PrintHackDialog.class);
    JScrollPane scrollPane = new JScrollPane();
    
    public PrintHackDialog() {
        super.addImpl(scrollPane, null, -1);
    }
    
    public void addPrintable(HolterRichTextEditor editor){
        scrollPane.add(editor);
    }
    
    public void prepare(){
        pack();
        setLocation(10000, 10000);
    }
    
  @Override
  public void dispose() {
    logger.debug("disposed");
    super.dispose();
  }
}
