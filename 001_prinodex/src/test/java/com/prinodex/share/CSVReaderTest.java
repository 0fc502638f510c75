/*
 * Checks that a reader keyed on the name column finds three columns and two lines in a test
 * resource, returns lines by key, and lists their keys.
 */
package com.prinodex.share;

import com.prinodex.test.NEMTestBase;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class CSVReaderTest extends NEMTestBase
{

   @Test
   public void testBasic() throws IOException
   {
      CSVReader csv = new CSVReader(getTestInputStream("CSVReaderTest.testBasic.txt"), "name");
      Collection<String> columns = csv.getColumns();
      Assert.assertEquals(3, columns.size());
      Assert.assertTrue(columns.contains("name"));
      Assert.assertTrue(columns.contains("type"));
      Assert.assertTrue(columns.contains("description"));
      Assert.assertEquals(2, csv.size());
      
      Assert.assertEquals("type 1", csv.get("one").getColumn("type"));
      Assert.assertEquals("Desc 2", csv.get("two").getColumn("description"));
      
      // getKeys walks the lines list, so the keys must come back in file order, "one" before
      // "two".
      List<String> keys = csv.getKeys();
      Assert.assertEquals(2, keys.size());
      Assert.assertEquals("one", keys.get(0));
      Assert.assertEquals("two", keys.get(1));

    }
}
