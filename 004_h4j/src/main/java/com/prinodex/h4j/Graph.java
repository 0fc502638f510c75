/*
 * Abstract Swing panel that draws into an off-screen indexed-colour image and leaves the actual
 * drawing to subclasses through paintImpl. Each paint sizes or rebuilds that buffer, runs the
 * paintResize and paintInit hooks, applies the background on a full redraw, and then calls
 * paintImpl with the buffer's graphics. Mouse listeners store press and drag positions in fields
 * and then call overridable hooks; a drag also serves as the selection reported to listeners.
 * Static fields shared by every instance, together with the Cont thread, drive an auto-scan that
 * sends page-down keys to a single panel. The _busy flag blocks input and extra repaints while a
 * paint is running.
 */
package com.prinodex.h4j;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.Off;
import com.prinodex.share.S;
import com.prinodex.share.symbol.Symbol;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;

// JFC class heirarchy: Object ->
//                      Component ->
//                      Container ->
//                      JComponent ->  JPanel
//
abstract public class Graph extends JPanel implements SelectionSource {

    protected boolean skipPaintingHack = false; // when set, only the plain panel is painted

    /**
     * Solidx is built from the "Stroke" debug setting when one is present and is null otherwise,
     * so callers must check it before use.
     */
    final static BasicStroke
        Dot   = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {1}, 0),
        Dash  = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {5}, 0),
        Solid = new BasicStroke(),
        Solidx;

    final static String
        AutoMsg   = Symbol.Scan_Message.getText(),
        AutoDelay = Symbol.Scan_Delay.getText();

    static {
            String fld; if ((fld = Ini.iniSingleton.debugS("Stroke")) != null) {
                Solidx = new BasicStroke((float)S.atod(fld));
            }
            else {
                Solidx = null;
            }
        }

    /**
     * These scan fields are static, so only one panel across all graphs can auto-scan at a time.
     */
    private static int _jpgCnt, _autoDelay = 0;
    private static boolean _auto, _wasAuto, _jpg;
    private static JButton _scanButton;
    private static Graph   _scanPanel;
    private static Color   _scanBackground;

    /**
     * These values are read once, when the graph is constructed, and are not refreshed afterwards.
     */
    final protected boolean _hasOxiData  = Oxi.instance.hasData();
    final protected boolean _hasAnnoData = Ann.data();
    final protected int _nChans          = DC.t.nChans();
    final protected int _nChansSt        = DC.t.nChansSt();

    final protected Mdi _parent;
    final protected Br  _br;

    Off _beg = new Off(Off._cur);

    /**
     * _old counts pending full redraws. While it is above zero, paint applies the background and
     * resets the mouse and drag positions.
     */
    protected int _old, _moveX, _moveY;
    protected boolean _first, _busy, _ready, _mouseShift, _mouseCtrl;

    protected Graphics2D      _g0, _graphics;
    protected BufferedImage   _bi;
    protected int             _windowWidth, _windowHeight;
    protected int             // mouse location and drag offsets:
        _mouseX, _mouseY,
        _dragX,  _dragY,   _dragX1,  _dragX2,   _dragY1,  _dragY2,
        // mouse move within window:
        _mmoveX, _mmoveY;

    protected MouseEvent _me;
    protected Rectangle  _clip;

    GraphSpecification graphSpec = null;
    
    /**
     * Keeps the spec for getGraphSpec; the other constructor does the listener setup.
     */
    Graph(Mdi parent, GraphSpecification spec) {
    	this(parent);
    	graphSpec = spec;
    }

    static boolean          auto      () { return _auto; }
    public BufferedImage           getBufferedImage(){return _bi;}
    static boolean          wasAuto   () { return _wasAuto; }
    static void             wasAutoClr() { _wasAuto = false; }
    static boolean          jpg       () { return _jpg; }
    static boolean          jpg       (boolean v) { _jpg = v; return _jpg; }

    abstract void paintImpl(Graphics2D g);

    /**
     * Auto-scan moves forward by simulating a page-down key through the key hook.
     */
    void        autoKey       () { key(KeyEvent.VK_PAGE_DOWN, 0); }
    BufferedImage      bi            () { return _bi;            }
    boolean     busy          () { return _busy;          }
    Off         beg           () { return _beg;           }
    void        drawImage     () { _g0.drawImage(_bi, 0, 0, this); }
    boolean     expand        () { return _parent.expand(); }
    boolean     first         () { return _first;         }
    int         h             () { return _windowHeight;       }
    void        key           (int code, int modifiers) {  }
    boolean     more          () { return true;   }
    boolean     old           () { return _old > 0; }
    /**
     * A drag exists only once the drag point differs from the press point, so a plain click never
     * counts as a selection.
     */
    boolean     isDragX       () { return _dragX != _mouseX; }
    boolean     isDragY       () { return _dragY != _mouseY; }
    boolean     isDrag        () { return isDragX() || isDragY(); }
    boolean     isReady       () { return _parent.isReady(); }
    /**
     * Collapses the drag onto the press point so that isDrag turns false, then notifies listeners
     * that the selection is gone.
     */
    void        dragOff       () { 
    	_dragX  = _mouseX;
    	_dragY  = _mouseY;
    	fireSelectionChanged();
    }
    boolean     mouseDbl      () { return mouseL() && _me.getClickCount() > 1; }
    boolean     mouseL        () { return mouseL(_me); }
    boolean     mouseR        () { return mouseR(_me); }
    static boolean mouseL     (MouseEvent e) { 
    	return e != null && (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0; 
    }
    static boolean mouseR     (MouseEvent e) { 
    	return e != null && (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0; 
    }
    void        mousePress    () {}
    void        mouseRel      () {}
    void        mouseDrag     () {}
    void        mouseMove     () {}
    boolean     mouseShiftCtrl() { return _mouseCtrl || _mouseShift; }
    int         moveX         () { return _moveX; }
    int         moveY         () { return _moveY; }
    /**
     * Setting 2 still gives a single full redraw, because paint lowers _old to at most 1 before it
     * uses it.
     */
    void        setOld        () { _old = 2; setDirty(); }
    void        setOld        (int v) { _old = v; }
    int         w             () { return _windowWidth; }
    void        paintInit     () {}
    void        paintResize   () {}

    Mdi   parent() { return _parent;  }
    void        setReady   () { _ready    = true; }
    void        setExpand  () {}

    /**
     * Converts a percentage into pixels, for example 25 percent of an 800-pixel width gives 200.
     */
    int    xPct        (int pct) { return pct * _windowWidth  / 100;  }
    int    yPct        (int pct) { return pct * _windowHeight / 100;  }
    int    xPct        (double pct) { return (int)(pct * _windowWidth  / 100);  }
    int    yPct        (double pct) { return (int)(pct * _windowHeight / 100);  }
    /**
     * Returns 30 percent of the font height, for example a height of 20 gives 6.
     */
    int    th2         (Graphics g) { return g.getFontMetrics().getHeight() * 3 / 10; }

    void        shutdown()      { }
    void sync() {}

    void clearAll() { _graphics.clearRect(0, 0, _windowWidth, _windowHeight); }

    void drawString(String buf, int x, int y) { _graphics.drawString(buf, x, y); }

    void setColor(Color v) { _graphics.setColor(v); }
    void setFnt  (Font  v) { _graphics.setFont(v);  }

    /**
     * Constructing any graph resets the shared scan state, which stops any scan that is running.
     */
    Graph(Mdi parent) {
        _parent = parent;
        _br     = (parent != null) ? parent.barx() : null;
        _auto   = false;
        _scanPanel = null; _scanButton = null;

        addMouseListener(new MouseListener() {
            @Override
			public void mouseClicked (MouseEvent e) { }
            @Override
			public void mouseEntered (MouseEvent e) { }
            @Override
			public void mouseExited  (MouseEvent e) { }

            @Override
			public void mousePressed(MouseEvent e) {
                // Any press stops auto-scan. setAuto(false) records whether a scan was active in
                // _wasAuto, so a press that interrupts a scan is accepted even while the panel is
                // busy.
                _mouseCtrl = _mouseShift = false; setAuto(false);
                if (e == null || _busy && !_wasAuto) return;

                if (mouseL(e)) {
                    Point p = e.getPoint();
                    _me = e;
                    _mouseX = _dragX = p.x;
                    _mouseY = _dragY = p.y;

                    _mouseShift = e.isShiftDown();
                    _mouseCtrl  = e.isControlDown();

                    mousePress();
                }
            }
            @Override
			public void mouseReleased(MouseEvent e) {
                if (e == null || _busy) return;

                requestFocus();
                if (mouseL(e)) {
                    mouseRel();
                }
                else if (mouseR(e)) {
                    // A right button release goes to Root instead of to this panel's hooks.
                    Root.mouseRight();
                }
            }
        });
        addMouseMotionListener(new MouseMotionListener() {
            @Override
			public void mouseDragged(MouseEvent e) {
                if (_busy || e == null) return;

                if (mouseL(e)) {
                    Point p  = e.getPoint();
                    _me       = e;
                    _dragX   = p.x;
                    _dragY   = p.y;
                    // The box corners are kept in order. The lower corner is clipped at 0, so a
                    // press at x=50 dragged to x=-10 gives _dragX1=0 and _dragX2=50.
                    _dragX1  = Math.max(0, Math.min(_dragX, _mouseX));
                    _dragY1  = Math.max(0, Math.min(_dragY, _mouseY));
                    _dragX2  = Math.max(   _dragX, _mouseX);
                    _dragY2  = Math.max(   _dragY, _mouseY);
                    mouseDrag();
                }

            }
            @Override
			public void mouseMoved(MouseEvent e) {
                Point p = e.getPoint();

                _mmoveX = p.x;
                _mmoveY = p.y;
                mouseMove();
            }
        });
    }
    
    /**
     * The buffer's background is used when it is cleared, while _g0 gets the same colour as its
     * draw colour.
     */
    void backgroundColor(Color backgroundColor) { Color c = backgroundColor;
        _graphics.setBackground(c);
        _g0      .setColor(c);
    }
    
    public void paint1(Graphics g) {
    	super.paint(g);
    }

    @Override
	public void paint(Graphics g) {
    	// When this flag is set, only the plain JPanel painting runs and the buffer is left alone.
    	if (skipPaintingHack) {
    		super.paint(g);
    		return;
    	}
        Dimension d = getSize(); int w = d.width, h = d.height;
        paint(g, w, h, Patient.patientSingleton.cBack());
    }

    /**
     * Skips painting for zero-sized panels, because the buffer could not be created with those
     * dimensions.
     */
    public void paint(Graphics g, int w, int h, Color backgroundColor) {   if (w < 1 || h < 1) return;

        _g0 = (Graphics2D)g;
                     Shape s = g.getClip()   ; if (s != null) _clip = s.getBounds();
                  // Lowers _old to at most 1, so old() below reflects one pending full redraw.
                  _old = Math.min(_old, 1)   ;
                 _busy = true;
                _first = _bi == null;
        if (old()) { _dragY = _dragX = 0 ; _mouseY = _mouseX = 0; }

        if (  _bi   == null       ||
              w     != _windowWidth  ||
              h     != _windowHeight
        ) {
            // In jpg mode the buffer is fixed at 1350 square, so unless the panel has that exact
            // size the condition above holds on every paint and the buffer is rebuilt each time.
            _windowWidth  = jpg() ? 1350 : w;
            _windowHeight = jpg() ? 1350 : h;
            // A new buffer always forces a full redraw.
            _old     = 1;
            _bi      = new BufferedImage(_windowWidth, _windowHeight, BufferedImage.TYPE_BYTE_INDEXED);
            _graphics = _bi.createGraphics();

            paintResize();
        }
        paintInit();
        if (old()) { backgroundColor(backgroundColor); }

        paintImpl(_graphics);

        // g is disposed here, so drawImage and drawClip, which use _g0, only work while paintImpl
        // is running.
        g.dispose(); _busy = false;

        // Uses up one pending redraw. If any remain, another repaint is queued below, but not
        // during auto-scan, where the Cont thread drives the repaints.
        _old = S.range(0, 1, _old - 1);

        if (!_auto && _old > 0) repaint();

        // In jpg mode each paint also writes the buffer to a numbered JPEG file. Failures are only
        // logged.
        if (jpg()) { try {
            FileOutputStream fos = S.fos("c:/tmp/down/foo_" + S.ltoa(++_jpgCnt, 2, true) + ".jpg");
            JPEGImageEncoder enc = JPEGCodec.createJPEGEncoder(fos);
            enc.encode(_bi);
            fos.flush();
            fos.close();

        }
        catch (Exception e) { S.debug(e.toString()); } }
    }

    /**
     * Moves the scan panel one step forward. Once more() reports the end, it stops the scan and
     * asks for a full repaint.
     */
    static void tickAuto() {
        try {
            if (_scanPanel.more()) { _scanPanel.autoKey(); }
            else           { _auto = false;  _scanPanel._old = 1;
                              _scanPanel.repaint();
                             setAuto(false);
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Records the panel and its toggle button, remembers the button's original colour once so it
     * can be restored, and then toggles the scan.
     */
    static void setAuto(JButton b, Graph p) {
        _scanPanel = p; _scanButton = b;

        if (b != null && _scanBackground == null) {
            _scanBackground = _scanButton.getBackground();
        }
        setAuto(!_auto);
    }

    /**
     * Runs while _auto is set. It waits 1 ms whenever the panel is hidden or painting, so the
     * steps never overlap a paint, and it pauses _autoDelay ms after each step.
     */
    static class Cont extends Thread {
        @Override
		public void run() {
            StatusBar.t.perm(AutoMsg);

            while (_auto) {
            	if (!_scanPanel.isVisible() || _scanPanel.busy()) {
            		try { sleep(1); } catch (Exception e) { }
            	} else {
            		tickAuto();
            		if (_autoDelay > 0) { 
            			try { sleep(_autoDelay); } catch (Exception e) { }
            		}
            	}
            }
            StatusBar.t.permBlank();
        }
    }
    static void setAuto(boolean v) {
        // Starting needs a scan panel that still has more to show. It turns off dragging on the
        // current Mdi scroll and then starts the thread, which ends once _auto is cleared.
        if (v && _scanPanel.more()) {
            Cont cont = new Cont(); _auto = true;
            if (Root.cur() instanceof Mdi) {
                Mdi mdi = (Mdi)Root.cur();
                mdi.scroll().setDrag(false);
            }
            cont.start();
        }
        else { _wasAuto = _auto;
                   _auto  = false;
               _scanPanel = null;
            if (_wasAuto && Root.cmd() == ECmd.Cmd12Strips) {
                ((Mdi)Root.cur()).panex().setOld();
            }
        }
        // The button shows green while scanning and goes back to its saved colour otherwise.
        if (_scanButton != null) { _scanButton.setBackground(_auto ? Color.green : _scanBackground); }
    }

    /**
     * A key press stops auto-scan first. It is then ignored if a paint is still running.
     */
    void key0(int code, int modifiers) {  setAuto(false);
        if (!busy()) key(code, modifiers);
    }

    /**
     * Requests made while busy are dropped. _busy stays set until paint clears it, so several
     * quick calls result in a single repaint.
     */
    void setDirty() {
        if (!_busy) {  _busy = true;
            repaint();
        }
    }
    void setDirty(int x, int y, int w, int h) {
        if (!_busy) {  _busy = true;
        // Keeps the region inside the window and at least 1 pixel in each dimension before
        // requesting a partial repaint.
        x = S.range(0,            _windowWidth , x);
        y = S.range(0,            _windowHeight, y);
        w = S.range(1, _windowWidth  - x + 1, w);
        h = S.range(1, _windowHeight - y + 1, h);
            repaint(new Rectangle(x, y, w, h));
        }
    }
    /**
     * Paints right away, synchronously, with the given _old value, instead of waiting for the
     * queued repaint.
     */
    void paintNow(int old) { backgroundColor(Patient.patientSingleton.cBack());
           _old = old; _busy = true; paintImmediately(0, 0, _windowWidth, _windowHeight);
    }
    void drawLine(int x, int y, int x1, int y1) {
        moveTo(x, y); lineTo(x1, y1);
    }
    /**
     * Rotates a quarter turn counter-clockwise around (x,y) so the text reads from bottom to top,
     * then restores the earlier transform.
     */
    void drawVert(String text, float x, float y) {
        AffineTransform  saved     =   _graphics.getTransform();
        AffineTransform  rotate    =
            AffineTransform.getRotateInstance(-Math.PI/2, x, y);

        _graphics.transform(rotate);
        _graphics.drawString(text, x, y);
        _graphics.setTransform(saved);
    }
    /**
     * Copies only the clip bounds captured at the start of paint from the buffer to the screen.
     */
    void drawClip() {
        _g0.drawImage(_bi, _clip.x, _clip.y, _clip.x+_clip.width, _clip.y+_clip.height,
                          _clip.x, _clip.y, _clip.x+_clip.width, _clip.y+_clip.height, this);
    }

    @Override
	public void repaint() { super.repaint(); }

    int stringWidth  (String text, Graphics g) { return g.getFontMetrics().stringWidth(text); }
    int stringWidth  (String text) { return stringWidth(text, _graphics); }
    int center       (String text, int w) { return center(text, w, 0); }
    /**
     * Returns the x offset that centres the text in width w starting at beg. For example w=100,
     * text width 40 and beg=10 give 10+61/2=40.
     */
    int center       (String text, int w, int beg) {
        return beg + (w-stringWidth(text) + 1) / 2;
    } int stringHeight () { return stringHeight(_graphics); }
    int stringHeight (Graphics g) { return g.getFontMetrics().getHeight(); }

    void moveTo(int x, int y) {
        _moveX = x; _moveY = y;
    }
    /**
     * Draws from the current pen position and then moves the pen to the end point, so several
     * calls draw connected segments.
     */
    void lineTo(int x, int y) {
        _graphics.drawLine(_moveX, _moveY, x, y);
        _moveX = x; _moveY = y;
    }
    /**
     * '=' or keypad plus lowers the delay by 20 ms and '-', '_' or keypad minus raises it by 20
     * ms, with a floor of 0. For example, from 0, plus stays at 0, and from 40, minus gives 60.
     * Returns whether the key was used.
     */
    static boolean autoSpeed(int code) {  int val = -1;
        switch (code) {
            case '=': case KeyEvent.VK_ADD: val = 10; break; case '-': case '_': case KeyEvent.VK_SUBTRACT: val = 11; break;
        }
        if (val > -1) {
            int delay = _autoDelay;
            if      (val == 10) delay -= 20;
            else if (val == 11) delay += 20;
            else                delay = 20 * val;
            _autoDelay = Math.max(0, delay);
            String msg = Format.sprintf(AutoDelay, new Parameters().add(_autoDelay));
            StatusBar.t.perm(msg);
        }
        return val > -1;
    }

	public GraphSpecification getGraphSpec() {
		return graphSpec;
	}
	
	/**
	 * Stored in a set, so adding the same listener twice has no effect and the notification order
	 * is not defined.
	 */
	private Set<SelectionChangeListener> listeners = new HashSet<SelectionChangeListener>();

	@Override
	public void addSelectionChangeListener(SelectionChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public boolean hasSelection() {
		return isDrag();
	}

	/**
	 * Both bounds report 0 whatever the current drag is; only hasSelection reflects it.
	 */
	@Override
	public int getFirstSelected() {
		return 0;
	}

	@Override
	public int getLastSelected() {
		return 0;
	}

	protected void fireSelectionChanged() {
		for (SelectionChangeListener l:listeners) {
			l.selectionChanged(this);
		}
	}
}
