/*
 * Creates a new data series from one raw sensor channel by applying scaled = slope * raw + offset,
 * where the line comes from two raw/scaled pairs the user enters in the nested modal dialog.
 * process shows the dialog. On OK, acceptDialog stores the chosen channel in the shared channel
 * field and copies the entered values into the dialog's plain fields. process then either builds
 * and adds a scaled channel to the data set, or, when the plot dialog is a PSDA extension, saves
 * the values as a pipe-separated parameter set. generatePreDataSeries replays saved sets for whole
 * series and generatePreDataPoint for single values, matching channels by serial and sub-sensor
 * number. The dialog restores and saves its last inputs through a Preferences node.
 */
package Processors;

import Appleseed.AppleseedFrame;
import Appleseed.Appleseed_2;
import Appleseed.DocumentSizeFilter;
import Appleseed.ODialog;
import Appleseed.OPlotDialog;
import Appleseed.OProcessor;
import Appleseed.OSwingUtilities;
import Appleseed.UIMessageLibrary;

import Graphing.ULGHelp;

import OLServices.OChannel;
import OLServices.ODataSet;
import OLServices.OLDataAssistantParams;
import OLServices.OMLinearScale;
import OLServices.OMeasurementH21;
import OLServices.OnsetSystem;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.NumberFormatter;

/**
 * Processor state: the channel field is written by the dialog (applyPrefs, then acceptDialog) and
 * read by buildAndPlotSeries and extractAndSave, so those two methods must run only after a dialog
 * has closed with OK.
 */
public class OProcessorLinearScaling extends OProcessor
{
  //Bundles
  protected static ResourceBundle processorsBundle = ResourceBundle.getBundle("Processors/Processors");
  /**
   * Source channel for the next scaling run. It is null until a dialog has been built. applyPrefs
   * sets it to the combo selection, and acceptDialog overwrites it with the final selection.
   */
  OChannel channel;
  /**
   * Preference node named by LINEAR_NODE under the frame's preferences. initObject creates it, so
   * the dialog's applyPrefs and storePrefs need initObject to have run first; values written there
   * persist between sessions.
   */
  public Preferences m_LinearPrefs;
  public String LINEAR_NODE = "Linear_Scaling";
  /**
   * Both constructors copy this into m_bVersion, which getDescription places into the bundle's
   * description text.
   */
  public static String PROC_VERSION = "1.5";
  public static String MIN_HOBOWARE_VERSION = "2.7.0";
  /**
   * Written as the DA_ID of every saved parameter set and returned by getQUERY_NAME and
   * getUpdateQueryName. After a save, the plot dialog reloads its parameter sets under this name.
   */
  public static final String QUERY_NAME = "lsa";
  //images
  public static ImageIcon HELP_PNG = new ImageIcon(Toolkit.getDefaultToolkit().
      getImage(OProcessorLinearScaling.class.getResource("images/help.png")));
  /**
   * The help icons are used only by the dialog on Mac, where they replace the help button's text
   * and border.
   */
  public static ImageIcon HELP_HOVER_PNG = new ImageIcon(Toolkit.getDefaultToolkit().
      getImage(OProcessorLinearScaling.class.getResource("images/help-hover.png")));
  public static ImageIcon HELP_PRESSED_PNG = new ImageIcon(Toolkit.getDefaultToolkit().
      getImage(OProcessorLinearScaling.class.getResource("images/help-pressed.png")));
  // keys for preferences
  String sensorTypeKey = "sensor_type";
  /**
   * storePrefs writes every key in this group and applyPrefs reads them back. The sensor-type key
   * holds the measurement's Class.toString() text. The part-number key holds the OMeasurementH21
   * part number, or an empty string. Together these two decide whether the stored numbers are
   * restored for the selected channel.
   */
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
  /**
   * NaN marks a number that was never stored; applyPrefs skips any raw or scaled value that comes
   * back as NaN.
   */
  double defaultValue = Double.NaN;
  /**
   * Fallback resultant series name when preferences hold none.
   */
  String scaledLabel = processorsBundle.getString("scaled");
  String defaultUserNotes = "";
  /**
   * Fallback units text when preferences hold none.
   */
  String unitsLabel = processorsBundle.getString("units");
  /**
   * Filled by initObject with the installed help folder plus the linear.htm page name.
   */
  String helpPagePath = "";

  /**
   * Sets the processor version, the minimum application version and sub-second support. initObject
   * must still run before the processor has dependencies, a preferences node or a help path.
   */
  public OProcessorLinearScaling()
  {
    super();
    m_bVersion = PROC_VERSION;
    m_strMinHOBOwareVersion = MIN_HOBOWARE_VERSION;
    m_bSubSecondSupport = true;
  }

  /**
   * Same settings as the no-argument constructor, with the frame passed on to the superclass.
   */
  public OProcessorLinearScaling(AppleseedFrame a_appleseedframe)
  {
    super(a_appleseedframe);
    m_bVersion = PROC_VERSION;
    m_strMinHOBOwareVersion = MIN_HOBOWARE_VERSION;
    m_bSubSecondSupport = true;
  }

  /**
   * Registers five optional channel dependencies, reads both descriptions from the bundle, opens
   * the preferences node and installs the help pages. The frame argument must be non-null, because
   * its preferences are read after the dependency block.
   */
  @Override
  public void initObject(AppleseedFrame a_appleseedframe, boolean a_bEmbeddedMode)
  {
    super.initObject(a_appleseedframe, a_bEmbeddedMode);

    try
    {
      //Dependencies
      getChannelDepList().add(new Integer(23));
      // Each dependency adds one entry at the same index in three parallel lists: identifier,
      // must-be-enabled and required. All five here must be enabled but none is required, and
      // isProcessorUsable needs just one matching channel.
      getChannelDepMustBeEnabled().add(new Boolean(true));
      getChannelDepRequired().add(new Boolean(false));

      // Each log line names the dependency just added. The dialog passes the same five identifiers
      // to extractAvailableChannels.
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

      // Identifier 4 is the only one that extractAvailableChannels accepts conditionally: the
      // channel must also pass a part-number check.
      getChannelDepList().add(new Integer(4));
      getChannelDepMustBeEnabled().add(new Boolean(true));
      getChannelDepRequired().add(new Boolean(false));

      getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Dep: External (for S-CVIA and S-TRMS)");
    } catch (NullPointerException npe)
    {
      // A null inside the block is only logged. The lists may then be partly filled, but the
      // descriptions, preferences node and help path below are still set.
      getAppleseedFrame().getOnsetSystem().writeLoggingMessage("!!! Null Pointer Exception !!!");
    }

    // The short and long descriptions share one bundle string; showDisplay uses the long one as
    // the dialog title.
    m_strShortDesc = processorsBundle.getString("lsa");
    m_strLongDesc = processorsBundle.getString("lsa");
    
    m_LinearPrefs = a_appleseedframe.getPreferences().node(LINEAR_NODE);
    // replaceAll turns every dot of the version into an underscore, so 1.5 becomes 1_5 and the
    // help name is Scaling_Help_v1_5. The page path is the folder returned by installHelpSystem
    // joined to linear.htm with the platform's file separator.
    helpPagePath = installHelpSystem("linear", "Scaling_Help_v" + getVersion().replaceAll("\\.", "_")) + File.separator + "linear.htm";
  }

  /**
   * extractAndSave passes this to the plot dialog to reload the saved parameter sets.
   */
  protected String getQUERY_NAME()
  {
    return QUERY_NAME;
  }

  /**
   * Usable only when the superclass allows it and at least one channel of the data set passes
   * extractAvailableChannels for the registered identifiers.
   */
  @Override
  public boolean isProcessorUsable(ODataSet a_objDataSet)
  {
    if (!super.isProcessorUsable(a_objDataSet))
    {
      return false;
    }

    // Unboxes the registered identifiers in list order; after initObject these are the five values
    // added there.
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

    // An empty match list makes the processor unusable, and so does a data set without channels.
    if (alChannelMatches.size() > 0)
    {
      return true;
    }

    return false;
  }

  /**
   * Returns, in data set order, each channel whose identifier appears in the array. A channel with
   * identifier 4 is kept only when its measurement is an OMeasurementH21 whose part number (or the
   * channel's, when that is null) starts with one of four listed prefixes. Every accepting branch
   * breaks out of the identifier loop, so a channel is added at most once even if the array holds
   * duplicates.
   */
  public ArrayList extractAvailableChannels(ODataSet a_objDataSet, int[] a_iChannelIdentifiers)
  {
    ArrayList alChannelCandidates = new ArrayList();

    ArrayList alDataChannels = a_objDataSet.getChannels();

    for (int idx = 0;
        idx < alDataChannels.size();
        idx++)
    {
      OChannel objChannel = (OChannel) alDataChannels.get(idx);

      for (int idx2 = 0;
          idx2 < a_iChannelIdentifiers.length;
          idx2++)
      {
        // The outer loop visits every channel; the inner loop stops at the first identifier that
        // leads to acceptance.
        if (objChannel.getChanIdentifier() == a_iChannelIdentifiers[idx2])
        {
          // Any identifier other than 4 is accepted on the match alone.
          if (objChannel.getChanIdentifier() != 4)
          {
            alChannelCandidates.add(objChannel);
            break;
          }
          // An identifier-4 channel whose measurement is not OMeasurementH21 falls through and is
          // never added.
          if (objChannel.getObjMeasurement() instanceof OMeasurementH21)
          {
            //don't need to accept external temperature, unless it's attached to S-TRMS-00X, S-CVIA-00X, 91-U30-TRMS-00X, or 91-U30-CVIA-00X series sensors
            //prefer the measurement's part number, falling back to the channel's
            String strPN = ( (OMeasurementH21) objChannel.getObjMeasurement()).
                getPartNumber();
            if (strPN == null)
            {
              // If the measurement has no part number, the channel's part number is used instead.
              // If both are null, the channel is not accepted.
              strPN = objChannel.getPartNumber();
            }
            // The null test rejects a channel when both sources lack a part number. Matching is by
            // prefix, so any suffix after the prefix is accepted.
            if (strPN != null && (strPN.startsWith("S-FS-TRMS") || strPN.startsWith("S-FS-CVI") ||
                strPN.startsWith("91-U30-TRMS") || strPN.startsWith("91-U30-CVI")))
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

  /**
   * MessageFormat puts the version at argument 0 of the bundle's lsa.desc pattern.
   */
  public String getDescription()
  {
    return MessageFormat.format(processorsBundle.getString("lsa.desc"),
        m_bVersion);
  }

  /**
   * Loads the green icon from the images folder and scales it smoothly to 48 by 48 pixels; a new
   * ImageIcon is built on every call.
   */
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

  /**
   * Removes every stored dialog value under the linear node. Any failure, such as a
   * BackingStoreException from clear, is swallowed and leaves the old values in place.
   */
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

  /**
   * Shows the modal dialog, then either saves the parameters or builds the scaled series. It
   * returns true when the user cancels, so a false result can only come from one of the two
   * branches.
   */
  public boolean process(OPlotDialog a_objPlotDialog, String seriesName)
  {
    ODataSet dataSet = a_objPlotDialog.getDataSet();

    // showDisplay returns the LinearScalingDialog it creates. Because the dialog is modal, its
    // setVisible call has already blocked until the window closed.
    LinearScalingDialog linearScalingDialog = (LinearScalingDialog) showDisplay(
        getAppleseedFrame(), a_objPlotDialog, seriesName);
    // Cancelling or closing the window leaves i_bOKClicked false; only a valid acceptDialog sets
    // it.
    if (linearScalingDialog == null || !linearScalingDialog.i_bOKClicked)
    {
      return true;
    }

    // In PSDA extension mode nothing is plotted. The values are saved so that
    // generatePreDataSeries or generatePreDataPoint can replay them later.
    if (a_objPlotDialog.isPsdaExtension())
    {
      return extractAndSave(a_objPlotDialog, dataSet, linearScalingDialog);
    } else
    {
      return buildAndPlotSeries(linearScalingDialog, dataSet);
    }
  }

  /**
   * Builds one scaled channel from the channel field and the values accepted in the dialog, then
   * appends it to the data set. generatePreDataSeries repeats these steps with values parsed from
   * a saved parameter string, so a change to the computation belongs in both places.
   */
  private boolean buildAndPlotSeries(LinearScalingDialog linearScalingDialog, ODataSet dataSet)
  {
          getAppleseedFrame().getOnsetSystem().writeLoggingMessage("inside OProcessorLinearScaling.extractAndPlot() - building series");

          ArrayList arrayList = new ArrayList();
          // The custom info lines start with this heading, followed by the two raw lines, the two
          // scaled lines and, when notes exist, a notes heading and the notes.
          arrayList.add(processorsBundle.getString("linear.scaling.parameters"));

          // Copies the first getSampleCount values into a separate array, so the scaling loop
          // reads its own copy of the samples.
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
          // Element 0 is used as the slope and element 1 as the offset of scaled = slope * raw +
          // offset. For example, slope 6.25 and offset -25 turn raw 12 into 50.
          slopeOffsetArr = ULGHelp.computeSlopeAndIntercept(dblLowRaw, dblHighRaw,
                  dblLowScaled, dblHighScaled);

          slope = slopeOffsetArr[0];
          offset = slopeOffsetArr[1];
          // scaled value of one raw step, used for the rounding pattern

          sensorRange = channel.getObjMeasurement().getSensorFullRange();
          // Divisor for one raw step: for OMeasurementH21 it is 2 raised to the sample bit count
          // (12 bits give 4096), otherwise the measurement's full raw count.
          double scaleFactor = 0;
          if (channel.getObjMeasurement() instanceof OMeasurementH21)
          {
              scaleFactor = Math.pow(2,
                      ((OMeasurementH21) channel.getObjMeasurement()).getSampleBits());
          } else
          {
              scaleFactor = channel.getObjMeasurement().getFullRaw();
          }
          // The full-range span divided by the step count is one raw step, passed through the
          // scaling line. Example: range 0 to 2.5 with 4096 steps, slope 2 and offset 0 gives
          // about 0.00122, which calculateRoundingPattern turns into three decimals.
          newRes = slope * ((sensorRange[1] - sensorRange[0]) / scaleFactor) + offset;


          // Raw lines carry the source channel's current unit; scaled lines carry the units typed
          // in the dialog.
          arrayList.add(MessageFormat.format(processorsBundle.getString(
                  "value.1.raw.0.1"), new Double(dblLowRaw), channel.getCurrentUnit()));

          arrayList.add(MessageFormat.format(processorsBundle.getString(
                  "value.2.raw.0.1"), new Double(dblHighRaw), channel.getCurrentUnit()));


          arrayList.add(MessageFormat.format(processorsBundle.getString("value.1.scaled.0.1"),
                  new Double(dblLowScaled), linearScalingDialog.getScaledUnits()));
          arrayList.add(MessageFormat.format(processorsBundle.getString("value.2.scaled.0.1"),
                  new Double(dblHighScaled), linearScalingDialog.getScaledUnits()));


          scaledSensorData = new double[channel.getSampleCount()];

          // Applies the line to every sample; NaN samples stay NaN under double arithmetic.
          for (int i = 0; i < arrSensorData.length; i++)
          {
              scaledSensorData[i] = slope * arrSensorData[i] + offset;
          }

          // The new measurement's working range starts as the source's working range. If the
          // source is already linear scaled, its real scaling values are used instead. Both ends
          // then go through the same line.
          double measurementHigh = channel.getObjMeasurement().getSensorWorkingRange()[1];
          double measurementLow = channel.getObjMeasurement().getSensorWorkingRange()[0];

          if (channel.isLinearScaled())
          {
              measurementHigh = channel.getSecondRealScalingValue();
              measurementLow = channel.getFirstRealScalingValue();
          }

          // Each end is multiplied by the slope and then the offset is added. For example, ends 4
          // and 20 with slope 6.25 and offset -25 become 0 and 100.
          measurementLow *= slope;
          measurementLow += offset;
          measurementHigh *= slope;

          measurementHigh += offset;

          // create a new Scaled Channel
          OChannel newScaledChannel;

          getAppleseedFrame().getOnsetSystem().writeLoggingMessage("Creating new Scaled OChannel");
          newScaledChannel = new OChannel();
          newScaledChannel.addSensorData(scaledSensorData, scaledSensorData.length);

          // The statistics array is read as minimum, maximum, average and standard deviation, at
          // indices 0 to 3.
          double[] newChannelStats = OSwingUtilities.getStatistics(scaledSensorData);

          newScaledChannel.setChannelMin(newChannelStats[0]);
          newScaledChannel.setChannelMax(newChannelStats[1]);
          newScaledChannel.setAverage(newChannelStats[2]);
          newScaledChannel.setStdDev(newChannelStats[3]);

          // Name, long name and unit all come from the accepted dialog text; the setters below
          // apply the same values to the measurement again.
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

          // Must follow setObjMeasurement, because it rewrites the display format and decimal
          // places of the channel's measurement.
          calculateRoundingPattern(newScaledChannel, newRes);
          newScaledChannel.setLinearScaled(false);
          // The new channel is stored with identifier 12, not linear scaled, and not real;
          // generatePreDataSeries marks its channels real instead.
          newScaledChannel.setChanIdentifier(12);
          newScaledChannel.setReal(false);
          newScaledChannel.setEnabled(true);
          // Cloning the start time keeps later changes to one Calendar from reaching the other
          // channel.
          newScaledChannel.setFirstSampleTime((Calendar) channel.getFirstSampleTime().clone());
          newScaledChannel.setSampleCount(channel.getSampleCount());
          newScaledChannel.setOLogger(channel.getOLogger());
          newScaledChannel.setLoggerParameters(channel.getLoggerParameters());
          newScaledChannel.setIntervals(channel.getIntervals());
          newScaledChannel.setTimeArray(channel.getTimeArray());

          String strUserNotes = linearScalingDialog.getUserNotes();
          // Outside PSDA mode, getUserNotes returns null for empty notes, so no notes lines are
          // added in that case.
          if (strUserNotes != null)
          {
              arrayList.add(processorsBundle.getString("user.notes"));
              arrayList.add(strUserNotes);
          }

          // Copies the raw list into the String array that setCustomInfo takes.
          String[] strCustomInfoArr = new String[arrayList.size()];
          for (int idx = 0; idx < arrayList.size(); idx++)
          {
              strCustomInfoArr[idx] = (String) arrayList.get(idx);
          }

          newScaledChannel.setCustomInfo(strCustomInfoArr);

          newScaledChannel.getMeasurementObj().setProp(linearScalingDialog.getChannelName());
          newScaledChannel.getMeasurementObj().setLongProp(linearScalingDialog.getChannelName());

          getAppleseedFrame().getOnsetSystem().writeLoggingMessage("DataSet contains: " + dataSet.getChannels().size() + " channels");
          // addChannelObject returns the new channel count, which is only logged.
          int nChannelCount = dataSet.addChannelObject(newScaledChannel);
          getAppleseedFrame().getOnsetSystem().writeLoggingMessage("DataSet now contains: " + nChannelCount + " channels");


          getAppleseedFrame().getOnsetSystem().writeLoggingMessage("inside OProcessorLinearScaling.extractAndPlot() - end of building series");

          return true;
  }

  /**
   * Fills the dialog from the saved parameter set at iSelectedIndex: it selects the matching
   * channel, then restores units, raw values that fall within range, scaled values, series name
   * and notes. An index of -1 returns false without changes. With no saved sets at all, it clears
   * the working set id and falls back to the stored preferences.
   */
  public boolean loadDialogPreSetData(ODialog dialog, int iSelectedIndex)
  {
    if (iSelectedIndex == -1)
    {
      return false;
    }
    LinearScalingDialog linearScalingDialog = (LinearScalingDialog)dialog;
    if (getDAParams() == null || getDAParams().size() == 0)
    {
      setWorkingParamSetID( -1);
      linearScalingDialog.applyPrefs();
      return true;
    }

    // The index must lie within getDAParams(); that set's unique id becomes the working set id.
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
      // This local shadows the channel field, which is set only after the loop. A row is selected
      // only when its measurement name equals the saved raw series and it is an OMeasurementH21
      // with the same serial and sub-sensor numbers. A non-numeric saved sub-sensor number makes
      // parseInt throw NumberFormatException.
      OChannel channel = ( (OChannel) linearScalingDialog.channels.get(idx));
      if ( (channel.getObjMeasurement().getProp().equals(strChannelName)))
      {
        if (channel.getObjMeasurement() instanceof OMeasurementH21 &&
            ( (OMeasurementH21) channel.getObjMeasurement()).getSerialNumber().
            equals(strSerialNumber) &&
            ( (OMeasurementH21) channel.getObjMeasurement()).getSubSensorNumber() ==
            Integer.parseInt(daParam.getSubSerialNumber()))
        {
          linearScalingDialog.channelCombo.setSelectedIndex(idx);
          break;
        }
      }
    }

    // The combo's selection becomes the processor's source channel, whether or not the loop found
    // a match.
    channel = (OChannel) linearScalingDialog.channels.get(linearScalingDialog.channelCombo.getSelectedIndex());

    // The first DA parameter is the string built by extractAndSave: units, low raw, high raw, low
    // scaled and high scaled, joined by '|', e.g. mA|4.0|20.0|0.0|100.0. Fewer than five tokens
    // make nextToken throw NoSuchElementException.
    StringTokenizer st = new StringTokenizer( (String) daParam.getDA_Params().
                                             get(0), "|");
    linearScalingDialog.scaledUnitsInput.setText(st.nextToken());
    double value1Raw = new Double(st.nextToken()).doubleValue();
    double value2Raw = new Double(st.nextToken()).doubleValue();
    double value1Scaled = new Double(st.nextToken()).doubleValue();
    double value2Scaled = new Double(st.nextToken()).doubleValue();

    // setting ranges. If the previous user input was outside the range, don't set the data.
    double firstRawScalingValue;
    double secondRawScalingValue;

    // A NaN raw scaling value falls back to the corresponding end of the working range. The saved
    // raw pair is restored only when both values lie inside the resulting inclusive range;
    // otherwise the spinners keep their values.
    firstRawScalingValue = Double.isNaN(channel.getFirstRawScalingValue()) ?
        channel.getObjMeasurement().getSensorWorkingRange()[0] :
        channel.getFirstRawScalingValue();

    secondRawScalingValue = Double.isNaN(channel.getSecondRawScalingValue()) ?
        channel.getObjMeasurement().getSensorWorkingRange()[1] :
        channel.getSecondRawScalingValue();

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

    // Each scaled value is restored on its own unless it was stored as NaN.
    if (!Double.isNaN(value1Scaled))
    {
      linearScalingDialog.lowScaledField.setValue(new Double(value1Scaled));
    }

    if (!Double.isNaN(value2Scaled))
    {
      linearScalingDialog.highScaledField.setValue(new Double(value2Scaled));
    }

    // The first new-series name becomes the resultant name; the notes are copied as saved.
    linearScalingDialog.channelNameField.setText( (String) daParam.
        getNewSeriesName().
        get(0));
    linearScalingDialog.userNotesArea.setText(daParam.getNewSeriesNotes());

    return true;
  }

  /**
   * Replays every saved parameter set against the data set. For each channel whose serial and
   * sub-sensor numbers match a set, it creates one scaled channel, and it returns how many
   * channels it added. A set that matches no channel adds nothing; a set that matches two channels
   * adds two.
   */
  public int generatePreDataSeries(ODataSet dataSet)
  {
          getAppleseedFrame().getOnsetSystem().writeLoggingMessage("inside OProcessorLinearScaling.generatePreDataSeries() - building series");
          int nParamSets = 0;

          double slope = 0;
          double offset = 0;

          double newRes;
          double sensorRange[];
          double scaledSensorData[];

          // Read once, so the loops visit only the channels present on entry, even as new channels
          // are added.
          int channelCount = dataSet.getChannels().size();

          for (int id = 0; id < getDAParams().size(); id++)
          {
              OLDataAssistantParams daParam = (OLDataAssistantParams) getDAParams().get(id);

              for (int idx = 0; idx < channelCount; idx++)
              {
                  OChannel chnIn;

                  chnIn = (OChannel) dataSet.getChannels().get(idx);
                  // Null channels and channels without a serial number are skipped before the
                  // serial is compared.
                  if (chnIn == null || chnIn.getSerialNumber() == null || !chnIn.getSerialNumber().equals(daParam.getSerialNumber()))
                  {
                      continue;                                           // find the correct channel
                  }
                  // A non-numeric saved sub-sensor number makes parseInt throw
                  // NumberFormatException, which ends the whole run.
                  if (chnIn.getSubSensorNumber() != Integer.parseInt(daParam.getSubSerialNumber()))
                  {
                      continue;                                           // find the correct smart sensor
                  }

                  ArrayList arrayList = new ArrayList();
                  arrayList.add(processorsBundle.getString("linear.scaling.parameters"));

                  double[] arrSensorData = new double[chnIn.getSampleCount()];

                  System.arraycopy(chnIn.getSensorData(), 0, arrSensorData, 0,
                          chnIn.getSampleCount());

                  // Parsed again for each matching channel. The tokens follow the
                  // units|lowRaw|highRaw|lowScaled|highScaled layout that extractAndSave writes,
                  // and new Double reads the locale-free text that Double.toString produced.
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
                  // Same one-step size as in buildAndPlotSeries, computed from this channel's
                  // range and bit count or full raw count.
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

                  // An input that is already linear scaled uses its real scaling values as the
                  // range before mapping.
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

                  // The saved first series name serves as both name and long name, and the saved
                  // units as the unit.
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
                  // Channels created here are marked real, while buildAndPlotSeries marks its
                  // channels not real.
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

                  // The signed flag is copied only when it is set; an unsigned source leaves the
                  // new channel's default.
                  if (chnIn.isChanSigned())
                  {
                      newScaledChannel.setChanIsSigned(true);
                  }
                  getAppleseedFrame().getOnsetSystem().writeLoggingMessage("DataSet contains: " + dataSet.getChannels().size() + " channels");
                  int nChannelCount = dataSet.addChannelObject(newScaledChannel);
                  getAppleseedFrame().getOnsetSystem().writeLoggingMessage("DataSet now contains: " + nChannelCount + " channels");

                  // Counts every channel created, so one parameter set can add more than one.
                  nParamSets++;
              }
          }
          getAppleseedFrame().getOnsetSystem().writeLoggingMessage("inside OProcessorLinearScaling.generatePreDataSeries() - end of building series");
          return nParamSets;
  }

  /**
   * Scales a single value with a saved parameter set when the given channel's serial and
   * sub-sensor numbers match it. The value is formatted with the channel's display format, or with
   * its preferred US unit format when requested. Units, formatted value and series name are then
   * stored on the set. Returns false and leaves the set untouched when the channel is null, has no
   * serial number or does not match.
   */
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

          // Same five-token layout as in generatePreDataSeries; a malformed string throws before
          // anything is stored.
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

          // The raw value to scale arrives in the time stamp parameter and goes through the same
          // line as a sample.
          scaledSensorData = slope * a_dblTimeStamp + offset;

          // The default format is the channel's current display format; the US branch replaces it
          // along with converting the value.
          String displayFormat = a_channel.getObjMeasurement().getCurrentDisplayFormat();

          if (a_bConvertToUSUnits)
          {
              // The source measurement converts the already scaled value to its preferred US unit
              // index.
              scaledSensorData = a_channel.getObjMeasurement().convertTo(scaledSensorData,
                      a_channel.getObjMeasurement().getPrefUSUnitIndex());

              displayFormat = a_channel.getObjMeasurement().getDisplayFormat(
                      a_channel.getObjMeasurement().getPrefUSUnitIndex());
          }

          // DecimalFormat rounds to the pattern; for example, a two-decimal pattern shows 49.996
          // as 50.00.
          DecimalFormat df = new DecimalFormat(displayFormat);

          // Each list is cleared before adding, so afterwards it holds exactly one entry. The
          // units stored are the saved scaling units, even after a US conversion.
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

  /**
   * Builds the modal dialog. In PSDA extension mode it relabels OK with seriesName when one is
   * given, loads the parameter sets, and then either fills the dialog from the selected set in
   * edit mode or clears the notes. The modal setVisible blocks until the dialog closes, so the
   * returned dialog already holds the user's choice.
   */
  public ODialog showDisplay(AppleseedFrame a_appleseedframe, OPlotDialog a_objPlotDialog, String seriesName)
  {
    // The constructor's layout step has already applied the stored preferences; the PSDA branch
    // below may overwrite those fields.
    LinearScalingDialog linearScalingDialog = new LinearScalingDialog(this, a_appleseedframe, m_strLongDesc, a_objPlotDialog, true);

    if (a_objPlotDialog.isPsdaExtension())
    {
      // Layout has already set the save label, so a non-empty seriesName replaces it here; an
      // empty or null one keeps it.
      if (seriesName != null && seriesName.length() > 0)
      {
        linearScalingDialog.okButton.setText(seriesName);
      }

      // initialize DataAssistantParams and pre-load assistant data
      preLoadPreSetData(a_objPlotDialog.getDataSet());
      if (isInEditMode())
      {
        // In edit mode, the selected parameter set overrides the values restored from preferences.
        loadDialogPreSetData(linearScalingDialog, getSelectedParamSet());
      } else
      {
        linearScalingDialog.userNotesArea.setText("");
      }
    }

    linearScalingDialog.setVisible(true);

    return linearScalingDialog;

  }

  /**
   * Packs the accepted dialog values and the source channel's identity into a new parameter set
   * and appends it to the logger's launch parameters. The plot dialog then reloads its sets under
   * QUERY_NAME. In edit mode a matching existing set is removed first, so editing replaces a set
   * rather than duplicating it.
   */
  private boolean extractAndSave(OPlotDialog a_objPlotDialog, ODataSet dataSet, LinearScalingDialog linearScalingDialog)
  {
      getAppleseedFrame().getOnsetSystem().writeLoggingMessage("inside OProcessorLinearScaling.extractAndSave() - saving data for pre-set");

      OLDataAssistantParams daParams = getAppleseedFrame().getOLogger().createOLDataAssistantParams();

      double dblRawLow = linearScalingDialog.getLowRaw();
      double dblRawHigh = linearScalingDialog.getHighRaw();
      double dblScaledLow = linearScalingDialog.getLowScaled();
      double dblScaledHigh = linearScalingDialog.getHighScaled();

      // store values in data assistant parameters object
      daParams.setDA_ID(QUERY_NAME);
      // The serial and sub-sensor numbers recorded here are what generatePreDataSeries and
      // generatePreDataPoint match against later; the sub-sensor number is saved as decimal text.
      daParams.setDARawSeries(channel.getShortDescription());
      daParams.setSerialNumber(channel.getSerialNumber());
      daParams.setSubSerialNumber(String.valueOf(channel.getSubSensorNumber()));
      daParams.setDA_Version(getVersion());
      daParams.getNewSeriesName().add(linearScalingDialog.getChannelName());
      daParams.setNewSeriesNotes(linearScalingDialog.getUserNotes());

      // Double.toString writes locale-free text such as 4.0 that new Double can parse back. The
      // units come first and are read by the first nextToken, so they must not contain '|'.
      String scaleParams = linearScalingDialog.getScaledUnits() + "|" +
                  Double.toString(dblRawLow) + "|" +
                  Double.toString(dblRawHigh) + "|" +
                  Double.toString(dblScaledLow) + "|" +
                  Double.toString(dblScaledHigh);

      daParams.getDA_Params().add(scaleParams);

      int existingParamSet;
      if (isInEditMode())
      {
        // scanDAListForMatch returns the index of a matching set or -1; the removal uses that
        // index on the launch parameter list.
        if ((existingParamSet = scanDAListForMatch(daParams)) != -1)
        {
          // paramset already exist, replace it
          dataSet.getLogger().getLaunchParameters().getDA_Params().remove(existingParamSet);
        }
      }

      // Appended at the end of the list; outside edit mode, saving twice adds two sets.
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
      // Picks the number of decimals from the position of the first non-zero digit after the
      // decimal separator of scaledStep, with a minimum of two. Example: 0.00123 counts the
      // fraction digits 0, 0, 1, giving 3, so the format becomes #,##0.000;-#,##0.000 and the
      // decimal places 0.001. A step of 0.5 counts 1, which is raised to 2.
      String newFormat = null;
      String newFormatNegative = null;
      getAppleseedFrame().getOnsetSystem().writeLoggingMessage(Level.FINEST, "LSA:calculateRoundingPattern - scaledStep = " + scaledStep);

      int digitsRight = 0;
      int decimalStart = 0;
      int maxMinimumDigits = 2;
      // The old format and decimal places are kept so the second try block can restore them if
      // building the new pattern fails.
      String sFormat = newCh.getObjMeasurement().getCurrentDisplayFormat();
      double dDecPlaceBackup = newCh.getObjMeasurement().getNumDecPlaces();

      try
      {
          // The pattern always prints at least one fraction digit. So a zero step, or a step too
          // small to show, prints as 0.0 and keeps the minimum of two decimals.
          DecimalFormat fmt = new DecimalFormat("#0.0####################");

          String numberText = fmt.format(scaledStep);

          for (int idx = 0; idx < numberText.length(); idx++)
          {
              // decimalStart turns on only after the separator has been seen, so counting starts
              // with the first fraction digit and includes the non-zero digit that stops the loop.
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

              // The separator comes from the formatter's own locale symbols, so it matches the
              // text just produced. Text without a separator, such as the NaN or infinity symbol,
              // leaves the count at zero and therefore two decimals.
              if (numberText.charAt(idx) == fmt.getDecimalFormatSymbols().getDecimalSeparator())
              {
                  decimalStart = 1;
              }
          }

          // The larger of the counted digits and the current minimum; if formatting throws, the
          // catch keeps two.
          maxMinimumDigits = Math.max(digitsRight, maxMinimumDigits);
      } catch (Exception e)
      { //fall back to two decimal places
          maxMinimumDigits = 2;
      }

      try
      {
          // Builds positive and negative subpatterns with maxMinimumDigits zeros after the point.
          // newDecPlaces gets the same number of digits ending in 1, so 3 gives .001, which parses
          // to 0.001.
          newFormat = "#,##0.";
          newFormatNegative = "-#,##0.";
          String newDecPlaces = ".";

          for (int idx = 0; idx < maxMinimumDigits; idx++)
          {
              newFormat += "0";
              newFormatNegative += "0";

              if (idx == maxMinimumDigits - 1)
              {
                  newDecPlaces = newDecPlaces + "1";
              } else
              {
                  newDecPlaces = newDecPlaces + "0";
              }
          }

          // The two halves are joined by ';' into one pattern whose second half formats negative
          // values.
          String newFormatAccounting = newFormat + ";" + newFormatNegative;

          newCh.getObjMeasurement().setDisplayFormat(newFormatAccounting);

          newCh.getObjMeasurement().setNumDecPlaces(Double.parseDouble(newDecPlaces));
      } catch (Exception e)
      { //restore the previous pattern and decimal places
          // Any failure while setting the pattern restores the format and decimal places read at
          // the start.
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

    /**
     * Reports the processor as usable at launch without looking at any data set.
     */
    public boolean isProcessorUsableAtLaunch()
    {
        return true;
    }

  /**
   * Modal dialog where the user picks a source channel, two raw/scaled pairs, scaled units, a
   * resultant name and notes. The constructor lays out the controls and applies the stored
   * preferences. acceptDialog validates the input, copies it into the plain fields that the
   * processor reads, and writes it back to preferences before closing.
   */
  public static class LinearScalingDialog extends ODialog {
    private AppleseedFrame frame;
    private ODataSet dataSet;
    private SimpleDateFormat dateFormat;
    private TimeZone timeZone;
    private OPlotDialog plotDialog;
    /**
     * Raw and scaled end points copied from the controls by acceptDialog; they stay 0 until then.
     */
    private double lowRaw;
    private double highRaw;
    private double lowScaled;
    private double highScaled;
    private String scaledUnits;
    /**
     * Package-visible so that showDisplay can relabel it after layout.
     */
    JButton okButton;
    private JButton cancelButton;
    private JButton helpButton;
    /**
     * The channels listed in the combo, in the same order, so a combo index is also an index into
     * this list.
     */
    ArrayList channels;
    JComboBox channelCombo;
    private JPanel parametersPanel;
    private JLabel rawLabel;
    private JLabel scaledHeaderLabel;
    private JLabel unitsHeaderLabel;
    private JLabel currentUnitLabel;
    JTextField scaledUnitsInput;
    private JLabel value1Label;
    private JLabel value2Label;
    JSpinner lowRawSpinner;
    JSpinner highRawSpinner;
    JFormattedTextField lowScaledField;
    JFormattedTextField highScaledField;
    private JLabel equalsLabel1;
    private JLabel equalsLabel2;
    private String defaultSeriesName;
    final String defaultUnits;
    private JLabel resultantNameLabel;
    JTextField channelNameField;
    JTextArea userNotesArea;
    private JScrollPane notesScrollPane;
    private JPanel seriesPanel;
    private JPanel spacerPanel;
    private JPanel buttonPanel;
    /**
     * Set only by acceptDialog on valid input; process reads it after the modal dialog closes.
     */
    public boolean i_bOKClicked;
    public String i_strChannelName;
    public String i_strUserNotes;
    public double dblScaleFactor;
    private int leftInset;
    private int rightInset;
    private int topInset;
    private int bottomInset;
    private int gap;
    /**
     * Back reference used to reach the bundle, the preferences node, the preference keys and the
     * processor's channel field.
     */
    final OProcessorLinearScaling linearScaling;

    /**
     * Without a plot dialog there is no data set to read. Layout errors are logged and the dialog
     * is still returned.
     */
    public LinearScalingDialog(OProcessorLinearScaling scaling, AppleseedFrame frame, String title, OPlotDialog plotDialog, boolean modal) {
        // Every control is created before buildLayout runs, because layout reads all of them and
        // ends by applying preferences.
        super(frame, title, modal);

        this.okButton = new JButton(scaling.processorsBundle.getString("create.new.series"));
        this.cancelButton = new JButton(scaling.processorsBundle.getString("cancel"));
        this.helpButton = new JButton(scaling.processorsBundle.getString("help"));
        this.channels = new ArrayList();
        this.channelCombo = new JComboBox();
        this.parametersPanel = new JPanel();
        this.rawLabel = new JLabel();
        this.scaledHeaderLabel = new JLabel();
        this.unitsHeaderLabel = new JLabel();
        this.currentUnitLabel = new JLabel();
        this.scaledUnitsInput = new JTextField();
        this.value1Label = new JLabel();
        this.value2Label = new JLabel();
        this.lowRawSpinner = new JSpinner();
        this.highRawSpinner = new JSpinner();
        this.lowScaledField = new JFormattedTextField(new NumberFormatter());
        this.highScaledField = new JFormattedTextField(new NumberFormatter());
        this.equalsLabel1 = new JLabel("=");
        this.equalsLabel2 = new JLabel("=");
        this.defaultSeriesName = scaling.processorsBundle.getString("scaled.series");
        this.defaultUnits = scaling.processorsBundle.getString("units");
        this.resultantNameLabel = new JLabel();
        this.channelNameField = new JTextField(this.defaultSeriesName);
        this.userNotesArea = new JTextArea(5, 30);
        this.notesScrollPane = new JScrollPane(this.userNotesArea);
        this.seriesPanel = new JPanel();
        this.spacerPanel = new JPanel();
        this.buttonPanel = new JPanel();
        this.i_bOKClicked = false;
        this.i_strChannelName = null;
        this.i_strUserNotes = null;
        // Outer margins in pixels; gap is the spacing between neighbouring controls.
        this.leftInset = 14;
        this.rightInset = 14;
        this.topInset = 14;
        this.bottomInset = 14;
        this.gap = 3;
        this.linearScaling = scaling;

        this.timeZone = TimeZone.getDefault();

        //initialize our dataset
        this.frame = frame;
        this.dataSet = plotDialog != null ? plotDialog.getDataSet() : null;
        // Date format from the frame; acceptDialog later sets its time zone to that of the source
        // channel.
        this.dateFormat = frame.getDateFormat(2);
        this.plotDialog = plotDialog;

        // Any exception from layout, packing or centring is logged, and the partly built dialog is
        // still returned.
        try {
            this.buildLayout();
            this.pack();
            OSwingUtilities.centerWindow(this);
        } catch (Exception ex) {
            OSwingUtilities.printStackTrace(ex, frame.getOnsetSystem());
        }

    }

    /**
     * This has the processor's frame and no plot dialog, so the dialog holds no data set.
     */
    public LinearScalingDialog(OProcessorLinearScaling a_processor) {
        this(a_processor, a_processor.getAppleseedFrame(), "", null, false);
    }

    /**
     * Fills the series selector, sets up the parameter grid and the name and notes area, then adds
     * the button listeners and applies the stored preferences. The combo must be filled before
     * initChannelComponents, which reads its selection.
     */
    private void buildLayout() {
        TitledBorder chooseSeriesBorder = OSwingUtilities.createTitledBorder(this.linearScaling.processorsBundle.getString("select.data.series"));
        this.seriesPanel.setBorder(chooseSeriesBorder);
        this.seriesPanel.setLayout(new GridBagLayout());
        this.spacerPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        this.spacerPanel.setAlignmentY(Component.CENTER_ALIGNMENT);
        this.spacerPanel.setOpaque(true);
        this.spacerPanel.setRequestFocusEnabled(true);
        this.spacerPanel.setBackground(UIManager.getColor("Panel.background"));
        this.spacerPanel.setLayout(new GridBagLayout());
        this.buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 0));
        // On Mac the text label is cleared and the three help icons are shown without a painted
        // border.
        this.helpButton.setText(UIMessageLibrary.getMessage(828));
        if (AppleseedFrame.isOnMac()) {
            this.helpButton.setText("");
            this.helpButton.setIcon(OProcessorLinearScaling.HELP_PNG);
            this.helpButton.setRolloverIcon(OProcessorLinearScaling.HELP_HOVER_PNG);
            this.helpButton.setPressedIcon(OProcessorLinearScaling.HELP_PRESSED_PNG);
            this.helpButton.setBorderPainted(false);
        }

        // accepted channel identifiers: raw current, raw voltage, leaf wetness, soil moisture, external
        this.channels = this.linearScaling.extractAvailableChannels(dataSet, new int[]{23, 24, 21, 18, 4});

        // Each entry is its 1-based position, ") ", the long description and, when present, the
        // location, e.g. 2) Voltage, Greenhouse.
        for(int idx = 0; idx < this.channels.size(); ++idx) {
            OChannel channel = (OChannel)this.channels.get(idx);
            String channelName = idx + 1 + ") " + channel.getLongDescription();
            String location = channel.getLocation();
            if (location != null && !location.equals("")) {
                channelName = channelName + ", " + location;
            }

            this.channelCombo.addItem(channelName);
        }

        // The listener is attached after the items are added, so filling the combo does not
        // trigger it.
        this.channelCombo.addItemListener(new ChannelSelectionListener(this));
        this.parametersPanel.setBorder(OSwingUtilities.createTitledBorder(this.linearScaling.processorsBundle.getString("parameters")));
        this.rawLabel.setVisible(true);
        this.rawLabel.setFont(this.rawLabel.getFont().deriveFont(Font.BOLD));
        this.rawLabel.setText(this.linearScaling.processorsBundle.getString("raw"));
        this.scaledHeaderLabel.setVisible(true);
        this.scaledHeaderLabel.setFont(this.scaledHeaderLabel.getFont().deriveFont(Font.BOLD));
        this.scaledHeaderLabel.setText(this.linearScaling.processorsBundle.getString("scaled"));
        this.unitsHeaderLabel.setVisible(true);
        this.unitsHeaderLabel.setText(this.linearScaling.processorsBundle.getString("units1"));
        this.currentUnitLabel.setVisible(true);
        this.currentUnitLabel.setVerticalTextPosition(JLabel.CENTER);
        this.currentUnitLabel.setBorder(this.scaledUnitsInput.getBorder());
        this.scaledUnitsInput.setVisible(true);
        AbstractDocument doc = (AbstractDocument)this.scaledUnitsInput.getDocument();
        // Size filters of 10, 20 and 256 are set on the units, name and notes documents.
        DocumentSizeFilter filter = new DocumentSizeFilter(10);
        doc.setDocumentFilter(filter);

        // Placeholder text; initChannelComponents replaces it with the selected channel's current
        // unit.
        this.currentUnitLabel.setText(this.linearScaling.processorsBundle.getString("v"));
        this.value1Label.setVisible(true);
        this.value1Label.setText(this.linearScaling.processorsBundle.getString("value.1"));
        this.value2Label.setVisible(true);
        this.value2Label.setText(this.linearScaling.processorsBundle.getString("value.2"));
        this.lowScaledField.setColumns(10);
        this.highScaledField.setColumns(10);
        this.lowRawSpinner.setEnabled(true);
        this.highRawSpinner.setEnabled(true);
        // Configures the fields for the current selection. The raw spinners and unit boxes then
        // copy the scaled field's preferred size so the grid columns line up.
        this.initChannelComponents();
        Dimension scaledFieldSize = this.lowScaledField.getPreferredSize();
        this.lowRawSpinner.setPreferredSize(scaledFieldSize);
        this.highRawSpinner.setPreferredSize(scaledFieldSize);
        this.currentUnitLabel.setPreferredSize(scaledFieldSize);
        this.scaledUnitsInput.setPreferredSize(scaledFieldSize);
        this.parametersPanel.setLayout(new GridBagLayout());
        // Parameter grid: row 0 holds the headers, row 1 the units, and rows 2 and 3 the two
        // pairs, laid out as raw in column 1, '=' in column 2 and scaled in column 3.
        this.parametersPanel.add(this.rawLabel, this.makeGridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        this.parametersPanel.add(this.scaledHeaderLabel, this.makeGridBagConstraints(3, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(this.gap, this.gap, this.gap, this.rightInset), 0, 0));
        this.parametersPanel.add(this.unitsHeaderLabel, this.makeGridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        this.parametersPanel.add(this.currentUnitLabel, this.makeGridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        this.parametersPanel.add(this.scaledUnitsInput, this.makeGridBagConstraints(3, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(this.gap, this.gap, this.gap, this.rightInset), 0, 0));
        this.parametersPanel.add(this.value1Label, this.makeGridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(this.gap, this.leftInset, this.gap, this.gap), 0, 0));
        this.parametersPanel.add(this.lowRawSpinner, this.makeGridBagConstraints(1, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        this.parametersPanel.add(this.equalsLabel1, this.makeGridBagConstraints(2, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        this.parametersPanel.add(this.lowScaledField, this.makeGridBagConstraints(3, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(this.gap, this.gap, this.gap, this.rightInset), 0, 0));
        this.parametersPanel.add(this.value2Label, this.makeGridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(this.gap, this.leftInset, this.bottomInset, this.gap), 0, 0));
        this.parametersPanel.add(this.highRawSpinner, this.makeGridBagConstraints(1, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(this.gap, this.gap, this.bottomInset, this.gap), 0, 0));
        this.parametersPanel.add(this.equalsLabel2, this.makeGridBagConstraints(2, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(this.gap, this.gap, this.bottomInset, this.gap), 0, 0));
        this.parametersPanel.add(this.highScaledField, this.makeGridBagConstraints(3, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(this.gap, this.gap, this.bottomInset, this.rightInset), 0, 0));
        this.resultantNameLabel.setText(this.linearScaling.processorsBundle.getString("resultant.series.name.label"));
        this.channelNameField.setOpaque(true);
        AbstractDocument nameDoc = (AbstractDocument)this.channelNameField.getDocument();
        DocumentSizeFilter nameFilter = new DocumentSizeFilter(20);
        nameDoc.setDocumentFilter(nameFilter);
        this.notesScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        this.userNotesArea.setLineWrap(true);
        this.userNotesArea.setFont(this.userNotesArea.getFont().deriveFont((float)(this.userNotesArea.getFont().getSize() - 1)));
        this.userNotesArea.setToolTipText(this.linearScaling.processorsBundle.getString("text.entered.here.displays.in.details"));
        AbstractDocument notesDoc = (AbstractDocument)this.userNotesArea.getDocument();
        DocumentSizeFilter notesFilter = new DocumentSizeFilter(256);
        notesDoc.setDocumentFilter(notesFilter);
        // Pressing Enter in the dialog triggers the OK button.
        this.getRootPane().setDefaultButton(this.okButton);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        this.seriesPanel.add(new JLabel(this.linearScaling.processorsBundle.getString("raw.series")), new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        this.seriesPanel.add(this.channelCombo, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        // In PSDA extension mode the OK button reads as the save label; showDisplay may replace it
        // with a series name.
        if (plotDialog.isPsdaExtension()) {
            this.okButton.setText(this.linearScaling.processorsBundle.getString("save.assistant.data"));
        }

        this.buttonPanel.add(this.cancelButton, null);
        this.buttonPanel.add(this.okButton, null);
        // The icon is scaled to the series panel's height so that both sit on one row.
        int imageSize = (int)this.seriesPanel.getPreferredSize().getHeight();
        URL iconURL = OProcessorLinearScaling.class.getResource("images/LinScaleGreen.png");
        ImageIcon imageIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage(iconURL).getScaledInstance(imageSize, imageSize, Image.SCALE_SMOOTH));
        JLabel image = new JLabel(imageIcon);
        this.getContentPane().add(this.seriesPanel, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(this.topInset, this.leftInset, this.gap, this.gap), 0, 0));
        this.getContentPane().add(image, new GridBagConstraints(1, 0, GridBagConstraints.REMAINDER, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(this.topInset, this.gap, this.gap, this.rightInset), 0, 0));
        this.getContentPane().add(this.parametersPanel, new GridBagConstraints(0, 1, GridBagConstraints.REMAINDER, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(this.gap, this.leftInset, this.gap, this.rightInset), 0, 0));
        JPanel newSeriesPanel = new JPanel();
        newSeriesPanel.setLayout(new GridBagLayout());
        newSeriesPanel.add(this.resultantNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        newSeriesPanel.add(this.channelNameField, new GridBagConstraints(1, 0, GridBagConstraints.REMAINDER, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        newSeriesPanel.add(new JLabel(this.linearScaling.processorsBundle.getString("user.notes1")), new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        newSeriesPanel.add(this.notesScrollPane, new GridBagConstraints(1, 1, GridBagConstraints.REMAINDER, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        newSeriesPanel.add(this.helpButton, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        newSeriesPanel.add(this.buttonPanel, new GridBagConstraints(4, 2, GridBagConstraints.REMAINDER, 1, 1.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(this.gap, this.gap, this.gap, this.gap), 0, 0));
        this.getContentPane().add(newSeriesPanel, new GridBagConstraints(0, 2, GridBagConstraints.REMAINDER, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(this.gap, this.leftInset, this.bottomInset, this.rightInset), 0, 0));
        this.cancelButton.addActionListener(new CancelButtonListener(this));
        this.helpButton.addActionListener(new HelpButtonListener(this));
        this.okButton.addActionListener(new OkButtonListener(this));
        // Runs last, after every control exists, because applyPrefs may change the combo selection
        // and sets the processor's channel.
        this.applyPrefs();
    }

    /**
     * Resets the units, scaled fields and raw spinners for the selected channel; it requires a
     * selection, which exists once the combo has at least one channel. The spinners start at the
     * channel's raw scaling values when those lie inside the working range (or the scaled range
     * for OMLinearScale). Otherwise they start at the range ends, and an unbounded top end becomes
     * the start value plus 1.
     */
    protected void initChannelComponents() {
        int channelIdx = this.channelCombo.getSelectedIndex();
        OChannel chanColumn = (OChannel)this.channels.get(channelIdx);
        String valuePattern = chanColumn.getValuePattern();
        this.currentUnitLabel.setText(chanColumn.getCurrentUnit());
        double firstValue = chanColumn.getObjMeasurement().getSensorWorkingRange()[0];
        double secondValue = chanColumn.getObjMeasurement().getSensorWorkingRange()[1];
        this.scaledUnitsInput.setEnabled(true);
        String channelScaledUnits = chanColumn.getScaledUnits();
        // Null or empty channel scaled units fall back to the bundle's units text.
        if (channelScaledUnits != null && !channelScaledUnits.equals("")) {
            this.scaledUnitsInput.setText(channelScaledUnits);
        } else {
            this.scaledUnitsInput.setText(this.defaultUnits);
        }

        // Selects the whole units text so that typing replaces it.
        this.scaledUnitsInput.setSelectionStart(0);
        this.scaledUnitsInput.setSelectionEnd(this.scaledUnitsInput.getText().length());
        this.lowScaledField.setEnabled(true);
        this.highScaledField.setEnabled(true);
        DecimalFormat localeDecimalFormat = new DecimalFormat(valuePattern);
        NumberFormatter formatter = (NumberFormatter)this.lowScaledField.getFormatter();
        formatter.setFormat(localeDecimalFormat);
        // The scaled fields accept any value, including infinities, and both start at 0.
        formatter.setMinimum(new Double(Double.NEGATIVE_INFINITY));
        formatter.setMaximum(new Double(Double.POSITIVE_INFINITY));
        this.lowScaledField.setValue(new Double(0.0D));
        formatter = (NumberFormatter)this.highScaledField.getFormatter();
        formatter.setFormat(localeDecimalFormat);
        formatter.setMinimum(new Double(Double.NEGATIVE_INFINITY));
        formatter.setMaximum(new Double(Double.POSITIVE_INFINITY));
        this.highScaledField.setValue(new Double(0.0D));
        this.lowRawSpinner.setEnabled(true);
        this.highRawSpinner.setEnabled(true);
        double lowerBound = chanColumn.getFirstRawScalingValue();
        double upperBound = chanColumn.getSecondRawScalingValue();
        // OMLinearScale channels use their scaled range both as the bounds and as the limits.
        if (chanColumn.getMeasurementObj() instanceof OMLinearScale) {
            lowerBound = chanColumn.getChannelScaledRange()[0];
            upperBound = chanColumn.getChannelScaledRange()[1];
            firstValue = chanColumn.getChannelScaledRange()[0];
            secondValue = chanColumn.getChannelScaledRange()[1];
        }

        // Example: working range 0 to 2.5 with NaN raw scaling values makes lowerBound 0 and
        // upperBound 2.5. With range 0 to infinity and both values NaN, the bounds become 0 and 1.
        if (!Double.isNaN(lowerBound) && lowerBound >= firstValue && lowerBound <= secondValue) {
            if (Double.isNaN(upperBound) || upperBound < firstValue || upperBound > secondValue) {
                if (secondValue != Double.POSITIVE_INFINITY) {
                    upperBound = secondValue;
                } else {
                    upperBound = lowerBound + 1.0D;
                }
            }
        } else if (firstValue != Double.NEGATIVE_INFINITY) {
            lowerBound = firstValue;
            if (Double.isNaN(upperBound) || upperBound < firstValue || upperBound > secondValue) {
                if (secondValue != Double.POSITIVE_INFINITY) {
                    upperBound = secondValue;
                } else {
                    upperBound = lowerBound + 1.0D;
                }
            }
        } else {
            lowerBound = 0.0D;
            if (Double.isNaN(upperBound) || upperBound < firstValue || upperBound > secondValue) {
                if (secondValue != Double.POSITIVE_INFINITY) {
                    upperBound = secondValue;
                } else {
                    upperBound = lowerBound + 1.0D;
                }
            }
        }

        // The limits are put in ascending order for the spinner models after the start values are
        // chosen.
        if (firstValue > secondValue) {
            double tempLimit = firstValue;
            firstValue = secondValue;
            secondValue = tempLimit;
        }

        // The spinner step is one unit in the last decimal of the channel's pattern; for example,
        // three fraction digits give 0.001.
        int leastDecimal = localeDecimalFormat.getMaximumFractionDigits();

        try {
            // Formatting and then parsing rounds each value to the pattern's decimals, so spinner
            // values match what is shown. A parse failure only prints a message and leaves the
            // values unrounded.
            lowerBound = localeDecimalFormat.parse(localeDecimalFormat.format(lowerBound)).doubleValue();
            upperBound = localeDecimalFormat.parse(localeDecimalFormat.format(upperBound)).doubleValue();
            firstValue = localeDecimalFormat.parse(localeDecimalFormat.format(firstValue)).doubleValue();
            secondValue = localeDecimalFormat.parse(localeDecimalFormat.format(secondValue)).doubleValue();
        } catch (Exception e1) {
            System.out.println("parse exception");
        }

        double increment = Math.pow(10.0D, -leastDecimal);
        SpinnerNumberModel model = null;

        try {
            // SpinnerNumberModel throws IllegalArgumentException when the start lies outside
            // min..max; the fallback is an unbounded model starting at 0 with step 1.
            model = new SpinnerNumberModel(lowerBound, firstValue, secondValue, increment);
        } catch (IllegalArgumentException ie) {
            model = new SpinnerNumberModel(0, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 1.0D);
        }

        this.lowRawSpinner.setModel(model);
        JSpinner.DefaultEditor editor = (JSpinner.DefaultEditor)this.lowRawSpinner.getEditor();
        JFormattedTextField textField = editor.getTextField();
        NumberFormatter formatter1 = (NumberFormatter)textField.getFormatter();
        // The spinner's editor displays values in the channel's pattern.
        formatter1.setFormat(localeDecimalFormat);
        textField.setValue(new Double(lowerBound));
        model = null;

        try {
            model = new SpinnerNumberModel(upperBound, firstValue, secondValue, increment);
        } catch (IllegalArgumentException ie) {
            model = new SpinnerNumberModel(0, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, 1.0D);
        }

        this.highRawSpinner.setModel(model);
        editor = (JSpinner.DefaultEditor)this.highRawSpinner.getEditor();
        textField = editor.getTextField();
        formatter1 = (NumberFormatter)textField.getFormatter();
        formatter1.setFormat(localeDecimalFormat);
        textField.setValue(new Double(upperBound));
        this.scaledUnitsInput.addFocusListener(new DefaultValueFocusListener(this));
    }

    /**
     * Selects the first channel whose measurement class text, and for OMeasurementH21 also its
     * part number, equals the stored values, and makes it the processor's channel. The stored
     * numbers and texts are restored only if the selected channel matches. With nothing stored,
     * the empty type matches no channel, so the fields keep their channel defaults.
     */
    public void applyPrefs() {
        String sName = this.linearScaling.m_LinearPrefs.get(this.linearScaling.sensorTypeKey, this.linearScaling.defaultSensorType);
        String sPartNumber = this.linearScaling.m_LinearPrefs.get(this.linearScaling.partNumberKey, this.linearScaling.defaultPartNumber);

        for(int idx = 0; idx < this.channels.size(); ++idx) {
            OChannel channel = (OChannel)this.channels.get(idx);
            // Class.toString() gives "class " plus the full name, the same form storePrefs writes.
            // A null part number compares as empty text.
            if (channel.getObjMeasurement().getClass().toString().equals(sName) && (!(channel.getObjMeasurement() instanceof OMeasurementH21) || Objects.toString(((OMeasurementH21)channel.getObjMeasurement()).getPartNumber(), "").equals(sPartNumber))) {
                this.channelCombo.setSelectedIndex(idx);
                break;
            }
        }

        // Without a match the selection stays where it was, which after filling is the first
        // channel.
        this.linearScaling.channel = (OChannel)this.channels.get(this.channelCombo.getSelectedIndex());
        double value1Raw = this.linearScaling.m_LinearPrefs.getDouble(this.linearScaling.value1RawKey, this.linearScaling.defaultValue);
        double value2Raw = this.linearScaling.m_LinearPrefs.getDouble(this.linearScaling.value2RawKey, this.linearScaling.defaultValue);
        double value1Scaled = this.linearScaling.m_LinearPrefs.getDouble(this.linearScaling.value1ScaledKey, this.linearScaling.defaultValue);
        double value2Scaled = this.linearScaling.m_LinearPrefs.getDouble(this.linearScaling.value2ScaledKey, this.linearScaling.defaultValue);
        // The selection may be the default rather than a match, so the type and part-number test
        // is repeated on it.
        boolean matchedChannel = sName.equals(this.linearScaling.channel.getObjMeasurement().getClass().toString());
        if (this.linearScaling.channel.getObjMeasurement() instanceof OMeasurementH21 && !Objects.toString(((OMeasurementH21)this.linearScaling.channel.getObjMeasurement()).getPartNumber(), "").equals(sPartNumber)) {
            matchedChannel = false;
        }

        if (matchedChannel) {
            // A NaN raw scaling value falls back to the working range; both stored raw values must
            // then lie inside it, inclusive, to be restored.
            double firstValue = Double.isNaN(this.linearScaling.channel.getFirstRawScalingValue()) ? this.linearScaling.channel.getObjMeasurement().getSensorWorkingRange()[0] : this.linearScaling.channel.getFirstRawScalingValue();
            double secondValue = Double.isNaN(this.linearScaling.channel.getSecondRawScalingValue()) ? this.linearScaling.channel.getObjMeasurement().getSensorWorkingRange()[1] : this.linearScaling.channel.getSecondRawScalingValue();
            if (!Double.isNaN(value1Raw) && value1Raw >= firstValue && value1Raw <= secondValue && !Double.isNaN(value2Raw) && value2Raw >= firstValue && value2Raw <= secondValue) {
                this.lowRawSpinner.setValue(new Double(value1Raw));
                this.highRawSpinner.setValue(new Double(value2Raw));
            }

            if (!Double.isNaN(value1Scaled)) {
                this.lowScaledField.setValue(new Double(value1Scaled));
            }

            if (!Double.isNaN(value2Scaled)) {
                this.highScaledField.setValue(new Double(value2Scaled));
            }

            // Units, name and notes fall back to the bundle's units text, the bundle's scaled text
            // and an empty string.
            this.scaledUnitsInput.setText(this.linearScaling.m_LinearPrefs.get(this.linearScaling.scalingUnitsKey, this.linearScaling.unitsLabel));
            this.channelNameField.setText(this.linearScaling.m_LinearPrefs.get(this.linearScaling.resultantNameKey, this.linearScaling.scaledLabel));
            this.userNotesArea.setText(this.linearScaling.m_LinearPrefs.get(this.linearScaling.userNotesKey, this.linearScaling.defaultUserNotes));
        }

    }

    public void storePrefs() {
        // Part number is saved only for OMeasurementH21 channels. Others, and a sensor without a
        // part number, store an empty string.
        String sClass = this.linearScaling.channel.getObjMeasurement().getClass().toString();
        String sPartNumber = "";
        if (this.linearScaling.channel.getObjMeasurement() instanceof OMeasurementH21) {
            sPartNumber = Objects.toString(((OMeasurementH21)this.linearScaling.channel.getObjMeasurement()).getPartNumber(), "");
        }

        // Reads the controls themselves, not the fields that acceptDialog copies just before
        // calling this, so both hold the same values.
        double value1Raw = ((Number)this.lowRawSpinner.getValue()).doubleValue();
        double value2Raw = ((Number)this.highRawSpinner.getValue()).doubleValue();
        double value1Scaled = ((Number)this.lowScaledField.getValue()).doubleValue();
        double value2Scaled = ((Number)this.highScaledField.getValue()).doubleValue();
        this.linearScaling.m_LinearPrefs.put(this.linearScaling.sensorTypeKey, sClass);
        this.linearScaling.m_LinearPrefs.put(this.linearScaling.partNumberKey, sPartNumber);
        this.linearScaling.m_LinearPrefs.putDouble(this.linearScaling.value1RawKey, value1Raw);
        this.linearScaling.m_LinearPrefs.putDouble(this.linearScaling.value2RawKey, value2Raw);
        this.linearScaling.m_LinearPrefs.putDouble(this.linearScaling.value1ScaledKey, value1Scaled);
        this.linearScaling.m_LinearPrefs.putDouble(this.linearScaling.value2ScaledKey, value2Scaled);
        this.linearScaling.m_LinearPrefs.put(this.linearScaling.scalingUnitsKey, this.scaledUnitsInput.getText());
        this.linearScaling.m_LinearPrefs.put(this.linearScaling.resultantNameKey, this.channelNameField.getText());
        this.linearScaling.m_LinearPrefs.put(this.linearScaling.userNotesKey, this.userNotesArea.getText());
    }

    public String getHelpWebPage() {
        return "linearScaling.htm";
    }

    /**
     * These getters return meaningful values only after acceptDialog has accepted the input; until
     * then the numbers are 0 and the texts null.
     */
    public double getLowRaw() {
        return this.lowRaw;
    }

    public void setLowRaw(double fValue) {
        this.lowRaw = fValue;
    }

    public double getHighRaw() {
        return this.highRaw;
    }

    public void setHighRaw(double fValue) {
        this.highRaw = fValue;
    }

    public double getLowScaled() {
        return this.lowScaled;
    }

    public void setLowScaled(double fValue) {
        this.lowScaled = fValue;
    }

    public double getHighScaled() {
        return this.highScaled;
    }

    public void setHighScaled(double fValue) {
        this.highScaled = fValue;
    }

    public String getScaledUnits() {
        return this.scaledUnits;
    }

    public void setScaledUnits(String str) {
        this.scaledUnits = str;
    }

    public String getChannelName() {
        return this.i_strChannelName;
    }

    public void setChannelName(String strChannelName) {
        this.i_strChannelName = strChannelName;
    }

    /**
     * In PSDA mode, returns the notes as typed. Otherwise it wraps non-empty notes in HTML tags,
     * turning each newline into <br>, breaking after whitespace once a line reaches 40 characters,
     * and forcing a break at 60. Text that already starts with <HTML> is returned unchanged, and
     * empty notes give null. The notes must have been set, since equals is called on them.
     */
    public String getUserNotes() {
        if (this.plotDialog != null && this.plotDialog.isPsdaExtension()) {
            return this.i_strUserNotes;
        } else {
            String strFormatted = null;
            if (!this.i_strUserNotes.equals("")) {
                if (this.i_strUserNotes.startsWith("<HTML>")) {
                    return this.i_strUserNotes;
                }

                strFormatted = "<HTML>";
                int iSubCount = 0;

                for(int idx = 0; idx < this.i_strUserNotes.length(); ++idx) {
                    if (this.i_strUserNotes.charAt(idx) == '\n') {
                        strFormatted = strFormatted + "<br>";
                        iSubCount = 0;
                    } else {
                        strFormatted = strFormatted + this.i_strUserNotes.charAt(idx);
                        ++iSubCount;
                    }

                    // A line of 40 or more characters breaks after the whitespace just copied,
                    // unless that whitespace is the last character. For example, 45 characters of
                    // words break at the first space at or after position 40.
                    if (iSubCount >= 40 && idx < this.i_strUserNotes.length() - 1 && Character.isWhitespace(this.i_strUserNotes.charAt(idx))) {
                        strFormatted = strFormatted + "<br>";
                        iSubCount = 0;
                    }

                    // A run of 60 characters with no qualifying whitespace gets a forced break.
                    if (iSubCount >= 60) {
                        strFormatted = strFormatted + "<br>";
                        iSubCount = 0;
                    }
                }

                // The closing tag is added only on the non-empty path, matching the opening tag.
                strFormatted = strFormatted + "</HTML>";
            }

            return strFormatted;
        }
    }

    public void setUserNotes(String strUserNotes) {
        this.i_strUserNotes = strUserNotes;
    }

    /**
     * Copies the selection and values, then validates them. Equal raw values, equal scaled values
     * or an empty name produce a warning and the dialog stays open. Otherwise it stores the texts
     * and preferences, marks OK and disposes the dialog. Outside PSDA mode it also opens a
     * progress dialog on the frame first.
     */
    final void acceptDialog() {
        // The processor's channel is updated even when validation then fails.
        this.linearScaling.channel = (OChannel)this.channels.get(this.channelCombo.getSelectedIndex());
        this.lowRaw = ((Number)this.lowRawSpinner.getValue()).doubleValue();
        this.highRaw = ((Number)this.highRawSpinner.getValue()).doubleValue();
        this.lowScaled = ((Number)this.lowScaledField.getValue()).doubleValue();
        this.highScaled = ((Number)this.highScaledField.getValue()).doubleValue();
        String strMessage = null;
        // Two equal raw points, or two equal scaled points, do not define a usable scaling line,
        // so they are refused with a message.
        if (this.lowRaw == this.highRaw) {
            strMessage = UIMessageLibrary.getMessage(102);
        } else if (this.lowScaled == this.highScaled) {
            strMessage = UIMessageLibrary.getMessage(103);
        }

        if (strMessage != null) {
            JOptionPane.showMessageDialog(this, strMessage, this.linearScaling.processorsBundle.getString("invalid.scaling.parameters"), JOptionPane.WARNING_MESSAGE);
        } else if (this.channelNameField.getText().trim().length() == 0) {
            JOptionPane.showMessageDialog(this, this.linearScaling.processorsBundle.getString("resultant.name.empty"), this.linearScaling.processorsBundle.getString("series.name.error"), JOptionPane.WARNING_MESSAGE);
        } else {
            if (!this.plotDialog.isPsdaExtension()) {
                this.frame.m_ProgressDialog = OSwingUtilities.showGenericProgressDialog(this.frame, false, this.linearScaling.processorsBundle.getString("scaling"), this.linearScaling.processorsBundle.getString("scaling.series.please.wait"));
            }

            // The date format follows the source channel's time zone.
            this.timeZone = this.linearScaling.channel.getFirstSampleTime().getTimeZone();
            this.dateFormat.setTimeZone(this.timeZone);
            this.i_strChannelName = this.channelNameField.getText();
            this.scaledUnits = this.scaledUnitsInput.getText();
            this.i_strUserNotes = this.userNotesArea.getText();
            // Preferences are saved only for accepted input, so cancelling keeps the last accepted
            // values.
            this.storePrefs();
            this.i_bOKClicked = true;
            this.dispose();
        }
    }

    /**
     * When getPlatform returns 1, runs open on the page; for a non-http path it first checks that
     * the file exists and shows an error instead if not. On any other platform, the page is passed
     * to rundll32's URL handler. Launch failures are only logged.
     */
    public void launchHelpBrowser(String pageName) {
        try {
            if (OnsetSystem.getPlatform() == 1) {
                String[] arrCmd;
                // Any page name containing http: skips the file existence check.
                if (pageName.indexOf("http:") != -1) {
                    arrCmd = new String[]{"open", pageName};
                } else {
                    File objHelp = new File(pageName);
                    if (!objHelp.exists()) {
                        JOptionPane.showMessageDialog(this, MessageFormat.format(this.linearScaling.processorsBundle.getString("could.not.find.file.0"), pageName), MessageFormat.format(this.linearScaling.processorsBundle.getString("0.help.error"), Appleseed_2.getApplicationName()), JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    arrCmd = new String[]{"open", pageName};
                }

                Runtime.getRuntime().exec(arrCmd);
            } else {
                // The page is appended to the command string without quoting.
                String strCmd = "rundll32 url.dll,FileProtocolHandler " + pageName;
                Runtime.getRuntime().exec(strCmd);
            }
        } catch (IOException e1) {
            this.frame.getOnsetSystem().writeLoggingMessage("IOException thrown when trying to launch browser on page: " + pageName);
            OSwingUtilities.printStackTrace(e1, this.frame.getOnsetSystem());
        }
    }


  }
}
