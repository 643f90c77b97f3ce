package Processors;

import Appleseed.AppleseedFrame;
import Appleseed.ODialog;
import Appleseed.OPlotDialog;
import Appleseed.OProcessor;
import Appleseed.OSwingUtilities;

import Graphing.ULGHelp;

import OLServices.OChannel;
import OLServices.ODataSet;
import OLServices.OLDataAssistantParams;
import OLServices.OMeasurementH21;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;

/**
 * Adds a linear-scaling data assistant. It maps a raw channel onto user units through the straight
 * line set by two raw/scaled pairs, and either plots the result as a new channel or saves the
 * pairs as a pre-set for later generation.
 */
public class OProcessorLinearScaling extends OProcessor
{
  //Bundles
  protected static ResourceBundle processorsBundle = ResourceBundle.getBundle("Processors/Processors");
  /**
   * This is the source channel. The dialog sets it in applyPrefs and acceptDialog, and
   * buildAndPlotSeries and extractAndSave read it afterwards, so it must be set before either of
   * them runs.
   */
  OChannel channel;
  public Preferences m_LinearPrefs;
  public String LINEAR_NODE = "Linear_Scaling";
  public static String PROC_VERSION = "1.5";
  public static String MIN_HOBOWARE_VERSION = "2.7.0";
  public static final String QUERY_NAME = "lsa";
  //images
  public static ImageIcon HELP_PNG = new ImageIcon(Toolkit.getDefaultToolkit().
      getImage(OProcessorLinearScaling.class.getResource("images/help.png")));
  public static ImageIcon HELP_HOVER_PNG = new ImageIcon(Toolkit.getDefaultToolkit().
      getImage(OProcessorLinearScaling.class.getResource("images/help-hover.png")));
  public static ImageIcon HELP_PRESSED_PNG = new ImageIcon(Toolkit.getDefaultToolkit().
      getImage(OProcessorLinearScaling.class.getResource("images/help-pressed.png")));
  // keys for preferences
  String sensorTypeKey = "sensor_type";
  String partNumberKey = "part_number";
  String value1RawKey = "value1_raw";
  String value2RawKey = "value2_raw";
  String value1ScaledKey = "value1_scaled";
  String value2ScaledKey = "value2_scaled";
  String scalingUnitsKey = "scaling_units";
  String resultantNameKey = "resultant_name";
  String userNotesKey = "user_notes";
  // default values for preferences
  String defaultSensorType = "";
  String defaultPartNumber = "";
  double defaultValue = Double.NaN;
  String scaledLabel = processorsBundle.getString("scaled");
  String defaultUserNotes = "";
  String unitsLabel = processorsBundle.getString("units");
  String helpPagePath = "";

  /**
   * Both constructors set the same version, minimum host version and sub-second flag, so keep them
   * in step.
   */
  public OProcessorLinearScaling()
  {
    super();
    m_bVersion = PROC_VERSION;
    m_strMinHOBOwareVersion = MIN_HOBOWARE_VERSION;
    m_bSubSecondSupport = true;
  }

  public OProcessorLinearScaling(AppleseedFrame a_appleseedframe)
  {
    super(a_appleseedframe);
    m_bVersion = PROC_VERSION;
    m_strMinHOBOwareVersion = MIN_HOBOWARE_VERSION;
    m_bSubSecondSupport = true;
  }

  @Override
  public void initObject(AppleseedFrame a_appleseedframe, boolean a_bEmbeddedMode)
  {
    super.initObject(a_appleseedframe, a_bEmbeddedMode);

    try
    {
      //Dependencies
      getChannelDepList().add(new Integer(23));
      getChannelDepMustBeEnabled().add(new Boolean(true));
      getChannelDepRequired().add(new Boolean(false));

      // Dependencies are optional, so any one matching channel makes the processor usable.
      getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Dep: Raw Current");

      getChannelDepList().add(new Integer(24));
      getChannelDepMustBeEnabled().add(new Boolean(true));
      getChannelDepRequired().add(new Boolean(false));

      getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Dep: Raw Voltage");

      getChannelDepList().add(new Integer(21));
      getChannelDepMustBeEnabled().add(new Boolean(true));
      getChannelDepRequired().add(new Boolean(false));

      getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Dep: Leaf Wetness");

      getChannelDepList().add(new Integer(18));
      getChannelDepMustBeEnabled().add(new Boolean(true));
      getChannelDepRequired().add(new Boolean(false));

      getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Dep: Soil Moisture");

      getChannelDepList().add(new Integer(4));
      getChannelDepMustBeEnabled().add(new Boolean(true));
      getChannelDepRequired().add(new Boolean(false));

      getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Dep: External (for S-CVIA and S-TRMS)");
    } catch (NullPointerException npe)
    {
      getAppleseedFrame().getOnsetSystem().writeLoggingMessage("!!! Null Pointer Exception !!!");
    }

    m_strShortDesc = processorsBundle.getString("lsa");
    m_strLongDesc = processorsBundle.getString("lsa");
    
    // Preferences live under one shared node, so the last accepted dialog's values are what every
    // new dialog starts from.
    m_LinearPrefs = a_appleseedframe.getPreferences().node(LINEAR_NODE);
    // Dots in the version become underscores, so version 1.5 gives the help folder name
    // "Scaling_Help_v1_5".
    helpPagePath = installHelpSystem("linear", "Scaling_Help_v" + getVersion().replaceAll("\\.", "_")) + File.separator + "linear.htm";
  }

  protected String getQUERY_NAME()
  {
    return QUERY_NAME;
  }

  @Override
  public boolean isProcessorUsable(ODataSet a_objDataSet)
  {
    if (!super.isProcessorUsable(a_objDataSet))
    {
      return false;
    }

    int[] iChnIdentifierArr = new int[getChannelDepList().size()];
    int idx;

    for (idx = 0;
        idx < getChannelDepList().size();
        idx++)
    {
      iChnIdentifierArr[idx] = ( ( Integer) getChannelDepList().get(idx)).
          intValue();
    }

    ArrayList alChannelMatches;
    alChannelMatches = extractAvailableChannels(a_objDataSet, iChnIdentifierArr);

    if (alChannelMatches.size() > 0)
    {
      return true;
    }

    return false;
  }

  public ArrayList extractAvailableChannels(ODataSet a_objDataSet, int[] a_iChannelIndexes)
  {
    ArrayList alChannelCandidates = new ArrayList();

    ArrayList alDataChannels = a_objDataSet.getChannels();

    for (int idx = 0;
        idx < alDataChannels.size();
        idx++)
    {
      OChannel objChannel = (OChannel) alDataChannels.get(idx);

      for (int idx2 = 0;
          idx2 < a_iChannelIndexes.length;
          idx2++)
      {
        if (objChannel.getChanIdentifier() == a_iChannelIndexes[idx2])
        {
          // Every identifier except 4 is accepted outright. Identifier 4 goes on to the part
          // number check below.
          if (objChannel.getChanIdentifier() != 4)
          {
            alChannelCandidates.add(objChannel);
            break;
          }
          // An identifier-4 channel whose measurement is not an OMeasurementH21 is never accepted.
          if (objChannel.getObjMeasurement() instanceof OMeasurementH21)
          {
            //don't need to accept external temperature, unless it's attached to S-TRMS-00X, S-CVIA-00X, 91-U30-TRMS-00X, or 91-U30-CVIA-00X series sensors
            //prefer the measurement's part number, falling back to the channel's
            String strPN = ( (OMeasurementH21) objChannel.getObjMeasurement()).
                getPartNumber();
            if (strPN == null)
            {
              // If the measurement has no part number, the channel's part number is used instead.
              // If both are null, startsWith throws.
              strPN = objChannel.getPartNumber();
            }
            // This is a prefix match, so any suffix after these series names is accepted.
            if (strPN.startsWith("S-FS-TRMS") || strPN.startsWith("S-FS-CVI") ||
                strPN.startsWith("91-U30-TRMS") || strPN.startsWith("91-U30-CVI"))
            {
              alChannelCandidates.add(objChannel);
              break;
            }
          }
        }
      }
    }

    return alChannelCandidates;

  }

  public String getDescription()
  {
    String strTemp;
    strTemp = MessageFormat.format(processorsBundle.getString("lsa.desc"),
        m_bVersion);
    return strTemp;
  }

  public ImageIcon getIcon()
  {
    URL iconURL = OProcessorLinearScaling.class.getResource(
        "images/LinScaleGreen.png");
    ImageIcon imageIcon = new ImageIcon(Toolkit.getDefaultToolkit().
                                        getImage(iconURL).getScaledInstance(48,
        48, Image.SCALE_SMOOTH));
    return imageIcon;
  }

  public void applyUserSelections()
  {
  }

  public void clearPreferences()
  {
    try
    {
      m_LinearPrefs.clear();
    } catch (Exception e)
    {
      // ignore failures
    }
  }

  public boolean process(OPlotDialog a_objPlotDialog, String seriesName)
  {
    ODataSet dataSet = a_objPlotDialog.getDataSet();

    OProcessorLinearScaling$LinearScalingDialog linearScalingDialog = (OProcessorLinearScaling$LinearScalingDialog) showDisplay(
        getAppleseedFrame(), a_objPlotDialog, seriesName);
    if (linearScalingDialog == null || !linearScalingDialog.i_bOKClicked)
    {
      return true;
    }

    // In the pre-set extension the values are stored for later use and no series is built now.
    if (a_objPlotDialog.isPsdaExtension())
    {
      return extractAndSave(a_objPlotDialog, dataSet, linearScalingDialog);
    } else
    {
      return buildAndPlotSeries(linearScalingDialog, dataSet);
    }
  }

  private boolean buildAndPlotSeries(OProcessorLinearScaling$LinearScalingDialog linearScalingDialog, ODataSet dataSet)
  {
          getAppleseedFrame().getOnsetSystem().writeLoggingMessage("inside OProcessorLinearScaling.extractAndPlot() - building series");

          ArrayList arrayList = new ArrayList();
          arrayList.add(processorsBundle.getString("linear.scaling.parameters"));
          DecimalFormat df = new DecimalFormat("####0.000");

          // The sensor data is copied, so scaling never changes the source channel's samples.
          double[] arrSensorData = new double[channel.getSampleCount()];

          System.arraycopy(channel.getSensorData(), 0, arrSensorData, 0,
                  channel.getSampleCount());

          double dblLowRaw = linearScalingDialog.getLowRaw();
          double dblHighRaw = linearScalingDialog.getHighRaw();
          double dblLowScaled = linearScalingDialog.getLowScaled();
          double dblHighScaled = linearScalingDialog.getHighScaled();

          double slope = 0;
          double offset = 0;

          double newRes;
          double sensorRange[];
          double scaledSensorData[];

          double slopeOffsetArr[];
          // The array holds slope at index 0 and intercept at index 1. Example: pairs (0,0) and
          // (10,100) give slope 10 and offset 0.
          slopeOffsetArr = ULGHelp.computeSlopeAndIntercept(dblLowRaw, dblHighRaw,
                  dblLowScaled, dblHighScaled);

          slope = slopeOffsetArr[0];
          offset = slopeOffsetArr[1];
          // scaled value of one raw step, used for the rounding pattern

          sensorRange = channel.getObjMeasurement().getSensorFullRange();
          // The raw step is the full range divided by the count of raw steps. For OMeasurementH21
          // that count is 2 to the sample bits, so 12 bits gives 4096.
          double scaleFactor = 0;
          if (channel.getObjMeasurement() instanceof OMeasurementH21)
          {
              scaleFactor = Math.pow(2,
                      ((OMeasurementH21) channel.getObjMeasurement()).getSampleBits());
          } else
          {
              scaleFactor = channel.getObjMeasurement().getFullRaw();
          }
          // This is the scaled value of one raw step, and it sets the decimal places shown.
          // Example: range 0..2.5, 12 bits, slope 10 and offset 0 give about 0.0061, which becomes
          // 3 decimals. Because the offset is added, a large offset gives fewer decimals.
          newRes = slope * ((sensorRange[1] - sensorRange[0]) / scaleFactor) + offset;


          arrayList.add(MessageFormat.format(processorsBundle.getString(
                  "value.1.raw.0.1"), new Double(dblLowRaw), channel.getCurrentUnit()));

          arrayList.add(MessageFormat.format(processorsBundle.getString(
                  "value.2.raw.0.1"), new Double(dblHighRaw), channel.getCurrentUnit()));


          arrayList.add(MessageFormat.format(processorsBundle.getString("value.1.scaled.0.1"),
                  new Double(dblLowScaled), linearScalingDialog.getScaledUnits()));
          arrayList.add(MessageFormat.format(processorsBundle.getString("value.2.scaled.0.1"),
                  new Double(dblHighScaled), linearScalingDialog.getScaledUnits()));


          scaledSensorData = new double[channel.getSampleCount()];

          for (int i = 0; i < arrSensorData.length; i++)
          {
              scaledSensorData[i] = slope * arrSensorData[i] + offset;
          }

          double measurementHigh = channel.getObjMeasurement().getSensorWorkingRange()[1];
          double measurementLow = channel.getObjMeasurement().getSensorWorkingRange()[0];

          // An already-scaled source uses its real scaling bounds instead of the sensor working
          // range.
          if (channel.isLinearScaled())
          {
              measurementHigh = channel.getSecondRealScalingValue();
              measurementLow = channel.getFirstRealScalingValue();
          }

          // The working range is mapped through the same line. If the slope is negative, low and
          // high swap order.
          measurementLow *= slope;
          measurementLow += offset;
          measurementHigh *= slope;

          measurementHigh += offset;

          // create a new Scaled Channel
          OChannel newScaledChannel;

          getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Creating new Scaled OChannel");
          newScaledChannel = new OChannel();
          newScaledChannel.addSensorData(scaledSensorData, scaledSensorData.length);

          double[] newChannelStats = OSwingUtilities.getStatistics(scaledSensorData);

          newScaledChannel.setChannelMin(newChannelStats[0]);
          newScaledChannel.setChannelMax(newChannelStats[1]);
          newScaledChannel.setAverage(newChannelStats[2]);
          newScaledChannel.setStdDev(newChannelStats[3]);

          OMPostLinear objMeasurement = new OMPostLinear(linearScalingDialog.getChannelName(), linearScalingDialog.
                  getChannelName(), linearScalingDialog.getScaledUnits());

          objMeasurement.setLongProp(linearScalingDialog.getChannelName());
          objMeasurement.setProp(linearScalingDialog.getChannelName());

          objMeasurement.setUnit(linearScalingDialog.getScaledUnits());
          objMeasurement.setSensorWorkingRange(measurementLow, measurementHigh);

          newScaledChannel.setObjMeasurement(objMeasurement);

          newScaledChannel.setLongDescription(newScaledChannel.getMeasurementObj().getLongProp());
          newScaledChannel.setShortDescription(newScaledChannel.getMeasurementObj().getProp());
          newScaledChannel.getObjMeasurement().setUnit(linearScalingDialog.getScaledUnits());

          // Must run after the measurement is attached, because it changes the new channel's
          // measurement.
          calculateRoundingPattern(newScaledChannel, newRes);
          newScaledChannel.setLinearScaled(false);
          // Identifier 12 is given to every derived channel made here.
          newScaledChannel.setChanIdentifier(12);
          newScaledChannel.setReal(false);
          newScaledChannel.setEnabled(true);
          // The start time is cloned so the new channel has its own Calendar. The interval and
          // time arrays are passed without a copy.
          newScaledChannel.setFirstSampleTime((Calendar) channel.getFirstSampleTime().clone());
          newScaledChannel.setSampleCount(channel.getSampleCount());
          newScaledChannel.setOLogger(channel.getOLogger());
          newScaledChannel.setLoggerParameters(channel.getLoggerParameters());
          newScaledChannel.setIntervals(channel.getIntervals());
          newScaledChannel.setTimeArray(channel.getTimeArray());

          String strUserNotes = linearScalingDialog.getUserNotes();
          // Notes come back as HTML from the dialog, or null when the dialog notes were empty.
          if (strUserNotes != null)
          {
              arrayList.add(processorsBundle.getString("user.notes"));
              arrayList.add(strUserNotes);
          }

          String[] strCustomInfoArr = new String[arrayList.size()];
          for (int idx = 0; idx < arrayList.size(); idx++)
          {
              strCustomInfoArr[idx] = (String) arrayList.get(idx);
          }

          newScaledChannel.setCustomInfo(strCustomInfoArr);

          newScaledChannel.getMeasurementObj().setProp(linearScalingDialog.getChannelName());
          newScaledChannel.getMeasurementObj().setLongProp(linearScalingDialog.getChannelName());

          getAppleseedFrame().getOnsetSystem().writeLoggingMessage("DataSet contains: " + dataSet.getChannels().size() + " channels");
          int nChannelCount = dataSet.addChannelObject(newScaledChannel);
          getAppleseedFrame().getOnsetSystem().writeLoggingMessage("DataSet now contains: " + nChannelCount + " channels");


          getAppleseedFrame().getOnsetSystem().writeLoggingMessage("inside OProcessorLinearScaling.extractAndPlot() - end of building series");

          return true;
  }

  public boolean loadDialogPreSetData(ODialog dialog, int iSelectedIndex)
  {
    if (iSelectedIndex == -1)
    {
      return false;
    }
    OProcessorLinearScaling$LinearScalingDialog linearScalingDialog = (OProcessorLinearScaling$LinearScalingDialog)dialog;
    // With no stored pre-sets the dialog falls back to the saved preferences, and the working set
    // ID is cleared.
    if (getDAParams() == null || getDAParams().size() == 0)
    {
      setWorkingParamSetID( -1);
      linearScalingDialog.applyPrefs();
      return true;
    }

    OLDataAssistantParams daParam = (OLDataAssistantParams) getDAParams().get(iSelectedIndex);
    setWorkingParamSetID(daParam.getUniqueID());

    String strChannelName = daParam.getDARawSeries();
    String strSerialNumber = daParam.getSerialNumber();

    // if the channel is a Smart Sensor, make sure it matches the subsensor number

    // Correct the channel selection combo box.
    for (int idx = 0;
        idx < linearScalingDialog.channels.size();
        idx++)
    {
      OChannel channel = ( (OChannel) linearScalingDialog.channels.get(idx));
      String strClassName = channel.getObjMeasurement().getClass().toString();
      // A match needs the same property name, serial number and sub-sensor number. Only
      // OMeasurementH21 channels can match. If none matches, the combo keeps its current
      // selection.
      if ( (channel.getObjMeasurement().getProp().equals(strChannelName)))
      {
        if (channel.getObjMeasurement() instanceof OMeasurementH21 &&
            ( (OMeasurementH21) channel.getObjMeasurement()).getSerialNumber().
            equals(strSerialNumber) &&
            ( (OMeasurementH21) channel.getObjMeasurement()).getSubSensorNumber() ==
            Integer.parseInt(daParam.getSubSerialNumber()))
        {
          linearScalingDialog.sensorTypeCombo.setSelectedIndex(idx);
          break;
        }
      }
    }

    // This overwrites the processor's channel field with the combo selection, which later saves
    // use.
    channel = (OChannel) linearScalingDialog.channels.get(linearScalingDialog.sensorTypeCombo.getSelectedIndex());

    // The pre-set string is units|raw1|raw2|scaled1|scaled2, the same format extractAndSave
    // writes. The first token goes into the units field.
    StringTokenizer st = new StringTokenizer( (String) daParam.getDA_Params().
                                             get(0), "|");
    linearScalingDialog.partNumberInput.setText(st.nextToken());
    double value1Raw = new Double(st.nextToken()).doubleValue();
    double value2Raw = new Double(st.nextToken()).doubleValue();
    double value1Scaled = new Double(st.nextToken()).doubleValue();
    double value2Scaled = new Double(st.nextToken()).doubleValue();

    // setting ranges. If the previous user input was outside the range, don't set the data.
    double firstRawScalingValue;
    double secondRawScalingValue;

    // A NaN raw scaling bound falls back to the sensor working range.
    firstRawScalingValue = Double.isNaN(channel.getFirstRawScalingValue()) ?
        channel.getObjMeasurement().getSensorWorkingRange()[0] :
        channel.getFirstRawScalingValue();

    secondRawScalingValue = Double.isNaN(channel.getSecondRawScalingValue()) ?
        channel.getObjMeasurement().getSensorWorkingRange()[1] :
        channel.getSecondRawScalingValue();

    // Raw values are restored only when both lie in range. Otherwise the spinners keep their
    // defaults, while the scaled values are still restored.
    if (!Double.isNaN(value1Raw) &&
        (value1Raw >= firstRawScalingValue && value1Raw <=
         secondRawScalingValue) &&
        !Double.isNaN(value2Raw) &&
        (value2Raw >= firstRawScalingValue && value2Raw <=
         secondRawScalingValue))
    {
      linearScalingDialog.lowRawSpinner.setValue(new Double(value1Raw));
      linearScalingDialog.highRawSpinner.setValue(new Double(value2Raw));
    }

    if (!Double.isNaN(value1Scaled))
    {
      linearScalingDialog.lowScaledField.setValue(new Double(value1Scaled));
    }

    if (!Double.isNaN(value2Scaled))
    {
      linearScalingDialog.highScaledField.setValue(new Double(value2Scaled));
    }

    linearScalingDialog.channelNameField.setText( (String) daParam.
        getNewSeriesName().
        get(0));
    linearScalingDialog.userNotesArea.setText(daParam.getNewSeriesNotes());

    return true;
  }

  public int generatePreDataSeries(ODataSet dataSet)
  {
          getAppleseedFrame().getOnsetSystem().writeLoggingMessage("inside OProcessorLinearScaling.generatePreDataSeries() - building series");
          int nParamSets = 0;

          double slope = 0;
          double offset = 0;

          double newRes;
          double sensorRange[];
          double scaledSensorData[];

          // The count is read once, so channels added inside the loop are never scanned again.
          int channelCount = dataSet.getChannels().size();

          for (int id = 0; id < getDAParams().size(); id++)
          {
              OLDataAssistantParams daParam = (OLDataAssistantParams) getDAParams().get(id);

              for (int idx = 0; idx < channelCount; idx++)
              {
                  OChannel chnIn;

                  chnIn = (OChannel) dataSet.getChannels().get(idx);
                  if (chnIn == null || chnIn.getSerialNumber() == null || !chnIn.getSerialNumber().equals(daParam.getSerialNumber()))
                  {
                      continue;                                           // find the correct channel
                  }
                  // A sub-serial number that is not numeric throws NumberFormatException here.
                  if (chnIn.getSubSensorNumber() != Integer.parseInt(daParam.getSubSerialNumber()))
                  {
                      continue;                                           // find the correct smart sensor
                  }

                  ArrayList arrayList = new ArrayList();
                  arrayList.add(processorsBundle.getString("linear.scaling.parameters"));
                  DecimalFormat df = new DecimalFormat("####0.000");

                  double[] arrSensorData = new double[chnIn.getSampleCount()];

                  System.arraycopy(chnIn.getSensorData(), 0, arrSensorData, 0,
                          chnIn.getSampleCount());

                  StringTokenizer st = new StringTokenizer((String) daParam.getDA_Params().get(0), "|");

                  // get Units
                  String strUnits = st.nextToken();

                  double dblLowRaw = (new Double(st.nextToken())).doubleValue();
                  double dblHighRaw = (new Double(st.nextToken())).doubleValue();
                  double dblLowScaled = (new Double(st.nextToken())).doubleValue();
                  double dblHighScaled = (new Double(st.nextToken())).doubleValue();

                  double slopeOffsetArr[];
                  slopeOffsetArr = ULGHelp.computeSlopeAndIntercept(dblLowRaw, dblHighRaw,
                          dblLowScaled, dblHighScaled);

                  slope = slopeOffsetArr[0];
                  offset = slopeOffsetArr[1];
                  // scaled value of one raw step, used for the rounding pattern

                  sensorRange = chnIn.getObjMeasurement().getSensorFullRange();
                  double scaleFactor = 0;
                  if (chnIn.getObjMeasurement() instanceof OMeasurementH21)
                  {
                      scaleFactor = Math.pow(2,
                              ((OMeasurementH21) chnIn.getObjMeasurement()).getSampleBits());
                  } else
                  {
                      scaleFactor = chnIn.getObjMeasurement().getFullRaw();
                  }
                  newRes = slope * ((sensorRange[1] - sensorRange[0]) / scaleFactor) + offset;


                  arrayList.add(MessageFormat.format(processorsBundle.getString(
                          "value.1.raw.0.1"), new Double(dblLowRaw), chnIn.getCurrentUnit()));

                  arrayList.add(MessageFormat.format(processorsBundle.getString(
                          "value.2.raw.0.1"), new Double(dblHighRaw), chnIn.getCurrentUnit()));


                  arrayList.add(MessageFormat.format(processorsBundle.getString("value.1.scaled.0.1"),
                          new Double(dblLowScaled), strUnits));
                  arrayList.add(MessageFormat.format(processorsBundle.getString("value.2.scaled.0.1"),
                          new Double(dblHighScaled), strUnits));


                  scaledSensorData = new double[chnIn.getSampleCount()];

                  for (int i = 0; i < arrSensorData.length; i++)
                  {
                      scaledSensorData[i] = slope * arrSensorData[i] + offset;
                  }

                  double measurementHigh = chnIn.getObjMeasurement().getSensorWorkingRange()[1];
                  double measurementLow = chnIn.getObjMeasurement().getSensorWorkingRange()[0];

                  if (chnIn.isLinearScaled())
                  {
                      measurementHigh = chnIn.getSecondRealScalingValue();
                      measurementLow = chnIn.getFirstRealScalingValue();
                  }

                  measurementLow *= slope;
                  measurementLow += offset;
                  measurementHigh *= slope;

                  measurementHigh += offset;

                  // create a new Scaled Channel
                  OChannel newScaledChannel;

                  getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Creating new Scaled OChannel");
                  newScaledChannel = new OChannel();
                  newScaledChannel.addSensorData(scaledSensorData, scaledSensorData.length);

                  double[] newChannelStats = OSwingUtilities.getStatistics(scaledSensorData);

                  newScaledChannel.setChannelMin(newChannelStats[0]);
                  newScaledChannel.setChannelMax(newChannelStats[1]);
                  newScaledChannel.setAverage(newChannelStats[2]);
                  newScaledChannel.setStdDev(newChannelStats[3]);

                  OMPostLinear objMeasurement = new OMPostLinear((String) daParam.getNewSeriesName().get(0), (String) daParam.getNewSeriesName().get(0), strUnits);

                  objMeasurement.setLongProp((String) daParam.getNewSeriesName().get(0));
                  objMeasurement.setProp((String) daParam.getNewSeriesName().get(0));

                  objMeasurement.setUnit(strUnits);
                  objMeasurement.setSensorWorkingRange(measurementLow, measurementHigh);

                  newScaledChannel.setObjMeasurement(objMeasurement);

                  newScaledChannel.setLongDescription(newScaledChannel.getMeasurementObj().getLongProp());
                  newScaledChannel.setShortDescription(newScaledChannel.getMeasurementObj().getProp());
                  newScaledChannel.getObjMeasurement().setUnit(strUnits);

                  calculateRoundingPattern(newScaledChannel, newRes);

                  newScaledChannel.setLinearScaled(false);
                  newScaledChannel.setChanIdentifier(12);
                  // Unlike the interactive path, these generated series are marked real.
                  newScaledChannel.setReal(true);
                  newScaledChannel.setEnabled(true);
                  newScaledChannel.setFirstSampleTime((Calendar) chnIn.getFirstSampleTime().clone());
                  newScaledChannel.setSampleCount(chnIn.getSampleCount());
                  newScaledChannel.setOLogger(chnIn.getOLogger());
                  newScaledChannel.setLoggerParameters(chnIn.getLoggerParameters());
                  newScaledChannel.setIntervals(chnIn.getIntervals());
                  newScaledChannel.setTimeArray(chnIn.getTimeArray());

                  String strUserNotes = daParam.getNewSeriesNotes();
                  if (strUserNotes != null)
                  {
                      arrayList.add(processorsBundle.getString("user.notes"));
                      arrayList.add(strUserNotes);
                  }

                  String[] strCustomInfoArr = new String[arrayList.size()];
                  for (int idx2 = 0; idx2 < arrayList.size(); idx2++)
                  {
                      strCustomInfoArr[idx2] = (String) arrayList.get(idx2);
                  }

                  newScaledChannel.setCustomInfo(strCustomInfoArr);

                  newScaledChannel.getMeasurementObj().setProp((String) daParam.getNewSeriesName().get(0));
                  newScaledChannel.getMeasurementObj().setLongProp((String) daParam.getNewSeriesName().get(0));

                  if (chnIn.isChanSigned())
                  {
                      newScaledChannel.setChanIsSigned(true);
                  }
                  getAppleseedFrame().getOnsetSystem().writeLoggingMessage("DataSet contains: " + dataSet.getChannels().size() + " channels");
                  int nChannelCount = dataSet.addChannelObject(newScaledChannel);
                  getAppleseedFrame().getOnsetSystem().writeLoggingMessage("DataSet now contains: " + nChannelCount + " channels");

                  nParamSets++;
              }
          }
          getAppleseedFrame().getOnsetSystem().writeLoggingMessage("inside OProcessorLinearScaling.generatePreDataSeries() - end of building series");
          return nParamSets;
  }

  public boolean generatePreDataPoint(OLDataAssistantParams a_daParam, OChannel a_channel, double a_dblTimeStamp, boolean a_bConvertToUSUnits)
  {
      getAppleseedFrame().getOnsetSystem().writeLoggingMessage("inside OProcessorLinearScaling.generatePreDataPoint - generating point value");
      boolean result = false;

      // Compute the scaled point value
      if (a_channel != null && a_channel.getSerialNumber() != null && a_channel.getSerialNumber().equals(a_daParam.getSerialNumber())
              && a_channel.getSubSensorNumber() == Integer.parseInt(a_daParam.getSubSerialNumber()))
      {
          double slope = 0;
          double offset = 0;

          double scaledSensorData;

          StringTokenizer st = new StringTokenizer((String) a_daParam.getDA_Params().get(0), "|");

          // Get Units
          String strUnits = st.nextToken();

          double dblLowRaw = (new Double(st.nextToken())).doubleValue();
          double dblHighRaw = (new Double(st.nextToken())).doubleValue();
          double dblLowScaled = (new Double(st.nextToken())).doubleValue();
          double dblHighScaled = (new Double(st.nextToken())).doubleValue();

          double slopeOffsetArr[];
          slopeOffsetArr = ULGHelp.computeSlopeAndIntercept(dblLowRaw, dblHighRaw,
                  dblLowScaled, dblHighScaled);

          slope = slopeOffsetArr[0];
          offset = slopeOffsetArr[1];

          double sensorRange[] = a_channel.getObjMeasurement().getSensorFullRange();
          double scaleFactor = 0;
          if (a_channel.getObjMeasurement() instanceof OMeasurementH21)
          {
              scaleFactor = Math.pow(2, ((OMeasurementH21) a_channel.getObjMeasurement()).getSampleBits());
          } else
          {
              scaleFactor = a_channel.getObjMeasurement().getFullRaw();
          }

          // The raw value to scale arrives in the time stamp parameter and goes through the same
          // line as a sample. The scale factor above is not used here.
          scaledSensorData = slope * a_dblTimeStamp + offset;

          String displayFormat = a_channel.getObjMeasurement().getCurrentDisplayFormat();

          if (a_bConvertToUSUnits)
          {
              scaledSensorData = a_channel.getObjMeasurement().convertTo(scaledSensorData,
                      a_channel.getObjMeasurement().getPrefUSUnitIndex());

              displayFormat = a_channel.getObjMeasurement().getDisplayFormat(
                      a_channel.getObjMeasurement().getPrefUSUnitIndex());
          }

          // The format is the source measurement's display format, or its US-unit format when
          // converting.
          DecimalFormat df = new DecimalFormat(displayFormat);

          // Each output list is cleared first, so it holds exactly one entry.
          a_daParam.getNewUnits().clear();
          a_daParam.getNewUnits().add(strUnits);
          a_daParam.getGeneratedValue().clear();
          a_daParam.getGeneratedValue().add(df.format(scaledSensorData));
          a_daParam.getGeneratedSeriesName().clear();
          a_daParam.getGeneratedSeriesName().add(a_daParam.getNewSeriesName().get(0));

          result = true; // was able to generate value from pre data
          getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Scaled value result is " + a_daParam.getGeneratedValue());
      }

      getAppleseedFrame().getOnsetSystem().writeLoggingMessage("inside OProcessorLinearScaling.generatePreDataPoint() - end of generating point value");
      return result;
  }

  public String[] getChannelDependencies()
  {
    throw new UnsupportedOperationException("Method getChannelDependencies() not yet implemented.");
  }

  public ODialog showDisplay(AppleseedFrame a_appleseedframe, OPlotDialog a_objPlotDialog, String seriesName)
  {
    // The dialog is modal, so setVisible below blocks until the user closes it.
    OProcessorLinearScaling$LinearScalingDialog linearScalingDialog = new OProcessorLinearScaling$LinearScalingDialog(this, a_appleseedframe, m_strLongDesc, a_objPlotDialog, true);

    if (a_objPlotDialog.isPsdaExtension())
    {
      if (seriesName != null && seriesName.length() > 0)
      {
        linearScalingDialog.scaledUnitsField.setText(seriesName);
      }

      // initialize DataAssistantParams and pre-load assistant data
      preLoadPreSetData(a_objPlotDialog.getDataSet());
      if (isInEditMode())
      {
        // Both branches of this test pass the same value, so -1 goes through unchanged and gives a
        // false result.
        loadDialogPreSetData(linearScalingDialog, (getSelectedParamSet() != -1) ? getSelectedParamSet() : -1);
      } else
      {
        linearScalingDialog.userNotesArea.setText("");
      }
    }

    linearScalingDialog.setVisible(true);

    return linearScalingDialog;

  }

  private boolean extractAndSave(OPlotDialog a_objPlotDialog, ODataSet dataSet, OProcessorLinearScaling$LinearScalingDialog linearScalingDialog)
  {
      getAppleseedFrame().getOnsetSystem().writeLoggingMessage("inside OProcessorLinearScaling.extractAndSave() - saving data for pre-set");

      OLDataAssistantParams daParams = getAppleseedFrame().getOLogger().createOLDataAssistantParams();

      double dblRawLow = linearScalingDialog.getLowRaw();
      double dblRawHigh = linearScalingDialog.getHighRaw();
      double dblScaledLow = linearScalingDialog.getLowScaled();
      double dblScaledHigh = linearScalingDialog.getHighScaled();

      // store values in data assistant parameters object
      daParams.setDA_ID(QUERY_NAME);
      daParams.setDARawSeries(channel.getShortDescription());
      daParams.setSerialNumber(channel.getSerialNumber());
      daParams.setSubSerialNumber(String.valueOf(channel.getSubSensorNumber()));
      daParams.setDA_Version(getVersion());
      daParams.getNewSeriesName().add(linearScalingDialog.getChannelName());
      daParams.setNewSeriesNotes(linearScalingDialog.getUserNotes());

      // Units come first, then raw1, raw2, scaled1 and scaled2, split by "|". Units containing "|"
      // would shift the later tokens when read back.
      String scaleParams = linearScalingDialog.getScaledUnits() + "|" +
                  Double.toString(dblRawLow) + "|" +
                  Double.toString(dblRawHigh) + "|" +
                  Double.toString(dblScaledLow) + "|" +
                  Double.toString(dblScaledHigh);

      daParams.getDA_Params().add(scaleParams);

      int existingParamSet;
      if (isInEditMode())
      {
        // A match is replaced only in edit mode. Otherwise a second entry is added.
        if ((existingParamSet = scanDAListForMatch(daParams)) != -1)
        {
          // paramset already exist, replace it
          dataSet.getLogger().getLaunchParameters().getDA_Params().remove(existingParamSet);
        }
      }

      dataSet.getLogger().getLaunchParameters().getDA_Params().add(daParams);      // store in memory

      getAppleseedFrame().getOnsetSystem().writeLoggingMessage("inside OProcessorLinearScaling.extractAndSave() - end of saving data for pre-set");
      a_objPlotDialog.loadParameterSets(getQUERY_NAME());
      return true;
  }

  /**
   * Recomputes the rounding pattern for a new channel
   *
   * @param newCh channel that needs formatting
   * @param scaledStep scaled value of one raw step
   */
  public void calculateRoundingPattern(OChannel newCh, double scaledStep)
  {
      String newFormat = null;
      String newFormatPlain = null;
      getAppleseedFrame().getOnsetSystem().writeLoggingMessage(Level.FINEST, "LSA:calculateRoundingPattern - scaledStep = " + scaledStep);

      int digitsRight = 0;
      int decimalStart = 0;
      int maxMinimumDigits = 2;
      String sFormat = newCh.getObjMeasurement().getCurrentDisplayFormat();
      double dDecPlaceBackup = newCh.getObjMeasurement().getNumDecPlaces();

      try
      {
          // Up to 22 fraction digits avoid scientific notation, so tiny steps still count their
          // zeros.
          DecimalFormat fmt = new DecimalFormat("#0.0####################");

          String numberText = fmt.format(scaledStep);

          // Counts characters after the separator up to and including the first non-zero digit.
          // Example: "0.0061" gives 3, and "12.5" gives 1, which is raised to the minimum of 2.
          for (int idx = 0; idx < numberText.length(); idx++)
          {
              if (decimalStart != 0)
              {
                  digitsRight++;
              }
              // stop when a non-zero digit is reached or before the first decimal portion
              if (decimalStart != 0 && numberText.charAt(idx) != '0' && Character.isDigit(
                      numberText.charAt(idx)))
              {
                  break;
              }

              if (numberText.charAt(idx) == fmt.getDecimalFormatSymbols().getDecimalSeparator())
              {
                  decimalStart = 1;
              }
          }

          maxMinimumDigits = Math.max(digitsRight, maxMinimumDigits);
      } catch (Exception e)
      { //fall back to two decimal places
          maxMinimumDigits = 2;
      }

      try
      {
          newFormat = "#,##0.";
          // The negative subpattern keeps the leading minus sign while using the same decimals as
          // the positive one.
          newFormatPlain = "-#,##0.";
          String newDecPlaces = ".";

          for (int idx = 0; idx < maxMinimumDigits; idx++)
          {
              newFormat += "0";
              newFormatPlain += "0";

              if (idx == maxMinimumDigits - 1)
              {
                  // Decimal places become a step such as .001 for 3 digits, not a digit count.
                  newDecPlaces = newDecPlaces + "1";
              } else
              {
                  newDecPlaces = newDecPlaces + "0";
              }
          }

          String newFormatAccounting = newFormat + ";" + newFormatPlain;

          newCh.getObjMeasurement().setDisplayFormat(newFormatAccounting);

          newCh.getObjMeasurement().setNumDecPlaces(Double.parseDouble(newDecPlaces));
      } catch (Exception e)
      { //restore the previous pattern and decimal places
          newCh.getObjMeasurement().setDisplayFormat(sFormat);
          newCh.getObjMeasurement().setNumDecPlaces(dDecPlaceBackup);
      }

      getAppleseedFrame().getOnsetSystem().writeLoggingMessage(Level.FINEST, "LSA:calculateRoundingPattern - calculated display format = " + newCh.getObjMeasurement().getDisplayFormat(0));
      getAppleseedFrame().getOnsetSystem().writeLoggingMessage(Level.FINEST, "LSA:calculateRoundingPattern - calculated number of decimal place = " + newCh.getObjMeasurement().getNumDecPlaces());
  }

    public String getUpdateQueryName()
    {
        return QUERY_NAME;
    }

    public boolean isProcessorUsableAtLaunch()
    {
        return true;
    }
}
