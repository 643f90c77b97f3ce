// Stand-in for the host application's Appleseed.ODialog: a dialog laid out with GridBagConstraints.
package Appleseed;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JDialog;

public class ODialog extends JDialog
{
  public ODialog(AppleseedFrame a_frame, String a_strTitle, boolean a_bModal)
  {
    super(a_frame, a_strTitle, a_bModal);
    getContentPane().setLayout(new GridBagLayout());
  }

  public GridBagConstraints makeGridBagConstraints(int a_iGridX, int a_iGridY, int a_iGridWidth, int a_iGridHeight,
                                                   double a_dblWeightX, double a_dblWeightY, int a_iAnchor, int a_iFill,
                                                   Insets a_insets, int a_iPadX, int a_iPadY)
  {
    return new GridBagConstraints(a_iGridX, a_iGridY, a_iGridWidth, a_iGridHeight, a_dblWeightX, a_dblWeightY,
                                  a_iAnchor, a_iFill, a_insets, a_iPadX, a_iPadY);
  }
}
