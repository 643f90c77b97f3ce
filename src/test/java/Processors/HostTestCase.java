package Processors;

import static org.junit.Assert.assertNotNull;

import Appleseed.AppleseedFrame;
import Appleseed.OPlotDialog;

import OLServices.OChannel;
import OLServices.ODataSet;
import OLServices.OMeasurement;

import Processors.OProcessorLinearScaling.LinearScalingDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

/**
 * Plays the host for the tests: a frame, a data set with a raw-voltage channel, the processor as the
 * host starts it, and the means to drive its modal dialog from the test.
 */
public abstract class HostTestCase
{
  protected AppleseedFrame m_frame;
  protected ODataSet m_dataSet;
  protected OProcessorLinearScaling m_processor;
  protected OChannel m_voltage;
  protected OPlotDialog m_plotDialog;
  /**
   * process blocks on its modal dialog, so it runs off the test thread. A single thread keeps the
   * runs of one test in order.
   */
  private ExecutorService m_host = Executors.newSingleThreadExecutor();

  @Before
  public void startHost()
  {
    m_frame = new AppleseedFrame();
    m_dataSet = new ODataSet(m_frame.getOLogger());
    // Identifier 24 is one of the processor's dependencies, so this channel makes the processor
    // usable.
    m_voltage = addChannel(24, new OMeasurement("Raw Voltage", "V", "Raw Voltage"), "100", 0);
    m_processor = new OProcessorLinearScaling(m_frame);
    m_processor.initObject(m_frame, false);
    // Otherwise settings saved by an earlier test would prefill the dialog.
    m_processor.clearPreferences();
  }

  @After
  public void stopHost() throws Exception
  {
    // Disposing every window, including a modal dialog left open, lets a blocked process return
    // before its thread is interrupted.
    SwingUtilities.invokeAndWait(() ->
    {
      for (Window window : Window.getWindows())
      {
        window.dispose();
      }
    });
    m_host.shutdownNow();
  }

  /**
   * Adds a channel with samples 0.5, 1 and 2 and a working range of 0 to 2.5.
   */
  protected OChannel addChannel(int a_iIdentifier, OMeasurement a_measurement, String a_strSerialNumber, int a_iSubSensor)
  {
    OChannel channel = new OChannel();
    // This replaces any range set on a_measurement before the call, so tests that need another
    // range set it afterwards.
    a_measurement.setSensorRange(0, 2.5);
    channel.setObjMeasurement(a_measurement);
    channel.setChanIdentifier(a_iIdentifier);
    channel.setLongDescription(a_measurement.getProp());
    channel.setShortDescription(a_measurement.getProp());
    channel.setSensorNumbers(null, a_strSerialNumber, a_iSubSensor);
    channel.addSensorData(new double[] {0.5, 1, 2}, 3);
    channel.setFirstSampleTime(Calendar.getInstance());
    m_dataSet.addChannelObject(channel);
    return channel;
  }

  /**
   * Starts process on a thread of its own, as the host does, and returns the dialog that it shows.
   */
  protected Future<Boolean> startProcess(boolean a_bPsdaExtension)
  {
    m_plotDialog = new OPlotDialog(m_dataSet, a_bPsdaExtension);
    return m_host.submit(() -> m_processor.process(m_plotDialog, null));
  }

  protected LinearScalingDialog dialog() throws Exception
  {
    return (LinearScalingDialog) showing(LinearScalingDialog.class);
  }

  private Window showing(Class a_class) throws Exception
  {
    // 200 tries of 50 ms come to about ten seconds.
    for (int tries = 0; tries < 200; tries++)
    {
      for (Window window : Window.getWindows())
      {
        // For JDialog, only a dialog holding an option pane counts, so another dialog is not taken
        // for a warning.
        if (window.isShowing() && a_class.isInstance(window)
            && (a_class != JDialog.class || ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane))
        {
          return window;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no " + a_class.getSimpleName() + " is showing");
  }

  /**
   * Closes the warning that is showing and returns its message.
   */
  protected String closeWarning() throws Exception
  {
    JOptionPane pane = (JOptionPane) ((JDialog) showing(JDialog.class)).getContentPane().getComponent(0);
    // Setting the value closes the warning, and the click that opened it returns.
    SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
    return (String) pane.getMessage();
  }

  protected void onEdt(Runnable a_action) throws Exception
  {
    SwingUtilities.invokeAndWait(a_action);
  }

  /**
   * Clicks the dialog's button with that text; the click may open a modal warning, so it is not
   * waited for.
   */
  protected void click(Container a_dialog, String a_strText)
  {
    AbstractButton button = findButton(a_dialog, a_strText);
    assertNotNull(a_strText, button);
    // invokeAndWait would block until a modal warning opened by the click is closed.
    SwingUtilities.invokeLater(button::doClick);
  }

  private AbstractButton findButton(Container a_container, String a_strText)
  {
    for (Component component : a_container.getComponents())
    {
      if (component instanceof AbstractButton && a_strText.equals(((AbstractButton) component).getText()))
      {
        return (AbstractButton) component;
      }
      AbstractButton found = component instanceof Container ? findButton((Container) component, a_strText) : null;
      if (found != null)
      {
        return found;
      }
    }
    return null;
  }

  protected void fill(LinearScalingDialog a_dialog, double a_dblRaw1, double a_dblRaw2, double a_dblScaled1,
                      double a_dblScaled2, String a_strUnits, String a_strName) throws Exception
  {
    onEdt(() ->
    {
      a_dialog.lowRawSpinner.setValue(a_dblRaw1);
      a_dialog.highRawSpinner.setValue(a_dblRaw2);
      a_dialog.lowScaledField.setValue(a_dblScaled1);
      a_dialog.highScaledField.setValue(a_dblScaled2);
      a_dialog.scaledUnitsInput.setText(a_strUnits);
      a_dialog.channelNameField.setText(a_strName);
    });
  }

  /**
   * Waits for process to return, then closes the progress dialog as the host does.
   */
  protected boolean finish(Future<Boolean> a_process) throws Exception
  {
    // Waits ten seconds; a dialog left open makes this throw a TimeoutException.
    boolean bResult = a_process.get(10, TimeUnit.SECONDS);
    if (m_frame.m_ProgressDialog != null)
    {
      onEdt(m_frame.m_ProgressDialog::dispose);
    }
    return bResult;
  }

  /**
   * Saves a pre-set through the dialog in the pre-set extension.
   */
  protected void savePreSet(double a_dblScaled2) throws Exception
  {
    Future<Boolean> process = startProcess(true);
    LinearScalingDialog dialog = dialog();
    // Raw 0 to 2.5 spans the channel's working range; this is saved as
    // "kPa|0.0|2.5|0.0|<a_dblScaled2>".
    fill(dialog, 0, 2.5, 0, a_dblScaled2, "kPa", "Pressure");
    click(dialog, "Save Assistant Data");
    finish(process);
  }
}
