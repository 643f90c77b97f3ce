package Processors;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import Processors.OProcessorLinearScaling.LinearScalingDialog;

/**
 * Accept the dialog when pressing the OK button.
 */

final class OkButtonListener implements ActionListener
{
    /**
     * Reference to the associated dialog for which this is the ok button
     * listener
     */
    private LinearScalingDialog dialog;

    /**
     * Constructor
     * 
     * @param p_dialog a reference to the associated dialog
     */
    OkButtonListener(LinearScalingDialog p_dialog)
    {
        // The reference ties this button to the dialog whose input is accepted.
        dialog = p_dialog;
    }

    /**
     * Reacts to the OK button being pressed.
     *
     * @param p_evt the action event which triggered the method call
     */
    public final void actionPerformed(ActionEvent p_evt)
    {
        // Accepting, including any checks and closing, is left entirely to the dialog; this
        // listener only forwards the button press.
        dialog.acceptDialog();
    }
}
