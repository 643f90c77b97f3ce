// Stand-in for the host application's OLServices.OMeasurementH21: a smart sensor's measurement.
package OLServices;

public class OMeasurementH21 extends OMeasurement
{
  private String m_strPartNumber;
  private String m_strSerialNumber;
  private int m_iSubSensorNumber;
  private int m_iSampleBits;

  /**
   * The host reads these from the smart sensor; the example takes them from its CSV file.
   */
  public OMeasurementH21(String a_strName, String a_strUnits, String a_strDescription, String a_strPartNumber,
                         String a_strSerialNumber, int a_iSubSensorNumber, int a_iSampleBits)
  {
    super(a_strName, a_strUnits, a_strDescription);
    m_strPartNumber = a_strPartNumber;
    m_strSerialNumber = a_strSerialNumber;
    m_iSubSensorNumber = a_iSubSensorNumber;
    m_iSampleBits = a_iSampleBits;
  }

  public String getPartNumber()
  {
    return m_strPartNumber;
  }

  public String getSerialNumber()
  {
    return m_strSerialNumber;
  }

  public int getSubSensorNumber()
  {
    return m_iSubSensorNumber;
  }

  public int getSampleBits()
  {
    return m_iSampleBits;
  }
}
