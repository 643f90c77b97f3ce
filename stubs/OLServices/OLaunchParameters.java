// Stand-in for the host application's OLServices.OLaunchParameters: the pre-sets saved with a logger.
package OLServices;

import java.util.ArrayList;

public class OLaunchParameters
{
  private ArrayList m_alDAParams = new ArrayList();

  public ArrayList getDA_Params()
  {
    return m_alDAParams;
  }
}
