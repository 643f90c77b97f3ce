// Stand-in for the host application's OLServices.OMeasurement: what a channel measures, its ranges
// and how its values are shown. A stand-in measurement has one unit.
package OLServices;

public class OMeasurement
{
  private String m_strProp;
  private String m_strLongProp;
  private String m_strUnit;
  private String m_strDisplayFormat = "#,##0.000";
  private double m_dblNumDecPlaces = 0.001;
  private double m_dblMinFullReal = Double.NEGATIVE_INFINITY;
  private double m_dblMaxFullReal = Double.POSITIVE_INFINITY;
  protected double m_dblMinWorkingReal = Double.NEGATIVE_INFINITY;
  protected double m_dblMaxWorkingReal = Double.POSITIVE_INFINITY;

  public OMeasurement(String a_strName, String a_strUnits, String a_strDescription)
  {
    m_strProp = a_strName;
    m_strLongProp = a_strDescription;
    m_strUnit = a_strUnits;
  }

  /**
   * The host sets the ranges when it reads the logger; the example sets them from its CSV file.
   */
  public void setSensorRange(double a_dblLow, double a_dblHigh)
  {
    m_dblMinWorkingReal = m_dblMinFullReal = a_dblLow;
    m_dblMaxWorkingReal = m_dblMaxFullReal = a_dblHigh;
  }

  public String getProp()
  {
    return m_strProp;
  }

  public void setProp(String a_strProp)
  {
    m_strProp = a_strProp;
  }

  public String getLongProp()
  {
    return m_strLongProp;
  }

  public void setLongProp(String a_strLongProp)
  {
    m_strLongProp = a_strLongProp;
  }

  public String getUnit()
  {
    return m_strUnit;
  }

  public void setUnit(String a_strUnit)
  {
    m_strUnit = a_strUnit;
  }

  public double[] getSensorWorkingRange()
  {
    return new double[] {m_dblMinWorkingReal, m_dblMaxWorkingReal};
  }

  public double[] getSensorFullRange()
  {
    return new double[] {m_dblMinFullReal, m_dblMaxFullReal};
  }

  /**
   * @return the count of raw steps: a stand-in channel is read with 12 bits
   */
  public int getFullRaw()
  {
    return 4096;
  }

  public String getCurrentDisplayFormat()
  {
    return m_strDisplayFormat;
  }

  public String getDisplayFormat(int a_iUnit)
  {
    return m_strDisplayFormat;
  }

  public void setDisplayFormat(String a_strDisplayFormat)
  {
    m_strDisplayFormat = a_strDisplayFormat;
  }

  public double getNumDecPlaces()
  {
    return m_dblNumDecPlaces;
  }

  public void setNumDecPlaces(double a_dblNumDecPlaces)
  {
    m_dblNumDecPlaces = a_dblNumDecPlaces;
  }

  public int getPrefUSUnitIndex()
  {
    return 0;
  }

  public double convertTo(double a_dblValue, int a_iUnit)
  {
    return a_dblValue;
  }
}
