// Stand-in for the host application's Appleseed.OProcessor: the base of a data assistant, with what
// the host keeps for it (channel dependencies, help, pre-sets).
package Appleseed;

import OLServices.OChannel;
import OLServices.ODataSet;
import OLServices.OLDataAssistantParams;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import javax.swing.ImageIcon;

public abstract class OProcessor
{
  protected String m_bVersion;
  protected String m_strMinHOBOwareVersion;
  protected boolean m_bSubSecondSupport;
  protected String m_strShortDesc;
  protected String m_strLongDesc;
  private AppleseedFrame m_AppleseedFrame;
  private ArrayList m_alChannelDepList = new ArrayList();
  private ArrayList m_alChannelDepMustBeEnabled = new ArrayList();
  private ArrayList m_alChannelDepRequired = new ArrayList();
  private ODataSet m_PreSetDataSet;
  private ArrayList m_alDAParams = new ArrayList();
  private boolean m_bEditMode;
  private int m_iSelectedParamSet = -1;
  private int m_iWorkingParamSetID = -1;

  public OProcessor()
  {
  }

  public OProcessor(AppleseedFrame a_appleseedframe)
  {
    m_AppleseedFrame = a_appleseedframe;
  }

  public void initObject(AppleseedFrame a_appleseedframe, boolean a_bEmbeddedMode)
  {
    m_AppleseedFrame = a_appleseedframe;
  }

  public AppleseedFrame getAppleseedFrame()
  {
    return m_AppleseedFrame;
  }

  public String getVersion()
  {
    return m_bVersion;
  }

  public ArrayList getChannelDepList()
  {
    return m_alChannelDepList;
  }

  public ArrayList getChannelDepMustBeEnabled()
  {
    return m_alChannelDepMustBeEnabled;
  }

  public ArrayList getChannelDepRequired()
  {
    return m_alChannelDepRequired;
  }

  public boolean isProcessorUsable(ODataSet a_objDataSet)
  {
    return a_objDataSet != null;
  }

  /**
   * Copies the help page <name>.htm, found beside the processor's class, into the folder under the
   * temporary folder.
   *
   * @return the folder's path
   */
  public String installHelpSystem(String a_strName, String a_strFolder)
  {
    File folder = new File(System.getProperty("java.io.tmpdir"), a_strFolder);
    folder.mkdirs();
    try (InputStream in = getClass().getResourceAsStream(a_strName + ".htm"))
    {
      Files.copy(in, new File(folder, a_strName + ".htm").toPath(), StandardCopyOption.REPLACE_EXISTING);
    } catch (Exception e)
    {
      OSwingUtilities.printStackTrace(e, m_AppleseedFrame.getOnsetSystem());
    }
    return folder.getPath();
  }

  /**
   * Keeps the data set and loads the pre-sets of its logger that belong to this processor.
   */
  public void preLoadPreSetData(ODataSet a_DataSet)
  {
    m_PreSetDataSet = a_DataSet;
    OPlotDialog plotDialog = new OPlotDialog(a_DataSet, true);
    plotDialog.loadParameterSets(getUpdateQueryName());
    m_alDAParams = plotDialog.getParameterSets();
  }

  public ArrayList getDAParams()
  {
    return m_alDAParams;
  }

  public boolean isInEditMode()
  {
    return m_bEditMode;
  }

  /**
   * The host sets the edit mode when the user edits a pre-set; the example and tests do it here.
   */
  public void setEditMode(boolean a_bEditMode)
  {
    m_bEditMode = a_bEditMode;
  }

  /**
   * @return the index in getDAParams() of the pre-set that the user selected, -1 for none
   */
  public int getSelectedParamSet()
  {
    return m_iSelectedParamSet;
  }

  /**
   * The host sets the selection from its list of pre-sets; the example and tests do it here.
   */
  public void setSelectedParamSet(int a_iSelectedParamSet)
  {
    m_iSelectedParamSet = a_iSelectedParamSet;
  }

  public void setWorkingParamSetID(int a_iWorkingParamSetID)
  {
    m_iWorkingParamSetID = a_iWorkingParamSetID;
  }

  /**
   * @return the index in the kept data set's saved pre-sets of the one being edited, else -1
   */
  public int scanDAListForMatch(OLDataAssistantParams a_daParams)
  {
    ArrayList alSaved = m_PreSetDataSet.getLogger().getLaunchParameters().getDA_Params();
    for (int idx = 0; idx < alSaved.size(); idx++)
    {
      if (((OLDataAssistantParams) alSaved.get(idx)).getUniqueID() == m_iWorkingParamSetID)
      {
        return idx;
      }
    }
    return -1;
  }

  public abstract String getDescription();

  public abstract ImageIcon getIcon();

  public abstract boolean isProcessorUsableAtLaunch();

  public abstract String getUpdateQueryName();

  public abstract void applyUserSelections();

  public abstract void clearPreferences();

  public abstract boolean process(OPlotDialog a_objPlotDialog, String seriesName);

  public abstract ODialog showDisplay(AppleseedFrame a_appleseedframe, OPlotDialog a_objPlotDialog, String seriesName);

  public abstract boolean loadDialogPreSetData(ODialog dialog, int iSelectedIndex);

  public abstract int generatePreDataSeries(ODataSet dataSet);

  public abstract boolean generatePreDataPoint(OLDataAssistantParams a_daParam, OChannel a_channel,
                                               double a_dblTimeStamp, boolean a_bConvertToUSUnits);

  public abstract String[] getChannelDependencies();
}
