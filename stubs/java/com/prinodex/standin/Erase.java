/* Stand-in for erase.jar, the maker's flash card initialization (a device tool that erases the card for the recorder's
   next recording), which H4J's File > Flash > Erase starts as "javaw -jar <work>/erase.jar -work <work>": it erases the
   recording of the card that [Settings] PcmciaFlashPath of <work>/h4w.ini names (its flash.dat, zeroed in place, as
   long as it was), then writes there EraseLast (when) and EraseFile (the card's file), which H4J reads back. */
package com.prinodex.standin;

import com.prinodex.share.Key;
import com.prinodex.share.Sect;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Erase {
	public static void main(String[] args) throws IOException {
		String work = args.length > 1 && args[0].equals("-work") ? args[1] : ".";
		Key ini = new Key(new File(work, "h4w.ini"), Key.KST.KnoZip);
		Sect set = ini.getSection("Settings");
		File flash = new File(set.fieldValue("PcmciaFlashPath", Sect.EFieldReturnBehavior.Fake));
		if (!flash.isFile()) {
			System.err.println("No flash card: " + flash);
			System.exit(1);
		}
		try (RandomAccessFile card = new RandomAccessFile(flash, "rw")) {
			card.write(new byte[(int) card.length()]);
		}
		set.setField("EraseLast", new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US).format(new Date()));
		set.setField("EraseFile", flash.getPath());
		ini.write();
	}
}
