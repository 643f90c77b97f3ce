/*
 * Tests each job of the Linear Scaling assistant as the host starts it. Each test begins from
 * HostTestCase: one raw voltage channel with identifier 24 and serial 100, samples 0.5, 1 and 2, a
 * working range of 0 to 2.5, and cleared preferences. Dialog tests start process on the host
 * thread and wait for the dialog. They then fill and click it on the event thread, and finish
 * waits up to ten seconds for process to return. Pre-set tests use the pre-set extension and check
 * both the plot dialog's parameter sets and the logger's launch parameters.
 */
package Processors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import OLServices.OChannel;
import OLServices.OLDataAssistantParams;
import OLServices.OMeasurement;
import OLServices.OMeasurementH21;

import Processors.OProcessorLinearScaling.LinearScalingDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Future;

import javax.swing.JLabel;
import javax.swing.SpinnerNumberModel;

import org.junit.Test;

/**
 * One test for each job of the data assistant, started the way the host starts it.
 */
public class LinearScalingJobsTest extends HostTestCase
{
  @Test
  public void registerListsDependenciesDescriptionIconAndHelp() throws Exception
  {
    // The identifiers are expected in exactly this order.
    assertEquals(Arrays.asList(23, 24, 21, 18, 4), m_processor.getChannelDepList());
    assertTrue(m_processor.getDescription().contains("version 1.5"));
    assertEquals(48, m_processor.getIcon().getIconWidth());
    assertTrue(m_processor.isProcessorUsableAtLaunch());
    assertEquals("lsa", m_processor.getUpdateQueryName());
    // initObject is expected to create this node under the frame's preferences.
    assertTrue(m_frame.getPreferences().nodeExists("Linear_Scaling"));
    // helpPagePath must name a file that exists when the test starts.
    assertTrue(new File(m_processor.helpPagePath).isFile());
  }

  @Test
  public void usableOnlyWithARawChannel()
  {
    assertTrue(m_processor.isProcessorUsable(m_dataSet));
    m_dataSet.getChannels().clear();
    // A channel with identifier 1 is not accepted, so once the raw channel is removed the
    // processor is unusable.
    addChannel(1, new OMeasurement("Temperature", "C", "Temperature"), "100", 0);
    assertFalse(m_processor.isProcessorUsable(m_dataSet));
  }

  @Test
  public void createNewSeriesAddsTheScaledChannel() throws Exception
  {
    Future<Boolean> process = startProcess(false);
    LinearScalingDialog dialog = dialog();
    // Raw 0.5 maps to 15 and raw 2 to 45, which gives a slope of 20 and an offset of 5; the
    // samples 0.5, 1 and 2 become 15, 25 and 45.
    fill(dialog, 0.5, 2, 15, 45, "kPa", "Pressure");
    onEdt(() -> dialog.userNotesArea.setText("calibrated"));
    click(dialog, "Create New Series");
    assertTrue(finish(process));

    assertEquals(2, m_dataSet.getChannels().size());
    OChannel scaled = (OChannel) m_dataSet.getChannels().get(1);
    assertArrayEquals(new double[] {15, 25, 45}, Arrays.copyOf(scaled.getSensorData(), 3), 1e-9);
    assertEquals("kPa", scaled.getCurrentUnit());
    assertEquals("Pressure", scaled.getShortDescription());
    // The working range 0 to 2.5 goes through the same line: 0 gives 5 and 2.5 gives 55.
    assertArrayEquals(new double[] {5, 55}, scaled.getObjMeasurement().getSensorWorkingRange(), 1e-9);
    assertEquals("#,##0.00;-#,##0.00", scaled.getValuePattern());
    // Raw and scaled values are written without a trailing .0, and the notes are wrapped in HTML.
    assertEquals(Arrays.asList("Linear Scaling Parameters", "Value 1 raw: 0.5 V", "Value 2 raw: 2 V",
                               "Value 1 scaled: 15 kPa", "Value 2 scaled: 45 kPa", "User Notes:",
                               "<HTML>calibrated</HTML>"), Arrays.asList(scaled.getCustomInfo()));
  }

  @Test
  public void badInputIsRefusedWithTheDialogOpen() throws Exception
  {
    Future<Boolean> process = startProcess(false);
    LinearScalingDialog dialog = dialog();
    fill(dialog, 1, 1, 0, 10, "kPa", "Pressure");
    click(dialog, "Create New Series");
    assertTrue(closeWarning().contains("raw values are equal"));
    fill(dialog, 0, 1, 10, 10, "kPa", "Pressure");
    click(dialog, "Create New Series");
    assertTrue(closeWarning().contains("scaled values are equal"));
    // A name made only of whitespace counts as no name.
    fill(dialog, 0, 1, 0, 10, "kPa", " ");
    click(dialog, "Create New Series");
    assertEquals("Enter a name for the resultant series.", closeWarning());

    // After each warning the dialog is still open; Cancel then makes process return true without
    // adding a channel.
    assertTrue(dialog.isShowing());
    click(dialog, "Cancel");
    assertTrue(finish(process));
    assertEquals(1, m_dataSet.getChannels().size());
  }

  @Test
  public void anotherChannelBringsItsUnitsRangesAndDefaults() throws Exception
  {
    OMeasurementH21 current = new OMeasurementH21("Current", "A", "Current", "S-FS-CVIA", "200", 1, 12);
    addChannel(4, current, "200", 1);
    // Setting the range after addChannel replaces the 0 to 2.5 that addChannel set, so this
    // channel spans 0 to 20.
    current.setSensorRange(0, 20);
    Future<Boolean> process = startProcess(false);
    LinearScalingDialog dialog = dialog();
    fill(dialog, 0.5, 2, 15, 45, "kPa", "Pressure");
    // Choosing the second channel resets the high raw spinner to that channel's range, with its
    // value at the maximum of 20. It also resets high scaled to 0 and shows the raw units "A".
    onEdt(() -> dialog.channelCombo.setSelectedIndex(1));

    SpinnerNumberModel high = (SpinnerNumberModel) dialog.highRawSpinner.getModel();
    assertEquals(0.0, ((Number) high.getMinimum()).doubleValue(), 0);
    assertEquals(20.0, ((Number) high.getMaximum()).doubleValue(), 0);
    assertEquals(20.0, ((Number) high.getValue()).doubleValue(), 0);
    assertEquals(0.0, ((Number) dialog.highScaledField.getValue()).doubleValue(), 0);
    assertTrue(Arrays.stream(dialog.getContentPane().getComponents()).anyMatch(c -> hasLabel(c, "A")));
    onEdt(() ->
    {
      dialog.scaledUnitsInput.setText("");
      // Emptying the units and firing focus loss brings back the placeholder "Units".
      for (FocusListener listener : dialog.scaledUnitsInput.getFocusListeners())
      {
        listener.focusLost(new FocusEvent(dialog.scaledUnitsInput, FocusEvent.FOCUS_LOST));
      }
    });
    assertEquals("Units", dialog.scaledUnitsInput.getText());
    click(dialog, "Cancel");
    finish(process);
  }

  /**
   * Searches the component tree depth-first for a label with exactly that text.
   */
  private boolean hasLabel(Component a_component, String a_strText)
  {
    if (a_component instanceof JLabel)
    {
      return a_strText.equals(((JLabel) a_component).getText());
    }
    return a_component instanceof Container
        && Arrays.stream(((Container) a_component).getComponents()).anyMatch(c -> hasLabel(c, a_strText));
  }

  @Test
  public void cancelAddsNothing() throws Exception
  {
    Future<Boolean> process = startProcess(false);
    click(dialog(), "Cancel");
    assertTrue(finish(process));
    assertEquals(1, m_dataSet.getChannels().size());
  }

  @Test
  public void helpOpensTheInstalledPage() throws Exception
  {
    // The test environment is expected to write the path that Help opened into the file named by
    // OPENED_LOG; the loop below waits at most 100 × 50 ms = 5 s for it.
    File opened = new File(System.getenv("OPENED_LOG"));
    opened.delete();
    Future<Boolean> process = startProcess(false);
    LinearScalingDialog dialog = dialog();
    click(dialog, "Help");
    for (int tries = 0; tries < 100 && opened.length() == 0; tries++)
    {
      Thread.sleep(50);
    }
    assertEquals(m_processor.helpPagePath, new String(Files.readAllBytes(opened.toPath())));

    // With the page deleted, a second Help shows a warning instead of opening it.
    new File(m_processor.helpPagePath).delete();
    click(dialog, "Help");
    assertTrue(closeWarning().startsWith("Could not find the help file"));
    click(dialog, "Cancel");
    finish(process);
  }

  @Test
  public void settingsComeBackUntilCleared() throws Exception
  {
    Future<Boolean> process = startProcess(false);
    fill(dialog(), 0.5, 2, 15, 45, "kPa", "Pressure");
    click(dialog(), "Create New Series");
    finish(process);

    // A second run restores the last inputs from preferences; after clearPreferences the defaults
    // are 0, "Units" and "Scaled Series".
    process = startProcess(false);
    LinearScalingDialog dialog = dialog();
    assertEquals(0.5, ((Number) dialog.lowRawSpinner.getValue()).doubleValue(), 0);
    assertEquals(45.0, ((Number) dialog.highScaledField.getValue()).doubleValue(), 0);
    assertEquals("kPa", dialog.scaledUnitsInput.getText());
    assertEquals("Pressure", dialog.channelNameField.getText());
    click(dialog, "Cancel");
    finish(process);

    m_processor.clearPreferences();
    process = startProcess(false);
    dialog = dialog();
    assertEquals(0.0, ((Number) dialog.lowRawSpinner.getValue()).doubleValue(), 0);
    assertEquals(0.0, ((Number) dialog.highScaledField.getValue()).doubleValue(), 0);
    assertEquals("Units", dialog.scaledUnitsInput.getText());
    assertEquals("Scaled Series", dialog.channelNameField.getText());
    click(dialog, "Cancel");
    finish(process);
  }

  @Test
  public void saveAddsAPreSetEachTimeOutsideEditMode() throws Exception
  {
    // Outside edit mode each save appends a set, so two saves leave two sets, and the first one
    // keeps its scaled maximum of 100.
    savePreSet(100);
    savePreSet(50);

    assertEquals(2, m_dataSet.getLogger().getLaunchParameters().getDA_Params().size());
    OLDataAssistantParams saved = (OLDataAssistantParams) m_plotDialog.getParameterSets().get(0);
    assertEquals(2, m_plotDialog.getParameterSets().size());
    assertEquals("lsa", saved.getDA_ID());
    assertEquals(Arrays.asList("kPa|0.0|2.5|0.0|100.0"), saved.getDA_Params());
    assertEquals("Raw Voltage", saved.getDARawSeries());
    assertEquals("100", saved.getSerialNumber());
  }

  @Test
  public void editingAPreSetShowsAndReplacesIt() throws Exception
  {
    savePreSet(100);
    // Edit mode with set 0 selected loads that pre-set into the dialog, and saving replaces it, so
    // one set remains with 50.
    m_processor.setEditMode(true);
    m_processor.setSelectedParamSet(0);
    Future<Boolean> process = startProcess(true);
    LinearScalingDialog dialog = dialog();
    assertEquals("kPa", dialog.scaledUnitsInput.getText());
    assertEquals(100.0, ((Number) dialog.highScaledField.getValue()).doubleValue(), 0);
    assertEquals("Pressure", dialog.channelNameField.getText());
    onEdt(() -> dialog.highScaledField.setValue(50.0));
    click(dialog, "Save Assistant Data");
    finish(process);

    assertEquals(1, m_dataSet.getLogger().getLaunchParameters().getDA_Params().size());
    OLDataAssistantParams saved = (OLDataAssistantParams) m_plotDialog.getParameterSets().get(0);
    assertEquals(Arrays.asList("kPa|0.0|2.5|0.0|50.0"), saved.getDA_Params());
  }

  /**
   * Builds a pre-set for serial 100, sub-sensor 0, mapping raw 0.5 and 2.0 to 15 and 45 kPa, and
   * registers it with the logger's launch parameters.
   */
  private OLDataAssistantParams preSet()
  {
    OLDataAssistantParams daParams = m_frame.getOLogger().createOLDataAssistantParams();
    daParams.setDA_ID("lsa");
    daParams.setSerialNumber("100");
    daParams.setSubSerialNumber("0");
    daParams.getNewSeriesName().add("Pressure");
    daParams.getDA_Params().add("kPa|0.5|2.0|15.0|45.0");
    m_dataSet.getLogger().getLaunchParameters().getDA_Params().add(daParams);
    return daParams;
  }

  @Test
  public void preSetsBuildSeriesOnlyFromMatchingChannels()
  {
    preSet();
    // The first added channel shares the serial but not the sub-sensor, and the second has another
    // serial, so only the raw voltage channel yields a series; that series is appended at index 3.
    addChannel(24, new OMeasurement("Other Sensor", "V", "Other Sensor"), "100", 1);
    addChannel(24, new OMeasurement("Other Logger", "V", "Other Logger"), "200", 0);
    m_processor.preLoadPreSetData(m_dataSet);

    assertEquals(1, m_processor.generatePreDataSeries(m_dataSet));
    assertEquals(4, m_dataSet.getChannels().size());
    OChannel scaled = (OChannel) m_dataSet.getChannels().get(3);
    assertArrayEquals(new double[] {15, 25, 45}, Arrays.copyOf(scaled.getSensorData(), 3), 1e-9);
    assertEquals("kPa", scaled.getCurrentUnit());
    assertEquals("Pressure", scaled.getShortDescription());
  }

  @Test
  public void aPointIsScaledOnlyForItsChannel()
  {
    OLDataAssistantParams daParams = preSet();
    // Raw 1 × 20 + 5 = 25, reported with three decimals as "25.000".
    assertTrue(m_processor.generatePreDataPoint(daParams, m_voltage, 1, false));
    assertEquals(Arrays.asList("25.000"), daParams.getGeneratedValue());
    assertEquals(Arrays.asList("kPa"), daParams.getNewUnits());
    assertEquals(Arrays.asList("Pressure"), daParams.getGeneratedSeriesName());

    OChannel other = addChannel(24, new OMeasurement("Other Logger", "V", "Other Logger"), "200", 0);
    assertFalse(m_processor.generatePreDataPoint(daParams, other, 1, false));
  }
}
