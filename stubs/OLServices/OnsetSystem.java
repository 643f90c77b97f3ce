// Stand-in for the host application's OLServices.OnsetSystem: logging and the platform.
package OLServices;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OnsetSystem
{
  private Logger m_Logger = Logger.getLogger("OLServices");

  public void writeLoggingMessage(String a_strMessage)
  {
    writeLoggingMessage(Level.INFO, a_strMessage);
  }

  public void writeLoggingMessage(Level a_level, String a_strMessage)
  {
    m_Logger.log(a_level, a_strMessage);
  }

  /**
   * @return 0 on Windows, 1 elsewhere
   */
  public static int getPlatform()
  {
    return System.getProperty("os.name").startsWith("Windows") ? 0 : 1;
  }
}
