// Stand-in for the host application's OLServices.ODataSet: the channels of one open data set.
package OLServices;

import java.util.ArrayList;

public class ODataSet
{
  private ArrayList m_alChannels = new ArrayList();
  private OLogger m_Logger;

  /**
   * The host reads a data set from a logger; the example builds one over a CSV file.
   */
  public ODataSet(OLogger a_logger)
  {
    m_Logger = a_logger;
  }

  public ArrayList getChannels()
  {
    return m_alChannels;
  }

  /**
   * @return the count of channels with the new one
   */
  public int addChannelObject(OChannel a_channel)
  {
    m_alChannels.add(a_channel);
    return m_alChannels.size();
  }

  public OLogger getLogger()
  {
    return m_Logger;
  }
}
