/*
 * Tests the rules behind the jobs by calling the processor's helpers directly. openDialog builds
 * the dialog on the test thread without going through process, so its initial state can be read at
 * once. The last test instead runs process twice to save settings, then opens fresh dialogs to see
 * which channels get those settings back.
 */
package Processors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import Appleseed.OPlotDialog;

import OLServices.OChannel;
import OLServices.OMLinearScale;
import OLServices.OMeasurement;
import OLServices.OMeasurementH21;

import Processors.OProcessorLinearScaling.LinearScalingDialog;

import java.util.Arrays;
import java.util.concurrent.Future;

import javax.swing.SpinnerNumberModel;

import org.junit.Test;

/**
 * The rules that the jobs rest on.
 */
public class LinearScalingRulesTest extends HostTestCase
{
  private LinearScalingDialog openDialog(boolean a_bPsdaExtension)
  {
    return new LinearScalingDialog(m_processor, m_frame, "", new OPlotDialog(m_dataSet, a_bPsdaExtension), false);
  }

  @Test
  public void externalChannelsCountOnlyForTheListedSmartSensors()
  {
    m_dataSet.getChannels().clear();
    // The list below expects identifier-4 channels to count only when they are smart sensors with
    // a listed part number, taken from the measurement or, failing that, from the channel.
    // "S-THB-M002", a plain measurement carrying "S-FS-CVIA", and a smart sensor with no part
    // number at all are all left out.
    OChannel trms = addChannel(4, new OMeasurementH21("a", "A", "a", "S-FS-TRMS-001", "1", 1, 12), "1", 1);
    addChannel(4, new OMeasurementH21("b", "A", "b", "S-THB-M002", "2", 1, 12), "2", 1);
    OChannel fallback = addChannel(4, new OMeasurementH21("c", "A", "c", null, "3", 1, 12), "3", 1);
    fallback.setSensorNumbers("91-U30-CVIA", "3", 1);
    OChannel plain = addChannel(4, new OMeasurement("d", "A", "d"), "4", 0);
    plain.setSensorNumbers("S-FS-CVIA", "4", 0);
    addChannel(4, new OMeasurementH21("e", "A", "e", null, "5", 1, 12), "5", 1);

    assertEquals(Arrays.asList(trms, fallback), m_processor.extractAvailableChannels(m_dataSet, new int[] {24, 4}));
  }

  @Test
  public void roundingPatternShowsTheFirstSignificantDecimalAndAtLeastTwo()
  {
    // 0.0061 has its first significant digit in the third decimal, so three places are shown; 12.5
    // falls back to the minimum of two.
    m_processor.calculateRoundingPattern(m_voltage, 0.0061);
    assertEquals("#,##0.000;-#,##0.000", m_voltage.getValuePattern());
    assertEquals(0.001, m_voltage.getObjMeasurement().getNumDecPlaces(), 0);
    m_processor.calculateRoundingPattern(m_voltage, 12.5);
    assertEquals("#,##0.00;-#,##0.00", m_voltage.getValuePattern());
    assertEquals(0.01, m_voltage.getObjMeasurement().getNumDecPlaces(), 0);
  }

  @Test
  public void userNotesBecomeHtmlOutsideThePreSetExtension()
  {
    LinearScalingDialog dialog = openDialog(false);
    // Empty notes give null, newlines become <br>, and a 70-character word is broken after 60
    // characters.
    dialog.setUserNotes("");
    assertNull(dialog.getUserNotes());
    dialog.setUserNotes("first\nsecond");
    assertEquals("<HTML>first<br>second</HTML>", dialog.getUserNotes());
    dialog.setUserNotes("x".repeat(70));
    assertEquals("<HTML>" + "x".repeat(60) + "<br>" + "x".repeat(10) + "</HTML>", dialog.getUserNotes());
    // At 47 characters this is below 60, yet a break is expected after the space that follows the
    // 45th character.
    dialog.setUserNotes("y".repeat(45) + " z");
    assertEquals("<HTML>" + "y".repeat(45) + " <br>z</HTML>", dialog.getUserNotes());

    // In the pre-set extension, notes are kept as plain text.
    dialog = openDialog(true);
    dialog.setUserNotes("first\nsecond");
    assertEquals("first\nsecond", dialog.getUserNotes());
  }

  @Test
  public void spinnerBoundsFollowTheWorkingOrTheScaledRange()
  {
    // For this linear-scale channel, the raw spinners are bounded by the channel's scaled range of
    // -10 to 10 instead of the working range, with the high value at the maximum.
    OChannel scaledByLogger = addChannel(24, new OMLinearScale("Scaled", "m", "Scaled"), "100", 1);
    scaledByLogger.setChannelScaledRange(-10, 10);
    LinearScalingDialog dialog = openDialog(false);
    SpinnerNumberModel low = (SpinnerNumberModel) dialog.lowRawSpinner.getModel();
    assertEquals(Arrays.asList(0.0, 0.0, 2.5), Arrays.asList(low.getNumber().doubleValue(),
        ((Number) low.getMinimum()).doubleValue(), ((Number) low.getMaximum()).doubleValue()));

    dialog.channelCombo.setSelectedIndex(1);
    SpinnerNumberModel high = (SpinnerNumberModel) dialog.highRawSpinner.getModel();
    assertEquals(Arrays.asList(10.0, -10.0, 10.0), Arrays.asList(high.getNumber().doubleValue(),
        ((Number) high.getMinimum()).doubleValue(), ((Number) high.getMaximum()).doubleValue()));
  }

  @Test
  public void settingsComeBackOnlyForTheSameKindAndPartNumber() throws Exception
  {
    // Settings saved for an "S-FS-CVIA" channel are expected back only for that same part number.
    // A "S-FS-TRMS" channel or the raw voltage channel gets the defaults instead. A channel whose
    // part number comes only from its sensor numbers saves and restores its own settings.
    m_dataSet.getChannels().clear();
    OMeasurementH21 cvia = new OMeasurementH21("Current", "A", "Current", "S-FS-CVIA", "200", 1, 12);
    addChannel(4, cvia, "200", 1);
    Future<Boolean> process = startProcess(false);
    fill(dialog(), 0.5, 2, 15, 45, "mA", "Load");
    click(dialog(), "Create New Series");
    finish(process);

    m_dataSet.getChannels().clear();
    addChannel(4, new OMeasurementH21("Current", "A", "Current", "S-FS-TRMS", "200", 1, 12), "200", 1);
    assertEquals("Units", openDialog(false).scaledUnitsInput.getText());

    m_dataSet.getChannels().clear();
    m_dataSet.addChannelObject(m_voltage);
    assertEquals("Units", openDialog(false).scaledUnitsInput.getText());

    m_dataSet.getChannels().clear();
    addChannel(4, cvia, "200", 1);
    assertEquals("mA", openDialog(false).scaledUnitsInput.getText());

    m_dataSet.getChannels().clear();
    addChannel(4, new OMeasurementH21("Current", "A", "Current", null, "300", 1, 12), "300", 1)
        .setSensorNumbers("91-U30-CVIA", "300", 1);
    process = startProcess(false);
    fill(dialog(), 0.5, 2, 15, 45, "mV", "Load");
    click(dialog(), "Create New Series");
    assertTrue(finish(process));
    assertEquals("mV", openDialog(false).scaledUnitsInput.getText());
  }

  @Test
  public void aDialogMadeFromTheProcessorAloneBelongsToItsFrame()
  {
    // The one-argument constructor is expected to take its owner from the processor's frame.
    assertSame(m_frame, new LinearScalingDialog(m_processor).getOwner());
  }
}
