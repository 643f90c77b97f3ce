// Stand-in for the host application's Appleseed.OSwingUtilities: the helpers that the processor
// calls.
package Appleseed;

import OLServices.OnsetSystem;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

public class OSwingUtilities
{
  public static void centerWindow(Window a_window)
  {
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    a_window.setLocation((screen.width - a_window.getWidth()) / 2, (screen.height - a_window.getHeight()) / 2);
  }

  public static TitledBorder createTitledBorder(String a_strTitle)
  {
    return BorderFactory.createTitledBorder(a_strTitle);
  }

  public static void printStackTrace(Exception a_exception, OnsetSystem a_onsetSystem)
  {
    StringWriter trace = new StringWriter();
    a_exception.printStackTrace(new PrintWriter(trace));
    a_onsetSystem.writeLoggingMessage(Level.SEVERE, trace.toString());
  }

  /**
   * Shows a small dialog with the message; the host closes it once the work is done.
   */
  public static JDialog showGenericProgressDialog(AppleseedFrame a_frame, boolean a_bModal, String a_strTitle,
                                                  String a_strMessage)
  {
    JDialog dialog = new JDialog(a_frame, a_strTitle, a_bModal);
    dialog.getContentPane().add(new JLabel(a_strMessage));
    dialog.pack();
    centerWindow(dialog);
    dialog.setVisible(true);
    return dialog;
  }

  /**
   * @return {min, max, mean, standard deviation} of the values
   */
  public static double[] getStatistics(double[] a_dblValues)
  {
    double min = Double.POSITIVE_INFINITY;
    double max = Double.NEGATIVE_INFINITY;
    double sum = 0;
    for (double value : a_dblValues)
    {
      min = Math.min(min, value);
      max = Math.max(max, value);
      sum += value;
    }
    double mean = sum / a_dblValues.length;
    double squares = 0;
    for (double value : a_dblValues)
    {
      squares += (value - mean) * (value - mean);
    }
    return new double[] {min, max, mean, Math.sqrt(squares / a_dblValues.length)};
  }
}
