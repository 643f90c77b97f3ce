// Stand-in for the host application's OLServices.OChannel: one series of a data set, its samples,
// its measurement and what the logger knows of its sensor.
package OLServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class OChannel
{
  private double[] m_dblSensorData = new double[0];
  private int m_iSampleCount;
  private Calendar m_FirstSampleTime;
  private long[] m_lTimeArray;
  private ArrayList m_alIntervals;
  private OMeasurement m_Measurement;
  private int m_iChanIdentifier;
  private String m_strLongDescription;
  private String m_strShortDescription;
  private OLogger m_Logger;
  private OLaunchParameters m_LoggerParameters;
  private String m_strPartNumber;
  private String m_strSerialNumber;
  private int m_iSubSensorNumber;
  private double[] m_dblChannelScaledRange = {Double.NaN, Double.NaN};
  private boolean m_bLinearScaled;
  private boolean m_bReal;
  private boolean m_bEnabled;
  private boolean m_bChanSigned;
  private double m_dblChannelMin;
  private double m_dblChannelMax;
  private double m_dblAverage;
  private double m_dblStdDev;
  private String[] m_strCustomInfo;

  public void addSensorData(double[] a_dblData, int a_iCount)
  {
    m_dblSensorData = Arrays.copyOf(m_dblSensorData, m_iSampleCount + a_iCount);
    System.arraycopy(a_dblData, 0, m_dblSensorData, m_iSampleCount, a_iCount);
    m_iSampleCount += a_iCount;
  }

  public double[] getSensorData()
  {
    return m_dblSensorData;
  }

  public int getSampleCount()
  {
    return m_iSampleCount;
  }

  public void setSampleCount(int a_iSampleCount)
  {
    m_iSampleCount = a_iSampleCount;
  }

  public Calendar getFirstSampleTime()
  {
    return m_FirstSampleTime;
  }

  public void setFirstSampleTime(Calendar a_FirstSampleTime)
  {
    m_FirstSampleTime = a_FirstSampleTime;
  }

  public long[] getTimeArray()
  {
    return m_lTimeArray;
  }

  public void setTimeArray(long[] a_lTimeArray)
  {
    m_lTimeArray = a_lTimeArray;
  }

  public ArrayList getIntervals()
  {
    return m_alIntervals;
  }

  public void setIntervals(ArrayList a_alIntervals)
  {
    m_alIntervals = a_alIntervals;
  }

  public OMeasurement getObjMeasurement()
  {
    return m_Measurement;
  }

  public OMeasurement getMeasurementObj()
  {
    return m_Measurement;
  }

  public void setObjMeasurement(OMeasurement a_Measurement)
  {
    m_Measurement = a_Measurement;
  }

  public String getCurrentUnit()
  {
    return m_Measurement.getUnit();
  }

  public String getValuePattern()
  {
    return m_Measurement.getCurrentDisplayFormat();
  }

  public int getChanIdentifier()
  {
    return m_iChanIdentifier;
  }

  public void setChanIdentifier(int a_iChanIdentifier)
  {
    m_iChanIdentifier = a_iChanIdentifier;
  }

  public String getLongDescription()
  {
    return m_strLongDescription;
  }

  public void setLongDescription(String a_strLongDescription)
  {
    m_strLongDescription = a_strLongDescription;
  }

  public String getShortDescription()
  {
    return m_strShortDescription;
  }

  public void setShortDescription(String a_strShortDescription)
  {
    m_strShortDescription = a_strShortDescription;
  }

  public OLogger getOLogger()
  {
    return m_Logger;
  }

  public void setOLogger(OLogger a_Logger)
  {
    m_Logger = a_Logger;
  }

  public OLaunchParameters getLoggerParameters()
  {
    return m_LoggerParameters;
  }

  public void setLoggerParameters(OLaunchParameters a_LoggerParameters)
  {
    m_LoggerParameters = a_LoggerParameters;
  }

  /**
   * @return null: the stand-in keeps no sensor location
   */
  public String getLocation()
  {
    return null;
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

  /**
   * The host sets the sensor's numbers when it reads the logger; the example and the tests do it
   * here.
   */
  public void setSensorNumbers(String a_strPartNumber, String a_strSerialNumber, int a_iSubSensorNumber)
  {
    m_strPartNumber = a_strPartNumber;
    m_strSerialNumber = a_strSerialNumber;
    m_iSubSensorNumber = a_iSubSensorNumber;
  }

  /**
   * @return null: the stand-in keeps no scaled units of a logger's channel
   */
  public String getScaledUnits()
  {
    return null;
  }

  /**
   * The logger's own scaling: the stand-in reads none, so the values are not set.
   */
  public double getFirstRawScalingValue()
  {
    return Double.NaN;
  }

  public double getSecondRawScalingValue()
  {
    return Double.NaN;
  }

  public double getFirstRealScalingValue()
  {
    return Double.NaN;
  }

  public double getSecondRealScalingValue()
  {
    return Double.NaN;
  }

  public double[] getChannelScaledRange()
  {
    return m_dblChannelScaledRange;
  }

  /**
   * The host sets the range of a channel that the logger scales when it reads the logger; the
   * tests do it here.
   */
  public void setChannelScaledRange(double a_dblLow, double a_dblHigh)
  {
    m_dblChannelScaledRange = new double[] {a_dblLow, a_dblHigh};
  }

  public boolean isLinearScaled()
  {
    return m_bLinearScaled;
  }

  public void setLinearScaled(boolean a_bLinearScaled)
  {
    m_bLinearScaled = a_bLinearScaled;
  }

  public void setReal(boolean a_bReal)
  {
    m_bReal = a_bReal;
  }

  public void setEnabled(boolean a_bEnabled)
  {
    m_bEnabled = a_bEnabled;
  }

  public boolean isChanSigned()
  {
    return m_bChanSigned;
  }

  public void setChanIsSigned(boolean a_bChanSigned)
  {
    m_bChanSigned = a_bChanSigned;
  }

  public void setChannelMin(double a_dblChannelMin)
  {
    m_dblChannelMin = a_dblChannelMin;
  }

  public void setChannelMax(double a_dblChannelMax)
  {
    m_dblChannelMax = a_dblChannelMax;
  }

  public void setAverage(double a_dblAverage)
  {
    m_dblAverage = a_dblAverage;
  }

  public void setStdDev(double a_dblStdDev)
  {
    m_dblStdDev = a_dblStdDev;
  }

  public void setCustomInfo(String[] a_strCustomInfo)
  {
    m_strCustomInfo = a_strCustomInfo;
  }

  /**
   * For the example, which prints what the processor set.
   */
  public String[] getCustomInfo()
  {
    return m_strCustomInfo;
  }
}
