/*
 * Loads translation entries from the first sheet of an Excel (HSSF) workbook. The header row is
 * read into columnList, and setupColumnIndexes maps header names to the column-index fields,
 * setting the language from a "<language> help text" header. readValues then turns each later row
 * into a symbol/value/help/references entry through putEntry, and also into an English entry when
 * saveEnglishInfo is set. The index fields are shared state that setupColumnIndexes must fill
 * before readValues reads them. The no-argument constructor leaves parsing to a later parse(File)
 * call.
 */
package com.prinodex.share.i18n;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelSpreadsheetReader extends SpreadsheetReader {

	static Logger logger = Logger.getLogger(ExcelSpreadsheetReader.class.getName());

	/**
	 * Stays 0 when no "symbol" header exists, unlike the -1 defaults below, so column 0 is then
	 * read as the symbol.
	 */
	private short symbolColumn;

	/**
	 * -1 means no matching header; getCellValue returns null for any negative column, so that
	 * field is read as null.
	 */
	private short valueColumn = -1;

	private short helpColumn = -1;

	private short referencesColumn = -1;

	/**
	 * Like the English help column below, this defaults to 0 and is only set when saveEnglishInfo
	 * is on.
	 */
	private short englishValueColumn;

	private short englishHelpColumn;

	/**
	 * Rows whose last cell number is below this are skipped. The references and English columns
	 * are not counted in it.
	 */
	private int maxColumn;

	public ExcelSpreadsheetReader(File f) throws IOException {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'ExcelSpreadsheetReader'");
		}
		parse(f);
	}

	public ExcelSpreadsheetReader() throws IOException {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'ExcelSpreadsheetReader'");
		}
	}

	/**
	 * @param f
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @see com.prinodex.share.i18n.SpreadsheetReader#parse(java.io.File)
	 */
	@Override
	public void parse(File f) throws FileNotFoundException, IOException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Parsing " + f);
		}
		// The stream is closed in finally, so it is released even when building the workbook
		// throws.
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(f);
			parse(new HSSFWorkbook(fileInputStream));
		} finally {
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("EXITING 'parse'");
			}
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		}
	}

	private void parse(HSSFWorkbook reader) throws IOException {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'parse'");
		}
		// find column indexes
		columnList = readColumns(reader.getSheetAt(0));
		setupColumnIndexes(columnList);
		// read row data
		readValues(reader.getSheetAt(0));
	}

	/**
	 * Indexes are positions in columnList. When several headers match the same branch, the later
	 * one wins because it overwrites the field.
	 */
	private void setupColumnIndexes(List<String> columnList) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'setupColumnIndexes'");
		}
		String languageRegexp = "english|" + Language.getRegexp();
		short i = 0;
		// The order of tests matters. The exact English headers are checked before the generic
		// "value" and "help" substrings. With saveEnglishInfo off, "English value" falls through
		// to contains("value") and becomes valueColumn.
		for (String s : columnList) {
			s = s.toLowerCase();
			if (s.equals("symbol")) {
				symbolColumn = i;
			} else if (saveEnglishInfo && s.equals("english help text")) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("ENTERING 'if'");
				}
				englishHelpColumn = i;
			} else if (saveEnglishInfo && s.equals("english value")) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("ENTERING 'if'");
				}
				englishValueColumn = i;
			} else if (s.contains("value")) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("ENTERING 'if'");
				}
				valueColumn = i;
			} else if (s.contains("references")) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("ENTERING 'if'");
				}
				referencesColumn = i;
			} else if (s.matches("(" + languageRegexp + ") help text")) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("ENTERING 'if'");
				}
				String[] tokens = s.split(" ");
				if(null == tokens || tokens.length <= 0 || tokens[0] == null) {
					setLanguage(Language.EN);
					throw new RuntimeException("Could not recognize language in " + s);
				}
				String languageToken = tokens[0].toUpperCase();
				if ("ENGLISH".equals(languageToken)) {
					languageToken = "EN";
				}
				setLanguage(Language.valueOf(languageToken));
				helpColumn = i;
			} else if (s.contains("help")) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("ENTERING 'if'");
				}
				helpColumn = i;
			}
			i++;
		}
		// Example: symbol 0, value 2, help -1 gives maxColumn 2.
		maxColumn = Math.max(symbolColumn, Math.max(valueColumn, helpColumn));
	}

	@SuppressWarnings("null")
	private void readValues(HSSFSheet sheet) throws IOException {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("ENTERING 'readValues'");
		}
		int start = sheet.getFirstRowNum();
		int end = sheet.getLastRowNum();
		// Starts one past the first row because that row holds the headers read by readColumns.
		for (int i = start + 1; i <= end; i++) {
			final HSSFRow row = sheet.getRow(i);
			if (row == null || row.getLastCellNum() < maxColumn) {
				continue;
			}
			String symbol = getCellValue(row, symbolColumn);
			String value = null;
			String help = null;
			if (valueColumn > -1) {
				value = getCellValue(row, valueColumn);
			}
			if (helpColumn > -1) {
				help = getCellValue(row, helpColumn);
			}
			// References are read even when referencesColumn is -1, in which case getCellValue
			// yields null.
			String references = getCellValue(row, referencesColumn);
			if (saveEnglishInfo) {
				String englishValue = getCellValue(row, englishValueColumn);
				String englishHelp = getCellValue(row, englishHelpColumn);
				englishEntries.put(symbol, new SpreadsheetReader.Entry(
						englishValue, englishHelp));
			}
			putEntry(symbol, value, help, references);
		}
	}

	@SuppressWarnings("fallthrough")
	private String getCellValue(HSSFRow row, short column) {
		// A negative column stands for an absent header. It returns null before the row is
		// touched.
		if (column < 0) {
			return null;
		}
		HSSFCell cell = row.getCell(column);
		if (null == cell) {
			return null;
		}
		int type = cell.getCellType();
		switch (type) {
		case HSSFCell.CELL_TYPE_NUMERIC: {
			double numericCellValue = cell.getNumericCellValue();
			// Formats with six decimals in the default locale, so a cell holding 3 becomes
			// "3.000000".
			return String.format("%f", numericCellValue);
		}
		case HSSFCell.CELL_TYPE_STRING:
			return cell.getStringCellValue();
		case HSSFCell.CELL_TYPE_BLANK:
			return null;
		// Cell types other than numeric, string and blank, such as formula or boolean, stop
		// parsing with a RuntimeException.
		default:
			throw new RuntimeException("Unknown cell type " + type);
		}
	}

	private List<String> readColumns(final HSSFSheet sheet) throws IOException {
		List<String> columns = new ArrayList<String>();
		final HSSFRow row = sheet.getRow(0);
		// Header cells that are missing are not added. List positions therefore match sheet
		// columns only up to the first gap in the header row.
		final int len = row.getLastCellNum() + 1;
		for (short i = 0; i < len; i++) {
			final HSSFCell cell = row.getCell(i);
			if (null != cell) {
				String text = cell.getStringCellValue();
				columns.add(text.intern());
			}
		}
		return columns;
	}
}
