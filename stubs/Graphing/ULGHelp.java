// Stand-in for the host application's Graphing.ULGHelp: only the members that the processor calls.
package Graphing;

public class ULGHelp
{
  /**
   * @return {slope, intercept} of the line through (a_dblX1, a_dblY1) and (a_dblX2, a_dblY2)
   */
  public static double[] computeSlopeAndIntercept(double a_dblX1, double a_dblX2, double a_dblY1, double a_dblY2)
  {
    double slope = (a_dblY2 - a_dblY1) / (a_dblX2 - a_dblX1);
    return new double[] {slope, a_dblY1 - slope * a_dblX1};
  }
}
