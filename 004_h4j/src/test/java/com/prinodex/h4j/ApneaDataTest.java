/*
 * Checks that ApneaData loads values and apnea flags from a fixture file, and that reload() picks
 * up a data file that appears only after construction.
 */
package com.prinodex.h4j;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

public class ApneaDataTest
{
    private static final File APNEA_FILE = new File("source/testdata/ApneaDataTest/apneadata.txt");

    @Test
    public void testBasic() throws Exception
    {
        // A null minute file means read() skips setSleepPeriods, so only the PP values and the
        // ApneaIntervals flags are loaded.
        ApneaData data = new ApneaData(APNEA_FILE, null);
        Assert.assertNotNull(data);
        Assert.assertTrue(data.hasValues());
        ApneaData.DataValue[] values = data.getValues();
        Assert.assertEquals(1028, values.length);
        Assert.assertTrue(values[1011].apnea);
    }

    @Test
    public void testMissingFile() throws Exception
    {
        File tempFile = File.createTempFile("apnea-missing", ".txt");
        // Deleting the new temp file leaves a path that does not exist, so the constructor skips
        // read() and values stays NO_VALUES.
        tempFile.delete();
        ApneaData data = new ApneaData(tempFile, null);
        Assert.assertNotNull(data);
        Assert.assertFalse(data.hasValues());
        Assert.assertFalse(data.reload());
     // Copy the file to the new location
        copy(APNEA_FILE, tempFile);
        // Copying alone changes nothing; data is only read again when reload() sees a lastModified
        // different from fileUpdateTime.
        Assert.assertFalse(data.hasValues());
        Assert.assertTrue(data.reload());
        Assert.assertTrue(data.hasValues());
    }

    /**
     * @param inputFile
     * @param outputFile
     * @throws IOException
     */
    private void copy(File inputFile, File outputFile) throws IOException
    {
        FileReader in = new FileReader(inputFile);
         FileWriter out = new FileWriter(outputFile);
         int c;

         while ((c = in.read()) != -1)
           out.write(c);

         in.close();
         out.close();
        
    }
}
