// Stand-in for the host application's OLServices.OLogger: its launch parameters and new pre-sets.
package OLServices;

public class OLogger
{
  private OLaunchParameters m_LaunchParameters = new OLaunchParameters();
  private int m_iLastUniqueID = 0;

  /**
   * @return a new, empty pre-set with an ID that no other pre-set of this logger has
   */
  public OLDataAssistantParams createOLDataAssistantParams()
  {
    return new OLDataAssistantParams(++m_iLastUniqueID);
  }

  public OLaunchParameters getLaunchParameters()
  {
    return m_LaunchParameters;
  }
}
