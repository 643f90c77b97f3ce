// Stand-in for the host application's OLServices.OLDataAssistantParams: one saved data-assistant
// pre-set and the lists that a generated point is returned in.
package OLServices;

import java.util.ArrayList;

public class OLDataAssistantParams
{
  private int m_iUniqueID;
  private String m_strDA_ID;
  private String m_strDARawSeries;
  private String m_strSerialNumber;
  private String m_strSubSerialNumber;
  private String m_strNewSeriesNotes;
  private String m_strDA_Version;
  private ArrayList m_alDAParams = new ArrayList();
  private ArrayList m_alNewSeriesName = new ArrayList();
  private ArrayList m_alNewUnits = new ArrayList();
  private ArrayList m_alGeneratedValue = new ArrayList();
  private ArrayList m_alGeneratedSeriesName = new ArrayList();

  public OLDataAssistantParams(int a_iUniqueID)
  {
    m_iUniqueID = a_iUniqueID;
  }

  public int getUniqueID()
  {
    return m_iUniqueID;
  }

  public String getDA_ID()
  {
    return m_strDA_ID;
  }

  public void setDA_ID(String a_strDA_ID)
  {
    m_strDA_ID = a_strDA_ID;
  }

  public String getDARawSeries()
  {
    return m_strDARawSeries;
  }

  public void setDARawSeries(String a_strDARawSeries)
  {
    m_strDARawSeries = a_strDARawSeries;
  }

  public String getSerialNumber()
  {
    return m_strSerialNumber;
  }

  public void setSerialNumber(String a_strSerialNumber)
  {
    m_strSerialNumber = a_strSerialNumber;
  }

  public String getSubSerialNumber()
  {
    return m_strSubSerialNumber;
  }

  public void setSubSerialNumber(String a_strSubSerialNumber)
  {
    m_strSubSerialNumber = a_strSubSerialNumber;
  }

  public String getNewSeriesNotes()
  {
    return m_strNewSeriesNotes;
  }

  public void setNewSeriesNotes(String a_strNewSeriesNotes)
  {
    m_strNewSeriesNotes = a_strNewSeriesNotes;
  }

  public void setDA_Version(String a_strDA_Version)
  {
    m_strDA_Version = a_strDA_Version;
  }

  public ArrayList getDA_Params()
  {
    return m_alDAParams;
  }

  public ArrayList getNewSeriesName()
  {
    return m_alNewSeriesName;
  }

  public ArrayList getNewUnits()
  {
    return m_alNewUnits;
  }

  public ArrayList getGeneratedValue()
  {
    return m_alGeneratedValue;
  }

  public ArrayList getGeneratedSeriesName()
  {
    return m_alGeneratedSeriesName;
  }
}
