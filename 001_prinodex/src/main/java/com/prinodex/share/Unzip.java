/*
 * Extracts zip archives to disk, lists their entries, shows them in a dialog, and deletes files
 * that an extraction created. The entry-reading methods (lr, bis, buf and the four-argument u) go
 * through newz. newz keeps at most one archive open in the static _z and reuses it while the same
 * archive is asked for, so a call naming another archive closes the previous one. All extraction
 * copies through the shared static _buf. The directory-based methods check each entry path with
 * isWithin before writing or deleting.
 */
package com.prinodex.share;

import com.braju.format.Format;
import com.braju.format.Parameters;
import com.prinodex.share.symbol.Symbol;

import java.awt.Font;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

final public class Unzip {
	// Rules  ***************************************************************
	// 1. only one handle open at a time

	// Constants  ***********************************************************
	public static final int Unull     = 0x00;  // no special handling if failed
	/**
	 * Flags are bits and may be combined; u(zfile, dir, uopt) tests each bit separately, while buf
	 * calls S.fatal only when status equals Ufatal exactly.
	 */
	public static final int Ufatal    = 0x01;  // S.fatal message    if failed
	public static final int UshowErr  = 0x02;  // show error message if failed
	public static final int UlistOnly = 0x04;  // just list contents

	public static final int BufSz = 1024;

	public static ZfZe _z;               // open ZfZe class
	/**
	 * Shared by every extraction call; each read copies at most BufSz bytes through it.
	 */
	public static byte[] _buf = new byte[BufSz];  // buffer for unzipping

	// Methods  *************************************************************
	public static boolean unzip(File zipFile, File dir) throws IOException {
		// Both checks throw unchecked exceptions rather than IOException.
		if (!zipFile.exists()) throw new RuntimeException(zipFile+" does not exist");
		if (!dir.isDirectory()) throw new RuntimeException(dir+" is not a directory");
		ZipFile zf = new ZipFile(zipFile);
		Enumeration<? extends java.util.zip.ZipEntry> en = zf.entries();
		while(en.hasMoreElements()){
			ZipEntry entry = en.nextElement();
			File target = new File(dir,entry.getName());
			// The archive is closed before throwing, and entries extracted earlier in the loop
			// stay on disk.
			if (!isWithin(dir, target)) {
				zf.close();
				throw new IOException(entry.getName()+" is outside "+dir);
			}
			// A failing entry only warns and returns false, which is ignored here, so the method
			// returns true whenever no exception escapes.
			unzip(zf, entry, target);
		}
		zf.close();
		return true;
	}

	/**
	 * Compares canonical paths, which resolves "..": with base /out, an entry "../x" becomes /x
	 * and fails. Appending the separator stops /outside from passing as inside /out. An
	 * IOException during canonicalisation counts as outside.
	 */
	private static boolean isWithin(File base, File target) {
		try {
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		} catch(IOException e) {
			return false;
		}
	}
	
	private static boolean unzip(ZipFile zf, ZipEntry ze, File target) {
		try { 
			if(ze.isDirectory()) {
				target.mkdirs();
				return true;
			} else {
				InputStream istr = zf.getInputStream(ze);
				FileOutputStream fos = null;
				// Parent directories are created here for entries whose directory entry comes
				// later in the archive or is absent.
				target.getParentFile().mkdirs();
				fos = new FileOutputStream(target);
				int len = 0;
				while ((len = istr.read(_buf)) > 0) fos.write(_buf, 0, len);
				fos.close();
				return true;
			}
		} catch(IOException e) {
			S.warn("Unzip.unz bad: "+target+"\n"+ze.getName()+"\n"+ e.toString());
			return false;
		}
	}
	
	// write file unzipped
	public static boolean unz(ZipFile zf, ZipEntry ze, String oname) {
		try { 
			if(ze.isDirectory()) {
				S.mkdir(oname); return true;
			} else {
				InputStream istr = zf.getInputStream(ze);
				FileOutputStream fos = null;
				try {
					// If the output can't be opened, a missing parent directory is created, or,
					// when the parent exists, the file at oname is removed. The open is then tried
					// once more, and a second failure is caught below as a warning and false.
					fos = new FileOutputStream(oname);
				} catch(Exception e) {
					String parent = new File(oname).getParent();
					if(!S.isDir(parent)) S.mkdir(parent);
					else                 S.rm(oname);
					fos = new FileOutputStream(oname);
				}
				int len = 0;
				while ((len = istr.read(_buf)) > 0) fos.write(_buf, 0, len);
				fos.close();
				return true;
			}
		} catch(Exception e) {
			S.warn("Unzip.unz bad: "+oname+"\n"+ze.getName()+"\n"+ e.toString());
			return false;
		}
	}
	
	// open ZipFile unless it is already open
	public static void newz(String zfile, String zname, int status) {
		boolean newZ = true;
		if(_z!=null) {
			// The open handle is reused when either the normalized zname or the normalized zfile
			// path matches the path stored in _z. The string test ignores case, while the File
			// comparison follows the platform's rules.
			boolean equals = S.normalizePathSeparators(zname).equalsIgnoreCase(_z._zfile);
			if(!equals) {
				File f1 = new File(S.normalizePathSeparators(zfile));
				File f2 = new File(_z._zfile);
				equals = f1.equals(f2);
			}
			if(equals) {
				newZ = false;
				// Reusing the archive only switches the selected entry through setZname.
				_z.setZname(zname, status);
			} else close(null);
		}
		// Any previous archive was closed above, so at most one stays open.
		if(newZ) _z = new ZfZe(zfile, zname, status);
	}
	
	// close the given ZipFile, or the open one if null
	public static void close(ZipFile zf) {
		// With null, the shared handle is closed and _z cleared; a ZipFile passed in is closed
		// without touching _z.
		if(zf==null) {
			if(_z==null || _z._zf==null) return;
			zf = _z._zf;
			_z = null;
		}
		try { zf.close(); }
		catch(Exception e) {S.warn("Unzip.close: "+e.toString());}
	}
	
	public static HolterLineNumberReader lr(String zfile, String zname,int status) {
		HolterLineNumberReader Result = null;
		newz(zfile,zname,status);
		// A null _ze means no entry was selected; callers get null with no message from this
		// method.
		if(_z._ze==null) return null;
		try {
			// The stream reads from the shared ZipFile, so it stops working once close(null) or a
			// newz call for another archive closes that file.
			InputStream is = _z._zf.getInputStream(_z._ze);
			Result = HolterLineNumberReader.newReader(is);
			return Result;
		} catch(IOException e) {
			return null;
		}
	}
	
	public static BufferedInputStream bis(String zfile, String zname,int status) {
		BufferedInputStream Result = null;
		newz(zfile,zname,status);
		if(_z._ze==null) return null;
		try {
			InputStream is = _z._zf.getInputStream(_z._ze);
			// Uses a 32768-byte buffer; like lr's stream, it depends on the shared archive staying
			// open.
			Result = new BufferedInputStream(is,32768);
			return Result;
		} catch(IOException e) {
			return null;
		}
	}
	
	public static byte[] buf(String zfile, String zname,int status) {
		// open stream
		BufferedInputStream bis = bis(zfile, zname, status);
		if(bis==null) return null;
		// alloc byte[]
		byte[] Result = new byte[_z._len];
		// fill byte[]
		try {
			// The array is sized from _z._len and filled by a single read call. On IOException the
			// array is still returned as far as it was filled.
			bis.read(Result);
			bis.close();
		} catch(IOException e) {
			// With status Ufatal|UshowErr this test is false, so only a plain Ufatal makes the
			// error fatal.
			if(status==Ufatal) S.fatal(zname+e.toString());
		}
		return Result;
	}
	
	// error messages if fails
	public static boolean u(String zfile, String zname, String oname, int status) {
		boolean Result;
		// Paths are normalized before newz, so its reuse check compares normalized forms.
		zfile = S.normalizePathSeparators(zfile);
		zname = S.normalizePathSeparators(zname);
		oname = S.normalizePathSeparators(oname);
		newz(zfile, zname, status);
		if(_z._ze==null) return false;
		// Errors go to S.fErr only for a nonzero status; Unull returns false silently.
		if(!(Result=unz(_z._zf, _z._ze, oname)) && status>0)
			S.fErr(status,Symbol.Err_Unzip_Read.getText()+zfile+": "+zname +", : "+oname);
		return Result;
	}
	
	// unzip to dir
	// - list contents only (opt & UlistOnly)
	public static ZipEntry[] u(String zfile, String dir, int uopt) {
		ZipEntry ze;
		ZipEntry[] Result=null;
		// A null dir also forces listing only, so nothing is written.
		boolean listOnly = (uopt & UlistOnly) != 0 || dir==null; // Null Directory means listOnly as well;
		zfile = S.normalizePathSeparators(zfile);
		// Ufatal maps to 1 in S.isFile's second argument, otherwise 0.
		if(S.isFile(zfile,(uopt & Ufatal) != 0 ? 1 : 0)) {
			ZipFile zf;
			try { zf = new ZipFile(zfile); }
			catch(Exception e) {
				// Both flags may act: with uopt 3, S.fatal runs first and then S.err.
				if( (uopt & Ufatal)   != 0) S.fatal(e.toString());
				if( (uopt & UshowErr) != 0) S.err(e.toString());
				return null;
			}
			Enumeration<? extends java.util.zip.ZipEntry> list=zf.entries();
			List<ZipEntry> array = new ArrayList<ZipEntry>();
			String dst,src;
			int ia=0;
			while(list.hasMoreElements()) {
				ze=list.nextElement();
				array.add(ze);
				if(!listOnly) {
					src = ze.getName();
					src = S.normalizePathSeparators(src);
					dst = S.buildFileName(dir,src);
					File f = new File(dst);
					// Entries outside dir are skipped with a warning but still appear in the
					// returned array.
					if(!isWithin(new File(dir), f)) S.warn("Unzip.u skipped: "+src);
					else if(f.isDirectory()) f.getParentFile().mkdirs();
					else unz(zf, ze, dst);
				}
				ia++;
			}
			// Result holds every entry in archive order; null means the file was missing or could
			// not be opened.
			close(zf);
			Result=array.toArray(new ZipEntry[array.size()]);
		} else {
			if((uopt & UshowErr) != 0)
				S.err(Symbol.Err_FileNotFound.getText()+zfile);
		}
		return Result;
	}

	// display contents of zipped file
	public static void uOk(ZipEntry[] ze, String title) {
		// Each row is the entry name padded to 40 columns, then DT.iso's date and time parts, then
		// the size.
		String fmt = "%-40s %10s %8s %8d", argv[] = new String[ze.length];
		JLabel head = new JLabel(Symbol.Text_Unzip_Ok_Heading.getText());
		Font font = new Font("monospaced",Font.PLAIN,12);
		JList list; JScrollPane sp;
		Object[] o;
		String[] dt;
		// S.working brackets the formatting of all rows, before the dialog opens.
		S.working(true);
		for(int ia=0;ia<ze.length;ia++) {
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(new Date(ze[ia].getTime()));
			dt = DT.iso(cal);
			argv[ia] = Format.sprintf(fmt,new Parameters()
					.add(ze[ia].getName())
					.add(dt[0])
					.add(dt[1])
					.add(ze[ia].getSize()));
		}
		list = new JList<String>(argv);
		sp   = new JScrollPane((java.awt.Component)list);
		o    = new Object[] {head,sp};
		String[] options = new String[] {ButtonPanelUtility.TextOk.getText()};
		head.setFont(font);
		list.setFont(font);
		S.working(false);
		// The dialog shows a single OK button and blocks until it is closed.
		JOptionPane.showOptionDialog(null,o,title,JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null,options,options[0]);
	}

	// remove files, remove directories
	public static void rm(String dst, ZipEntry[] ze, boolean removeDirs) {
		// dirs collects the parent directories of removed entries. Only a repeat of the
		// immediately previous directory is skipped, so repeats remain when entries of one folder
		// aren't adjacent.
		StrList dirs = new StrList();
		String prev=null,fname,dir;
		int ia,pos;
		for(ia=0;ia<ze.length;ia++) {
			fname = ze[ia].getName();
			// Entries that resolve outside dst are neither deleted nor counted for directory
			// removal.
			if(!isWithin(new File(dst), new File(dst+"/"+fname))) continue;
			S.rm(dst+"/"+fname);
			// The forward-slash position is used if it is above 0, otherwise the backslash one; a
			// separator at index 0 is ignored.
			if(removeDirs && (
					(pos=fname.lastIndexOf('/')) >0 ||
					(pos=fname.lastIndexOf('\\'))>0)) {
				dir=fname.substring(0,pos);
				if(prev==null || !prev.equals(dir)) {
					dirs.add(dir);
					prev=dir;
				}
			}
		}
		// Each pass removes every listed directory and replaces it with its parent, dropping it
		// once no separator is left. For "a/b/c.txt": pass one removes a/b and stores a, pass two
		// removes a and drops it.
		while(dirs.size()>0) {
			for(ia=0;ia<dirs.size();ia++) {
				dir=dirs.getS(ia);
				S.rmdir(S.buildFileName(dst,dir),2);
				if((pos=dir.lastIndexOf('/')) >0 ||
						(pos=dir.lastIndexOf('\\'))>0) {
					dirs.set(ia,dir.substring(0,pos));
				} else {
					// Decrementing ia makes the loop revisit the slot the removal shifted down.
					dirs.remove(ia--);
				}
			}
		}
	}

} // Unzip
