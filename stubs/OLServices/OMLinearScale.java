// Stand-in for the host application's OLServices.OMLinearScale: a measurement that the logger
// already scales.
package OLServices;

public class OMLinearScale extends OMeasurement
{
  public OMLinearScale(String a_strName, String a_strUnits, String a_strDescription)
  {
    super(a_strName, a_strUnits, a_strDescription);
  }
}
