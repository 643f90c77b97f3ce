// Stand-in for the host application's Appleseed.OPlotDialog: the open data set, whether the
// pre-set extension is open, and its list of saved pre-sets.
package Appleseed;

import OLServices.ODataSet;
import OLServices.OLDataAssistantParams;

import java.util.ArrayList;

public class OPlotDialog
{
  private ODataSet m_DataSet;
  private boolean m_bPsdaExtension;
  private ArrayList m_alParameterSets = new ArrayList();

  public OPlotDialog(ODataSet a_DataSet, boolean a_bPsdaExtension)
  {
    m_DataSet = a_DataSet;
    m_bPsdaExtension = a_bPsdaExtension;
  }

  public ODataSet getDataSet()
  {
    return m_DataSet;
  }

  public boolean isPsdaExtension()
  {
    return m_bPsdaExtension;
  }

  /**
   * Refreshes the list with the pre-sets of the data set's logger whose DA_ID is the query name.
   */
  public void loadParameterSets(String a_strQueryName)
  {
    m_alParameterSets.clear();
    ArrayList alSaved = m_DataSet.getLogger().getLaunchParameters().getDA_Params();
    for (int idx = 0; idx < alSaved.size(); idx++)
    {
      if (a_strQueryName.equals(((OLDataAssistantParams) alSaved.get(idx)).getDA_ID()))
      {
        m_alParameterSets.add(alSaved.get(idx));
      }
    }
  }

  /**
   * For the example, which prints the list.
   */
  public ArrayList getParameterSets()
  {
    return m_alParameterSets;
  }
}
