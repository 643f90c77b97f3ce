// Stand-in for the host application's main window, Appleseed.AppleseedFrame: what the processor
// asks of the host.
package Appleseed;

import OLServices.OLogger;
import OLServices.OnsetSystem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class AppleseedFrame extends JFrame
{
  public JDialog m_ProgressDialog;
  private OnsetSystem m_OnsetSystem = new OnsetSystem();
  private OLogger m_OLogger = new OLogger();

  public OnsetSystem getOnsetSystem()
  {
    return m_OnsetSystem;
  }

  public Preferences getPreferences()
  {
    return Preferences.userNodeForPackage(AppleseedFrame.class);
  }

  public SimpleDateFormat getDateFormat(int a_iStyle)
  {
    return (SimpleDateFormat) DateFormat.getDateTimeInstance(a_iStyle, a_iStyle);
  }

  public static boolean isOnMac()
  {
    return System.getProperty("os.name").startsWith("Mac");
  }

  /**
   * @return the connected logger
   */
  public OLogger getOLogger()
  {
    return m_OLogger;
  }
}
