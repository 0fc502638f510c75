package com.prinodex.h4j;

import com.prinodex.share.S;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The ApneaData class represents the data read from the apnea data file.  It stores this in a
 * local structure for lookup.  The file can be rechecked with reload().
 */

public class ApneaData extends Observable implements Observer
{
    /**
     * Represents a single value in the apnea data
     */
    class DataValue
    {
        /** The time offset (relative to the start of the file) */
        long         timeOffset;
        /** The value of this data point */
        double       value;
        /** Is this data point in an apnea interval? */
        boolean      apnea;

        /**
         * Construct a new DataValue with the given offset and value
         * @param time
         * @param value
         */
        public DataValue(long time, double value)
        {
            this.timeOffset = time;
            this.value = value;
        }

        /** Is this data point part of the sleep period? */
        private boolean sleepPeriod = false;

        /**
         * Call this to set to or clear from sleep period
         * @param b
         */
        public void setSleepPeriod(boolean b)
        {
            if (sleepPeriod != b)
                setAHIUpToDate(false);
            sleepPeriod = b;
        }

        /**
         * Use this load sleep period from another source
         * @param b
         */
        public void loadSleepPeriod(boolean b)
        {
            this.sleepPeriod = b;
        }

        /**
         * Is this part of the sleep period?
         * @return true if this is a sleep period
         */
        public boolean isSleepPeriod()
        {
            return this.sleepPeriod;
        }

        /**
         * Return the time for this value
         * @return time
         */
        public long timeValue()
        {
            return beginTimeOffset + timeOffset;
        }
    }
    /** The empty set of values used when there is no data */
    static private final DataValue[] NO_VALUES = new DataValue[0];
    /** A List of DataValue objects which represent this file */
    DataValue[]            values = NO_VALUES;
    /** The processed-time AHI read from the apnea file */
    double                 processedTimeAHI;
    /** The AHI returned by the apnea file */
    double                 ahi;
    /** The apnea data file that has this data */
    private File           apneaFile;
    private Min            minuteFile;
    /** Last time the file was updated */
    long                   fileUpdateTime;
    long                   minuteFileUpdatetime;
    long                   oxyFileUpdateTime;
    /** The begin time (relative to 1970) of this file */
    long                   beginTimeOffset = 0L;
    /** The rate data is saved */
    final long             rate            = 180L;

    private Collection<ApneaDataListener> dataListeners = new HashSet<ApneaDataListener>();

    /** A regexp to find the double value in a line separated by =, and surrounded by white space. Such as "AHI = 12.0" */
    private static Pattern SeparatedValue = Pattern.compile("([a-zA-Z0-9_]+)\\s*=\\s*((-?[0-9]+\\.[0-9]+)|NaN)");
    /** A regexp to find the first double value in a line. */
    private static Pattern LineValue = Pattern.compile("^\\s*((-?[0-9]+(\\.[0-9]+)?)|NaN)\\s*");
    
    /**
     * Construct an ApneaData object from the given file
     * @param dataFile  the apnea file to read this
     * @param minuteFile 
     * @param files 
     */
    public ApneaData(File dataFile, Min minuteFile, Files... files)
    {
        this.apneaFile = dataFile;
        this.minuteFile = minuteFile;
        if (minuteFile != null)
        {
            dependencies.add(minuteFile);
            minuteFile.addObserver(this);
        }
        for (Files f : files)
        {
            f.addObserver(this);
            dependencies.add(f);
        }
        
        if (Patient.patientSingleton != null)
            this.beginTimeOffset = Patient.patientSingleton.beg()._v;

        if (apneaFile.exists())
            try
            {
                read(dataFile, minuteFile);
            }
            catch (IOException e)
            {
                // TODO Log this exception
                this.values = NO_VALUES;
            }
    }

    /**
     * Reload this one
     * @return true if any change was made
     */
    public boolean reload()
    {
        if (apneaFile.exists())
        {
            if (apneaFile.lastModified() != fileUpdateTime)
            {
                try
                {
                    read(apneaFile, minuteFile);
                    recomputeUpToDate();
                    return true;
                }
                catch (IOException e)
                {
                    // TODO Log this exception
                    this.values = NO_VALUES;
                }
                return true;
            }
            return false;
        }
        else if (this.values == NO_VALUES)
            return false;
        
        this.values = NO_VALUES;
        return true;
    }

    private void recomputeUpToDate()
    {
        setAHIUpToDate(isFileUptoDate());
        
    }

    private void fireChanged()
    {
        setChanged();
        notifyObservers();
    }

    /**
     * Read the apnea data from the file. Set the fileUpdateTime. And 
     * set the date on the data point grid
     * @param dataFile The file to read
     * @param minuteFile The minute file from which to read the sleep / wake state.
     * @throws IOException 
     */
    private void read(File dataFile, Min minuteFile) throws IOException
    {
        fileUpdateTime = dataFile.lastModified();
        if (minuteFile != null)
            minuteFileUpdatetime = minuteFile.getLastUpdateTime();
        List<DataValue> valueList = new ArrayList<DataValue>();
        LineNumberReader reader = new LineNumberReader(new FileReader(dataFile));
        try
        {
            for (String line = null; (line = reader.readLine()) != null;)
            {
                if (line.startsWith("ProcessedTimeAHI"))
                    setProcessedTimeAHIFromLine(line);
                else if (line.startsWith("AHI"))
                    setAHIFromLine(line);
                else if (line.startsWith("PP"))
                    setPPFromFile(valueList, reader);
                else if (line.startsWith("ApneaIntervals"))
                    setIntervalsFromFile(valueList, reader);
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException("Invalid apnea file format", e);
        }
        finally
        {
            if (reader != null)
                reader.close();
        }
        this.values = valueList.toArray(new DataValue[valueList.size()]);
        setSleepPeriods(valueList, minuteFile);
    }

    /**
     * Set the sleep periods on the data points from the minute file. The sleep states
     * are also fed into a message digest.
     * @param valueList
     * @param minuteFile
     */
    private void setSleepPeriods(List<DataValue> valueList, Min minuteFile) 
    {
        if (minuteFile == null)
            return;
        
        MessageDigest digest = null;
        try
        {
            digest = MessageDigest.getInstance("SHA-1");
        }
        catch (NoSuchAlgorithmException e1)
        {
            S.fatal("Internal Error:  No message digest", e1);
        }
        
        int i = 0;
        for (DataValue v : valueList)
        {
            Min.MinuteRecord record = minuteFile.getRecord(i / 2);
            if (record != null)
            {
                boolean apnea = record.isApnea();
                digest.update((byte)(apnea ? 1 : 0));
                v.loadSleepPeriod(apnea);
            }
            i++;
        }
    }

    /**
     * Is the apnea file at least as recent as all of its dependencies?
     * @return
     */
    private boolean isFileUptoDate()
    {
        long lMod = getLastModification();
        for (Files f : dependencies)
        {
            if (lMod < f.getLastUpdateTime())
                return false;
        }
        return true;
    }

    /**
     * The last modification of the main file
     * @return
     */
    private long getLastModification()
    {
        return this.apneaFile.lastModified();
    }

    /**
     * Set the ahi from the string of the form: AHI = 12.0
     * @param line
     */
    private void setAHIFromLine(String line)
    {
        this.ahi = getValueFromLine(line);
    }

    /**
     * Set the intervals from the lines in the file the supply the interval
     * 
     * @param valueList The list of DataValue obects
     * @param reader The buffered reader for these
     * @throws IOException
     */
    private void setIntervalsFromFile(List<DataValue> valueList, BufferedReader reader) throws IOException
    {
        int index = 0;
        for (String line = null; (line = reader.readLine()) != null;)
        {
            double value = getValue(line);
            if (value == -1.0)
                return;
            DataValue dv = valueList.get(index);
            dv.apnea = value > 0;
            index++;
        }
    }

    /**
     * Set the values from the PP lines in the file
     * @param valueList  The List to hold the DataValue objects
     * @param reader     The buffered reader
     * @throws IOException
     */
    private void setPPFromFile(List<DataValue> valueList, BufferedReader reader) throws IOException
    {
        int count = 0;
        for (String line = null; (line = reader.readLine()) != null;)
        {
            double value = getValue(line);
            long time = count * 30 * 180L;
            if (value == -1.0)
                return; 
            valueList.add(new DataValue(time, value));
            count++;
        }
    }

    private double getValue(String line)
    {
        Matcher m = LineValue.matcher(line);
        if (m.find())
        {
            return Double.parseDouble(m.group());
        }
        throw new RuntimeException("Cannot find value in " + line);
    }

    /**
     * Set the ahi from the string of the form: ProcessedTimeAHI = 12.0
     * @param line The line containing the AHI
     */
    private void setProcessedTimeAHIFromLine(String line)
    {
        this.processedTimeAHI = getValueFromLine(line);
    }

    /**
     * Get a value from the line
     * @return
     */
    private double getValueFromLine(String line)
    {
        Matcher m = SeparatedValue.matcher(line);
        if (m.find())
        {
            return Double.parseDouble(m.group(2));
        }
        throw new RuntimeException("Cannot find value in " + line);
    }

    /**
     * @return The AHI value
     */
    public double getAhi()
    {
        return ahi;
    }

    /**
     * @return The processed-time AHI value
     */
    public double getProcessedTimeAHI()
    {
        return processedTimeAHI;
    }

    /**
     * @return The array of DataValue row objects for this
     */
    public DataValue[] getValues()
    {
        return values;
    }

    /**
     * Does this have any data?
     * @return true if it has any data
     */
    public boolean hasValues()
    {
        return this.values != NO_VALUES;
    }

    /**
     * @return The last updated time of this file
     */
    public long getFileUpdateTime()
    {
        return this.fileUpdateTime;
    }

    /**
     * @return The up to date boolean
     */
    public boolean isAHIUpToDate()
    {
        return isFileUptoDate();
    }

    /**
     * Set the AHI up to data, and if it has changed state, then fire the events.
     * @param newValue  The old or new value.
     */
    private void setAHIUpToDate(boolean newValue)
    {
        boolean old = this.upToDate;
        this.upToDate = newValue;
        if (old != newValue)
        {
            fireChanged();
            fireStatusUpdate();
        }
    }

    private boolean upToDate;

    /**
     * @return The beginTimeOffset
     */
    public long getBeginTimeOffset()
    {
        return beginTimeOffset;
    }

    /**
     * @param beginTimeOffset The beginTimeOffset to set
     */
    public void setBeginTimeOffset(long beginTimeOffset)
    {
        this.beginTimeOffset = beginTimeOffset;
    }    

    /**
     * Add a listener to this set
     * @param l
     */
    public void addListener(ApneaDataListener l)
    {
        dataListeners.add(l);
    }

    /**
     * Remove the listener from this set
     * @param l
     */
    public void removeListener(ApneaDataListener l)
    {
        dataListeners.remove(l);
    }

    /**
     * Called to notify the registered listeners that the up to date status has changed
     */
    protected void fireStatusUpdate()
    {
        for (ApneaDataListener l : dataListeners)
        {
            l.upToDateStatusChanged();
        }
    }

    /** A list of all the files that this depends on (except for the apnea file itself) */
    List<Files> dependencies = new ArrayList<Files>();
    
    @Override
    public void update(Observable o, Object arg)
    {
        recomputeUpToDate(); 
    }
    
    
}
