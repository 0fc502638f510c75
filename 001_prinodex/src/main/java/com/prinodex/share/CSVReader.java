/*
 * Parses a tab separated stream whose first line names the columns into Line objects kept in file
 * order and, given a key column, also indexed by that column's value. Each Line resolves names
 * through the header's column map, so the header is parsed before any line is read.
 */
package com.prinodex.share;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Reads tab separated lines whose first line names the columns.
 */
public class CSVReader implements Iterable<CSVReader.Line>
{

   /**
    * A repeated header name keeps the index of its last occurrence.
    */
   Map<String, Integer> columnMap = new HashMap<String, Integer>();
   Map<String, Line> lineMap = new HashMap<String, Line>();
   List<Line> lines = new ArrayList<Line>();
   String separator = "\t";
   Pattern seperatorPattern;
   String keyColumn = null;

   public CSVReader(InputStream stream, String keyColumn) throws IOException
   {
      StreamLineIterator lines = new StreamLineIterator(stream,
         "\\s*#.*$", "^\\s*$");
      this.keyColumn = keyColumn;
      seperatorPattern = Pattern.compile(separator);

      if (!lines.hasNext())
      {
         throw new RuntimeException("Can't find first line of columns");
      }

      parseColumns(lines.next());

      readLines(lines);

      stream.close();

   }

   public Line get(String key)
   {
      return lineMap.get(key);
   }

   public Line get(int index)
   {
      return lines.get(index);
   }

   private void readLines(StreamLineIterator lines)
   {
      for (String s : lines)
      {
         Line l = new Line(s);
         // A duplicate key replaces the earlier line in the map, but both lines stay in the list,
         // so size() and iteration count both.
         if (keyColumn != null)
            lineMap.put(l.getColumn(keyColumn), l);
         this.lines.add(l);
      }
   }

   public Collection<String> getColumns()
   {
      return Collections.unmodifiableCollection(columnMap.keySet());
   }

   /**
    * Keys follow file order since this walks the list; without a key column getColumn(null) finds
    * no index and throws.
    */
   public List<String> getKeys()
   {
      ArrayList<String> keys = new ArrayList<String>();
      for (Line l : this)
      {
         keys.add(l.getColumn(keyColumn));
      }
      return keys;
   }

   private void parseColumns(String string)
   {
      String columns[] = seperatorPattern.split(string);
      for (int i = 0; i < columns.length; i++)
      {
         columnMap.put(columns[i], i);
      }
   }

   public class Line
   {
      String fields[];

      Line(String line)
      {
         fields = seperatorPattern.split(line);

      }

      public String getColumn(String name)
      {
         Integer i = columnMap.get(name);
         if (i == null)
            throw new RuntimeException("Invalid Column Name '" + name + "'");
         // Pattern.split drops trailing empty fields, so "a\tb\t\t" gives two fields and column
         // indexes 2 and 3 return null instead of an empty string.
         if (i >= fields.length)
            return null;
         return fields[i];
      }
   }

   public int size()
   {
      return lines.size();
   }

   @Override
   public Iterator<Line> iterator()
   {
      return lines.iterator();
   }
}
