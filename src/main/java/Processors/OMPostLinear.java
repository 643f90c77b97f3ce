package Processors;

import OLServices.OMeasurement;

/**
 * This class is used by the 'Linear Scaling' Processor to indicate what are
 * the working range of its output of measurements
 */

public class OMPostLinear extends OMeasurement
{
   /**
    * Constructor
    *
    * @param p_strName
    *    Name of the measurement
    * @param p_strUnits
    *    Units of the measurement
    * @param p_strDescription
    *    Textual description of the measurement
    */
   public OMPostLinear(String p_strName, String p_strUnits, 
                       String p_strDescription)
   {
      // Name, units and description are handled by the base measurement; only the working range is
      // added here.
      super(p_strName, p_strUnits, p_strDescription);
   }

   /**
    * Set working range, i.e., min and max output value
    *
    * @param p_dblMinWorkingReal
    *    Lowest output value
    * @param p_dblMaxWorkingReal
    *    Highest output value
    */
   public void setSensorWorkingRange(double p_dblMinWorkingReal, 
                                     double p_dblMaxWorkingReal)
   {
      // No check is made that the minimum is below the maximum; the values are stored exactly as
      // given and later returned in the same order.
      m_dblMinWorkingReal = p_dblMinWorkingReal;
      m_dblMaxWorkingReal = p_dblMaxWorkingReal;
   }
   
   /**
    * Get working range limits.
    * 
    * @return workingRange[2]
    *    double array of the minimum and maximum limits of
    *    the working range
    *    workingRange[0]
    *       min working range in real units
    *    workingRange[1] 
    *       max working range in real units
    */
   @Override
   public double[] getSensorWorkingRange() 
   {
      // A fresh array is built on every call, so a caller that changes the returned values does
      // not alter the range stored in this measurement.
      double minMax[] = new double[2];
      minMax[0] = m_dblMinWorkingReal;
      minMax[1] = m_dblMaxWorkingReal ;
      return minMax;
   }

}
