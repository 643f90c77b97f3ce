/*
 * Runs the Linear Scaling data assistant over a CSV file the way the host application does. It
 * reads the file into a data set with one channel per column, then builds the processor and calls
 * initObject before any other call. It stops early when no channel can be scaled. Without --preset
 * it runs the dialog once and prints only the channels added after the recorded channel count.
 * With --preset it runs the dialog in the pre-set extension, then runs it again in edit mode on
 * the first saved pre-set. It then builds series and a single scaled point from those pre-sets.
 */
import Appleseed.AppleseedFrame;
import Appleseed.OPlotDialog;

import OLServices.OChannel;
import OLServices.ODataSet;
import OLServices.OLDataAssistantParams;
import OLServices.OMeasurement;
import OLServices.OMeasurementH21;

import Processors.OProcessorLinearScaling;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Plays the host application over a CSV file: it loads the Linear Scaling data assistant as the host
 * does and runs it on the file's channels.
 *
 * Usage: LinearScalingExample [--preset] file.csv
 */
public class LinearScalingExample
{
  public static void main(String[] a_args) throws Exception
  {
    // The flag is recognised only as the first argument, while the file is always taken from the
    // last argument.
    boolean bPreset = a_args[0].equals("--preset");
    AppleseedFrame frame = new AppleseedFrame();
    ODataSet dataSet = readDataSet(a_args[a_args.length - 1], frame);
    OProcessorLinearScaling processor = new OProcessorLinearScaling(frame);
    processor.initObject(frame, false);
    System.out.println(processor.getDescription() + " (icon " + processor.getIcon().getIconWidth() + " px)");
    boolean bUsable = processor.isProcessorUsable(dataSet);
    System.out.println("Usable on " + a_args[a_args.length - 1] + ": " + bUsable);
    if (!bUsable)
    {
      System.out.println("No channel of this file can be scaled.");
      System.exit(0);
    }
    // The count is taken before any processing, so printChannels can start at this index; a file
    // with three columns of data gets its scaled series at index 3.
    int nChannels = dataSet.getChannels().size();
    if (!bPreset)
    {
      processor.process(new OPlotDialog(dataSet, false), null);
      // process can leave the host's progress dialog open, so it is disposed here as the host
      // would.
      if (frame.m_ProgressDialog != null)
      {
        frame.m_ProgressDialog.dispose();
      }
      printChannels(dataSet, nChannels);
      System.exit(0);
    }
    // In the pre-set extension, Save Assistant Data adds a parameter set to this dialog's list
    // instead of adding a channel.
    OPlotDialog plotDialog = new OPlotDialog(dataSet, true);
    processor.process(plotDialog, null);
    printPreSets(plotDialog);
    // An empty list means nothing was saved, for example after Cancel, so there is no pre-set to
    // edit.
    if (plotDialog.getParameterSets().isEmpty())
    {
      System.exit(0);
    }
    // the host's way to edit a pre-set: edit mode, with the first one selected
    processor.setEditMode(true);
    processor.setSelectedParamSet(0);
    // With edit mode on and set 0 selected, the dialog opens on that pre-set's values and saving
    // replaces it, so the count printed next stays the same.
    processor.process(plotDialog, null);
    printPreSets(plotDialog);

    // This is the same order the tests use: pre-set data is loaded first, and then series are
    // generated only for channels whose serial number matches.
    processor.preLoadPreSetData(dataSet);
    System.out.println("Series built from pre-sets: " + processor.generatePreDataSeries(dataSet));
    printChannels(dataSet, nChannels);

    OLDataAssistantParams daParams = (OLDataAssistantParams) processor.getDAParams().get(0);
    for (int idx = 0; idx < nChannels; idx++)
    {
      OChannel channel = (OChannel) dataSet.getChannels().get(idx);
      // Only the serial number is compared here; for any other channel generatePreDataPoint would
      // return false.
      if (daParams.getSerialNumber().equals(channel.getSerialNumber()))
      {
        // This scales the last sample; a channel with no samples would make the index -1 and
        // throw.
        double dblRaw = channel.getSensorData()[channel.getSampleCount() - 1];
        boolean bResult = processor.generatePreDataPoint(daParams, channel, dblRaw, false);
        System.out.println("Point from raw " + dblRaw + ": " + bResult + ", value " + daParams.getGeneratedValue()
                           + ", units " + daParams.getNewUnits() + ", series " + daParams.getGeneratedSeriesName());
      }
    }
    System.exit(0);
  }

  /**
   * Reads the file: a header of time then name|identifier|units|low|high|part number|serial number
   * per channel, then a row per sample time.
   */
  private static ODataSet readDataSet(String a_strPath, AppleseedFrame a_frame) throws Exception
  {
    ODataSet dataSet = new ODataSet(a_frame.getOLogger());
    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    ArrayList alRows = new ArrayList();
    String[] strHeader;
    try (BufferedReader reader = new BufferedReader(new FileReader(a_strPath)))
    {
      // An empty file makes readLine return null, and split then throws NullPointerException.
      strHeader = reader.readLine().split(",");
      for (String strLine = reader.readLine(); strLine != null; strLine = reader.readLine())
      {
        alRows.add(strLine.split(","));
      }
    }
    // The first column is the sample time; at least one data row is needed, because lTimes[0] is
    // read for every channel.
    long[] lTimes = new long[alRows.size()];
    for (int row = 0; row < lTimes.length; row++)
    {
      lTimes[row] = timeFormat.parse(((String[]) alRows.get(row))[0]).getTime();
    }
    for (int col = 1; col < strHeader.length; col++)
    {
      // The -1 limit keeps trailing empty fields, and copyOf pads missing ones with null;
      // "Temp|1|C|0|50" gives null in both the part and the serial slot.
      String[] strCell = Arrays.copyOf(strHeader[col].split("\\|", -1), 7);
      String strPartNumber = strCell[5] == null || strCell[5].isEmpty() ? null : strCell[5];
      String strSerialNumber = strCell[6] == null || strCell[6].isEmpty() ? null : strCell[6];
      // A part number selects the smart-sensor measurement type; without one a plain measurement
      // is used.
      OMeasurement measurement = strPartNumber == null
          ? new OMeasurement(strCell[0], strCell[2], strCell[0])
          : new OMeasurementH21(strCell[0], strCell[2], strCell[0], strPartNumber, strSerialNumber, 1, 12);
      // Low and high must both be present, since parseDouble(null) throws NullPointerException.
      measurement.setSensorRange(Double.parseDouble(strCell[3]), Double.parseDouble(strCell[4]));
      OChannel channel = new OChannel();
      channel.setObjMeasurement(measurement);
      channel.setChanIdentifier(Integer.parseInt(strCell[1]));
      channel.setLongDescription(strCell[0]);
      channel.setShortDescription(strCell[0]);
      // The sub-sensor is 0 for a plain channel and 1 for one with a part number.
      channel.setSensorNumbers(strPartNumber, strSerialNumber, strPartNumber == null ? 0 : 1);
      double[] dblData = new double[alRows.size()];
      for (int row = 0; row < dblData.length; row++)
      {
        // Every row needs a value in this column, or the index throws
        // ArrayIndexOutOfBoundsException.
        dblData[row] = Double.parseDouble(((String[]) alRows.get(row))[col]);
      }
      channel.addSensorData(dblData, dblData.length);
      Calendar firstSampleTime = Calendar.getInstance();
      firstSampleTime.setTimeInMillis(lTimes[0]);
      channel.setFirstSampleTime(firstSampleTime);
      // All channels share the same time array object.
      channel.setTimeArray(lTimes);
      channel.setOLogger(a_frame.getOLogger());
      channel.setLoggerParameters(a_frame.getOLogger().getLaunchParameters());
      channel.setEnabled(true);
      dataSet.addChannelObject(channel);
    }
    return dataSet;
  }

  private static void printChannels(ODataSet a_dataSet, int a_iFirst)
  {
    // Starting at a_iFirst skips the channels that were read from the file.
    for (int idx = a_iFirst; idx < a_dataSet.getChannels().size(); idx++)
    {
      OChannel channel = (OChannel) a_dataSet.getChannels().get(idx);
      // The processor sets this pattern on new channels; the tests expect "#,##0.00;-#,##0.00" for
      // a 15 to 45 series.
      DecimalFormat format = new DecimalFormat(channel.getValuePattern());
      System.out.println("New channel: " + channel.getShortDescription() + " [" + channel.getCurrentUnit() + "], working range "
                         + Arrays.toString(channel.getObjMeasurement().getSensorWorkingRange()) + ", format " + channel.getValuePattern());
      for (int sample = 0; sample < channel.getSampleCount(); sample++)
      {
        System.out.println("  " + format.format(channel.getSensorData()[sample]));
      }
      System.out.println("  Details: " + String.join(" / ", channel.getCustomInfo()));
    }
  }

  private static void printPreSets(OPlotDialog a_plotDialog)
  {
    System.out.println("Saved pre-sets: " + a_plotDialog.getParameterSets().size());
    for (Object objParams : a_plotDialog.getParameterSets())
    {
      OLDataAssistantParams daParams = (OLDataAssistantParams) objParams;
      // The tests expect DA_Params as one string of units|raw1|raw2|scaled1|scaled2, such as
      // "kPa|0.0|2.5|0.0|100.0".
      System.out.println("  " + daParams.getDA_ID() + " #" + daParams.getUniqueID() + " " + daParams.getNewSeriesName()
                         + " of " + daParams.getDARawSeries() + " (" + daParams.getSerialNumber() + "/"
                         + daParams.getSubSerialNumber() + "): " + daParams.getDA_Params());
    }
  }
}
