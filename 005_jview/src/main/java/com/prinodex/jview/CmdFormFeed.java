/*
 * Handles a form-feed command when writing the PDF. Each write bumps a page counter shared by all
 * instances, shows it on the viewer's label and starts a new page in the shared document;
 * resetPageNum puts the counter back to 1.
 */
package com.prinodex.jview;

import com.prinodex.share.S;
import com.prinodex.share.symbol.Symbol;

import java.util.logging.Level;
import java.util.logging.Logger;

class CmdFormFeed extends Cmd {
   static Logger logger = Logger.getLogger(CmdFormFeed.class.getName());

	   
	byte foo;
	static int _pageNum=1;

	public static int getPageNum() {
		return _pageNum;
	}

	public static void setPageNum(int pageNum) {
		_pageNum = pageNum;
	}
	
	
	public static void resetPageNum(){
		_pageNum = 1;
	}
	
	static void dispPageNum() {
		S.paintNow(JViewMain.jviewInstance._label,
				Symbol.Page_Num.getText() + _pageNum);
	}

	CmdFormFeed(CommandReader reader) {
	}

	void dump(CommandReader reader) {
      if (logger.isLoggable(Level.FINEST)) {
      	logger.finest("ENTERING 'dump'");
      }		
	   S.debug(this + " " + _pageNum);
	}

	void writeToAcrobat() throws Exception {
     if (logger.isLoggable(Level.FINEST)) {
      	logger.finest("ENTERING 'writeToAcrobat'");
      }		
	   // Incrementing first makes the label show the number of the page that newPage begins, so
	   // the first form feed shows 2.
	   ++_pageNum;
	   dispPageNum();
	   JViewMain._doc.newPage();
	}
}
